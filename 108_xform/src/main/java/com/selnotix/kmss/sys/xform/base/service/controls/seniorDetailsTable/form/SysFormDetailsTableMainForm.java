/*
 * Web form for one row of an advanced details table, paired with the SysFormDetailsTableMain
 * model. It holds the owning document, template and table identifiers, the row order, an import
 * flag, the row's extended data and its attachment forms. reset clears all of these, so values
 * from an earlier binding do not carry over into the next one.
 */
package com.selnotix.kmss.sys.xform.base.service.controls.seniorDetailsTable.form;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.metadata.forms.ExtendDataFormInfo;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataForm;
import com.selnotix.kmss.sys.xform.base.service.controls.seniorDetailsTable.model.SysFormDetailsTableMain;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 高级明细表一行数据的表单
 */
@SuppressWarnings("serial")
public class SysFormDetailsTableMainForm extends ExtendForm implements IExtendDataForm {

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

	/**
	 * The row position is a String here, while the model's fdOrder is an Integer.
	 */
	protected String fdOrder = null;

	public String getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}

	// 是否为导入新增的行
	protected String isImportAdd = null;

	public String getIsImportAdd() {
		return isImportAdd;
	}

	public void setIsImportAdd(String isImportAdd) {
		this.isImportAdd = isImportAdd;
	}

	private ExtendDataFormInfo extendDataFormInfo = new ExtendDataFormInfo();

	/**
	 * Satisfies IExtendDataForm. SysFormDetailsTableDataForm.copyBaseInfo writes the form file
	 * path into this object.
	 */
	@Override
	public ExtendDataFormInfo getExtendDataFormInfo() {
		return extendDataFormInfo;
	}

	private AutoHashMap attachmentForms = new AutoHashMap(AttachmentDetailsForm.class);

	public AutoHashMap getAttachmentForms() {
		return attachmentForms;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Every field is cleared. The extended data and attachment map are replaced with new
		// objects rather than emptied, so anything still holding the old objects keeps their
		// contents.
		fdModelName = null;
		fdModelId = null;
		fdFormId = null;
		fdKey = null;
		fdControlId = null;
		fdOriginControlId = null;
		fdOrder = null;
		isImportAdd = null;
		extendDataFormInfo = new ExtendDataFormInfo();
		attachmentForms = new AutoHashMap(AttachmentDetailsForm.class);
		// The superclass reset runs last, after this class's own fields are cleared.
		super.reset(mapping, request);
	}

	@Override
	public Class<SysFormDetailsTableMain> getModelClass() {
		return SysFormDetailsTableMain.class;
	}
}
