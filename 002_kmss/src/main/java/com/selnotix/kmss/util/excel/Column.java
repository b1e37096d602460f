package com.selnotix.kmss.util.excel;

/**
 * One column: its title (text, or a key of the bundle), the format of its values, whether the
 * title is red (a required field), and its data type, e.g. "Integer", "Double" or "Double2" (a
 * number with two decimals), which makes its cells numeric.
 */
public class Column {

	private String title;

	private String titleKey;

	private String bundle;

	private KmssFormat format;

	private boolean redFont;

	private String type;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitleKey() {
		return titleKey;
	}

	public void setTitleKey(String titleKey) {
		this.titleKey = titleKey;
	}

	public String getBundle() {
		return bundle;
	}

	public void setBundle(String bundle) {
		this.bundle = bundle;
	}

	public KmssFormat getFormat() {
		return format;
	}

	public void setFormat(KmssFormat format) {
		this.format = format;
	}

	public boolean isRedFont() {
		return redFont;
	}

	public void setRedFont(boolean redFont) {
		this.redFont = redFont;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
