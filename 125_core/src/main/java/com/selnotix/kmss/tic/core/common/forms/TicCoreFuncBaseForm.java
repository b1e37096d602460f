/*
 * Form for the common part of a function configuration: name, flags, parameters, key, invocation,
 * cache and return settings, creator, category, environment and source, all held as text. reset
 * clears every field before the parent reset, and getModelClass pairs the form with
 * TicCoreFuncBase. getToModelPropertyMap extends the parent's conversion rules once per class. The
 * creator and category ids become references to a SysOrgPerson and a TicCoreBusiCate, and
 * fdFuncType is set apart as a no-convert property.
 */
package com.selnotix.kmss.tic.core.common.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.right.interfaces.BaseAuthTmpForm;
import com.selnotix.kmss.tic.core.common.model.TicCoreBusiCate;
import com.selnotix.kmss.tic.core.common.model.TicCoreFuncBase;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * Form side of TicCoreFuncBase, the common part of every access and output configuration.
 */
public class TicCoreFuncBaseForm extends BaseAuthTmpForm {
	// 功能说明
	private String fdName;

	// 是否可用
	private String fdIsAvailable;

	// 创建时间
	private String docCreateTime;

	// 修改时间
	private String docAlterTime;

	// 应用类型
	private String fdAppType;

	// 功能类型
	private String fdFuncType;

	// 输入参数
	private String fdParaIn;

	// 输出参数
	private String fdParaOut;

	// 唯一标识
	private String fdKey;

	// 创建者ID
	private String docCreatorId;

	// 创建者名称
	private String docCreatorName;

	// 所属分类ID
	private String fdCategoryId;

	// 所属分类名称
	private String fdCategoryName;

	// 方法调用
	private String fdInvoke;

	// 是否开启缓存
	private String fdCache;

	// 返回模板
	private String fdReturnValue;

	/**
	 * fdSuccess and fdFail are protected, unlike the other fields, so subclasses can read and set
	 * them directly.
	 */
	protected String fdSuccess;

	protected String fdFail;

	// 转换 key
	private String fdTransCode;

	// 环境id
	private String fdEnviromentId;

	// 来源id
	private String fdSourceId;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdIsAvailable() {
		return fdIsAvailable;
	}

	public void setFdIsAvailable(String fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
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

	public String getFdAppType() {
		return fdAppType;
	}

	public void setFdAppType(String fdAppType) {
		this.fdAppType = fdAppType;
	}

	public String getFdFuncType() {
		return fdFuncType;
	}

	public void setFdFuncType(String fdFuncType) {
		this.fdFuncType = fdFuncType;
	}

	public String getFdParaIn() {
		return fdParaIn;
	}

	public void setFdParaIn(String fdParaIn) {
		this.fdParaIn = fdParaIn;
	}

	public String getFdParaOut() {
		return fdParaOut;
	}

	public void setFdParaOut(String fdParaOut) {
		this.fdParaOut = fdParaOut;
	}

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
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

	public String getFdCategoryId() {
		return fdCategoryId;
	}

	public void setFdCategoryId(String fdCategoryId) {
		this.fdCategoryId = fdCategoryId;
	}

	public String getFdCategoryName() {
		return fdCategoryName;
	}

	public void setFdCategoryName(String fdCategoryName) {
		this.fdCategoryName = fdCategoryName;
	}

	public String getFdInvoke() {
		return fdInvoke;
	}

	public void setFdInvoke(String fdInvoke) {
		this.fdInvoke = fdInvoke;
	}

	public String getFdCache() {
		return fdCache;
	}

	public void setFdCache(String fdCache) {
		this.fdCache = fdCache;
	}

	public String getFdReturnValue() {
		return fdReturnValue;
	}

	public void setFdReturnValue(String fdReturnValue) {
		this.fdReturnValue = fdReturnValue;
	}

	public String getFdSuccess() {
		return fdSuccess;
	}

	public void setFdSuccess(String fdSuccess) {
		this.fdSuccess = fdSuccess;
	}

	public String getFdFail() {
		return fdFail;
	}

	public void setFdFail(String fdFail) {
		this.fdFail = fdFail;
	}

	public String getFdTransCode() {
		return fdTransCode;
	}

	public void setFdTransCode(String fdTransCode) {
		this.fdTransCode = fdTransCode;
	}

	public String getFdEnviromentId() {
		return fdEnviromentId;
	}

	public void setFdEnviromentId(String fdEnviromentId) {
		this.fdEnviromentId = fdEnviromentId;
	}

	public String getFdSourceId() {
		return fdSourceId;
	}

	public void setFdSourceId(String fdSourceId) {
		this.fdSourceId = fdSourceId;
	}

	/**
	 * Each of the 21 fields is cleared before super.reset. A field added to the form must be
	 * cleared here as well, or a value from an earlier use could be kept.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdName = null;
		fdIsAvailable = null;
		docCreateTime = null;
		docAlterTime = null;
		fdAppType = null;
		fdFuncType = null;
		fdParaIn = null;
		fdParaOut = null;
		fdKey = null;
		docCreatorId = null;
		docCreatorName = null;
		fdCategoryId = null;
		fdCategoryName = null;
		fdInvoke = null;
		fdCache = null;
		fdReturnValue = null;
		fdSuccess = null;
		fdFail = null;
		fdTransCode = null;
		fdEnviromentId = null;
		fdSourceId = null;
		super.reset(mapping, request);
	}

	/**
	 * TicCoreFuncBase is the model this form stands for.
	 */
	@Override
	public Class getModelClass() {
		return TicCoreFuncBase.class;
	}

	/**
	 * Shared by all instances and filled on the first call to getToModelPropertyMap.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			// Built in a local map and stored only when complete, so a reader never sees a partial
			// map through the volatile field.
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			// The parent's rules are copied first, so this form only adds its own.
			map.putAll(super.getToModelPropertyMap());
			// fdFuncType is text here, while TicMiddlewareService reads the stored type of a
			// TicCoreFuncBase as an Integer; it is registered as a no-convert property instead of
			// through a converter.
			map.addNoConvertProperty("fdFuncType");
			// docCreatorId names the creator; the converter maps it to the docCreator property as
			// a SysOrgPerson.
			map.put("docCreatorId",
					new FormConvertor_IDToModel("docCreator", SysOrgPerson.class));
			// fdCategoryId likewise becomes fdCategory, a TicCoreBusiCate, which ties the function
			// to its business category; fdCategoryName has no rule here.
			map.put("fdCategoryId",
					new FormConvertor_IDToModel("fdCategory", TicCoreBusiCate.class));
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
	}
}
