/*
 * Stand-in for ksoap2's SoapEnvelope (ksoap2 is not served by the package registries): a small
 * SOAP 1.1 client, with only the members that the app calls. See the README's stubs/ section.
 */
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** The body of the last response: a SoapObject for the response element. */
	public Object bodyIn;
	/** The body of the next request. */
	public Object bodyOut;

	/**
	 * Version ignored; ksoap2 picks namespaces by it.
	 */
	public SoapEnvelope(int version) {
	}
}
