/*
 * Output stream that passes every byte to the wrapped stream and, when the response copier reports
 * a text stream, also keeps a copy in memory that getCopy returns. The copy is capped by the
 * copier's maximum size, with -1 meaning no cap.
 */
package com.selnotix.kmss.sys.log.util.http.stream;

import com.selnotix.kmss.web.KmssServletOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ResponseStreamCopier extends KmssServletOutputStream {

	private static final Log logger = LogFactory.getLog(ResponseStreamCopier.class);

	private OutputStream outputStream;

	private ByteArrayOutputStream copy;

	private ResponseCopier response;
	
	/**
	 * Set at the first byte dropped for size, so the overflow is logged once; it is never cleared.
	 */
	private boolean streamOverflow = false;

	public ResponseStreamCopier(OutputStream outputStream, ResponseCopier response) {
		this.outputStream = outputStream;
		this.copy = new ByteArrayOutputStream();
		this.response = response;
	}

	@Override
	public void write(int b) throws IOException {
		// 全量向用户response写入
		outputStream.write(b);
		// 流类型为文本才记录
		if (response.getStreamType() == ResponseCopier.STREAM_TYPE_TEXT) {
			// The check runs before writing, so a cap of 10 still lets the copy reach 11 bytes.
			if(response.getStreamMaxSize() != -1 && copy.size() > response.getStreamMaxSize()) {
				if(!this.streamOverflow) {
					this.streamOverflow = true;
					if(logger.isInfoEnabled()) {
						logger.info(new StringBuilder("streamCopier stop write, casuse:Stream Size(").append(response.getStreamMaxSize()).append(") Overflow").toString());
					}
				}
			} else {
				copy.write(b);
			}
		}
	}

	@Override
	public void flush() throws IOException {
		super.flush();
		copy.flush();
		outputStream.flush();
	}

	@Override
	public void close() throws IOException {
		super.close();
		copy.close();
		outputStream.close();
	}

	public byte[] getCopy() {
		return copy.toByteArray();
	}

	public ResponseCopier getResponse() {
		return response;
	}

}
