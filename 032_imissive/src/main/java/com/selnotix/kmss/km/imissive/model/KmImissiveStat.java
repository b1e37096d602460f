/*
 * Saved, access-controlled statistics query over documents, kept as a bean whose criteria are
 * mostly string codes and two date pairs. Its only logic is the form mapping, which adds creator
 * id and name fields and turns the list of analysed objects into paired id and name strings for
 * the form.
 */
package com.selnotix.kmss.km.imissive.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.km.imissive.forms.KmImissiveStatForm;
import com.selnotix.kmss.sys.right.interfaces.BaseAuthModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A saved statistics query over documents: what is counted (fdAnalyzeType), from which documents
 * (fdMainType, fdDeliverType), over which units and which period.
 */
public class KmImissiveStat extends BaseAuthModel {

	/**
	 * Title the saved query is listed under.
	 */
	private String docSubject;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	/**
	 * 主数据来源1收文，2发文，3签报
	 */
	private String fdMainType;

	public String getFdMainType() {
		return fdMainType;
	}

	public void setFdMainType(String fdMainType) {
		this.fdMainType = fdMainType;
	}

	/**
	 * 传递方式1直办公文，3领导交办
	 */
	private String fdDeliverType;

	public String getFdDeliverType() {
		return fdDeliverType;
	}

	public void setFdDeliverType(String fdDeliverType) {
		this.fdDeliverType = fdDeliverType;
	}

	/**
	 * 拟稿时间查询方式1按年2按月3按日期
	 */
	private String fdDateQueryType;

	public String getFdDateQueryType() {
		return fdDateQueryType;
	}

	public void setFdDateQueryType(String fdDateQueryType) {
		this.fdDateQueryType = fdDateQueryType;
	}

	/**
	 * 收文时间查询方式1按年2按月3按日期
	 */
	private String fdDateQueryTypeReceive;

	public String getFdDateQueryTypeReceive() {
		return fdDateQueryTypeReceive;
	}

	public void setFdDateQueryTypeReceive(String fdDateQueryTypeReceive) {
		this.fdDateQueryTypeReceive = fdDateQueryTypeReceive;
	}

	/**
	 * 统计对象范围
	 */
	private List fdAnalyzeObjBoundList = new ArrayList();

	public List getFdAnalyzeObjBoundList() {
		return fdAnalyzeObjBoundList;
	}

	/**
	 * A null passed here replaces the empty default list that the form mapping reads.
	 */
	public void setFdAnalyzeObjBoundList(List fdAnalyzeObjBoundList) {
		this.fdAnalyzeObjBoundList = fdAnalyzeObjBoundList;
	}

	/**
	 * 设置要统计的元素：1印刷数2审结数3收文数
	 */
	private String fdAnalyzeType;

	public String getFdAnalyzeType() {
		return fdAnalyzeType;
	}

	public void setFdAnalyzeType(String fdAnalyzeType) {
		this.fdAnalyzeType = fdAnalyzeType;
	}

	private String fdDateType;

	public String getFdDateType() {
		return fdDateType;
	}

	public void setFdDateType(String fdDateType) {
		this.fdDateType = fdDateType;
	}

	/**
	 * Start and end are real Dates here, while the fdProd pair below is kept as text and never
	 * parsed in this class.
	 */
	private Date fdStartDate;

	public Date getFdStartDate() {
		return fdStartDate;
	}

	public void setFdStartDate(Date fdStartDate) {
		this.fdStartDate = fdStartDate;
	}

	private Date fdEndDate;

	public Date getFdEndDate() {
		return fdEndDate;
	}

	public void setFdEndDate(Date fdEndDate) {
		this.fdEndDate = fdEndDate;
	}

	/**
	 * Kept as a String, so its format is whatever callers store.
	 */
	private String fdProdStartDate;

	public String getFdProdStartDate() {
		return fdProdStartDate;
	}

	public void setFdProdStartDate(String fdProdStartDate) {
		this.fdProdStartDate = fdProdStartDate;
	}

	private String fdProdEndDate;

	public String getFdProdEndDate() {
		return fdProdEndDate;
	}

	public void setFdProdEndDate(String fdProdEndDate) {
		this.fdProdEndDate = fdProdEndDate;
	}

	@Override
	public Class getFormClass() {
		return KmImissiveStatForm.class;
	}

	/**
	 * Shared by every instance and filled on the first getToFormPropertyMap call.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// The parent's entries go in first so that the puts below replace any parent entry
			// with the same key.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			// The colon lists line up by position: each element's fdId feeds fdBoundIds and its
			// fdName feeds fdBoundNames, so the elements must expose both properties.
			toFormPropertyMap.put("fdAnalyzeObjBoundList",
					new ModelConvertor_ModelListToString("fdBoundIds:fdBoundNames", "fdId:fdName"));
		}
		return toFormPropertyMap;
	}
}
