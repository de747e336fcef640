// Stand-in replacing ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope, written
// from this project's calls: writes the request SoapObject as a SOAP 1.1 envelope and reads the
// reply body into bodyIn. Elements are written untyped and without id/href adornments, the form
// the project asks for (implicitTypes, setAddAdornments(false)).
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Turns the request tree into envelope text with a StringBuilder, and reads a reply with a
 * namespace-aware DOM parser into bodyIn. Leaf elements come back as plain Strings, whereas ksoap2
 * gives SoapPrimitive values for them.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    /** The request's children take its namespace, as .NET services expect. */
    public boolean dotNet;
    /**
     * This flag is never read here, so no type attributes are written whatever its value, while
     * ksoap2 writes xsi:type attributes when it is false.
     */
    public boolean implicitTypes;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setAddAdornments(boolean addAdornments) {
        // no adornments are ever written
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The request envelope as XML text. */
    public String write() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Header /><v:Body>");
        writeObject(sb, (SoapObject) bodyOut, true);
        return sb.append("</v:Body></v:Envelope>").toString();
    }

    private void writeObject(StringBuilder sb, SoapObject so, boolean top) {
        boolean ns = top && so.namespace != null && so.namespace.length() > 0;
        String tag = ns && !dotNet ? "n0:" + so.name : so.name;
        sb.append('<').append(tag);
        if (ns) sb.append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(so.namespace)).append('"');
        for (Map.Entry<String, Object> a : so.attributes.entrySet()) {
            sb.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue())).append('"');
        }
        sb.append('>');
        for (int i = 0; i < so.values.size(); i++) {
            Object value = so.values.get(i);
            if (value instanceof SoapObject) {
                writeObject(sb, (SoapObject) value, false);
            } else {
                String name = so.names.get(i);
                sb.append('<').append(name).append('>').append(value == null ? "" : escape(value))
                        .append("</").append(name).append('>');
            }
        }
        sb.append("</").append(tag).append('>');
    }

    private static String escape(Object value) {
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Reads a reply envelope: its body element becomes bodyIn, a SoapObject tree or a SoapFault. */
    public void parse(InputStream in) throws IOException, XmlPullParserException {
        Element env;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            env = factory.newDocumentBuilder().parse(in).getDocumentElement();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new XmlPullParserException(e.getMessage());
        }
        Element body = child(env, "Body");
        if (!"Envelope".equals(env.getLocalName()) || body == null) {
            throw new XmlPullParserException("not a SOAP envelope: " + env.getNodeName());
        }
        Element first = child(body, null);
        if (first != null && "Fault".equals(first.getLocalName()) && ENV.equals(first.getNamespaceURI())) {
            bodyIn = new SoapFault(text(child(first, "faultcode")), text(child(first, "faultstring")));
        } else {
            bodyIn = first == null ? null : readObject(first);
        }
    }

    /** Elements with attributes or children become nested SoapObjects, text-only ones Strings. */
    private static SoapObject readObject(Element e) {
        SoapObject so = new SoapObject(e.getNamespaceURI(), e.getLocalName());
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Attr a = (Attr) attrs.item(i);
            if (!"http://www.w3.org/2000/xmlns/".equals(a.getNamespaceURI())) {
                so.addAttribute(a.getLocalName(), a.getValue());
            }
        }
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                Element c = (Element) n;
                String text = text(c);
                boolean leaf = child(c, null) == null && ownAttributes(c) == 0 && text.trim().length() > 0;
                // A text-only child becomes a String, where ksoap2 would hand back a
                // SoapPrimitive, so callers that cast to SoapPrimitive would fail against this
                // stub.
                so.addProperty(c.getLocalName(), leaf ? text : readObject(c));
            }
        }
        return so;
    }

    private static int ownAttributes(Element e) {
        int count = 0;
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            if (!"http://www.w3.org/2000/xmlns/".equals(attrs.item(i).getNamespaceURI())) count++;
        }
        return count;
    }

    private static Element child(Element e, String localName) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String text(Element e) {
        return e == null ? "" : e.getTextContent();
    }
}
