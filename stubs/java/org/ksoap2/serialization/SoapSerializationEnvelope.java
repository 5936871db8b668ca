/*
 * Stand-in for ksoap2's SoapSerializationEnvelope (ksoap2 is not served by the package
 * registries): writes a request's SoapObject as a SOAP 1.1 envelope and reads a response into
 * SoapObjects, untyped ones named "anyType"; an element with only text becomes that text.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The request envelope around bodyOut, as the transport sends it. */
	public String requestText() {
		SoapObject request = (SoapObject) bodyOut;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"")
				.append(ENV).append("\"><v:Body><n0:").append(request.name).append(" xmlns:n0=\"")
				.append(escape(request.namespace)).append("\">");
		for (int i = 0; i < request.values.size(); i++) {
			String name = request.names.get(i);
			xml.append('<').append(name).append('>').append(escape(String.valueOf(request.values.get(i))))
					.append("</").append(name).append('>');
		}
		return xml.append("</n0:").append(request.name).append("></v:Body></v:Envelope>").toString();
	}

	/** Reads a response envelope into bodyIn; a SOAP fault or a body that is not SOAP throws. */
	public void parseResponse(InputStream in) throws IOException {
		Element body;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element envelope = factory.newDocumentBuilder().parse(in).getDocumentElement();
			body = firstChild(firstChild(envelope));
		} catch (Exception e) {
			throw new IOException("not a SOAP response: " + e);
		}
		if (body == null)
			throw new IOException("empty SOAP body");
		// Throws plain IOException; ksoap2 throws SoapFault, an IOException subclass.
		if ("Fault".equals(body.getLocalName()))
			throw new IOException("SOAP fault: " + body.getTextContent());
		bodyIn = read(body);
	}

	private static Object read(Element element) {
		// Text-only elements become String here, where ksoap2 gives SoapPrimitive.
		if (firstChild(element) == null && element.getTextContent().length() > 0)
			return element.getTextContent();
		SoapObject object = new SoapObject("", "anyType");
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				object.addProperty(n.getLocalName(), read((Element) n));
		return object;
	}

	private static Element firstChild(Element element) {
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				return (Element) n;
		return null;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
