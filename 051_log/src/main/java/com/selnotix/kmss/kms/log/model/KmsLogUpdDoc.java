/*
 * Stores a mark and document info text as a persistable model and takes part in attachment
 * handling through IAttachment by exposing a map of attachment detail forms. Its model-to-form
 * mapping copies the inherited one unchanged.
 */
package com.selnotix.kmss.kms.log.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.util.AutoHashMap;

@SuppressWarnings({ "unchecked", "serial" })
public class KmsLogUpdDoc extends BaseModel implements IAttachment {

	// Static and built once, on the first getToFormPropertyMap call.
	private static ModelToFormPropertyMap toFormPropertyMap;
	
	private String fdMark;

	private String fdDocInfo;
	// 附件表单
	private AutoHashMap attachmentForms = new AutoHashMap(AttachmentDetailsForm.class);
	

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if(toFormPropertyMap==null){
			toFormPropertyMap=new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
		}
		return toFormPropertyMap;
	}

	@Override
	public void recalculateFields() {
		super.recalculateFields();
	}

	public Class getFormClass() {
		return null;
	}

	
	public String getFdMark() {
		return fdMark;
	}

	public void setFdMark(String fdMark) {
		this.fdMark = fdMark;
	}

	public String getFdDocInfo() {
		return fdDocInfo;
	}

	public void setFdDocInfo(String fdDocInfo) {
		this.fdDocInfo = fdDocInfo;
	}

	// Returns the same map instance each time, so callers fill it in place. The map is created
	// with each object and given AttachmentDetailsForm as its value class.
	public AutoHashMap getAttachmentForms() {
		return attachmentForms;
	}


}
