/*
 * JAX-WS client for the indexer web service, built from a WSDL location plus the service QName. A
 * static block fixes a default WSDL location once, and the no-argument constructor uses it.
 * Callers then call getIndexerServiceWSAPIPort to get an IndexerServiceWSAPIPortType proxy, which
 * sends the add, update, delete and exists calls.
 */
package com.selnotix.kmss.third.ftsearch.indexer.ws.stub;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "IndexerServiceWSAPI", targetNamespace = "http://ws.indexer.ftsearch.third.kmss.selnotix.com/")
public class IndexerServiceWSAPI extends Service {

	public final static URL WSDL_LOCATION;

	public final static QName SERVICE = new QName(
			"http://ws.indexer.ftsearch.third.kmss.selnotix.com/",
			"IndexerServiceWSAPI");
	public final static QName IndexerServiceWSAPIPort = new QName(
			"http://ws.indexer.ftsearch.third.kmss.selnotix.com/",
			"IndexerServiceWSAPIPort");
	static {
		// A local variable is needed because the final static field must be assigned exactly once,
		// and assigning it in both the try and the catch would not compile.
		URL url = null;
		try {
			url = new URL("file:wsdl/IndexerServiceWSAPI.wsdl");
		} catch (MalformedURLException e) {
			// If the URL cannot be built, the failure is only logged at INFO and WSDL_LOCATION
			// stays null.
			java.util.logging.Logger.getLogger(
					IndexerServiceWSAPI.class.getName()).log(
							java.util.logging.Level.INFO,
					"Can not initialize the default wsdl from {0}",
					"file:wsdl/IndexerServiceWSAPI.wsdl");
		}
		WSDL_LOCATION = url;
	}

	public IndexerServiceWSAPI(URL wsdlLocation) {
		super(wsdlLocation, SERVICE);
	}

	public IndexerServiceWSAPI(URL wsdlLocation, QName serviceName) {
		super(wsdlLocation, serviceName);
	}

	/**
	 * Uses the static default location, which is null if building the URL failed.
	 */
	public IndexerServiceWSAPI() {
		super(WSDL_LOCATION, SERVICE);
	}

	/**
	 * 
	 * @return returns IndexerServiceWSAPIPortType
	 */
	@WebEndpoint(name = "IndexerServiceWSAPIPort")
	public IndexerServiceWSAPIPortType getIndexerServiceWSAPIPort() {
		return super.getPort(IndexerServiceWSAPIPort,
				IndexerServiceWSAPIPortType.class);
	}

	/**
	 * 
	 * @param features
	 *            A list of {@link javax.xml.ws.WebServiceFeature} to configure
	 *            on the proxy. Supported features not in the
	 *            <code>features</code> parameter will have their default values.
	 * @return returns IndexerServiceWSAPIPortType
	 */
	@WebEndpoint(name = "IndexerServiceWSAPIPort")
	public IndexerServiceWSAPIPortType getIndexerServiceWSAPIPort(
			WebServiceFeature... features) {
		// Same as the other overload, but applies the given features to the proxy.
		return super.getPort(IndexerServiceWSAPIPort,
				IndexerServiceWSAPIPortType.class, features);
	}

}
