/*
 * Stand-in for ksoap2's serialization envelope, under the shrunk name the app calls: writes the
 * request as a SOAP 1.1 envelope and reads the answer's body element back into h's and texts.
 */
package org.a.a;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class j {

    static final String SOAP11 = "http://schemas.xmlsoap.org/soap/envelope/";

    /** .NET style: the request's fields are written in its namespace. */
    public boolean p;
    /** The answer's body element, after a call. */
    public Object a;
    private h request;

    /** Only SOAP 1.1 (110), the version the app uses, is written. */
    public j(int version) {
    }

    /** Sets the request. */
    public void a(h request) {
        this.request = request;
    }

    /** The request as an envelope. */
    public String toXml() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<v:Envelope xmlns:v=\"" + SOAP11 + "\"><v:Body>");
        if (p) {
            xml.append('<').append(request.name).append(" xmlns=\"").append(escape(request.namespace)).append("\">");
        } else {
            xml.append("<n0:").append(request.name).append(" xmlns:n0=\"").append(escape(request.namespace)).append("\">");
        }
        for (java.util.Map.Entry<String, Object> field : request.properties.entrySet()) {
            // Fields go out as bare text with no type attribute, unlike ksoap2, which adds one
            // unless implicitTypes is set.
            xml.append('<').append(field.getKey()).append('>').append(escape(String.valueOf(field.getValue())))
                    .append("</").append(field.getKey()).append('>');
        }
        xml.append(p ? "</" : "</n0:").append(request.name).append("></v:Body></v:Envelope>");
        return xml.toString();
    }

    /** Reads an answer's envelope; fails on a SOAP fault. */
    public void parse(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element body = (Element) factory.newDocumentBuilder().parse(in)
                .getDocumentElement().getElementsByTagNameNS(SOAP11, "Body").item(0);
        Element answer = firstChild(body);
        if (answer == null || "Fault".equals(answer.getLocalName())) {
            throw new java.io.IOException("SOAP fault or empty body");
        }
        a = read(answer);
    }

    private static Object read(Element element) {
        if (firstChild(element) == null) {
            // Leaf text comes back as a String here, where ksoap2 gives a SoapPrimitive;
            // toString() gives the text in both cases.
            return element.getTextContent();
        }
        h object = new h(element.getNamespaceURI(), element.getLocalName());
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                object.b(child.getLocalName(), read((Element) child));
            }
        }
        return object;
    }

    private static Element firstChild(Element element) {
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                return (Element) child;
            }
        }
        return null;
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
