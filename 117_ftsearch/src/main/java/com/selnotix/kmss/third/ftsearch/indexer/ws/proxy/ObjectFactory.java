package com.selnotix.kmss.third.ftsearch.indexer.ws.proxy;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * JAXB reads this registry to find element declarations. Each QName's local part must equal the
 * name in its XmlElementDecl, or JAXB will not map that element to its class.
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * All element names share the namespace declared in package-info. A namespace that differs
	 * from it would bind to a different element.
	 */
	private final static QName _IsDocumentExistsResponse_QNAME = new QName(
			"http://ws.indexer.ftsearch.third.kmss.selnotix.com/",
			"isDocumentExistsResponse");
	private final static QName _AddDocumentResponse_QNAME = new QName(
			"http://ws.indexer.ftsearch.third.kmss.selnotix.com/",
			"addDocumentResponse");
	private final static QName _UpdateDocumentFieldResponse_QNAME = new QName(
			"http://ws.indexer.ftsearch.third.kmss.selnotix.com/",
			"updateDocumentFieldResponse");
	private final static QName _IsDocumentExists_QNAME = new QName(
			"http://ws.indexer.ftsearch.third.kmss.selnotix.com/",
			"isDocumentExists");
	private final static QName _DeleteDocumentResponse_QNAME = new QName(
			"http://ws.indexer.ftsearch.third.kmss.selnotix.com/",
			"deleteDocumentResponse");
	private final static QName _DeleteDocument_QNAME = new QName(
			"http://ws.indexer.ftsearch.third.kmss.selnotix.com/",
			"deleteDocument");
	private final static QName _UpdateDocumentField_QNAME = new QName(
			"http://ws.indexer.ftsearch.third.kmss.selnotix.com/",
			"updateDocumentField");
	/**
	 * This fault element name starts with a capital O, unlike the operation elements. It must stay
	 * equal to the name in the WebFault annotation on OneSearchException_Exception.
	 */
	private final static QName _OneSearchException_QNAME = new QName(
			"http://ws.indexer.ftsearch.third.kmss.selnotix.com/",
			"OneSearchException");
	private final static QName _AddDocument_QNAME = new QName(
			"http://ws.indexer.ftsearch.third.kmss.selnotix.com/", "addDocument");

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes for package:
	 * com.selnotix.kmss.third.ftsearch.indexer.ws.proxy
	 * 
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link IsDocumentExistsResponse }
	 * 
	 */
	public IsDocumentExistsResponse createIsDocumentExistsResponse() {
		// No-argument factories that JAXB can call when it builds objects while reading XML. Each
		// returns a new instance on every call.
		return new IsDocumentExistsResponse();
	}

	/**
	 * Create an instance of {@link AddDocumentResponse }
	 * 
	 */
	public AddDocumentResponse createAddDocumentResponse() {
		return new AddDocumentResponse();
	}

	/**
	 * Create an instance of {@link IsDocumentExists }
	 * 
	 */
	public IsDocumentExists createIsDocumentExists() {
		return new IsDocumentExists();
	}

	/**
	 * Create an instance of {@link UpdateDocumentFieldResponse }
	 * 
	 */
	public UpdateDocumentFieldResponse createUpdateDocumentFieldResponse() {
		return new UpdateDocumentFieldResponse();
	}

	/**
	 * Create an instance of {@link DeleteDocumentResponse }
	 * 
	 */
	public DeleteDocumentResponse createDeleteDocumentResponse() {
		return new DeleteDocumentResponse();
	}

	/**
	 * Create an instance of {@link DeleteDocument }
	 * 
	 */
	public DeleteDocument createDeleteDocument() {
		return new DeleteDocument();
	}

	/**
	 * Create an instance of {@link OneSearchException }
	 * 
	 */
	public OneSearchException createOneSearchException() {
		return new OneSearchException();
	}

	/**
	 * Create an instance of {@link UpdateDocumentField }
	 * 
	 */
	public UpdateDocumentField createUpdateDocumentField() {
		return new UpdateDocumentField();
	}

	/**
	 * Create an instance of {@link AddDocument }
	 * 
	 */
	public AddDocument createAddDocument() {
		return new AddDocument();
	}

	/**
	 * Create an instance of {@link IndexField }
	 * 
	 */
	public IndexField createIndexField() {
		// The three DTOs get no JAXBElement method below, so this factory never writes them as
		// top-level elements.
		return new IndexField();
	}

	/**
	 * Create an instance of {@link IndexResBean }
	 * 
	 */
	public IndexResBean createIndexResBean() {
		return new IndexResBean();
	}

	/**
	 * Create an instance of {@link IndexSchema }
	 * 
	 */
	public IndexSchema createIndexSchema() {
		return new IndexSchema();
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link IsDocumentExistsResponse }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://ws.indexer.ftsearch.third.kmss.selnotix.com/", name = "isDocumentExistsResponse")
	public JAXBElement<IsDocumentExistsResponse> createIsDocumentExistsResponse(
			IsDocumentExistsResponse value) {
		// Wraps the value under its element name. A null scope is treated by JAXBElement as global
		// scope. The value itself may be null.
		return new JAXBElement<IsDocumentExistsResponse>(
				_IsDocumentExistsResponse_QNAME,
				IsDocumentExistsResponse.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link AddDocumentResponse }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://ws.indexer.ftsearch.third.kmss.selnotix.com/", name = "addDocumentResponse")
	public JAXBElement<AddDocumentResponse> createAddDocumentResponse(
			AddDocumentResponse value) {
		// The name in the annotation and the QName local part are both addDocumentResponse. Change
		// both together.
		return new JAXBElement<AddDocumentResponse>(_AddDocumentResponse_QNAME,
				AddDocumentResponse.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link UpdateDocumentFieldResponse }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://ws.indexer.ftsearch.third.kmss.selnotix.com/", name = "updateDocumentFieldResponse")
	public JAXBElement<UpdateDocumentFieldResponse> createUpdateDocumentFieldResponse(
			UpdateDocumentFieldResponse value) {
		return new JAXBElement<UpdateDocumentFieldResponse>(
				_UpdateDocumentFieldResponse_QNAME,
				UpdateDocumentFieldResponse.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link IsDocumentExists }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://ws.indexer.ftsearch.third.kmss.selnotix.com/", name = "isDocumentExists")
	public JAXBElement<IsDocumentExists> createIsDocumentExists(
			IsDocumentExists value) {
		// This is the request element for isDocumentExists. Its response is the separate
		// isDocumentExistsResponse element above.
		return new JAXBElement<IsDocumentExists>(_IsDocumentExists_QNAME,
				IsDocumentExists.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link DeleteDocumentResponse }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://ws.indexer.ftsearch.third.kmss.selnotix.com/", name = "deleteDocumentResponse")
	public JAXBElement<DeleteDocumentResponse> createDeleteDocumentResponse(
			DeleteDocumentResponse value) {
		return new JAXBElement<DeleteDocumentResponse>(
				_DeleteDocumentResponse_QNAME, DeleteDocumentResponse.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link DeleteDocument }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://ws.indexer.ftsearch.third.kmss.selnotix.com/", name = "deleteDocument")
	public JAXBElement<DeleteDocument> createDeleteDocument(
			DeleteDocument value) {
		return new JAXBElement<DeleteDocument>(_DeleteDocument_QNAME,
				DeleteDocument.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link UpdateDocumentField }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://ws.indexer.ftsearch.third.kmss.selnotix.com/", name = "updateDocumentField")
	public JAXBElement<UpdateDocumentField> createUpdateDocumentField(
			UpdateDocumentField value) {
		return new JAXBElement<UpdateDocumentField>(_UpdateDocumentField_QNAME,
				UpdateDocumentField.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link OneSearchException }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://ws.indexer.ftsearch.third.kmss.selnotix.com/", name = "OneSearchException")
	public JAXBElement<OneSearchException> createOneSearchException(
			OneSearchException value) {
		// Wraps the fault detail bean. This is the element a OneSearchException fault carries as
		// its detail.
		return new JAXBElement<OneSearchException>(_OneSearchException_QNAME,
				OneSearchException.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link AddDocument }
	 * {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://ws.indexer.ftsearch.third.kmss.selnotix.com/", name = "addDocument")
	public JAXBElement<AddDocument> createAddDocument(AddDocument value) {
		return new JAXBElement<AddDocument>(_AddDocument_QNAME,
				AddDocument.class, null, value);
	}

}
