/*
 * Web form bound to a whole advanced details-table submission. It carries the owning document,
 * form template and table control identifiers, the form file path, the extended data and a map of
 * attachment forms. copyBaseInfo stamps the shared identifiers onto a single-row form, so every
 * row split from this submission points at the same document and table.
 */
package com.selnotix.kmss.sys.xform.base.service.controls.seniorDetailsTable.form;

import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.metadata.forms.ExtendDataFormInfo;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.web.action.ActionForm;

/**
 * 整个高级明细表提交的数据(所有行), 导入时按行拆成 SysFormDetailsTableMainForm
 */
public class SysFormDetailsTableDataForm extends ActionForm {

	private static final long serialVersionUID = 1L;

	// 所属主文档的模型名
	protected String fdModelName = null;

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	// 所属主文档ID
	protected String fdModelId = null;

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	// 表单模板ID
	protected String fdFormId = null;

	public String getFdFormId() {
		return fdFormId;
	}

	public void setFdFormId(String fdFormId) {
		this.fdFormId = fdFormId;
	}

	protected String fdKey = null;

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	// 明细表控件ID
	protected String fdControlId = null;

	public String getFdControlId() {
		return fdControlId;
	}

	public void setFdControlId(String fdControlId) {
		this.fdControlId = fdControlId;
	}

	// 引用的原明细表控件ID
	protected String fdOriginControlId = null;

	public String getFdOriginControlId() {
		return fdOriginControlId;
	}

	public void setFdOriginControlId(String fdOriginControlId) {
		this.fdOriginControlId = fdOriginControlId;
	}

	// 表单文件路径
	protected String fdExtendFilePath = null;

	public String getFdExtendFilePath() {
		return fdExtendFilePath;
	}

	public void setFdExtendFilePath(String fdExtendFilePath) {
		this.fdExtendFilePath = fdExtendFilePath;
	}

	/**
	 * Only a getter is exposed, so callers fill this one instance rather than replacing it.
	 */
	private ExtendDataFormInfo extendDataFormInfo = new ExtendDataFormInfo();

	public ExtendDataFormInfo getExtendDataFormInfo() {
		return extendDataFormInfo;
	}

	/**
	 * Constructed with AttachmentDetailsForm.class; like the extended data, it has only a getter.
	 */
	private AutoHashMap attachmentForms = new AutoHashMap(AttachmentDetailsForm.class);

	public AutoHashMap getAttachmentForms() {
		return attachmentForms;
	}

	/**
	 * 把所属文档、表单和明细表的信息复制到一行的表单
	 */
	public void copyBaseInfo(SysFormDetailsTableMainForm target) {
		// Copies values only. The row form gets no share of this form's extended data or
		// attachments.
		target.setFdModelName(fdModelName);
		target.setFdModelId(fdModelId);
		target.setFdFormId(fdFormId);
		target.setFdKey(fdKey);
		target.setFdControlId(fdControlId);
		target.setFdOriginControlId(fdOriginControlId);
		// The path goes into the row's ExtendDataFormInfo because the row form has no
		// fdExtendFilePath field of its own.
		target.getExtendDataFormInfo().setExtendFilePath(fdExtendFilePath);
	}
}
