// Stand-in replacing ksoap2-android's org.ksoap2.SoapFault, written from this project's calls:
// a SOAP 1.1 Fault read from a reply; getMessage() gives its faultstring.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
    public final String faultcode;

    public SoapFault(String faultcode, String faultstring) {
        super(faultstring);
        this.faultcode = faultcode;
    }
}
