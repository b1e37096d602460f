/*
 * Payload of a compression event: the compression type and, for partial runs, the task names that
 * were compressed.
 */
package com.selnotix.kmss.sys.mobile.compressor;

/**
 * 压缩脚本事件的参数
 */
public class CompressEventSource {


	private CompressEvent.CompressType compressType;

	public CompressEventSource(CompressEvent.CompressType compressType) {
		this.compressType = compressType;

	}
	public CompressEventSource(CompressEvent.CompressType compressType, String[] names) {
		this.compressType = compressType;
		this.names = names;
	}

	/**
	 * Defaults to an empty array, so the one-argument constructor used for full runs leaves no
	 * null names.
	 */
	private String[] names = new String[0];

	public CompressEvent.CompressType getCompressType() {
		return this.compressType;
	}

	public void setCompressType(CompressEvent.CompressType compressType) {
		this.compressType = compressType;
	}

	public String[] getNames() {
		return this.names;
	}

	public void setNames(String[] names) {
		this.names = names;
	}
}
