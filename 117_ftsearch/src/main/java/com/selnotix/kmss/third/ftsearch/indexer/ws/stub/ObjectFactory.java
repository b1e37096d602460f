/*
 * Serves as the JAXB registry for this package. It creates each request, response, fault and bean
 * type. It also wraps the request, response and fault payloads in JAXBElement instances that carry
 * element names in the service namespace. The static QNames pair each wrapper type with its
 * element name, and the annotated methods tell JAXB which class belongs to which top-level
 * element. The namespace string repeated here must stay the same as the one in package-info and on
 * the service for the names to line up.
 */
package com.selnotix.kmss.third.ftsearch.indexer.ws.stub;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    /**
     * One qualified name per top-level element; the wrapper methods below use these constants, not
     * the annotation values, when they build a JAXBElement.
     */
    private final static QName _IsDocumentExistsResponse_QNAME = new QName("http://ws.indexer.ftsearch.third.kmss.selnotix.com/", "isDocumentExistsResponse");
    private final static QName _AddDocumentResponse_QNAME = new QName("http://ws.indexer.ftsearch.third.kmss.selnotix.com/", "addDocumentResponse");
    private final static QName _UpdateDocumentFieldResponse_QNAME = new QName("http://ws.indexer.ftsearch.third.kmss.selnotix.com/", "updateDocumentFieldResponse");
    private final static QName _IsDocumentExists_QNAME = new QName("http://ws.indexer.ftsearch.third.kmss.selnotix.com/", "isDocumentExists");
    private final static QName _DeleteDocumentResponse_QNAME = new QName("http://ws.indexer.ftsearch.third.kmss.selnotix.com/", "deleteDocumentResponse");
    private final static QName _DeleteDocument_QNAME = new QName("http://ws.indexer.ftsearch.third.kmss.selnotix.com/", "deleteDocument");
    private final static QName _UpdateDocumentField_QNAME = new QName("http://ws.indexer.ftsearch.third.kmss.selnotix.com/", "updateDocumentField");
    private final static QName _OneSearchException_QNAME = new QName("http://ws.indexer.ftsearch.third.kmss.selnotix.com/", "OneSearchException");
    private final static QName _AddDocument_QNAME = new QName("http://ws.indexer.ftsearch.third.kmss.selnotix.com/", "addDocument");

    /**
     * JAXB instantiates the registry itself, so a public no-argument constructor is required.
     */
    public ObjectFactory() {
    }
    
    /**
     * Plain factories return new empty instances for JAXB or callers to fill in.
     */
    public IsDocumentExistsResponse createIsDocumentExistsResponse() {
        return new IsDocumentExistsResponse();
    }
    public AddDocumentResponse createAddDocumentResponse() {
        return new AddDocumentResponse();
    }
    public IsDocumentExists createIsDocumentExists() {
        return new IsDocumentExists();
    }
    public UpdateDocumentFieldResponse createUpdateDocumentFieldResponse() {
        return new UpdateDocumentFieldResponse();
    }
    public DeleteDocumentResponse createDeleteDocumentResponse() {
        return new DeleteDocumentResponse();
    }
    public DeleteDocument createDeleteDocument() {
        return new DeleteDocument();
    }
    public OneSearchException createOneSearchException() {
        return new OneSearchException();
    }
    public UpdateDocumentField createUpdateDocumentField() {
        return new UpdateDocumentField();
    }
    public AddDocument createAddDocument() {
        return new AddDocument();
    }
    /**
     * IndexField, IndexResBean and IndexSchema get only these plain factories and no element
     * wrapper, so no top-level element is declared for them here.
     */
    public IndexField createIndexField() {
        return new IndexField();
    }
    public IndexResBean createIndexResBean() {
        return new IndexResBean();
    }
    public IndexSchema createIndexSchema() {
        return new IndexSchema();
    }

    /**
     * Each wrapper pairs the value with its QName and declared class; the null scope makes the
     * element global rather than local to another type.
     */
    @XmlElementDecl(namespace = "http://ws.indexer.ftsearch.third.kmss.selnotix.com/", name = "isDocumentExistsResponse")
    public JAXBElement<IsDocumentExistsResponse> createIsDocumentExistsResponse(IsDocumentExistsResponse value) {
        return new JAXBElement<IsDocumentExistsResponse>(_IsDocumentExistsResponse_QNAME, IsDocumentExistsResponse.class, null, value);
    }
    @XmlElementDecl(namespace = "http://ws.indexer.ftsearch.third.kmss.selnotix.com/", name = "addDocumentResponse")
    public JAXBElement<AddDocumentResponse> createAddDocumentResponse(AddDocumentResponse value) {
        return new JAXBElement<AddDocumentResponse>(_AddDocumentResponse_QNAME, AddDocumentResponse.class, null, value);
    }
    @XmlElementDecl(namespace = "http://ws.indexer.ftsearch.third.kmss.selnotix.com/", name = "updateDocumentFieldResponse")
    public JAXBElement<UpdateDocumentFieldResponse> createUpdateDocumentFieldResponse(UpdateDocumentFieldResponse value) {
        return new JAXBElement<UpdateDocumentFieldResponse>(_UpdateDocumentFieldResponse_QNAME, UpdateDocumentFieldResponse.class, null, value);
    }
    @XmlElementDecl(namespace = "http://ws.indexer.ftsearch.third.kmss.selnotix.com/", name = "isDocumentExists")
    public JAXBElement<IsDocumentExists> createIsDocumentExists(IsDocumentExists value) {
        return new JAXBElement<IsDocumentExists>(_IsDocumentExists_QNAME, IsDocumentExists.class, null, value);
    }
    @XmlElementDecl(namespace = "http://ws.indexer.ftsearch.third.kmss.selnotix.com/", name = "deleteDocumentResponse")
    public JAXBElement<DeleteDocumentResponse> createDeleteDocumentResponse(DeleteDocumentResponse value) {
        return new JAXBElement<DeleteDocumentResponse>(_DeleteDocumentResponse_QNAME, DeleteDocumentResponse.class, null, value);
    }
    @XmlElementDecl(namespace = "http://ws.indexer.ftsearch.third.kmss.selnotix.com/", name = "deleteDocument")
    public JAXBElement<DeleteDocument> createDeleteDocument(DeleteDocument value) {
        return new JAXBElement<DeleteDocument>(_DeleteDocument_QNAME, DeleteDocument.class, null, value);
    }
    @XmlElementDecl(namespace = "http://ws.indexer.ftsearch.third.kmss.selnotix.com/", name = "updateDocumentField")
    public JAXBElement<UpdateDocumentField> createUpdateDocumentField(UpdateDocumentField value) {
        return new JAXBElement<UpdateDocumentField>(_UpdateDocumentField_QNAME, UpdateDocumentField.class, null, value);
    }
    /**
     * Declares the element named in the WebFault annotation of OneSearchException_Exception, so
     * the fault detail can be read and written as XML.
     */
    @XmlElementDecl(namespace = "http://ws.indexer.ftsearch.third.kmss.selnotix.com/", name = "OneSearchException")
    public JAXBElement<OneSearchException> createOneSearchException(OneSearchException value) {
        return new JAXBElement<OneSearchException>(_OneSearchException_QNAME, OneSearchException.class, null, value);
    }
    /**
     * The annotation name and the QName constant are kept separately, so an element name changed
     * in one place must be changed in the other.
     */
    @XmlElementDecl(namespace = "http://ws.indexer.ftsearch.third.kmss.selnotix.com/", name = "addDocument")
    public JAXBElement<AddDocument> createAddDocument(AddDocument value) {
        return new JAXBElement<AddDocument>(_AddDocument_QNAME, AddDocument.class, null, value);
    }


}
