// Small replacement for ksoap2 (not served by any registry here), written from its callers in WebService.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

/** The envelope WebService fills: the operation goes out, the result text comes back. */
public class SoapSerializationEnvelope extends SoapEnvelope {
    /**
     * Ignored here; ksoap2 encodes by it.
     */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The text of the reply's result element, as a String (null before a call). */
    public Object getResponse() {
        return bodyIn;
    }
}
