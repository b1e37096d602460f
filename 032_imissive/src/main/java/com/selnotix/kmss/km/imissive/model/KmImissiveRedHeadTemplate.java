/*
 * Models a red-head template for outgoing documents. It is a simple-category model that also
 * carries attachments. The type defaults to "0" when empty. The form map holds only the parent's
 * mappings. One attachment-form map built per instance is returned for attachment handling.
 */
package com.selnotix.kmss.km.imissive.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.km.imissive.forms.KmImissiveRedHeadTemplateForm;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryAuthTmpModel;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.util.StringUtil;

/**
 * 发文红头模板Model
 */
public class KmImissiveRedHeadTemplate extends SysSimpleCategoryAuthTmpModel
		implements IAttachment, InterceptFieldEnabled {
	private String fdType;

	/**
	 * A null or empty fdType, as StringUtil.isNull judges it, reads as "0"; the setter still
	 * stores what it is given.
	 */
	public String getFdType() {
		if (StringUtil.isNull(fdType)) {
			return "0";
		}
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	public Class getFormClass() {
		return KmImissiveRedHeadTemplateForm.class;
	}
	
	/**
	 * An instance field, so each template builds its own copy on first call.
	 */
	private ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
		}
		return toFormPropertyMap;
	}

	/**
	 * Built with AttachmentDetailsForm.class and created once per instance.
	 */
	protected com.selnotix.kmss.util.AutoHashMap autoHashMap = new AutoHashMap(
			AttachmentDetailsForm.class);

	@Override
	public com.selnotix.kmss.util.AutoHashMap getAttachmentForms() {
		// Returns the same map object on every call, so callers share and change a single
		// attachment-form map.
		return autoHashMap;
	}

}
