/*
 * Web form for an asset storage location: every field is held as a string, and an uploaded file
 * sits alongside them. reset clears each field before the parent reset, so a reused form instance
 * carries nothing over from the previous request. getToModelPropertyMap starts from the parent's
 * mapping and adds three id-to-model conversions. These turn the category, creator and alteror ids
 * into references to loaded models when the form is written to a KmAssetAddress.
 */
package com.selnotix.kmss.km.asset.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.asset.model.KmAssetAddress;
import com.selnotix.kmss.km.asset.model.KmAssetAddressCate;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.upload.FormFile;

import javax.servlet.http.HttpServletRequest;

/**
 * 资产存放地点表单；file 为导入地点的 Excel 文件。
 */
@SuppressWarnings("serial")
public class KmAssetAddressForm extends ExtendForm {

	private String fdAddress;
	private String fdOrder;
	private String fdIsvalidate;
	private String fdAssetAddressCateId;
	private String fdAssetAddressCateName;
	private String docCreatorId;
	private String docCreatorName;
	private String docCreateTime;
	private String docAlterorId;
	private String docAlterTime;
	/**
	 * The uploaded import file; KmAssetAddress has no property that matches it.
	 */
	private FormFile file;

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdAddress = null;
		fdOrder = null;
		fdIsvalidate = null;
		fdAssetAddressCateId = null;
		fdAssetAddressCateName = null;
		docCreatorId = null;
		docCreatorName = null;
		docCreateTime = null;
		docAlterorId = null;
		docAlterTime = null;
		file = null;
		// The parent reset runs after this class's own fields are cleared.
		super.reset(mapping, request);
	}

	@Override
	public Class<KmAssetAddress> getModelClass() {
		return KmAssetAddress.class;
	}

	/**
	 * The map is static, so once built it serves every instance of this form.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// Parent entries are copied first, so the three entries below add to them or replace
			// any entry with the same key.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// fdAssetAddressCateId is turned into the fdAssetAddressCate property, loaded as a
			// KmAssetAddressCate by that id. The name fields have no entry in this map.
			toModelPropertyMap.put("fdAssetAddressCateId",
					new FormConvertor_IDToModel("fdAssetAddressCate", KmAssetAddressCate.class));
			// The creator and alteror ids become docCreator and docAlteror, each loaded as a
			// SysOrgPerson.
			toModelPropertyMap.put("docCreatorId",
					new FormConvertor_IDToModel("docCreator", SysOrgPerson.class));
			toModelPropertyMap.put("docAlterorId",
					new FormConvertor_IDToModel("docAlteror", SysOrgPerson.class));
		}
		return toModelPropertyMap;
	}

	public String getFdAddress() {
		return fdAddress;
	}

	public void setFdAddress(String fdAddress) {
		this.fdAddress = fdAddress;
	}

	public String getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}

	public String getFdIsvalidate() {
		return fdIsvalidate;
	}

	public void setFdIsvalidate(String fdIsvalidate) {
		this.fdIsvalidate = fdIsvalidate;
	}

	public String getFdAssetAddressCateId() {
		return fdAssetAddressCateId;
	}

	public void setFdAssetAddressCateId(String fdAssetAddressCateId) {
		this.fdAssetAddressCateId = fdAssetAddressCateId;
	}

	public String getFdAssetAddressCateName() {
		return fdAssetAddressCateName;
	}

	public void setFdAssetAddressCateName(String fdAssetAddressCateName) {
		this.fdAssetAddressCateName = fdAssetAddressCateName;
	}

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getDocAlterorId() {
		return docAlterorId;
	}

	public void setDocAlterorId(String docAlterorId) {
		this.docAlterorId = docAlterorId;
	}

	public String getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(String docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	public FormFile getFile() {
		return file;
	}

	public void setFile(FormFile file) {
		this.file = file;
	}
}
