/*
 * Holds the chosen grade configuration as two plain strings, the level and the name of its type,
 * each with a getter and a setter.
 */
package com.selnotix.kmss.kms.integral.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * 积分等级标题：所选的等级配置（只保存一条）
 */
public class KmsIntegralTitle extends BaseModel {

	/**
	 * 等级配置
	 */
	protected String level;

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	/**
	 * 等级类型名称
	 */
	protected String typeName;

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	/** The title has no form of its own. */
	@Override
	public Class getFormClass() {
		return null;
	}
}
