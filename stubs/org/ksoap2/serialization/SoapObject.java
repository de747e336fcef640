// Stand-in replacing ksoap2-android's org.ksoap2.serialization.SoapObject, written from this
// project's calls: a named element with ordered properties (values or nested SoapObjects) and
// attributes. Looking up a missing property or attribute throws, as callers catch.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Keeps a named element's properties as parallel name and value lists plus an ordered attribute
 * map; a lookup by name returns the first matching property.
 */
public class SoapObject {
    final String namespace;
    final String name;
    final ArrayList<String> names = new ArrayList<>();
    final ArrayList<Object> values = new ArrayList<>();
    final LinkedHashMap<String, Object> attributes = new LinkedHashMap<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    public SoapObject addSoapObject(SoapObject so) {
        return addProperty(so.name, so);
    }

    public SoapObject addAttribute(String name, Object value) {
        attributes.put(name, value);
        return this;
    }

    public int getPropertyCount() {
        return values.size();
    }

    public Object getProperty(int index) {
        return values.get(index);
    }

    public Object getProperty(String name) {
        int index = names.indexOf(name);
        if (index < 0) throw new RuntimeException("illegal property: " + name);
        return values.get(index);
    }

    public String getPropertyAsString(String name) {
        return String.valueOf(getProperty(name));
    }

    public boolean hasProperty(String name) {
        return names.contains(name);
    }

    public void setProperty(int index, Object value) {
        values.set(index, value);
    }

    /**
     * Only the name is filled in here, while ksoap2 also copies the property's type, namespace and
     * value.
     */
    public void getPropertyInfo(int index, PropertyInfo info) {
        info.name = names.get(index);
    }

    public String getAttributeAsString(String name) {
        if (!attributes.containsKey(name)) throw new RuntimeException("illegal attribute: " + name);
        return String.valueOf(attributes.get(name));
    }

    public boolean hasAttribute(String name) {
        return attributes.containsKey(name);
    }
}
