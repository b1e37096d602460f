/*
 * Read-only file resource that can carry a display file name and an inline flag.
 * KmssResourceHttpMessageConverter reads both to build the Content-Disposition header.
 */
package com.selnotix.kmss.web.springmvc.convert;

import com.selnotix.kmss.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.springframework.core.io.FileSystemResource;

public class KmssFileResource extends FileSystemResource {

	private final boolean inline;

	private final String aliasFileName;


	public KmssFileResource(File file) {
		this(file, false, null);
	}

	public KmssFileResource(File file, boolean inline, String aliasFileName) {
		super(file);
		this.inline = inline;
		this.aliasFileName = aliasFileName;
	}

	public boolean isInline() {
		return this.inline;
	}

	@Override
	public String getFilename() {
		// An alias that StringUtil.isNotNull rejects falls back to the file's own name. For
		// example, a null alias on report.pdf gives report.pdf.
		if (StringUtil.isNotNull(this.aliasFileName)) {
			return this.aliasFileName;
		}
		return super.getFilename();
	}

	/**
	 * Declared final so no subclass can make the resource writable again.
	 */
	@Override
	public final boolean isWritable() {
		return false;
	}

	@Override
	public final OutputStream getOutputStream() throws IOException {
		throw new UnsupportedOperationException("Readonly resource");
	}
}
