/*
 * Persistent model for a table structure used as a custom property source, arranged as a tree.
 * Each table holds its columns and child tables and keeps a link to its parent table. It stores
 * its Hbm mapping text as an intercepted lazy field, along with a creation time, a creator and a
 * publish flag that defaults to true.
 */
package com.selnotix.kmss.sys.property.model;

import com.selnotix.kmss.common.model.BaseCoreInnerModel;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 自定义属性来源（表结构）Model
 * 
 */
public class SysPropertyDbTable extends BaseCoreInnerModel
		implements
			InterceptFieldEnabled {

	private static final long serialVersionUID = 1587815649335464664L;

	public SysPropertyDbTable() {
	}

	/**
	 * The argument becomes this table's parent; no fields are copied from it.
	 */
	public SysPropertyDbTable(SysPropertyDbTable sysPropertyDbTable) {
		this.fdParent = sysPropertyDbTable;
	}
	
	// 类标签名称
	private String fdName;

	public String getFdName() {
		return fdName;
	}
	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	// 表名
	private String fdTable;

	public String getFdTable() {
		return fdTable;
	}
	public void setFdTable(String fdTable) {
		this.fdTable = fdTable;
	}

	// 实体类名
	private String fdEntityName;

	public String getFdEntityName() {
		return fdEntityName;
	}
	public void setFdEntityName(String fdEntityName) {
		this.fdEntityName = fdEntityName;
	}

	// Hbm配置文件内容
	private String fdHbm;

	/**
	 * Reads and writes of the Hbm text go through the base model's lazy-field hooks, so code in
	 * this class should use this getter and setFdHbm rather than the fdHbm field.
	 */
	public String getFdHbm() {
		return (String) this.readLazyField("fdHbm", fdHbm);
	}

	public void setFdHbm(String fdHbm) {
		this.fdHbm = (String) this.writeLazyField("fdHbm", this.fdHbm, fdHbm);
	}

	// 字段列表
	private List<SysPropertyDbColumn> fdColumns;

	/**
	 * Never returns null: a missing list is replaced by a new empty ArrayList stored in the field,
	 * so callers can add columns straight into the returned list.
	 */
	public List<SysPropertyDbColumn> getFdColumns() {
		if (fdColumns == null) {
			fdColumns = new ArrayList<SysPropertyDbColumn>();
		}
		return fdColumns;
	}
	public void setFdColumns(List<SysPropertyDbColumn> fdColumns) {
		this.fdColumns = fdColumns;
	}

	// 子表列表
	private List<SysPropertyDbTable> fdTables;

	/**
	 * Same lazy creation as getFdColumns, here for child tables.
	 */
	public List<SysPropertyDbTable> getFdTables() {
		if (fdTables == null) {
			fdTables = new ArrayList<SysPropertyDbTable>();
		}
		return fdTables;
	}
	public void setFdTables(List<SysPropertyDbTable> fdTables) {
		this.fdTables = fdTables;
	}

	// 父表结构
	private SysPropertyDbTable fdParent;

	public SysPropertyDbTable getFdParent() {
		return fdParent;
	}
	public void setFdParent(SysPropertyDbTable fdParent) {
		this.fdParent = fdParent;
	}

	// 是否已发布
	private Boolean fdIsPublish = true;
	
	public Boolean getFdIsPublish() {
		return fdIsPublish;
	}
	public void setFdIsPublish(Boolean fdIsPublish) {
		this.fdIsPublish = fdIsPublish;
	}
	
	// 创建时间
	private Date docCreateTime;
	
	public Date getDocCreateTime() {
		return docCreateTime;
	}
	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	// 创建人
	private SysOrgPerson docCreator;

	public SysOrgPerson getDocCreator() {
		return docCreator;
	}
	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

	/**
	 * Returns null, so no form class is tied to this model.
	 */
	public Class<?> getFormClass() {
		return null;
	}
	
}
