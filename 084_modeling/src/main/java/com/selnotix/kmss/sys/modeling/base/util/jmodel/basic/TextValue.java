/*
 * Plain text/value pair. It takes id, idx and key building from ActionJson, so it can be read from
 * a trigger's JSON config like the other items and copied with them.
 */
package com.selnotix.kmss.sys.modeling.base.util.jmodel.basic;

import com.selnotix.kmss.sys.modeling.base.util.jmodel.abst.ActionJson;

/**
 * A text/value pair of a trigger config: the label shown and the value used.
 */
public class TextValue extends ActionJson {
	private String text;
	private String value;

	public TextValue() {
	}

	public TextValue(String text, String value) {
		this.text = text;
		this.value = value;
	}

	public String getText() {
		return this.text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Shallow copy through Object.clone. Both fields are immutable strings, so the copy and the
	 * original share nothing that can change.
	 */
	@Override
	protected TextValue clone() throws CloneNotSupportedException {
		return (TextValue) super.clone();
	}

	@Override
	public String toString() {
		return "TextValue{text='" + this.text + '\'' + ", value='" + this.value + '\'' + "} "
				+ super.toString();
	}
}
