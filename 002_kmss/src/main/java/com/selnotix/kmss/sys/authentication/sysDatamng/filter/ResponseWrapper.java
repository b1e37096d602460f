/*
 * Captures everything the filter chain writes, through either the output stream or the writer, in
 * one in-memory buffer instead of the real response. The caller reads it back with getContent and
 * writes the converted content itself.
 */
package com.selnotix.kmss.sys.authentication.sysDatamng.filter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * 缓存输出内容的响应包装，过滤器链输出到缓存中，由ISysDatamngPoint取出内容转换后再回写
 */
public class ResponseWrapper extends HttpServletResponseWrapper {

	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	/**
	 * Created on first use and then reused, so repeated getOutputStream calls share one stream
	 * over the buffer.
	 */
	private ServletOutputStream outputStream;

	private PrintWriter writer;

	public ResponseWrapper(HttpServletResponse response) {
		super(response);
	}

	@Override
	public ServletOutputStream getOutputStream() throws IOException {
		if (outputStream == null) {
			outputStream = new ServletOutputStream() {
				@Override
				public void write(int b) throws IOException {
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
	public PrintWriter getWriter() throws IOException {
		if (writer == null) {
			// The writer encodes with the response's character encoding as it is at the first
			// call. getContent decodes with whatever encoding the response has when it runs.
			writer = new PrintWriter(new OutputStreamWriter(buffer,
					getCharacterEncoding()));
		}
		return writer;
	}

	@Override
	public void flushBuffer() throws IOException {
		// Only moves pending writer text into the buffer; nothing reaches the wrapped response.
		if (writer != null) {
			writer.flush();
		}
	}

	@Override
	public void resetBuffer() {
		buffer.reset();
	}

	/**
	 * @return 已输出的内容（按响应的字符集解码）
	 */
	public String getContent() throws UnsupportedEncodingException {
		// The writer holds characters until it is flushed, so without this the most recent writer
		// output would be missing from the result.
		if (writer != null) {
			writer.flush();
		}
		return buffer.toString(getCharacterEncoding());
	}

}
