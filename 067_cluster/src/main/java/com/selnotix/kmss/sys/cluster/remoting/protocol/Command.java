package com.selnotix.kmss.sys.cluster.remoting.protocol;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * One request or response of the remoting protocol. A request gets a new identity; its response
 * carries the same identity back. On the wire a command is
 * [total length][header length][header][body], the header holding code, identity, flag, remark and
 * the extension fields.
 */
public class Command {

	private static final AtomicInteger REQUEST_ID = new AtomicInteger(0);

	private static final int RPC_TYPE = 0; // 0 request, 1 response

	private static final int RPC_ONEWAY = 1; // 1 one way

	private int code;

	private int identity = REQUEST_ID.getAndIncrement();

	private int flag = 0;

	private String remark;

	private HashMap<String, String> extFields = new HashMap<String, String>();

	private transient byte[] body;

	protected Command() {
	}

	/**
	 * A request for the processor registered under the code; the header's readable properties go
	 * into the extension fields.
	 */
	public static Command createRequestCommand(int code, CustomHeader customHeader) {
		Command cmd = new Command();
		cmd.code = code;
		if (customHeader != null) {
			try {
				for (Map.Entry<String, Object> entry : PropertyUtils.describe(customHeader)
						.entrySet()) {
					if (entry.getValue() != null && !"class".equals(entry.getKey())) {
						cmd.extFields.put(entry.getKey(), entry.getValue().toString());
					}
				}
			} catch (Exception e) {
				throw new IllegalArgumentException("invalid custom header", e);
			}
		}
		return cmd;
	}

	/**
	 * A response with the given code (0 success, else an error code) and remark; the caller sets
	 * the identity of the request it answers.
	 */
	public static Command createResponseCommand(int code, String remark) {
		Command cmd = new Command();
		cmd.markResponseType();
		cmd.code = code;
		cmd.remark = remark;
		return cmd;
	}

	public void markResponseType() {
		this.flag |= (1 << RPC_TYPE);
	}

	public void markOnewayRPC() {
		this.flag |= (1 << RPC_ONEWAY);
	}

	public boolean isOnewayRPC() {
		return (this.flag & (1 << RPC_ONEWAY)) != 0;
	}

	public CommandType getType() {
		return (this.flag & (1 << RPC_TYPE)) != 0 ? CommandType.RESPONSE_COMMAND
				: CommandType.REQUEST_COMMAND;
	}

	public int getCode() {
		return code;
	}

	public int getIdentity() {
		return identity;
	}

	public void setIdentity(int identity) {
		this.identity = identity;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public HashMap<String, String> getExtFields() {
		return extFields;
	}

	public byte[] getBody() {
		return body;
	}

	public void setBody(byte[] body) {
		this.body = body;
	}

	/**
	 * The whole frame, length field included, ready to be written.
	 */
	public ByteBuffer encode() throws IOException {
		ByteArrayOutputStream headerBytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(headerBytes);
		out.writeInt(code);
		out.writeInt(identity);
		out.writeInt(flag);
		writeString(out, remark);
		out.writeInt(extFields.size());
		for (Map.Entry<String, String> entry : extFields.entrySet()) {
			writeString(out, entry.getKey());
			writeString(out, entry.getValue());
		}
		out.flush();
		byte[] header = headerBytes.toByteArray();
		int bodyLength = body == null ? 0 : body.length;
		ByteBuffer result = ByteBuffer.allocate(4 + 4 + header.length + bodyLength);
		result.putInt(4 + header.length + bodyLength);
		result.putInt(header.length);
		result.put(header);
		if (body != null) {
			result.put(body);
		}
		result.flip();
		return result;
	}

	/**
	 * A command from a frame without its length field: [header length][header][body].
	 */
	public static Command decode(ByteBuffer buffer) throws IOException {
		int length = buffer.limit() - buffer.position();
		int headerLength = buffer.getInt();
		if (headerLength < 0 || headerLength > buffer.remaining()) {
			throw new IOException("invalid header length: " + headerLength);
		}
		byte[] header = new byte[headerLength];
		buffer.get(header);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(header));
		Command cmd = new Command();
		cmd.code = in.readInt();
		cmd.identity = in.readInt();
		cmd.flag = in.readInt();
		cmd.remark = readString(in);
		int extCount = in.readInt();
		for (int i = 0; i < extCount; i++) {
			cmd.extFields.put(readString(in), readString(in));
		}
		int bodyLength = length - 4 - headerLength;
		if (bodyLength > 0) {
			cmd.body = new byte[bodyLength];
			buffer.get(cmd.body);
		}
		return cmd;
	}

	private static void writeString(DataOutputStream out, String value) throws IOException {
		out.writeBoolean(value != null);
		if (value != null) {
			out.writeUTF(value);
		}
	}

	private static String readString(DataInputStream in) throws IOException {
		return in.readBoolean() ? in.readUTF() : null;
	}

	@Override
	public String toString() {
		return new StringBuilder("Command [code=").append(code).append(", identity=")
				.append(identity).append(", type=").append(getType()).append(", oneway=")
				.append(isOnewayRPC()).append(", remark=").append(remark)
				.append(", extFields=").append(extFields).append("]").toString();
	}
}
