/*
 * Carries a rule set, its metadata, and two nested lists of parameter forms and rule forms between
 * the web layer and SysRuleSetDoc. Each nested list is an AutoArrayList, which is given its
 * element form class when it is built. getToModelPropertyMap resolves the category id into a
 * SysRuleSetCate and the reader and editor id strings into SysOrgElement lists. It also converts
 * each nested form list into the model list of the same name. reset clears the scalar fields and
 * gives both lists fresh instances.
 */
package com.selnotix.kmss.sys.rule.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.rule.model.SysRuleSetCate;
import com.selnotix.kmss.sys.rule.model.SysRuleSetDoc;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.ArrayList;
import java.util.List;
import javax.servlet.http.HttpServletRequest;

/**
 * 规则集表单：规则集及其参数与规则的表单列表。
 */
public class SysRuleSetDocForm extends ExtendForm {

	private String fdName;

	private String fdOrder;

	private String fdDesc;

	private String docCreateTime;

	private String docAlterTime;

	private String fdIsAvailable;

	/**
	 * Id of the rule-set category, converted to the model's sysRuleSetCate on save;
	 * sysRuleSetCateName gets no conversion here.
	 */
	private String sysRuleSetCateId;

	private String sysRuleSetCateName;

	/**
	 * The creator and alteror ids and names get no conversion added by this class.
	 */
	private String docCreatorId;

	private String docCreatorName;

	private String docAlterorId;

	private String docAlterorName;

	/**
	 * Reader ids as one string, converted into a list of SysOrgElement for the model's
	 * authReaders; authReaderNames gets no conversion here.
	 */
	private String authReaderIds;

	private String authReaderNames;

	private String authEditorIds;

	private String authEditorNames;

	/**
	 * Version held as text, while SysRuleSetDoc holds a number, as the test's setFdVersion(1L)
	 * shows.
	 */
	private String fdVersion;

	private String fdMode;

	private String defaultValType;

	private String defaultDisVal;

	private String defaultVal;

	/**
	 * 参数表单
	 */
	private List<SysRuleSetParamForm> sysRuleSetParams = new AutoArrayList(SysRuleSetParamForm.class);

	/**
	 * 规则表单
	 */
	private List<SysRuleSetRuleForm> sysRuleSetRules = new AutoArrayList(SysRuleSetRuleForm.class);

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}

	public String getFdDesc() {
		return fdDesc;
	}

	public void setFdDesc(String fdDesc) {
		this.fdDesc = fdDesc;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(String docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	public String getFdIsAvailable() {
		return fdIsAvailable;
	}

	public void setFdIsAvailable(String fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}

	public String getSysRuleSetCateId() {
		return sysRuleSetCateId;
	}

	public void setSysRuleSetCateId(String sysRuleSetCateId) {
		this.sysRuleSetCateId = sysRuleSetCateId;
	}

	public String getSysRuleSetCateName() {
		return sysRuleSetCateName;
	}

	public void setSysRuleSetCateName(String sysRuleSetCateName) {
		this.sysRuleSetCateName = sysRuleSetCateName;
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

	public String getDocAlterorId() {
		return docAlterorId;
	}

	public void setDocAlterorId(String docAlterorId) {
		this.docAlterorId = docAlterorId;
	}

	public String getDocAlterorName() {
		return docAlterorName;
	}

	public void setDocAlterorName(String docAlterorName) {
		this.docAlterorName = docAlterorName;
	}

	public String getAuthReaderIds() {
		return authReaderIds;
	}

	public void setAuthReaderIds(String authReaderIds) {
		this.authReaderIds = authReaderIds;
	}

	public String getAuthReaderNames() {
		return authReaderNames;
	}

	public void setAuthReaderNames(String authReaderNames) {
		this.authReaderNames = authReaderNames;
	}

	public String getAuthEditorIds() {
		return authEditorIds;
	}

	public void setAuthEditorIds(String authEditorIds) {
		this.authEditorIds = authEditorIds;
	}

	public String getAuthEditorNames() {
		return authEditorNames;
	}

	public void setAuthEditorNames(String authEditorNames) {
		this.authEditorNames = authEditorNames;
	}

	public String getFdVersion() {
		return fdVersion;
	}

	public void setFdVersion(String fdVersion) {
		this.fdVersion = fdVersion;
	}

	public String getFdMode() {
		return fdMode;
	}

	public void setFdMode(String fdMode) {
		this.fdMode = fdMode;
	}

	public String getDefaultValType() {
		return defaultValType;
	}

	public void setDefaultValType(String defaultValType) {
		this.defaultValType = defaultValType;
	}

	public String getDefaultDisVal() {
		return defaultDisVal;
	}

	public void setDefaultDisVal(String defaultDisVal) {
		this.defaultDisVal = defaultDisVal;
	}

	public String getDefaultVal() {
		return defaultVal;
	}

	public void setDefaultVal(String defaultVal) {
		this.defaultVal = defaultVal;
	}

	/**
	 * Returns the field itself, so whatever adds to or reads the rows works on this same list
	 * instance.
	 */
	public List<SysRuleSetParamForm> getSysRuleSetParams() {
		return sysRuleSetParams;
	}

	/**
	 * Replaces the list object; the next reset swaps in a fresh AutoArrayList again.
	 */
	public void setSysRuleSetParams(List<SysRuleSetParamForm> sysRuleSetParams) {
		this.sysRuleSetParams = sysRuleSetParams;
	}

	public List<SysRuleSetRuleForm> getSysRuleSetRules() {
		return sysRuleSetRules;
	}

	public void setSysRuleSetRules(List<SysRuleSetRuleForm> sysRuleSetRules) {
		this.sysRuleSetRules = sysRuleSetRules;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdName = null;
		fdOrder = null;
		fdDesc = null;
		docCreateTime = null;
		docAlterTime = null;
		fdIsAvailable = null;
		sysRuleSetCateId = null;
		sysRuleSetCateName = null;
		docCreatorId = null;
		docCreatorName = null;
		docAlterorId = null;
		docAlterorName = null;
		authReaderIds = null;
		authReaderNames = null;
		authEditorIds = null;
		authEditorNames = null;
		fdVersion = null;
		fdMode = null;
		defaultValType = null;
		defaultDisVal = null;
		defaultVal = null;
		// New list objects are built instead of clearing the old ones. A list handed out earlier
		// by a getter keeps its rows, while this form starts with none.
		sysRuleSetParams = new AutoArrayList(SysRuleSetParamForm.class);
		sysRuleSetRules = new AutoArrayList(SysRuleSetRuleForm.class);
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return SysRuleSetDoc.class;
	}

	/**
	 * Built once on the first call of getToModelPropertyMap, then shared by every instance.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Starts from the base map and adds five conversions on top of it.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// sysRuleSetCateId names a SysRuleSetCate, which is loaded by id into the model's
			// sysRuleSetCate.
			toModelPropertyMap.put("sysRuleSetCateId",
					new FormConvertor_IDToModel("sysRuleSetCate", SysRuleSetCate.class));
			toModelPropertyMap.put("authReaderIds",
					new FormConvertor_IDsToModelList("authReaders", SysOrgElement.class));
			toModelPropertyMap.put("authEditorIds",
					new FormConvertor_IDsToModelList("authEditors", SysOrgElement.class));
			// Each nested form list becomes the model list of the same name. sysRuleSetDoc is the
			// property through which SysRuleSetParam refers to its owning rule set.
			toModelPropertyMap.put("sysRuleSetParams",
					new FormConvertor_FormListToModelList("sysRuleSetParams", "sysRuleSetDoc"));
			toModelPropertyMap.put("sysRuleSetRules",
					new FormConvertor_FormListToModelList("sysRuleSetRules", "sysRuleSetDoc"));
		}
		return toModelPropertyMap;
	}
}
