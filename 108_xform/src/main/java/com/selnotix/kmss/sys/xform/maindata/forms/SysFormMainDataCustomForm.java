/*
 * Holds the request data for one custom dataset record: subject, order, key, category, audit names
 * and times, cascade settings, an uploaded file, and a list of value rows held as
 * SysFormMainDataCustomListForm objects. reset puts every field back to the value it is declared
 * with. getToModelPropertyMap tells the framework how the id fields and the row list convert into
 * a SysFormMainDataCustom model. Flags are kept as the strings "true" and "false" rather than as
 * booleans.
 */
package com.selnotix.kmss.sys.xform.maindata.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormJdbcDataSetCategory;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataCustom;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.upload.FormFile;

import javax.servlet.http.HttpServletRequest;

/**
 * 功能描述：自定义数据集主信息表
 */
public class SysFormMainDataCustomForm extends ExtendForm {

	/**
	 * 版本号
	 */
	private static final long serialVersionUID = 1L;

	protected String docSubject;

	protected String fdOrder;

	protected String fdKey = null;

	protected String docCreatorName;

	protected String docCreateTime;

	private String docAlterorName;

	private String docAlterTime;

	/**
	 * The property map converts this id into the docCategory property, a
	 * SysFormJdbcDataSetCategory.
	 */
	protected String docCategoryId = null;

	protected String docCategoryName = null;

	/**
	 * Id of another SysFormMainDataCustom record; the property map converts it into the
	 * cascadeCustom property.
	 */
	protected String cascadeCustomId = null;

	protected String cascadeCustomSubject = null;

	protected String fdExtendData = null; // values 集合

	/**
	 * String flag that is "false" by default and again after reset, as are isOldVersion and
	 * isPage.
	 */
	protected String isCascade = "false";

	protected String cascadeCustomExtendData = null;// 级联管理 values 集合

	protected String isOldVersion = "false";//是否旧版数据操作

	protected FormFile uploadFile = null;

	protected String isPage = "false"; //是否翻页

	public String getIsPage() {
		return isPage;
	}

	public void setIsPage(String isPage) {
		this.isPage = isPage;
	}

	public FormFile getUploadFile() {
		return uploadFile;
	}

	public void setUploadFile(FormFile uploadFile) {
		this.uploadFile = uploadFile;
	}

	/**
	 * Value rows bound from the request, with SysFormMainDataCustomListForm as the element type;
	 * the property map converts this list into sysFormMainDataCustomList on the model.
	 */
	protected AutoArrayList sysFormMainDataCustomList = new AutoArrayList(
			SysFormMainDataCustomListForm.class);

	protected String fdNewOrder;

	public AutoArrayList getSysFormMainDataCustomList() {
		return sysFormMainDataCustomList;
	}

	public void setSysFormMainDataCustomList(
			AutoArrayList sysFormMainDataCustomList) {
		this.sysFormMainDataCustomList = sysFormMainDataCustomList;
	}

	/**
	 * @return 级联管理 values 集合
	 */
	public String getCascadeCustomExtendData() {
		return cascadeCustomExtendData;
	}

	/**
	 * @param cascadeCustomExtendData
	 *            级联管理 values 集合
	 */
	public void setCascadeCustomExtendData(String cascadeCustomExtendData) {
		this.cascadeCustomExtendData = cascadeCustomExtendData;
	}

	/**
	 * @return 是否级联管理
	 */
	public String getIsCascade() {
		return isCascade;
	}

	/**
	 * @param isCascade
	 *            是否级联管理
	 */
	public void setIsCascade(String isCascade) {
		this.isCascade = isCascade;
	}

	public String getFdExtendData() {
		return fdExtendData;
	}

	public void setFdExtendData(String fdExtendData) {
		this.fdExtendData = fdExtendData;
	}

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public String getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	public String getDocCreatorName() {
		return this.docCreatorName;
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

	public String getDocAlterorName() {
		return docAlterorName;
	}

	public void setDocAlterorName(String docAlterorName) {
		this.docAlterorName = docAlterorName;
	}

	public String getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(String docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	public String getDocCategoryId() {
		return docCategoryId;
	}

	public void setDocCategoryId(String docCategoryId) {
		this.docCategoryId = docCategoryId;
	}

	public String getDocCategoryName() {
		return docCategoryName;
	}

	public void setDocCategoryName(String docCategoryName) {
		this.docCategoryName = docCategoryName;
	}

	public String getCascadeCustomId() {
		return cascadeCustomId;
	}

	public void setCascadeCustomId(String cascadeCustomId) {
		this.cascadeCustomId = cascadeCustomId;
	}

	public String getCascadeCustomSubject() {
		return cascadeCustomSubject;
	}

	public void setCascadeCustomSubject(String cascadeCustomSubject) {
		this.cascadeCustomSubject = cascadeCustomSubject;
	}

	public String getIsOldVersion() {
		return isOldVersion;
	}

	public void setIsOldVersion(String isOldVersion) {
		this.isOldVersion = isOldVersion;
	}

	public String getFdNewOrder() {
		return fdNewOrder;
	}

	public void setFdNewOrder(String fdNewOrder) {
		this.fdNewOrder = fdNewOrder;
	}

	@Override
	public Class getModelClass() {
		return SysFormMainDataCustom.class;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		docSubject = null;
		docAlterorName = null;
		docAlterTime = null;
		docCategoryId = null;
		docCategoryName = null;
		docCreateTime = null;
		docCreatorName = null;
		fdKey = null;
		fdOrder = null;
		cascadeCustomId = null;
		cascadeCustomSubject = null;
		cascadeCustomExtendData = null;
		fdExtendData = null;
		isOldVersion = "false";
		isCascade = "false";
		isPage = "false";
		uploadFile = null;
		fdNewOrder = null;
		// Replaces the list instead of clearing it, so rows from an earlier binding never remain,
		// and any earlier reference to the old list is left unchanged.
		sysFormMainDataCustomList = new AutoArrayList(
				SysFormMainDataCustomListForm.class);
		super.reset(mapping, request);
	}

	/**
	 * Static and shared by all instances of this form.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Built on the first call and then reused by every later call from any instance.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// Parent entries are added first, so the entries put below replace any parent entry
			// with the same name.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// docCategoryId is converted into the docCategory property as a
			// SysFormJdbcDataSetCategory.
			toModelPropertyMap.put("docCategoryId",
					new FormConvertor_IDToModel("docCategory",
							SysFormJdbcDataSetCategory.class));
			// cascadeCustomId refers to another record of this same model class, which is set on
			// cascadeCustom.
			toModelPropertyMap.put("cascadeCustomId",
					new FormConvertor_IDToModel("cascadeCustom",
							SysFormMainDataCustom.class));
			// Each row form in the list becomes a model in sysFormMainDataCustomList; the second
			// argument names the row property sysFormMainDataCustom, which the row form also maps
			// from sysFormMainDataCustomId.
			toModelPropertyMap.put("sysFormMainDataCustomList",
					new FormConvertor_FormListToModelList(
							"sysFormMainDataCustomList",
							"sysFormMainDataCustom"));
		}
		return toModelPropertyMap;
	}
}
