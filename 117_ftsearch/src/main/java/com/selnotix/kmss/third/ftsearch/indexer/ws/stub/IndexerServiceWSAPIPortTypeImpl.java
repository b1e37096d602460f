/*
 * Receives indexing requests over SOAP and forwards them to an IndexerService. For add and update,
 * the request bean carries a Base64 string. That string is decoded to UTF-8 text, unmarshalled by
 * the serializer into the object to index, and wrapped in the internal IndexResBean along with the
 * index and type. Add also attaches the content and the schema looked up for that index and type.
 * Service exceptions are rethrown wrapped in RuntimeException. The service and serializer live in
 * fields set through setters, so setIs must run before any add, update or delete.
 */
package com.selnotix.kmss.third.ftsearch.indexer.ws.stub;

import com.selnotix.kmss.third.ftsearch.indexer.IndexerService;
import com.selnotix.kmss.third.ftsearch.serializer.Serializer;
import com.selnotix.kmss.third.ftsearch.serializer.SeriallizeException;
import com.selnotix.kmss.third.ftsearch.serializer.xstream.SerializerXStreamImpl;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.logging.Logger;

import javax.jws.WebService;

import org.apache.commons.codec.binary.Base64;

@WebService(serviceName = "IndexerServiceWSAPI", portName = "IndexerServiceWSAPIPort", targetNamespace = "http://ws.indexer.ftsearch.third.kmss.selnotix.com/", endpointInterface = "com.selnotix.kmss.third.ftsearch.indexer.ws.stub.IndexerServiceWSAPIPortType")
public class IndexerServiceWSAPIPortTypeImpl implements IndexerServiceWSAPIPortType {
	
	private static final Logger log = Logger.getLogger(IndexerServiceWSAPIPortTypeImpl.class.getName());
	/**
	 * Target of every forwarded call; it is null until setIs is called.
	 */
	private IndexerService is;
	/**
	 * Defaults to the XStream serializer; a replacement set through setSer must read the same
	 * format that callers encode into target.
	 */
	private Serializer ser = new SerializerXStreamImpl();
	
    @Override
    public void addDocument(IndexResBean wsIrb, byte[] content) throws OneSearchException_Exception {
    	log.info("addDocument ...");
    	String index = wsIrb.getIndex();
    	String type = wsIrb.getType();
    	
    	// target arrives Base64-encoded and holds the serialized index object
    	String target = (String) wsIrb.getTarget();
    	Object indObj = null;
    	try {
			// The Base64 text is decoded to bytes, read as UTF-8, then turned back into UTF-8
			// bytes for Unmarshal.
			target = new String(Base64.decodeBase64(target.getBytes()), "utf8");
			indObj = ser.Unmarshal(target.getBytes("utf8"));
		} catch (SeriallizeException e) {
			throw new RuntimeException("索引对象序列化异常：" + e.getMessage());
		} catch (UnsupportedEncodingException e) {
		}
    	
    	com.selnotix.kmss.third.ftsearch.bean.IndexResBean irb = new com.selnotix.kmss.third.ftsearch.bean.IndexResBean(indObj);
    	irb.setIndex(index);
    	irb.setType(type);
    	irb.setParsedContent(wsIrb.isParsedContent());
    	// Null content stays null rather than becoming an empty stream.
    	irb.setContent(content == null ? null : new ByteArrayInputStream(content));
    	// The schema is fetched by index and type and attached before addDocument, so the indexer
    	// receives it together with the bean.
    	com.selnotix.kmss.third.ftsearch.schema.IndexSchema sch = new com.selnotix.kmss.third.ftsearch.schema.IndexSchema();
    	sch.setIndex(index);
    	sch.setType(type);
    	try {
			irb.setSchema(is.getIndexSchema(sch));
			is.addDocument(irb);
			log.info("addDocument 完成");
		} catch (com.selnotix.kmss.third.ftsearch.OneSearchException e) {
			throw new RuntimeException(e);
		}
    }

    @Override
    public void updateDocumentField(IndexResBean wsIrb, String propName) throws OneSearchException_Exception {
        log.info("执行方法 updateDocumentField ...");
        String index = wsIrb.getIndex();
    	String type = wsIrb.getType();
    	
    	String target = (String) wsIrb.getTarget();
    	Object indObj = null;
    	try {
			target = new String(Base64.decodeBase64(target.getBytes()), "utf8");
			indObj = ser.Unmarshal(target.getBytes("utf8"));
		} catch (SeriallizeException e) {
			throw new RuntimeException("索引对象序列化异常：" + e.getMessage());
		} catch (UnsupportedEncodingException e) {
		}
    	
    	// Unlike addDocument, no content, parsed flag or schema is set; only the named property is
    	// passed on.
    	com.selnotix.kmss.third.ftsearch.bean.IndexResBean irb = new com.selnotix.kmss.third.ftsearch.bean.IndexResBean(indObj);
    	irb.setIndex(index);
    	irb.setType(type);
    	
    	try {
			is.updateDocumentField(irb, propName);
		} catch (com.selnotix.kmss.third.ftsearch.OneSearchException e) {
			throw new RuntimeException(e);
		}
    }

    @Override
    public void deleteDocument(String index, String type, String id) throws OneSearchException_Exception{
        log.info("执行方法 deleteDocument ...");
		try {
			is.deleteDocument(index, type, id);
		} catch (com.selnotix.kmss.third.ftsearch.OneSearchException e) {
			throw new RuntimeException(e);
		}
    }

    @Override
    public boolean isDocumentExists(String index, String type, String id) {
        log.info("Executing operation isDocumentExists");
        System.out.println(index);
        System.out.println(type);
        System.out.println(id);
        return false;
    }

	public IndexerService getIs() {
		return is;
	}

	public void setIs(IndexerService is) {
		this.is = is;
	}

	public Serializer getSer() {
		return ser;
	}

	public void setSer(Serializer ser) {
		this.ser = ser;
	}

}
