// Small replacement for ksoap2 (not served by any registry here), written from its callers in WebService.
package org.ksoap2.serialization;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** An operation call: its namespace, its name and its properties, sent as string children in order. */
public class SoapObject {
    private final String namespace;
    private final String name;
    private final Map<String, Object> properties = new LinkedHashMap<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        // A repeated name replaces the value; ksoap2 adds another.
        properties.put(name, value);
        return this;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    /** The properties in the order they were added (read by the transport). */
    public Map<String, Object> getProperties() {
        return Collections.unmodifiableMap(properties);
    }
}
