/*
 * Holds sizing for a simple extended property: length and dictLength both default to 200, and
 * scale defaults to -1.
 */
package com.selnotix.kmss.sys.metadata.dict;

public class SysDictExtendSimpleProperty extends SysDictExtendProperty {

	public SysDictExtendSimpleProperty() {
		super();
	}

	private int length = 200;

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	private int dictLength = 200;

	public int getDictLength() {
		return dictLength;
	}

	public void setDictLength(int dictLength) {
		this.dictLength = dictLength;
	}

	private int scale = -1;

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

}
