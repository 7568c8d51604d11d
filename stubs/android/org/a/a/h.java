/*
 * Stand-in for ksoap2's SOAP object, under the shrunk name the app calls: a named element
 * in a namespace with its child fields, in order. A field holds an h when its element has
 * children of its own, else the element's text.
 */
package org.a.a;

import java.util.LinkedHashMap;
import java.util.Map;

public class h {

    final String namespace;
    final String name;
    final Map<String, Object> properties = new LinkedHashMap<>();

    public h(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /** Adds a field. */
    public h b(String name, Object value) {
        // A second field with the same name replaces the first here, unlike ksoap2's SoapObject,
        // which keeps both.
        properties.put(name, value);
        return this;
    }

    /** The field of that name; fails when there is none. */
    public Object c(String name) {
        if (!properties.containsKey(name)) {
            throw new RuntimeException("illegal property: " + name);
        }
        return properties.get(name);
    }

    @Override
    public String toString() {
        return name + properties;
    }
}
