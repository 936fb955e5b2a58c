// Small replacement for ksoap2 (not served by any registry here), written from its callers in WebService.
package org.ksoap2.serialization;

/**
 * Base64 marshalling. The callers register it but only ever send strings, so registering
 * has nothing to set up here.
 */
public class MarshalBase64 {
    public void register(SoapSerializationEnvelope envelope) {
        // nothing to register: no byte[] values are sent
    }
}
