/*
 * A title bar button of a desktop portlet, held as six strings that the constructor or the setters
 * fill.
 */
package com.selnotix.kmss.sys.ui.xml.model;

/**
 * A button of a portlet's title bar (create, more, ...): label, address, target window, icon,
 * kind and where it sits.
 */
public class SysUiOperation {
	private String name;
	private String href;
	private String target;
	private String icon;
	private String type;
	private String align;

	/**
	 * With the empty constructor, every field is null until its setter is called.
	 */
	public SysUiOperation() {
	}

	/**
	 * The argument order is name, href, target, icon, type, align. This differs from
	 * MportletOperation, whose constructor takes type second and has no target or align.
	 */
	public SysUiOperation(String name, String href, String target, String icon, String type, String align) {
		this.name = name;
		this.href = href;
		this.target = target;
		this.icon = icon;
		this.type = type;
		this.align = align;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAlign() {
		return align;
	}

	public void setAlign(String align) {
		this.align = align;
	}
}
