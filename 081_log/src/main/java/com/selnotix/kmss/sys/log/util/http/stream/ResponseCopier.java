package com.selnotix.kmss.sys.log.util.http.stream;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Wraps a response so that what is written to it also lands in an in-memory copy, for the system
 * log. Only a stream marked as text (setStreamType(STREAM_TYPE_TEXT)) is copied, up to
 * streamMaxSize bytes (-1: no limit).
 */
public class ResponseCopier extends HttpServletResponseWrapper {

	/**
	 * A stream whose content is not copied (the default).
	 */
	public static final int STREAM_TYPE_BINARY = 0;

	public static final int STREAM_TYPE_TEXT = 1;

	private int streamType = STREAM_TYPE_BINARY;

	private final int streamMaxSize;

	private ResponseStreamCopier copier;

	private PrintWriter writer;

	public ResponseCopier(HttpServletResponse response, int streamMaxSize) {
		super(response);
		this.streamMaxSize = streamMaxSize;
	}

	@Override
	public ServletOutputStream getOutputStream() throws IOException {
		if (writer != null) {
			throw new IllegalStateException("getWriter() has already been called");
		}
		return getCopier();
	}

	@Override
	public PrintWriter getWriter() throws IOException {
		if (writer == null) {
			writer = new PrintWriter(new OutputStreamWriter(getCopier(),
					getCharacterEncoding()));
		}
		return writer;
	}

	private ResponseStreamCopier getCopier() throws IOException {
		if (copier == null) {
			copier = new ResponseStreamCopier(getResponse().getOutputStream(), this);
		}
		return copier;
	}

	@Override
	public void flushBuffer() throws IOException {
		if (writer != null) {
			writer.flush();
		} else if (copier != null) {
			copier.flush();
		}
		super.flushBuffer();
	}

	/**
	 * The bytes copied so far; empty when nothing was written.
	 */
	public byte[] getCopy() {
		if (writer != null) {
			writer.flush();
		}
		return copier == null ? new byte[0] : copier.getCopy();
	}

	public int getStreamType() {
		return streamType;
	}

	public void setStreamType(int streamType) {
		this.streamType = streamType;
	}

	public int getStreamMaxSize() {
		return streamMaxSize;
	}
}
