/*
 * Service endpoint interface for four indexer operations, each sent as a wrapped request and
 * answered by a wrapped response. addDocument sends an IndexResBean plus raw bytes.
 * updateDocumentField sends an IndexResBean plus a string. deleteDocument and isDocumentExists
 * each take three strings, and only isDocumentExists returns a value: a boolean read from the
 * unqualified return element. The first three declare OneSearchException_Exception, so a service
 * fault whose detail element is OneSearchException reaches the caller as that checked exception,
 * with the detail available through getFaultInfo. isDocumentExists declares no fault.
 */
package com.selnotix.kmss.third.ftsearch.indexer.ws.stub;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * Each parameter uses an empty target namespace, so arg0, arg1 and arg2 go out as unqualified
 * elements inside the namespaced wrapper; renaming a WebParam changes the wire format. XmlSeeAlso
 * adds the ObjectFactory's types to the JAXB context.
 */
@WebService(targetNamespace = "http://ws.indexer.ftsearch.third.kmss.selnotix.com/", name = "IndexerServiceWSAPIPortType")
@XmlSeeAlso(ObjectFactory.class)
public interface IndexerServiceWSAPIPortType {

	/**
	 * 
	 * @param arg1
	 * @param arg0
	 * @throws OneSearchException_Exception
	 */
	@RequestWrapper(localName = "addDocument", targetNamespace = "http://ws.indexer.ftsearch.third.kmss.selnotix.com/", className = "com.selnotix.kmss.third.ftsearch.indexer.ws.stub.AddDocument")
	@WebMethod
	@ResponseWrapper(localName = "addDocumentResponse", targetNamespace = "http://ws.indexer.ftsearch.third.kmss.selnotix.com/", className = "com.selnotix.kmss.third.ftsearch.indexer.ws.stub.AddDocumentResponse")
	public void addDocument(
			@WebParam(name = "arg0", targetNamespace = "") IndexResBean arg0,
			@WebParam(name = "arg1", targetNamespace = "") byte[] arg1)
					throws OneSearchException_Exception;

	/**
	 * 
	 * @param arg1
	 * @param arg0
	 * @throws OneSearchException_Exception
	 */
	@RequestWrapper(localName = "updateDocumentField", targetNamespace = "http://ws.indexer.ftsearch.third.kmss.selnotix.com/", className = "com.selnotix.kmss.third.ftsearch.indexer.ws.stub.UpdateDocumentField")
	@WebMethod
	@ResponseWrapper(localName = "updateDocumentFieldResponse", targetNamespace = "http://ws.indexer.ftsearch.third.kmss.selnotix.com/", className = "com.selnotix.kmss.third.ftsearch.indexer.ws.stub.UpdateDocumentFieldResponse")
	public void updateDocumentField(
			@WebParam(name = "arg0", targetNamespace = "") IndexResBean arg0,
			@WebParam(name = "arg1", targetNamespace = "") String arg1)
					throws OneSearchException_Exception;

	/**
	 * 
	 * @param arg1
	 * @param arg0
	 * @param arg2
	 * @throws OneSearchException_Exception
	 */
	@RequestWrapper(localName = "deleteDocument", targetNamespace = "http://ws.indexer.ftsearch.third.kmss.selnotix.com/", className = "com.selnotix.kmss.third.ftsearch.indexer.ws.stub.DeleteDocument")
	@WebMethod
	@ResponseWrapper(localName = "deleteDocumentResponse", targetNamespace = "http://ws.indexer.ftsearch.third.kmss.selnotix.com/", className = "com.selnotix.kmss.third.ftsearch.indexer.ws.stub.DeleteDocumentResponse")
	public void deleteDocument(
			@WebParam(name = "arg0", targetNamespace = "") String arg0,
			@WebParam(name = "arg1", targetNamespace = "") String arg1,
			@WebParam(name = "arg2", targetNamespace = "") String arg2)
					throws OneSearchException_Exception;

	/**
	 * 
	 * @param arg1
	 * @param arg0
	 * @param arg2
	 * @return returns boolean
	 */
	@WebResult(name = "return", targetNamespace = "")
	@RequestWrapper(localName = "isDocumentExists", targetNamespace = "http://ws.indexer.ftsearch.third.kmss.selnotix.com/", className = "com.selnotix.kmss.third.ftsearch.indexer.ws.stub.IsDocumentExists")
	@WebMethod
	@ResponseWrapper(localName = "isDocumentExistsResponse", targetNamespace = "http://ws.indexer.ftsearch.third.kmss.selnotix.com/", className = "com.selnotix.kmss.third.ftsearch.indexer.ws.stub.IsDocumentExistsResponse")
	public boolean isDocumentExists(
			@WebParam(name = "arg0", targetNamespace = "") String arg0,
			@WebParam(name = "arg1", targetNamespace = "") String arg1,
			@WebParam(name = "arg2", targetNamespace = "") String arg2);

}
