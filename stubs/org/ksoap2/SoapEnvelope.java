// Stand-in replacing ksoap2-android's org.ksoap2.SoapEnvelope, written from this project's calls
// (network/SoapTask): the SOAP version constant and the body in and out of one call.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;
    /** The reply: a SoapObject, or a SoapFault. */
    public Object bodyIn;
    /** The request object. */
    public Object bodyOut;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
