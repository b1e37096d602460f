/*
 * Captures the output of an included page. getOutputStream and getWriter both feed one in-memory
 * ByteArrayOutputStream, with the writer encoding UTF-8 on top of that stream. After the include,
 * call getResponseData to flush the writer and copy out the bytes; reset and resetBuffer discard
 * whatever has been captured.
 */
package com.selnotix.kmss.sys.mobile.offline.wrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Keeps what an included page writes in memory (UTF-8) instead of sending it to the client, so the
 * page can be saved as a file. reset() empties the buffer.
 */
public class WrapperResponse extends HttpServletResponseWrapper {

	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	private PrintWriter writer;

	private ServletOutputStream out;

	public WrapperResponse(HttpServletResponse response) {
		super(response);
	}

	@Override
	public ServletOutputStream getOutputStream() throws IOException {
		// Created once and reused, so the writer and any direct use of the stream write into the
		// same buffer.
		if (out == null) {
			out = new ServletOutputStream() {
				@Override
				public void write(int b) throws IOException {
					buffer.write(b);
				}

				@Override
				public boolean isReady() {
					// Always ready, because writing to memory never blocks.
					return true;
				}

				@Override
				public void setWriteListener(WriteListener writeListener) {
				}
			};
		}
		return out;
	}

	@Override
	public PrintWriter getWriter() throws IOException {
		if (writer == null) {
			// Wraps getOutputStream so text and raw bytes end up in the same buffer; the encoding
			// is fixed to UTF-8 whatever encoding the page sets.
			writer = new PrintWriter(new OutputStreamWriter(getOutputStream(), "UTF-8"));
		}
		return writer;
	}

	@Override
	public void flushBuffer() throws IOException {
		if (writer != null) {
			writer.flush();
		}
	}

	public byte[] getResponseData() throws IOException {
		// Flushes first, because characters still held by the PrintWriter or its encoder would
		// otherwise be left out of the returned bytes.
		flushBuffer();
		return buffer.toByteArray();
	}

	@Override
	public void reset() {
		if (writer != null) {
			// Flushes before clearing, so pending writer characters are dropped along with the
			// rest instead of showing up after the reset.
			writer.flush();
		}
		buffer.reset();
	}

	@Override
	public void resetBuffer() {
		// Clears the same byte buffer that reset clears; the wrapped response's headers are left
		// untouched.
		reset();
	}
}
