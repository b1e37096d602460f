/*
 * Runs a JDK HTTP server on a free local port and drives UserOperateClient.main against it twice.
 * The server serves a hand-written WSDL on GET and answers each POSTed SOAP call. The first call
 * gets a normal getInvalidPersonResponse, and the test checks that one request arrived with an
 * empty arg0. For the second call the server returns a SOAP fault with status 500, and the test
 * checks that the client printed the Exception_Exception with the fault text to standard error.
 * The shared calls list and the one-element fault array let the handler lambda see state the test
 * changes between the two runs.
 */
package com.selnotix.kmss.third.estate.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The estate client's main against the estate organisation service answering on 127.0.0.1. */
public class EstateServiceJobsTest {

	static final String NS = "http://service.estate.third.kmss.selnotix.com/";

	@Test
	public void asksForInvalidPersons() throws java.lang.Exception {
		List<String> calls = new ArrayList<>();
		// An array, so the handler lambda can read a value the test replaces later; an empty
		// string means answer normally.
		String[] fault = { "" };
		// Port 0 lets the system choose a free port; url is built from the port actually bound.
		HttpServer estate = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String url = "http://127.0.0.1:" + estate.getAddress().getPort() + "/ekp/sys/webservice/estateOrgWebserviceService";
		estate.createContext("/", x -> {
			String in = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), out;
			int status = 200;
			// A GET is the WSDL fetch. The WSDL's soap:address points back at the same url, so the
			// operation POSTs arrive at this handler too.
			if ("GET".equals(x.getRequestMethod())) {
				out = wsdl(url);
			} else {
				// Only POSTs are recorded, so calls counts operation invocations and not WSDL
				// fetches.
				calls.add(in);
				out = fault[0].isEmpty() ? "<ns2:getInvalidPersonResponse xmlns:ns2=\"" + NS
						+ "\"><return>p1;p2</return></ns2:getInvalidPersonResponse>"
						: "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + fault[0]
								+ "</faultstring><detail><ns2:Exception xmlns:ns2=\"" + NS + "\"><message>" + fault[0]
								+ "</message></ns2:Exception></detail></soap:Fault>";
				out = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + out
						+ "</soap:Body></soap:Envelope>";
				// A fault goes out with status 500, as SOAP 1.1 over HTTP uses for faults; a
				// normal answer goes out with 200.
				status = fault[0].isEmpty() ? 200 : 500;
			}
			byte[] b = out.getBytes(StandardCharsets.UTF_8);
			x.getResponseHeaders().add("Content-Type", "text/xml;charset=UTF-8");
			// The declared length is the byte count of the UTF-8 body, not its character count.
			x.sendResponseHeaders(status, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		estate.start();
		// The argument is the WSDL location that the GET branch above serves.
		UserOperateClient.main(new String[] { url + "?wsdl" });
		assertEquals(1, calls.size());
		// The empty arg0 element shows that an empty string was sent as the argument; if the check
		// fails, the request text becomes the assertion message.
		assertTrue(calls.get(0), calls.get(0).contains("getInvalidPerson xmlns") && calls.get(0).contains("<arg0></arg0>"));
		// The nanoTime suffix makes the fault text unique, so finding it in the captured output
		// ties it to this call.
		fault[0] = "no persons " + System.nanoTime();
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed, true, "UTF-8"));
		try {
			UserOperateClient.main(new String[] { url + "?wsdl" });
		} finally {
			System.setErr(err);
		}
		// The server is stopped before the last checks, which read only the calls and output
		// already collected.
		estate.stop(0);
		assertEquals(2, calls.size());
		// The check passes only if the client printed the exception type followed by the fault
		// text taken from faultstring.
		assertTrue(printed.toString("UTF-8"), printed.toString("UTF-8").contains("Exception_Exception: " + fault[0]));
	}

	/**
	 * Builds a document/literal WSDL in namespace NS with one operation, getInvalidPerson, its
	 * response and an Exception fault. The service address is set to the given url, so the client
	 * posts back to this server.
	 */
	static String wsdl(String address) {
		return "<definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\""
				+ " xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:tns=\"" + NS + "\" targetNamespace=\"" + NS
				+ "\" name=\"IEstateOrgWebserviceServiceService\"><types><xs:schema targetNamespace=\"" + NS + "\">"
				+ "<xs:element name=\"getInvalidPerson\"><xs:complexType><xs:sequence><xs:element name=\"arg0\" type=\"xs:string\" minOccurs=\"0\"/></xs:sequence></xs:complexType></xs:element>"
				+ "<xs:element name=\"getInvalidPersonResponse\"><xs:complexType><xs:sequence><xs:element name=\"return\" type=\"xs:string\" minOccurs=\"0\"/></xs:sequence></xs:complexType></xs:element>"
				+ "<xs:element name=\"Exception\"><xs:complexType><xs:sequence><xs:element name=\"message\" type=\"xs:string\" minOccurs=\"0\"/></xs:sequence></xs:complexType></xs:element>"
				+ "</xs:schema></types>"
				+ "<message name=\"getInvalidPerson\"><part name=\"parameters\" element=\"tns:getInvalidPerson\"/></message>"
				+ "<message name=\"getInvalidPersonResponse\"><part name=\"parameters\" element=\"tns:getInvalidPersonResponse\"/></message>"
				+ "<message name=\"Exception\"><part name=\"fault\" element=\"tns:Exception\"/></message>"
				+ "<portType name=\"IEstateOrgWebserviceService\"><operation name=\"getInvalidPerson\"><input message=\"tns:getInvalidPerson\"/>"
				+ "<output message=\"tns:getInvalidPersonResponse\"/><fault name=\"Exception\" message=\"tns:Exception\"/></operation></portType>"
				+ "<binding name=\"B\" type=\"tns:IEstateOrgWebserviceService\"><soap:binding style=\"document\" transport=\"http://schemas.xmlsoap.org/soap/http\"/>"
				+ "<operation name=\"getInvalidPerson\"><soap:operation soapAction=\"\"/><input><soap:body use=\"literal\"/></input>"
				+ "<output><soap:body use=\"literal\"/></output><fault name=\"Exception\"><soap:fault name=\"Exception\" use=\"literal\"/></fault></operation></binding>"
				+ "<service name=\"IEstateOrgWebserviceServiceService\"><port name=\"IEstateOrgWebserviceServicePort\" binding=\"tns:B\">"
				+ "<soap:address location=\"" + address + "\"/></port></service></definitions>";
	}
}
