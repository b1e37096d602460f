package com.selnotix.kmss.sys.portal.cloud.dto;


/**
 * One cell of a cloud portal list: the column it belongs to, its value and an optional link.
 */
public class CellDataVO {

	private String col;

	private Object value;

	private String href;

	public String getCol() {
		return col;
	}

	public void setCol(String col) {
		this.col = col;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}
}
