// Small replacement for ksoap2 (not served by any registry here), written from its callers in WebService.
package org.ksoap2;

/** A SOAP envelope: the outgoing body and, after a call, the text of the reply's result. */
public class SoapEnvelope {
    public static final int VER11 = 110;

    public final int version;
    public Object bodyOut;
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
