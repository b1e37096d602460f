package com.selnotix.kmss.sys.portal.cloud.dto;


/**
 * One column of a cloud portal list: the property its cells show, its title, how cells are
 * rendered (e.g. "text", "date", "link") and its layout.
 */
public class ColumnDataVO {

	private String property;

	private String title;

	private String renderType;

	private String align;

	private String width;

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRenderType() {
		return renderType;
	}

	public void setRenderType(String renderType) {
		this.renderType = renderType;
	}

	public String getAlign() {
		return align;
	}

	public void setAlign(String align) {
		this.align = align;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}
}
