/*
 * Send-document template: KmImissiveTemplate's fields plus one flag for whether a content body is
 * needed, bound to KmImissiveSendTemplateForm.
 */
package com.selnotix.kmss.km.imissive.model;

import com.selnotix.kmss.km.imissive.forms.KmImissiveSendTemplateForm;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.util.StringUtil;

/**
 * 发文模板Model
 */
public class KmImissiveSendTemplate extends KmImissiveTemplate implements InterceptFieldEnabled {

	@Override
	public Class getFormClass() {
		return KmImissiveSendTemplateForm.class;
	}

	/**
	 * 是否需要正文
	 */
	private String fdNeedContent;

	/**
	 * A null or empty value reads as "0", as for the receive template.
	 */
	public String getFdNeedContent() {
		if (StringUtil.isNull(fdNeedContent)) {
			return "0";
		}
		return fdNeedContent;
	}

	/**
	 * Stores the value as given; an empty string set here still reads back as "0".
	 */
	public void setFdNeedContent(String fdNeedContent) {
		this.fdNeedContent = fdNeedContent;
	}
}
