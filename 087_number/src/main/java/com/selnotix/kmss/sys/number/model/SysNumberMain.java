/*
 * Persisted number rule of a module. It holds the rule JSON, a parsed element string and the
 * counter content, plus who may use the rule. getFormClass and the static property map pair it
 * with SysNumberMainForm. The map maps creator, alteror, times and readers to the form's string
 * fields. fdOrder and the two flags are Integers here but strings on the form.
 */
package com.selnotix.kmss.sys.number.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.sys.number.forms.SysNumberMainForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 编号规则：规则内容（JSON）、其解析出的元素串与流水号内容，按模块（fdModelName）存放；fdDefaultFlag为0的是该模块的默认规则。
 */
public class SysNumberMain extends BaseCreateInfoModel {

	/**
	 * Serialisation version, kept fixed.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 名称
	 */
	private String fdName;

	/**
	 * 所属模块的模型名
	 */
	private String fdModelName;

	/**
	 * 排序号
	 */
	private Integer fdOrder;

	/**
	 * 规则内容（JSON数组）
	 */
	private String fdContent;

	/**
	 * 规则解析出的元素串（type@@@...;...）
	 */
	private String fdContentClob;

	/**
	 * 流水号内容
	 */
	private String fdFlowContent;

	/**
	 * 是否默认规则：0是，1否
	 */
	private Integer fdDefaultFlag = Integer.valueOf(1);

	/**
	 * 模板标志：0是模板，1不是
	 */
	private Integer fdTemplateFlag = Integer.valueOf(1);

	/**
	 * 修改者
	 */
	private SysOrgPerson docAlteror;

	/**
	 * 修改时间
	 */
	private Date docAlterTime;

	/**
	 * 可使用者
	 */
	private List<SysOrgElement> authReaders = new ArrayList<SysOrgElement>();

	/**
	 * Name as saved from the form.
	 */
	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/**
	 * Module model name; SysNumberJobsTest lists rules by this value.
	 */
	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	/**
	 * An Integer, so a form value that is not a number cannot be set here.
	 */
	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	/**
	 * The JSON the editor posts.
	 */
	public String getFdContent() {
		return fdContent;
	}

	public void setFdContent(String fdContent) {
		this.fdContent = fdContent;
	}

	/**
	 * SysNumberMainForm declares no field of this name.
	 */
	public String getFdContentClob() {
		return fdContentClob;
	}

	public void setFdContentClob(String fdContentClob) {
		this.fdContentClob = fdContentClob;
	}

	/**
	 * Counter content, mirrored by the form field of the same name.
	 */
	public String getFdFlowContent() {
		return fdFlowContent;
	}

	public void setFdFlowContent(String fdFlowContent) {
		this.fdFlowContent = fdFlowContent;
	}

	/**
	 * Defaults to 1, so a new rule is not the module's default until it is set to 0.
	 */
	public Integer getFdDefaultFlag() {
		return fdDefaultFlag;
	}

	public void setFdDefaultFlag(Integer fdDefaultFlag) {
		this.fdDefaultFlag = fdDefaultFlag;
	}

	/**
	 * Also defaults to 1.
	 */
	public Integer getFdTemplateFlag() {
		return fdTemplateFlag;
	}

	public void setFdTemplateFlag(Integer fdTemplateFlag) {
		this.fdTemplateFlag = fdTemplateFlag;
	}

	/**
	 * docCreator and docCreateTime come from BaseCreateInfoModel, so only the alteror pair is
	 * declared here.
	 */
	public SysOrgPerson getDocAlteror() {
		return docAlteror;
	}

	public void setDocAlteror(SysOrgPerson docAlteror) {
		this.docAlteror = docAlteror;
	}

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	/**
	 * Starts as an empty list, so it is null only if the setter is given null.
	 */
	public List<SysOrgElement> getAuthReaders() {
		return authReaders;
	}

	public void setAuthReaders(List<SysOrgElement> authReaders) {
		this.authReaders = authReaders;
	}

	/**
	 * Links the model to its form for conversion.
	 */
	@Override
	public Class getFormClass() {
		return SysNumberMainForm.class;
	}

	/**
	 * Static, so it is built once and shared by every instance.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built only on the first call.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// The base mappings come first, so the entries below replace any with the same key.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// The ids and names of the creator and alteror become flat string fields.
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			// Dates are formatted as "datetime" text for the form.
			toFormPropertyMap.put("docCreateTime", new ModelConvertor_Common("docCreateTime").setDateTimeType("datetime"));
			toFormPropertyMap.put("docAlteror.fdId", "docAlterorId");
			toFormPropertyMap.put("docAlteror.fdName", "docAlterorName");
			toFormPropertyMap.put("docAlterTime", new ModelConvertor_Common("docAlterTime").setDateTimeType("datetime"));
			// Each reader's fdId goes into authReaderIds and its fdName into authReaderNames,
			// paired by position.
			toFormPropertyMap.put("authReaders", new ModelConvertor_ModelListToString("authReaderIds:authReaderNames", "fdId:fdName"));
		}
		return toFormPropertyMap;
	}
}
