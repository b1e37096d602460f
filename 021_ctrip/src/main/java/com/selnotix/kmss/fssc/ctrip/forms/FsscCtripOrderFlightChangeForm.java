/*
 * Form bean for one flight rebooking detail row, carrying its values as strings between the web
 * layer and the FsscCtripOrderFlightChange model. The framework calls reset to clear the fields
 * and then fills them from request parameters. getToModelPropertyMap tells the base converter how
 * the string fields map onto the model. It also holds an uploaded file and an import type for
 * imports.
 */
package com.selnotix.kmss.fssc.ctrip.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderFlightChange;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderFlightInfo;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.upload.FormFile;

import javax.servlet.http.HttpServletRequest;

/**
 * 机票改期单明细表单对象
 * 
 */
public class FsscCtripOrderFlightChangeForm extends ExtendForm {

	/**
	 * Static, so a single map is shared by every instance of this form; it is built on the first
	 * call to getToModelPropertyMap.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	/**
	 * The model class this form is converted to and from.
	 */
	public Class<FsscCtripOrderFlightChange> getModelClass() {
		return FsscCtripOrderFlightChange.class;
	}

	private String fdChangeOrderId;// 改期单号

	public String getFdChangeOrderId() {
		return fdChangeOrderId;
	}

	public void setFdChangeOrderId(String fdChangeOrderId) {
		this.fdChangeOrderId = fdChangeOrderId;
	}

	private String fdFlightChangeType;// 航段类型

	public String getFdFlightChangeType() {
		return fdFlightChangeType;
	}

	public void setFdFlightChangeType(String fdFlightChangeType) {
		this.fdFlightChangeType = fdFlightChangeType;
	}

	private String fdFlightClass;//舱位

	public String getFdFlightClass() {
		return fdFlightClass;
	}

	public void setFdFlightClass(String fdFlightClass) {
		this.fdFlightClass = fdFlightClass;
	}

	private String fdSequence;//序列号

	public String getFdSequence() {
		return fdSequence;
	}

	public void setFdSequence(String fdSequence) {
		this.fdSequence = fdSequence;
	}

	private String fdChangeStatus;//改期前状态

	public String getFdChangeStatus() {
		return fdChangeStatus;
	}

	public void setFdChangeStatus(String fdChangeStatus) {
		this.fdChangeStatus = fdChangeStatus;
	}

	private String fdAfterStatus;// 改期后状态

	public String getFdAfterStatus() {
		return fdAfterStatus;
	}

	public void setFdAfterStatus(String fdAfterStatus) {
		this.fdAfterStatus = fdAfterStatus;
	}

	/**
	 * Holds the ID of the owning FsscCtripOrderFlightInfo record; the property map turns it into
	 * the model's docMain object.
	 */
	private String docMainId;// 所属机票信息表

	public String getDocMainId() {
		return docMainId;
	}

	public void setDocMainId(String docMainId) {
		this.docMainId = docMainId;
	}

	private String docMainName;

	public String getDocMainName() {
		return docMainName;
	}

	public void setDocMainName(String docMainName) {
		this.docMainName = docMainName;
	}
	
	private String docIndex;

	public String getDocIndex() {
		return docIndex;
	}

	public void setDocIndex(String docIndex) {
		this.docIndex = docIndex;
	}

	/**
	 * Clears this form's own fields before super.reset, so a reused instance does not keep values
	 * from an earlier request.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdChangeOrderId = null;
		fdFlightChangeType = null;
		fdFlightClass = null;
		fdSequence = null;
		fdChangeStatus = null;
		fdAfterStatus = null;
		docIndex = null;
		super.reset(mapping, request);
	}

	@SuppressWarnings("unchecked")
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The base mappings are copied first so inherited conversions still apply, and then the
		// docMainId mapping is added.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// For example, a docMainId of "abc" is loaded as the FsscCtripOrderFlightInfo with
			// that ID and set as the model's docMain.
			toModelPropertyMap.put("docMainId", new FormConvertor_IDToModel(
					"docMain", FsscCtripOrderFlightInfo.class));
		}
		return toModelPropertyMap;
	}

	/**
	 * The uploaded file, read together with fdImportType.
	 */
	private FormFile file;// 上传的文件

	public FormFile getFile() {
		return file;
	}

	public void setFile(FormFile file) {
		this.file = file;
	}

	private String fdImportType;// 导入类型
	public String getFdImportType() {
		return fdImportType;
	}

	public void setFdImportType(String fdImportType) {
		this.fdImportType = fdImportType;
	}
}
