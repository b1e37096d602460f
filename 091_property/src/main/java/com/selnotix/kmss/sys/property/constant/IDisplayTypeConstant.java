/*
 * String codes for how a property is shown in a form, from plain text boxes to tree, linkage and
 * address selectors and dialogs; SysPropertyConstant extends this interface, so the codes are
 * reachable through it too.
 */
package com.selnotix.kmss.sys.property.constant;

public interface IDisplayTypeConstant {

	public final static String DIS_TYPE_TEXT = "text";//文本框
	public final static String DIS_TYPE_TEXTAREA = "textarea";//文本域
	public final static String DIS_TYPE_RADIO = "radio";//单选
	public final static String DIS_TYPE_CHECKBOX = "checkbox";//复选
	public final static String DIS_TYPE_SELECT = "select";//下拉
	public final static String DIS_TYPE_OTHER = "other";//其他
	public final static String DIS_TYPE_CALENDAR = "calendar"; //日历选择器
	public final static String DIS_TYPE_ADDRESS = "address"; //地址选择器
	public final static String DIS_TYPE_TREE = "tree"; //树形选择器
	public final static String DIS_TYPE_LINKAGE = "linkage"; //联动选择器
	public final static String DIS_TYPE_DIALOG = "dialog"; //对话框
}
