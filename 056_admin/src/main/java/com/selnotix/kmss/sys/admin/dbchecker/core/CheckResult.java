/*
 * Holds one finding of a check: its level (INFO unless set), module, table, message text, optional
 * repair and priority. Each new instance takes an id from IDGenerator. Equality and hashing use
 * only that id, so two results with identical text still differ unless their ids match.
 */
package com.selnotix.kmss.sys.admin.dbchecker.core;

import com.selnotix.kmss.util.IDGenerator;

/**
 * 检查结果
 */
public class CheckResult {

	public CheckResult() {
		fdId = IDGenerator.generateID();
	}

	private String fdId;

	public String getFdId() {
		return fdId;
	}

	public void setFdId(String fdId) {
		this.fdId = fdId;
	}

	/**
	 * 错误级别
	 */
	private LevelType fdLevelType = LevelType.INFO;

	/**
	 * 模块名称
	 */
	private String fdModuleName;
	/**
	 * 表名
	 */
	private String fdTable;
	/**
	 * 结果
	 */
	private String fdResult;

	/**
	 * 修复策略
	 */
	private ResultRepair resultRepair;
	/**
	 * 优先级
	 */
	private Integer fdPriority;

	public LevelType getFdLevelType() {
		return fdLevelType;
	}

	public void setFdLevelType(LevelType fdLevelType) {
		this.fdLevelType = fdLevelType;
	}

	public String getFdModuleName() {
		return fdModuleName;
	}

	public void setFdModuleName(String fdModuleName) {
		this.fdModuleName = fdModuleName;
	}

	public String getFdTable() {
		return fdTable;
	}

	public void setFdTable(String fdTable) {
		this.fdTable = fdTable;
	}

	public String getFdResult() {
		return fdResult;
	}

	public void setFdResult(String fdResult) {
		this.fdResult = fdResult;
	}

	public ResultRepair getResultRepair() {
		return resultRepair;
	}

	public void setResultRepair(ResultRepair resultRepair) {
		this.resultRepair = resultRepair;
	}

	/**
	 * Stays null until set, and CheckResultDetailManager fills in a default when the result is
	 * added.
	 */
	public Integer getFdPriority() {
		return fdPriority;
	}

	public void setFdPriority(Integer fdPriority) {
		this.fdPriority = fdPriority;
	}

	/**
	 * With a null id the hash is 31*1+0 = 31. Changing fdId after adding the result to a hashed
	 * collection makes it unfindable there.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fdId == null) ? 0 : fdId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CheckResult other = (CheckResult) obj;
		if (fdId == null) {
			if (other.fdId != null)
				return false;
		} else if (!fdId.equals(other.fdId))
			return false;
		return true;
	}

}
