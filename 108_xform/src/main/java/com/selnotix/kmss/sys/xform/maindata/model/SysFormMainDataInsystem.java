/*
 * Persistent model of a system-data set. It holds a target model name, stored where, auth, select
 * and search texts, a key, an included-field text, and Boolean switches for form, rich-text,
 * related-document and matrix ranges. It also holds string and numeric orders, a category, and
 * creator and alteror with their times. getToFormPropertyMap and getFormClass drive conversion to
 * SysFormMainDataInsystemForm. rtfOrRelation is a separate flag that reads as false until it is
 * set.
 */
package com.selnotix.kmss.sys.xform.maindata.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.model.IDocSubjectModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.xform.maindata.forms.SysFormMainDataInsystemForm;

import java.util.Date;

/**
 * 系统数据维护 数据集合
 */
public class SysFormMainDataInsystem extends BaseModel implements IDocSubjectModel {

	private static final long serialVersionUID = -4395456045042701453L;
	// 标题
	protected String docSubject;
	// 系统主数据分类
	protected SysFormJdbcDataSetCategory docCategory;
	// 显示顺序
	protected String fdOrder;
	// 显示顺序(新版本作用)
	protected Long fdNewOrder;

	/**
	 * This numeric order lives beside the string fdOrder. Each is stored and returned
	 * independently.
	 */
	public Long getFdNewOrder() {
		return fdNewOrder;
	}

	public void setFdNewOrder(Long fdNewOrder) {
		this.fdNewOrder = fdNewOrder;
	}

	// 模块以及路径
	protected String fdModelName;
	// 条件语句
	protected String fdWhereBlock;
	// 条件授权
	protected String fdWhereAuth;
	// 返回字段
	protected String fdSelectBlock;
	// 搜索条件
	protected String fdSearch;
	// 唯一标识
	protected String fdKey = null;
	// 包含字段
	protected String fdRTFSubject = null;
	// 表单
	protected Boolean fdRangeXform;
	// 正文
	protected Boolean fdRangeRTF;
	// 关联单据
	protected Boolean fdRangeRelation;
	// 矩阵
	protected Boolean fdRangeMatrix;
	// 创建人员
	protected SysOrgPerson docCreator;
	// 创建时间
	protected Date docCreateTime;
	// 最后更新人
	private SysOrgPerson docAlteror;
	// 最后更新时间
	private Date docAlterTime;

	/**
	 * Static, so it is built once and reused by every instance of this class.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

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

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date createTime) {
		this.docCreateTime = createTime;
	}

	public SysOrgPerson getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgPerson creator) {
		this.docCreator = creator;
	}

	@Override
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

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	/**
	 * The where, auth, select and search strings are stored as raw text. Nothing in this class
	 * parses, checks or escapes them.
	 */
	public String getFdWhereBlock() {
		return fdWhereBlock;
	}

	public void setFdWhereBlock(String fdWhereBlock) {
		this.fdWhereBlock = fdWhereBlock;
	}

	public String getFdWhereAuth() {
		return fdWhereAuth;
	}

	public void setFdWhereAuth(String fdWhereAuth) {
		this.fdWhereAuth = fdWhereAuth;
	}

	public String getFdSelectBlock() {
		return fdSelectBlock;
	}

	public void setFdSelectBlock(String fdSelectBlock) {
		this.fdSelectBlock = fdSelectBlock;
	}

	public String getFdSearch() {
		return fdSearch;
	}

	public void setFdSearch(String fdSearch) {
		this.fdSearch = fdSearch;
	}

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	public String getFdRTFSubject() {
		return fdRTFSubject;
	}

	public void setFdRTFSubject(String fdRTFSubject) {
		this.fdRTFSubject = fdRTFSubject;
	}

	/**
	 * The four range switches are Boolean objects, so each can be null as well as true or false.
	 * Their getters return the value without any default.
	 */
	public Boolean getFdRangeXform() {
		return fdRangeXform;
	}

	public void setFdRangeXform(Boolean fdRangeXform) {
		this.fdRangeXform = fdRangeXform;
	}

	public Boolean getFdRangeRTF() {
		return fdRangeRTF;
	}

	public void setFdRangeRTF(Boolean fdRangeRTF) {
		this.fdRangeRTF = fdRangeRTF;
	}

	public Boolean getFdRangeRelation() {
		return fdRangeRelation;
	}

	public void setFdRangeRelation(Boolean fdRangeRelation) {
		this.fdRangeRelation = fdRangeRelation;
	}

	public Boolean getFdRangeMatrix() {
		return fdRangeMatrix;
	}

	public void setFdRangeMatrix(Boolean fdRangeMatrix) {
		this.fdRangeMatrix = fdRangeMatrix;
	}

	public SysFormJdbcDataSetCategory getDocCategory() {
		return docCategory;
	}

	public void setDocCategory(SysFormJdbcDataSetCategory docCategory) {
		this.docCategory = docCategory;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built on first use without a lock. Besides the category id and name, it flattens the
		// creator and alteror names into form fields. It also converts both timestamps with the
		// "datetime" convertor type.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("docCategory.fdId", "docCategoryId");
			toFormPropertyMap.put("docCategory.fdName", "docCategoryName");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("docCreateTime", new ModelConvertor_Common("docCreateTime").setDateTimeType("datetime"));
			toFormPropertyMap.put("docAlteror.fdName", "docAlterorName");
			toFormPropertyMap.put("docAlterTime", new ModelConvertor_Common("docAlterTime").setDateTimeType("datetime"));
		}
		return toFormPropertyMap;
	}

	public Class getFormClass() {
		return SysFormMainDataInsystemForm.class;
	}

	/**
	 * Starts null. The setter takes a primitive boolean, so after any set the field is never null.
	 */
	private Boolean rtfOrRelation;

	public void setRtfOrRelation(boolean rtfOrRelation) {
		this.rtfOrRelation = rtfOrRelation;
	}

	public Boolean isRtfOrRelation() {
		// A read before any set writes false into the field, so the first read changes state. For
		// example, a new instance returns false here and keeps false until setRtfOrRelation(true)
		// is called.
		if (rtfOrRelation == null) {
			rtfOrRelation = false;
		}
		return rtfOrRelation;
	}
}
