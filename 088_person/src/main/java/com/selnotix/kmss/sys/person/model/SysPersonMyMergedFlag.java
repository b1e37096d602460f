/*
 * Stores a per-person flag, identified by fdKey, with a numeric type. From that type it resolves
 * whether a list starts in view mode (0) or setting mode (1). getFormClass returns null here.
 */
package com.selnotix.kmss.sys.person.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

public class SysPersonMyMergedFlag extends BaseModel {

	/**
	 * 标签标识
	 */
	public static final String TAG_FLAG = "tab";

	/**
	 * 导航标识
	 */
	public static final String NAV_FLAG = "nav";

	/**
	 * 唯一关键字
	 */
	private String fdKey;

	/**
	 * 类型
	 */
	private Integer fdType;

	/**
	 * 人员
	 */
	private SysOrgPerson fdPerson;

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	public Integer getFdType() {
		return fdType;
	}

	public void setFdType(Integer fdType) {
		this.fdType = fdType;
	}

	public SysOrgPerson getFdPerson() {
		return fdPerson;
	}

	public void setFdPerson(SysOrgPerson fdPerson) {
		this.fdPerson = fdPerson;
	}

	@Override
	public Class<?> getFormClass() {
		return null;
	}

	/**
	 * 查看为0，设置1，配置数量控制列表登录是否直接为设置状态
	 */
	public int getFlagType(int size) {
		// A stored type of 1 always gives setting mode. With no stored type, a positive size also
		// gives setting mode. For example, fdType null with size 3 gives 1, and fdType 0 with size
		// 3 gives 0.
		int flagType = TYPE_VIEW;
		if (getFdType() != null && getFdType() == TYPE_SETTING) {
			flagType = TYPE_SETTING;
		} else if (getFdType() == null && size > 0) {
			flagType = TYPE_SETTING;
		}
		return flagType;
	}

	public static final int TYPE_VIEW = 0;

	public static final int TYPE_SETTING = 1;

}
