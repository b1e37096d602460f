/*
 * Defines the request/response unit sent over the Netty connections and its binary form. Each
 * Message has an identity from a shared counter, a flag word where value 1 marks a response and
 * value 2 marks one-way, an integer code, an optional remark and string extension fields. encode
 * writes a length prefix, the three header ints, the extension fields as UTF-8 JSON and the remark
 * as UTF-8 text, with each section preceded by its byte length. decode reads the same layout but
 * starts after the length prefix.
 */
package com.selnotix.kmss.sys.lbpm.engine.dispatcher.protocol;

import com.selnotix.kmss.util.StringUtil;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.sf.json.JSONObject;

public class Message implements Serializable {

	private static final long serialVersionUID = -2965960395171307972L;
	
	/**
	 * Shared by all instances. The private constructor draws the next value, so decoded messages
	 * also use one up before decode overwrites it. The counter wraps to negative after
	 * Integer.MAX_VALUE.
	 */
	private static AtomicInteger RequestId = new AtomicInteger(0);
	
	private static final int RPC_TYPE = 0;
		
	private static final int RPC_ONEWAY = 1;
	
	private int identity;
	
	/**
	 * Bit value 1 marks a response and bit value 2 a one-way request; both can be set, giving flag
	 * 3.
	 */
	private int flag = 0;
	
	private int code;
		
	private String remark;
	
	private Map<String, String> extFields = new HashMap<String, String>();
	
	/**
	 * Private, so instances come only from the factory methods or decode.
	 */
	private Message() {
		this.identity = RequestId.getAndIncrement();
	}
	
	public static Message createRequestMessage(int code) {
		Message message = new Message();
		message.setCode(code);
		return message;
	}
	
	public static Message createResponseMessage(int code) {
		return createResponseMessage(code, null);
	}
	
	public static Message createResponseMessage(int code, String remark) {
		Message message = new Message();
		message.markResponseType();
		message.setCode(code);
		message.setRemark(remark);
		return message;
	}
	
	/**
	 * For example, with no fields and no remark the buffer is 4 + 12 + 4 + 4 = 24 bytes and the
	 * prefix written is 20, since the prefix leaves out its own four bytes.
	 */
	public ByteBuffer encode() {
		// 1> header length size
		int length = 4;

		// 2> header data length
		length += 4 + 4 + 4;

		// 3> body data length
		byte[] fieldData = this.encodeFields();
		// A null result from encodeFields is written as a zero length followed by no bytes.
		int fieldDataLength = fieldData == null ? 0 : fieldData.length;
		length += fieldDataLength + 4;
		
		byte[] remarkData = this.encodeBody(this.remark);
		int remarkDataLength = remarkData == null ? 0 : remarkData.length;
		length += remarkDataLength + 4;
		
		ByteBuffer result = ByteBuffer.allocate(length);

		// length
		result.putInt(length - 4);

		// identity
		result.putInt(identity);
		
		// flag
		result.putInt(flag);

		// code
		result.putInt(code);
		
		// extFields
		result.putInt(fieldDataLength);
		if (fieldDataLength != 0) result.put(fieldData);
		
		// remark
		result.putInt(remarkDataLength);
		if (remarkDataLength != 0) result.put(remarkData);
		
		// flip sets the limit to the bytes written and the position to 0, so the caller reads from
		// the start.
		result.flip();
		return result;
	}
	
	private byte[] encodeBody(String body) {
		// Strings that StringUtil.isNotNull rejects give null, which encode writes as length 0.
		if (StringUtil.isNotNull(body)) {
			return body.getBytes(Charset.forName("UTF-8"));
		}
		return null;
	}
	
	private byte[] encodeFields() {
		// An empty map produces no JSON at all, so the field section is just a zero length.
		if (!this.extFields.isEmpty()) {
			JSONObject bodyJson = new JSONObject();
			bodyJson.putAll(this.extFields);
			return this.encodeBody(bodyJson.toString());
		}
		return null;
	}
	
	public static Message decode(final byte[] array) {
		ByteBuffer byteBuffer = ByteBuffer.wrap(array);
        return decode(byteBuffer);
	}
	
	/**
	 * Expects the buffer to be positioned at identity, so the 4-byte length prefix written by
	 * encode must already be consumed. Each getInt throws BufferUnderflowException if fewer than
	 * four bytes remain.
	 */
	public static Message decode(final ByteBuffer byteBuffer) {
		Message message = new Message();
		
		// identity
		message.identity = byteBuffer.getInt();

		// flag
		message.flag = byteBuffer.getInt();

		// code
		message.code = byteBuffer.getInt();

		// extFields
		int fieldsLength = checkLength(byteBuffer.getInt(), byteBuffer);
		// A zero length leaves extFields as the empty map set up at construction.
		if (fieldsLength != 0) {
			byte[] bodyData = new byte[fieldsLength];
			byteBuffer.get(bodyData);
			message.decodeFields(bodyData);
		}
		
		// remark
		int remarkLength = checkLength(byteBuffer.getInt(), byteBuffer);
		// A zero length leaves remark null.
		if (remarkLength != 0) {
			byte[] remarkData = new byte[remarkLength];
			byteBuffer.get(remarkData);
			message.setRemark(message.decodeBody(remarkData));
		}
		
		return message;
	}
	
	private static int checkLength(int length, ByteBuffer byteBuffer) {
		// Rejects negative lengths and lengths past the end of the buffer. A declared 20 with only
		// 10 bytes left throws IllegalArgumentException rather than a later underflow.
		if (length < 0 || length > byteBuffer.remaining()) {
			throw new IllegalArgumentException("Invalid data length: " + length);
		}
		return length;
	}
	
	private String decodeBody(byte[] data) {
		return new String(data, Charset.forName("UTF-8"));
	}
	
	private void decodeFields(byte[] data) {
		JSONObject bodyJson = JSONObject.fromObject(this.decodeBody(data));
		Iterator<?> keys = bodyJson.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			// getString stores each JSON value as a string.
			this.extFields.put(key, bodyJson.getString(key));
		}
	}
	
	public void markResponseType() {
		int bits = 1;
		// The OR keeps any other bits, so an existing one-way mark survives.
		this.flag |= bits;
	}
	
	public boolean isResponseType() {
		int bits = 1;
		if ((this.flag & bits) == bits) {
			return true;
		}
		
		return false;
	}
	
	public void markOnewayRPC() {
		int bits = 2;
		this.flag |= bits;
	}
	
	public boolean isOnewayRPC() {
		int bits = 2;
		if ((this.flag & bits) == bits) {
			return true;
		}
		
		return false;
	}

	public int getIdentity() {
		return identity;
	}

	public void setIdentity(int identity) {
		this.identity = identity;
	}

	public int getFlag() {
		return flag;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
	
	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Map<String, String> getExtFields() {
		return extFields;
	}

	public void setExtFields(Map<String, String> extFields) {
		this.extFields = extFields;
	}
	
	/**
	 * Depends only on the response bit; the one-way bit has no effect.
	 */
	public MessageType getType() {
        if (this.isResponseType()) {
            return MessageType.RESPONSE_COMMAND;
        }

        return MessageType.REQUEST_COMMAND;
    }

	@Override
	public String toString() {
		// The remark is left out of the text.
		return "Message [identity=" + identity + ", flag=" + flag + ", code=" + code + ", extFields=" + extFields + "]";
	}
	
	
}
