package com.selnotix.kmss.web.filter.gzip;

import com.selnotix.kmss.web.KmssServletOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Keeps the whole body of the response in memory, so the GZip filter can decide on compressing
 * it and write it itself; the content length is left to the filter.
 */
public class GzipResponseWrapper extends HttpServletResponseWrapper {

	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	private ServletOutputStream output;

	private PrintWriter writer;

	public GzipResponseWrapper(HttpServletResponse response) {
		super(response);
	}

	@Override
	public ServletOutputStream getOutputStream() throws IOException {
		if (writer != null) {
			throw new IllegalStateException("getWriter() has already been called");
		}
		if (output == null) {
			output = new KmssServletOutputStream() {
				@Override
				public void write(int b) throws IOException {
					buffer.write(b);
				}

				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					buffer.write(b, off, len);
				}
			};
		}
		return output;
	}

	@Override
	public PrintWriter getWriter() throws IOException {
		if (output != null) {
			throw new IllegalStateException(
					"getOutputStream() has already been called");
		}
		if (writer == null) {
			writer = new PrintWriter(new OutputStreamWriter(buffer,
					getCharacterEncoding()));
		}
		return writer;
	}

	@Override
	public void setContentLength(int len) {
		// the filter sets the length of what it finally writes
	}

	@Override
	public void setContentLengthLong(long len) {
	}

	@Override
	public void flushBuffer() throws IOException {
		if (writer != null) {
			writer.flush();
		}
	}

	/**
	 * @return the body written so far
	 */
	public byte[] getResponseData() throws IOException {
		flushBuffer();
		return buffer.toByteArray();
	}
}
