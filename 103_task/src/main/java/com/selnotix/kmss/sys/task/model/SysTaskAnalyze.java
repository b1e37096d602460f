/*
 * Holds the settings of one task analysis: its subject, the type and list of objects analysed, the
 * analysis mode, two include-child-department flags, a date range with its period and query types,
 * and creator and alteror audit fields. As a BaseAuthModel it rebuilds its full reader list in
 * recalculateReaderField, with the creator first and the configured readers merged in after.
 * getToFormPropertyMap builds the model-to-form field mapping once and keeps it in a static field
 * shared by all instances. That mapping takes the parent mapping and adds converters for the
 * analysed object list and both dates. getFdDateQueryType rewrites the stored query-type string
 * into a normal form each time it is read.
 */
package com.selnotix.kmss.sys.task.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.right.interfaces.BaseAuthModel;
import com.selnotix.kmss.sys.task.converter.ModelConverter_Date2Long;
import com.selnotix.kmss.sys.task.forms.SysTaskAnalyzeForm;
import com.selnotix.kmss.util.ArrayUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 任务分析模型
 */
public class SysTaskAnalyze extends BaseAuthModel {
	private static final long serialVersionUID = 1L;
	/**
	 * 分析名称
	 *
	 */
	private java.lang.String docSubject;
	/**
	 * 分析对象类型
	 *
	 */
	private java.lang.String fdAnalyzeObjType;
	/**
	 * 分析对象
	 *
	 */
	private java.util.List fdAnalyzeObjBoundList;
	/**
	 * 分析方式
	 *
	 */
	private java.lang.String fdAnalyzeType;
	/**
	 * 是否含子部门
	 *
	 */
	private java.lang.String fdIsincludechild;
	/**
	 * 是否含子部门(分析对象为组织时)
	 *
	 */
	private java.lang.String fdIsincludechildTask;

	/**
	 * 统计时段类型
	 *
	 */
	private java.lang.String fdDateType;

	/**
	 * 开始时间
	 *
	 */
	private java.util.Date fdStartDate;

	/**
	 * 结束时间
	 *
	 */
	private java.util.Date fdEndDate;

	/**
	 * 创建人
	 *
	 */
	private com.selnotix.kmss.sys.organization.model.SysOrgPerson docCreator;

	/**
	 * 创建时间
	 *
	 */
	private java.util.Date docCreateTime;
	/**
	 * 获取是否含子部门
	 */
	public String getFdIsincludechild() {
		return fdIsincludechild;
	}
	/**
	 * 设置是否含子部门
	 */
	public void setFdIsincludechild(String fdIsincludechild) {
		this.fdIsincludechild = fdIsincludechild;
	}
	/**
	 * 获取是否含子部门(分析对象为组织时)
	 */
	public String getFdIsincludechildTask() {
		return fdIsincludechildTask;
	}
	/**
	 * 设置是否含子部门(分析对象为组织时)
	 */
	public void setFdIsincludechildTask(String fdIsincludechildTask) {
		this.fdIsincludechildTask = fdIsincludechildTask;
	}

	



	/**
	 * 修改人
	 *
	 */
	protected com.selnotix.kmss.sys.organization.model.SysOrgPerson docAlteror = null;

	/**
	 * 修改时间
	 *
	 */
	protected java.util.Date docAlterTime;

	/**
	 * 获取分析名称
	 */
	public java.lang.String getDocSubject() {
		return docSubject;
	}

	/**
	 * 设置分析名称
	 */
	public void setDocSubject(java.lang.String docSubject) {
		this.docSubject = docSubject;
	}
	/**
	 * 获取分析对象类型
	 */
	public java.lang.String getFdAnalyzeObjType() {
		return fdAnalyzeObjType;
	}

	/**
	 * 设置分析对象类型
	 */
	public void setFdAnalyzeObjType(java.lang.String fdAnalyzeObjType) {
		this.fdAnalyzeObjType = fdAnalyzeObjType;
	}
	/**
	 * 获取分析对象
	 */
	public java.util.List getFdAnalyzeObjBoundList() {
		return this.fdAnalyzeObjBoundList;
	}
	/**
	 * 设置分析对象
	 */
	public void setFdAnalyzeObjBoundList(java.util.List fdAnalyzeObjBoundList) {
		this.fdAnalyzeObjBoundList = fdAnalyzeObjBoundList;
	}
	/**
	 * 获取分析方式
	 */
	public java.lang.String getFdAnalyzeType() {
		return fdAnalyzeType;
	}

	/**
	 * 设置分析方式
	 */
	public void setFdAnalyzeType(java.lang.String fdAnalyzeType) {
		this.fdAnalyzeType = fdAnalyzeType;
	}

	/**
	 * 获取统计时段类型
	 */
	public java.lang.String getFdDateType() {
		return fdDateType;
	}

	/**
	 * 设置统计时段类型
	 */
	public void setFdDateType(java.lang.String fdDateType) {
		this.fdDateType = fdDateType;
	}

	/**
	 * 获取开始时间
	 */
	public java.util.Date getFdStartDate() {
		return fdStartDate;
	}

	/**
	 * 设置开始时间
	 */
	public void setFdStartDate(java.util.Date fdStartDate) {
		this.fdStartDate = fdStartDate;
	}

	/**
	 * 获取结束时间
	 */
	public java.util.Date getFdEndDate() {
		return fdEndDate;
	}

	/**
	 * 设置结束时间
	 */
	public void setFdEndDate(java.util.Date fdEndDate) {
		this.fdEndDate = fdEndDate;
	}
	
	/**
	 * 获取创建人
	 */
	@Override
	public com.selnotix.kmss.sys.organization.model.SysOrgPerson getDocCreator() {
		return docCreator;
	}
	/**
	 * 设置创建人
	 */
	public void setDocCreator(
			com.selnotix.kmss.sys.organization.model.SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

	/**
	 * 获取创建时间
	 */
	@Override
	public java.util.Date getDocCreateTime() {
		return docCreateTime;
	}
	/**
	 * 设置创建时间
	 */
	public void setDocCreateTime(java.util.Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/**
	 * 获取修改人
	 */
	public com.selnotix.kmss.sys.organization.model.SysOrgPerson getDocAlteror() {
		return docAlteror;
	}
	/**
	 * 设置修改人
	 */
	public void setDocAlteror(
			com.selnotix.kmss.sys.organization.model.SysOrgPerson docAlteror) {
		this.docAlteror = docAlteror;
	}

	/**
	 * 获取修改时间
	 */
	public java.util.Date getDocAlterTime() {
		return docAlterTime;
	}
	/**
	 * 设置修改时间
	 */
	public void setDocAlterTime(java.util.Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	@Override
	public Class getFormClass() {
		return SysTaskAnalyzeForm.class;
	}
	// 统计时段类型  1：计划完成时间；2：完成时间
	private String fdDateQueryType;
	public String getFdDateQueryType() {
		// Normalises the stored value to "", "1", "2" or "1;2". A value already holding ";" is
		// kept unchanged. For example "21" and "12" both become "1;2", "31" becomes "1", "3"
		// becomes "", and null becomes "".
		String dateQueryTypeStr = this.fdDateQueryType;
		String dateQueryType = "";
		if(dateQueryTypeStr != null){
			if(dateQueryTypeStr.contains(";")){
				dateQueryType = dateQueryTypeStr;
			}else{
				// This checks for both digits before checking either one alone. Without that
				// order, a value such as "12" would stop at "1".
				if(dateQueryTypeStr.contains("1") && dateQueryTypeStr.contains("2")){
					dateQueryType = "1;2";
				}else{
					if(dateQueryTypeStr.contains("1")){
						dateQueryType = dateQueryType + "1";
					}else if(dateQueryTypeStr.contains("2")){
						dateQueryType = dateQueryType + "2";
					}
				}
			}
		}
		
		// The normalised value is written back to the field, so calling this getter changes the
		// object's state.
		this.fdDateQueryType = dateQueryType;
		return this.fdDateQueryType;
	}
	public void setFdDateQueryType(String dateQueryType) {
		this.fdDateQueryType = dateQueryType;
	}
	
	

	/**
	 * This cache is shared by every instance and stays null until the first call to
	 * getToFormPropertyMap.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap = null;

	protected void recalculateReaderField() {
		// 计算阅读者
		if (this.authAllReaders == null) {
			this.authAllReaders = new ArrayList();
		}else{
			this.authAllReaders.clear();
		}
				
		// The creator is added first, whatever value getDocCreator returns, ahead of any reader
		// from getAuthReaders.
		this.authAllReaders.add(this.getDocCreator());
		List tmpList = this.getAuthReaders();
		if (tmpList != null) {
			// The helper's return value is not kept, so the merge depends on it changing a list
			// passed in; a null reader list leaves only the creator.
			ArrayUtil.concatTwoList(tmpList, this.authAllReaders);
		}
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// The map is filled completely before it is assigned to the volatile field. Another thread
		// therefore never sees a half-built map; at worst, two first calls each build one with the
		// same contents.
		if(toFormPropertyMap==null){
			ModelToFormPropertyMap map=new ModelToFormPropertyMap();
			// Starting from the parent mapping keeps the inherited fields mapped; the entries
			// added below are placed on top of it.
			map.putAll(super.getToFormPropertyMap());
			map.put("docCreator.fdId","docCreatorId");  
			map.put("docCreator.fdName","docCreatorName");  
			// The converter is given the colon-separated form field names fdBoundIds:fdBoundNames
			// and the element property names fdId:deptLevelNames.
			map.put("fdAnalyzeObjBoundList", new ModelConvertor_ModelListToString
				("fdBoundIds:fdBoundNames","fdId:deptLevelNames"));//分析对象
			// Each date goes through ModelConverter_Date2Long into a form field of the same name.
			map.put("fdStartDate", new ModelConverter_Date2Long("fdStartDate"));
			map.put("fdEndDate", new ModelConverter_Date2Long("fdEndDate"));
			toFormPropertyMap=map;
		}
		return toFormPropertyMap;
	}
}
