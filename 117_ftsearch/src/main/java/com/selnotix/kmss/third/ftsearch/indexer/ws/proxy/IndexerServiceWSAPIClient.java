/*
 * Wraps the generated port behind a settable WSDL URL. Set the URL, call init to build the service
 * and port, then add, update and existence calls go straight to that port.
 */
package com.selnotix.kmss.third.ftsearch.indexer.ws.proxy;

import java.net.URL;

import javax.xml.namespace.QName;

public final class IndexerServiceWSAPIClient {

	private static final QName SERVICE_NAME = new QName(
			"http://ws.indexer.ftsearch.third.kmss.selnotix.com/",
			"IndexerServiceWSAPI");

	private String wsdlUrl;

	private IndexerServiceWSAPIPortType port;

	/**
	 * Must run after setWsdlUrl and before any delegate, since every delegate dereferences port; a
	 * null or malformed URL throws here.
	 */
	protected void init() throws Exception {
		URL url = new URL(wsdlUrl);
		IndexerServiceWSAPI ss = new IndexerServiceWSAPI(url, SERVICE_NAME);
		this.port = ss.getIndexerServiceWSAPIPort();
	}
		
	public void addDocument(IndexResBean irb, byte[] content)
			throws OneSearchException_Exception {
		this.port.addDocument(irb, content);
	}

	public void updateDocumentField(IndexResBean irb, String propName)
			throws OneSearchException_Exception {
		this.port.updateDocumentField(irb, propName);
	}

	public boolean isDocumentExists(String index, String type, String id) {
		return this.port.isDocumentExists(index, type, id);
	}

	public String getWsdlUrl() {
		return wsdlUrl;
	}

	public void setWsdlUrl(String wsdlUrl) {
		this.wsdlUrl = wsdlUrl;
	}

}
