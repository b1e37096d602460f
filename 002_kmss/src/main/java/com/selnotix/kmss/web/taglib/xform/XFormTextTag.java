/*
 * Customized text input tag built on TextTag that picks a mobile or PC renderer and adds a display
 * format, a mobile style and a read-only style for edit pages. Its getShowStatus override turns
 * edit into readOnly when the extra HTML properties contain dataReadOnly='true'. getSourceStatus
 * works the status out again with the explicit showStatus taken out of play.
 */
package com.selnotix.kmss.web.taglib.xform;

import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.taglib.xform.mobile.XFormTextMobileRender;
import com.selnotix.kmss.web.taglib.xform.pc.XFormTextPcRender;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/***
 * 定制输入框标签
 * 
 */
public class XFormTextTag extends TextTag {

	/**
	 * Temporarily clears showStatus so that prepareShowStatus runs without the explicitly set
	 * value, then restores it. The restore keeps the tag attribute intact for rendering.
	 */
	protected String getSourceStatus() {
		String src = getShowStatus();
		setShowStatus(null);
		String rtnResult = prepareShowStatus();
		setShowStatus(src);
		return rtnResult;
	}

	public boolean isNumberOrDate(String type) {
		if ("number".equals(type) || "date".equals(type)) {
			return true;
		} else {
			return false;
		}
	}

	public boolean sourceStatusIsEdit() {
		return TagUtils.FIELD_SHOW_EDIT.equals(getSourceStatus());
	}
	
	protected String editReadOnlyStyle = "inputread_normal";

	public void setEditReadOnlyStyle(String editReadOnlyStyle) {
		this.editReadOnlyStyle = editReadOnlyStyle;
	}

	public String getEditReadOnlyStyle() {
		return editReadOnlyStyle;
	}

	@Override
	protected IFieldElementRender getFieldElementRender() {
		if(mobile){
			return new XFormTextMobileRender(pageContext,this);
		}
		return new XFormTextPcRender(pageContext,this);
	}

	/**
	 * Restores the default read-only style after the parent reset.
	 */
	@Override
	public void release() {
		super.release();
		editReadOnlyStyle = "inputread_normal";
	}
	/**
	 * 显示格式
	 */
	private String displayFormat;

	public String getDisplayFormat() {
		return displayFormat;
	}

	public void setDisplayFormat(String displayFormat) {
		this.displayFormat = displayFormat;
	}

	private String mobileStyle;
	public String getMobileStyle() {
		return mobileStyle;
	}
	public void setMobileStyle(String mobileStyle) {
		this.mobileStyle = mobileStyle;
	}
	

	/**
	 * 编辑状态下若设置了dataReadOnly='true'则按只读显示
	 */
	@Override
	public String getShowStatus() {
		String status = super.getShowStatus();
		// The match ignores case, allows spaces around '=' and needs single quotes. So
		// "DataReadOnly = 'true';" matches, while dataReadOnly="true" does not.
		Pattern readOnlyPattern = Pattern.compile("\\w*((?i)dataReadOnly\\s*=\\s*(\\'true')\\s*(;)?)\\w*");
		String htmlElementProperties = this.getHtmlElementProperties();
		if (StringUtil.isNotNull(htmlElementProperties)) {
			Matcher mathcer = readOnlyPattern.matcher(htmlElementProperties);
			if("edit".equals(status) && mathcer.find()) {
				return "readOnly";
			}
		} 
		return status;
	}
	
}
