/*
 * Models a template for incoming documents, reporting KmImissiveReceiveTemplateForm as its form
 * type and storing its own content-required setting.
 */
package com.selnotix.kmss.km.imissive.model;

import com.selnotix.kmss.km.imissive.forms.KmImissiveReceiveTemplateForm;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.util.StringUtil;

/**
 * 收文模板Model
 */
public class KmImissiveReceiveTemplate extends KmImissiveTemplate implements InterceptFieldEnabled {

	@Override
	public Class getFormClass() {
		return KmImissiveReceiveTemplateForm.class;
	}

	/**
	 * 是否需要正文
	 */
	private String fdNeedContent;

	/**
	 * Returns "0" when StringUtil.isNull treats the stored value as empty; otherwise it returns
	 * the stored value.
	 */
	public String getFdNeedContent() {
		if (StringUtil.isNull(fdNeedContent)) {
			return "0";
		}
		return fdNeedContent;
	}

	public void setFdNeedContent(String fdNeedContent) {
		this.fdNeedContent = fdNeedContent;
	}
}
