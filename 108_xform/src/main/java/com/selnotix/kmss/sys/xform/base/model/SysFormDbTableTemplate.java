/*
 * Persisted record of an existing database table that was renamed as a backup, holding the old
 * table name, the backup name and the time of the backup. It has no form class of its own, so its
 * getFormClass answers null.
 */
package com.selnotix.kmss.sys.xform.base.model;

import com.selnotix.kmss.common.model.BaseModel;

import java.util.Date;

/**
 * 表单首次发布时被改名备份的已有数据表: 原表名、备份表名及备份时间
 */
public class SysFormDbTableTemplate extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String oldTableName;

	private String newTableName;

	/**
	 * Nothing here sets it; the code that writes the record must fill it.
	 */
	private Date createTime;

	public String getOldTableName() {
		return oldTableName;
	}

	public void setOldTableName(String oldTableName) {
		this.oldTableName = oldTableName;
	}

	public String getNewTableName() {
		return newTableName;
	}

	public void setNewTableName(String newTableName) {
		this.newTableName = newTableName;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	/**
	 * 没有对应的表单
	 */
	@Override
	public Class getFormClass() {
		return null;
	}
}
