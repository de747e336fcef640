// Stand-in replacing ksoap2-android's org.ksoap2.serialization.PropertyInfo, written from this
// project's calls: SoapObject.getPropertyInfo fills in the property's name.
package org.ksoap2.serialization;

public class PropertyInfo {
    public String name;

    public String getName() {
        return name;
    }
}
