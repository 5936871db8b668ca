/*
 * Stand-in for ksoap2's AndroidHttpTransport (ksoap2 is not served by the package registries):
 * posts the envelope to the service address and reads the answer. A call that fails throws.
 */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AndroidHttpTransport {
	private final String url;

	public AndroidHttpTransport(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		// Only a SoapSerializationEnvelope works here; any other SoapEnvelope throws
		// ClassCastException, whereas ksoap2 writes any envelope.
		SoapSerializationEnvelope soapEnvelope = (SoapSerializationEnvelope) envelope;
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(20000);
			connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(soapEnvelope.requestText().getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream()
					: connection.getInputStream();
			if (in == null)
				throw new IOException("HTTP " + connection.getResponseCode());
			try {
				soapEnvelope.parseResponse(in);
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}
}
