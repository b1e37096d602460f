/*
 * Persisted print log record: the printed file title, creator, department, creation time, client
 * IP, export type, and the parent document's model name and id. It converts to SysPrintLogForm.
 * Its property map adds id and name mappings for the two organization references on top of the
 * inherited ones.
 */
package com.selnotix.kmss.sys.print.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCoreInnerModel;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.print.forms.SysPrintLogForm;

import java.util.Date;

/**
 * 打印日志
 */
public class SysPrintLog extends BaseCoreInnerModel implements InterceptFieldEnabled {

	protected String fdFileTitle;// 文件名称
	
	protected SysOrgElement docCreator;// 文档拟稿人
	
	protected SysOrgElement fdDepartment;//文档所属(部门)
	
	protected Date docCreateTime;// 文档填写日期
	
	protected String fdIp;//IP地址
	
	protected Integer fdPrintType;// 导出类型

	protected String fdParentModelName;//文档name

	protected String fdParentModelId;//文档id
	public String getFdFileTitle() {
		return fdFileTitle;
	}

	public void setFdFileTitle(String fdFileTitle) {
		this.fdFileTitle = fdFileTitle;
	}

	public SysOrgElement getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgElement docCreator) {
		this.docCreator = docCreator;
	}

	public SysOrgElement getFdDepartment() {
		return fdDepartment;
	}

	public void setFdDepartment(SysOrgElement fdDepartment) {
		this.fdDepartment = fdDepartment;
	}

	@Override
	public Class getFormClass() {
		return SysPrintLogForm.class;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getFdIp() {
		return fdIp;
	}

	public void setFdIp(String fdIp) {
		this.fdIp = fdIp;
	}

	public Integer getFdPrintType() {
		return fdPrintType;
	}

	public void setFdPrintType(Integer fdPrintType) {
		this.fdPrintType = fdPrintType;
	}

	public String getFdParentModelName() {
		return fdParentModelName;
	}

	public void setFdParentModelName(String fdParentModelName) {
		this.fdParentModelName = fdParentModelName;
	}

	public String getFdParentModelId() {
		return fdParentModelId;
	}

	public void setFdParentModelId(String fdParentModelId) {
		this.fdParentModelId = fdParentModelId;
	}

	/**
	 * Shared by all instances and filled once on first use; it is volatile so a thread that sees
	 * the map reference also sees its finished contents.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// The check is not synchronized: two threads may both build a map, but each builds the
		// same entries and the last write wins.
		if (toFormPropertyMap == null) {
			// The map is filled completely in a local variable before it is published, so no
			// reader ever sees a half-built map.
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			map.putAll(super.getToFormPropertyMap());

			// 添加下面代码，指定属性的名字
			map.put("docCreator.fdId", "docCreatorId");
			// Each organization reference contributes both its id and its name; for example,
			// docCreator.fdName maps to the form's docCreatorName.
			map.put("docCreator.fdName", "docCreatorName");
			map.put("fdDepartment.fdId", "fdDepartmentId");
			map.put("fdDepartment.fdName", "fdDepartmentName");
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}	
}
