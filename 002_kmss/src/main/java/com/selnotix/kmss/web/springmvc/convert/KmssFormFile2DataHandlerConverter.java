/*
 * Adapts a KmssFormFile to a javax.activation DataHandler. It wraps the form file in a DataSource
 * that forwards content type, name and input stream to it.
 */
package com.selnotix.kmss.web.springmvc.convert;

import com.selnotix.kmss.common.forms.KmssFormFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataHandler;
import javax.activation.DataSource;

public final class KmssFormFile2DataHandlerConverter
		implements KmssWebDataConverter<KmssFormFile, DataHandler> {

	private static class MultipartFileInputStreamDataSource implements DataSource {

		/**
		 * Held by reference, so each getInputStream call delegates to the form file anew.
		 */
		private KmssFormFile formFile;

		public MultipartFileInputStreamDataSource(KmssFormFile formFile) {
			this.formFile = formFile;
		}


		@Override
		public String getContentType() {
			return this.formFile.getContentType();
		}

		@Override
		public InputStream getInputStream() throws IOException {
			return this.formFile.getInputStream();
		}

		@Override
		public String getName() {
			return this.formFile.getName();
		}

		@Override
		public OutputStream getOutputStream() throws IOException {
			// 不需要实现
			return null;
		}
	}


	@Override
	public DataHandler convert(KmssFormFile source) {
		// A new DataHandler and data source are built on each call; nothing is cached.
		return new DataHandler(new MultipartFileInputStreamDataSource(source));
	}
}
