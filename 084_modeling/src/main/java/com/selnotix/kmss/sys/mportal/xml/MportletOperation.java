/*
 * A button of a mobile portlet, held as four strings. The empty constructor leaves every field
 * null until its setter is called, and the other constructor takes its arguments in the order
 * name, type, href, icon.
 */
package com.selnotix.kmss.sys.mportal.xml;

/**
 * A button of a mobile portlet (such as "show another batch"): label, kind, address and icon.
 */
public class MportletOperation {
	private String name;
	private String type;
	private String href;
	private String icon;

	public MportletOperation() {
	}

	/**
	 * The argument order differs from SysUiOperation's, where href comes second and type fifth, so
	 * check the order when building one.
	 */
	public MportletOperation(String name, String type, String href, String icon) {
		this.name = name;
		this.type = type;
		this.href = href;
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
