/*
 * A SysRelationEntry variant that keeps an other-module URL in two places: a plain string field
 * and a lazily loaded long-text field. The public fdOtherUrl accessors go through the long-text
 * field. getFdHbmOtherUrl and setFdHbmOtherUrl read and write the plain field directly. Reads
 * prefer the long-text value and fall back to the plain field.
 */
package com.selnotix.kmss.sys.relation.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.sys.relation.forms.SysRelationEntryForm;
import com.selnotix.kmss.util.StringUtil;

public class SysRelationStatic extends SysRelationEntry {

	private static final long serialVersionUID = -1706113268183243709L;

	protected java.lang.String fdOtherUrl;
	
	protected String fdOtherUrlClob;

	/**
	 * Example: if the long-text field holds a URL, that URL is returned even when the plain field
	 * differs; otherwise the plain field's value is returned.
	 */
	public java.lang.String getFdOtherUrl() {
		String fdOtherUrl = getFdOtherUrlClob();
		if (StringUtil.isNotNull(fdOtherUrl)) {
			return fdOtherUrl;
		} else {
			return this.fdOtherUrl;
		}
	}

	/**
	 * Writes only the long-text field, leaving the plain field as it was; input that
	 * StringUtil.isNotNull rejects is stored as an empty string.
	 */
	public void setFdOtherUrl(java.lang.String fdOtherUrl) {
		if (StringUtil.isNotNull(fdOtherUrl)) {
			setFdOtherUrlClob(fdOtherUrl);
		} else {
			setFdOtherUrlClob("");
		}
	}
	
	public String getFdHbmOtherUrl() {
		return this.fdOtherUrl;
	}

	public void setFdHbmOtherUrl(String fdOtherUrl) {
		this.fdOtherUrl = fdOtherUrl;
	}

	/**
	 * Reads and writes go through readLazyField and writeLazyField under the key fdOtherUrlClob
	 * rather than touching the raw field.
	 */
	public String getFdOtherUrlClob() {
		return (String) readLazyField("fdOtherUrlClob", this.fdOtherUrlClob);
	}

	public void setFdOtherUrlClob(String fdOtherUrlClob) {
		this.fdOtherUrlClob = (String) writeLazyField("fdOtherUrlClob",
				this.fdOtherUrlClob, fdOtherUrlClob);
	}

	@Override
	public Class<?> getFormClass() {
		return SysRelationEntryForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = super.getToFormPropertyMap();
		}
		return toFormPropertyMap;
	}

}
