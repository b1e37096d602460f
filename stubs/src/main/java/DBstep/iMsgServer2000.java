/*
 * Stand-in for the server side of the iMsgServer2000 office-plugin message exchange (DBstep, not on
 * Maven Central): only the members this project calls. The plug-in's own wire format is not known
 * here, so this stand-in reads the text fields from the request parameters (and a non-form body as
 * the file part) and answers in a plain format of its own: "NAME=value" lines, URL-encoded, an
 * empty line, then the file bytes.
 */
package DBstep;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class iMsgServer2000 {

	private final Map<String, String> text = new LinkedHashMap<String, String>();
	private byte[] file = new byte[0];
	private String error = "";

	/** Reads one request: its parameters are the text fields; a body that is no form is the file. */
	public void Load(HttpServletRequest request) throws IOException {
		String type = request.getContentType();
		boolean form = type == null || type.startsWith("application/x-www-form-urlencoded")
				|| type.startsWith("multipart/");
		if (!form) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			request.getInputStream().transferTo(body);
			file = body.toByteArray();
		}
		for (Map.Entry<String, String[]> e : request.getParameterMap().entrySet()) {
			text.put(e.getKey(), e.getValue().length > 0 ? e.getValue()[0] : "");
		}
	}

	/** The text field of that name, or "" when the message has none. */
	public String GetMsgByName(String name) {
		String value = text.get(name);
		return value == null ? "" : value;
	}

	public void SetMsgByName(String name, String value) {
		text.put(name, value == null ? "" : value);
	}

	/** Sets the error text of the answer; "" means no error. */
	public void MsgError(String message) {
		error = message == null ? "" : message;
	}

	public void MsgTextClear() {
		text.clear();
	}

	public void MsgFileClear() {
		file = new byte[0];
	}

	public void MsgFileBody(byte[] body) {
		file = body == null ? new byte[0] : body;
	}

	/** Writes the answer: the error and text fields, an empty line, then the file bytes. */
	public void Send(HttpServletResponse response) throws IOException {
		StringBuilder head = new StringBuilder();
		line(head, "ERROR", error);
		for (Map.Entry<String, String> e : text.entrySet()) {
			line(head, e.getKey(), e.getValue());
		}
		head.append("\r\n");
		byte[] headBytes = head.toString().getBytes(StandardCharsets.UTF_8);
		response.setContentType("application/octet-stream");
		response.setContentLength(headBytes.length + file.length);
		OutputStream out = response.getOutputStream();
		out.write(headBytes);
		out.write(file);
	}

	private static void line(StringBuilder head, String name, String value) {
		head.append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=')
				.append(URLEncoder.encode(value, StandardCharsets.UTF_8)).append("\r\n");
	}
}
