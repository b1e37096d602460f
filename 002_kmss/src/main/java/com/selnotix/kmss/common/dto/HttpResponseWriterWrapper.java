package com.selnotix.kmss.common.dto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * A response that keeps what is written to it (through the writer or the output stream) instead
 * of sending it, so the caller can take it as text.
 */
public class HttpResponseWriterWrapper extends HttpServletResponseWrapper {

	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	private PrintWriter writer;

	private ServletOutputStream outputStream;

	public HttpResponseWriterWrapper(HttpServletResponse response) {
		super(response);
	}

	private Charset charset() {
		String encoding = getCharacterEncoding();
		try {
			return encoding == null ? Charset.forName("UTF-8") : Charset.forName(encoding);
		} catch (Exception e) {
			return Charset.forName("UTF-8");
		}
	}

	@Override
	public PrintWriter getWriter() throws IOException {
		if (writer == null) {
			writer = new PrintWriter(new OutputStreamWriter(buffer, charset()));
		}
		return writer;
	}

	@Override
	public ServletOutputStream getOutputStream() throws IOException {
		if (outputStream == null) {
			outputStream = new ServletOutputStream() {
				@Override
				public void write(int b) {
					buffer.write(b);
				}

				@Override
				public boolean isReady() {
					return true;
				}

				@Override
				public void setWriteListener(WriteListener writeListener) {
				}
			};
		}
		return outputStream;
	}

	@Override
	public void flushBuffer() {
		if (writer != null) {
			writer.flush();
		}
	}

	/** the type of the kept content, which is not the type of the response itself */
	private String contentType;

	@Override
	public void setContentType(String type) {
		contentType = type;
	}

	@Override
	public String getContentType() {
		return contentType;
	}

	/** what was written so far, as text */
	public String getWriteContent() {
		if (writer != null) {
			writer.flush();
		}
		return new String(buffer.toByteArray(), charset());
	}
}
