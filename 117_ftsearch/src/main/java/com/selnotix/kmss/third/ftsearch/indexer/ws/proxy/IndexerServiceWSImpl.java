/*
 * Implements the IndexerService contract by sending document additions to the remote indexer
 * through an injected IndexerServiceWSAPIClient. addDocument copies index, type and the parsed
 * flag into a web-service bean. It serializes the target with the configured Serializer and
 * base64-encodes it into a string, reads the content stream into bytes, then sends both in a retry
 * loop governed by reconnTimes. The client, serializer and retry count are set through setters and
 * shared by every call on one instance.
 */
package com.selnotix.kmss.third.ftsearch.indexer.ws.proxy;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.ftsearch.index.Indexer;
import com.selnotix.kmss.third.ftsearch.indexer.IndexerService;
import com.selnotix.kmss.third.ftsearch.serializer.Serializer;
import com.selnotix.kmss.third.ftsearch.serializer.SeriallizeException;
import com.selnotix.kmss.third.ftsearch.serializer.xstream.SerializerXStreamImpl;
import com.selnotix.kmss.third.ftsearch.utils.ByteAndStreamUtils;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

public class IndexerServiceWSImpl implements IndexerService {

	final static Logger log = Logger.getLogger(IndexerServiceWSImpl.class);

	private IndexerServiceWSAPIClient client;

	/**
	 * Any n of 0 or more allows n retries after the first failure, so 0 gives a single attempt.
	 */
	private int reconnTimes = 0; // -1 表示无限重试

	private Serializer ser = new SerializerXStreamImpl();

	@Override
	public void addDocument(Indexer indexer) throws Exception {

	}

	@Override
	public void addDocument(IBaseModel model) throws Exception {

	}

	@Override
	public void addDocument(com.selnotix.kmss.third.ftsearch.bean.IndexResBean irb)
			throws com.selnotix.kmss.third.ftsearch.OneSearchException {
		IndexResBean wsIrb = new IndexResBean();
		wsIrb.setIndex(irb.getIndex());
		wsIrb.setType(irb.getType());
		wsIrb.setParsedContent(irb.isParsedContent());

		byte[] bs = null;
		try {
			bs = ser.Marshal(irb.getTarget());
		} catch (SeriallizeException e) {
			throw new com.selnotix.kmss.third.ftsearch.OneSearchException("", e);
			
		}
		String s = null;
		// Base64 turns the serialized bytes into text, so the target is carried in the bean's
		// Object field as a plain string.
		s = new String(Base64.encodeBase64(bs));		

		wsIrb.setTarget(s);

		byte[] content = null;
		if (irb.getContent() != null) {
			content = ByteAndStreamUtils.StreamToBytes(irb.getContent());
		} else {
			// Missing content is sent as an empty array, never as null.
			content = new byte[0];
		}

		int ct = 0;
		while (true) {
			if (ct > 0)
				log.info("starting reconnect[" + ct + "]...");
			try {
				client.addDocument(wsIrb, content);
			} catch (Exception e) {
				log.error("addDocument exception: " + e.getMessage());
				ct++;
				// -1 is tested before the count, so in that mode ct grows but is never compared,
				// and only an interrupt ends the loop. The interrupt restores the thread's flag
				// and throws OneSearchException.
				if(reconnTimes == -1){
					// 无限重试，每次间隔300毫秒
					try {
						Thread.sleep(300);
					} catch (InterruptedException e1) {
						Thread.currentThread().interrupt();
						throw new com.selnotix.kmss.third.ftsearch.OneSearchException("", e1);
					}
					continue;
				}
				// Example with reconnTimes = 2: failures raise ct to 1, 2 and 3, and the third one
				// throws, giving three attempts in total.
				if (ct > reconnTimes)
					throw new com.selnotix.kmss.third.ftsearch.OneSearchException("",e);
				continue;
			}
			return;
		}
	}

	@Override
	public void replaceDocument(com.selnotix.kmss.third.ftsearch.bean.IndexResBean irb)
			throws com.selnotix.kmss.third.ftsearch.OneSearchException {

	}

	@Override
	public void updateDocumentField(com.selnotix.kmss.third.ftsearch.bean.IndexResBean irb, String propName)
			throws com.selnotix.kmss.third.ftsearch.OneSearchException {

	}

	@Override
	public void deleteDocument(String index, String type, String id)
			throws com.selnotix.kmss.third.ftsearch.OneSearchException {

	}

	@Override
	public boolean isDocumentExists(String index, String type, String id) {
		return false;
	}

	@Override
	public void addIndexSchema(com.selnotix.kmss.third.ftsearch.schema.IndexSchema indSch)
			throws com.selnotix.kmss.third.ftsearch.OneSearchException {
		

	}

	@Override
	public com.selnotix.kmss.third.ftsearch.schema.IndexSchema getIndexSchema(
			com.selnotix.kmss.third.ftsearch.schema.IndexSchema indSch)
			throws com.selnotix.kmss.third.ftsearch.OneSearchException {
		return null;

	}

	@Override
	public void addIndexSchemaField(com.selnotix.kmss.third.ftsearch.schema.IndexSchema indSch)
			throws com.selnotix.kmss.third.ftsearch.OneSearchException {
		

	}

	@Override
	public void deleteIndexSchema(com.selnotix.kmss.third.ftsearch.schema.IndexSchema indSch)
			throws com.selnotix.kmss.third.ftsearch.OneSearchException {
		
	}

	public IndexerServiceWSAPIClient getClient() {
		return client;
	}

	public void setClient(IndexerServiceWSAPIClient client) {
		this.client = client;
	}

	public Serializer getSer() {
		return ser;
	}

	public void setSer(Serializer ser) {
		this.ser = ser;
	}

	public int getReconnTimes() {
		return reconnTimes;
	}

	public void setReconnTimes(int reconnTimes) {
		this.reconnTimes = reconnTimes;
	}

}
