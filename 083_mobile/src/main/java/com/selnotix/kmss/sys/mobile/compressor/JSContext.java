package com.selnotix.kmss.sys.mobile.compressor;

import java.io.Reader;
import java.io.Writer;

/**
 * One JS compression run: the source reader, the output writer, the file named in error messages,
 * and the compressor options (defaults: munge on, no line breaks, optimisations on).
 */
public class JSContext {

	private final Reader in;

	private final Writer out;

	private String file;

	private boolean munge = true;

	private boolean preserveAllSemiColons = false;

	private boolean disableOptimizations = false;

	private boolean verbose = false;

	private int linebreakpos = -1;

	public JSContext(Reader in, Writer out) {
		this.in = in;
		this.out = out;
	}

	public Reader getIn() {
		return in;
	}

	public Writer getOut() {
		return out;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public boolean isMunge() {
		return munge;
	}

	public boolean isPreserveAllSemiColons() {
		return preserveAllSemiColons;
	}

	public boolean isDisableOptimizations() {
		return disableOptimizations;
	}

	public boolean isVerbose() {
		return verbose;
	}

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	public int getLinebreakpos() {
		return linebreakpos;
	}
}
