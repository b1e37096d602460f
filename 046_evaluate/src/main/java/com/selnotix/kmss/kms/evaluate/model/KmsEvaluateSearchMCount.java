/*
 * Holds one person's search statistics for a day: how many searches they ran, how many result
 * documents they opened and how many keyword views they made, together with the creator and the
 * day as both a Date and an Integer. getFormClass returns null, so no form class is named, yet the
 * property map still pairs the creator's id and name with form field names.
 */
package com.selnotix.kmss.kms.evaluate.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;

/**
 * 搜索统计表中的人员维度统计表 对象
 */
public class KmsEvaluateSearchMCount extends BaseModel {

	/**
	 * 文档创建者 : 关联系统的组织元素
	 */
	protected SysOrgElement fdCreator;

	public SysOrgElement getFdCreator() {
		return this.fdCreator;
	}

	public void setFdCreator(SysOrgElement fdCreator) {
		this.fdCreator = fdCreator;
	}

	/**
	 * 搜索次数 : 使用全文检索次数综合
	 */
	protected Integer fdSearchCount = Integer.valueOf(0);

	/**
	 * Starts at 0, like openDocCount and openSearchKeyCount; the three counters are set
	 * independently of one another.
	 */
	public Integer getFdSearchCount() {
		return this.fdSearchCount;
	}

	public void setFdSearchCount(Integer fdSearchCount) {
		this.fdSearchCount = fdSearchCount;
	}

	/**
	 * 搜索查看文档数 : 查看搜索出来的文档的次数累计
	 */
	protected Integer openDocCount = Integer.valueOf(0);

	public Integer getOpenDocCount() {
		return this.openDocCount;
	}

	public void setOpenDocCount(Integer openDocCount) {
		this.openDocCount = openDocCount;
	}

	/**
	 * 搜索词查看次数 : 关键词查看次数
	 */
	protected Integer openSearchKeyCount = Integer.valueOf(0);

	public Integer getOpenSearchKeyCount() {
		return this.openSearchKeyCount;
	}

	public void setOpenSearchKeyCount(Integer openSearchKeyCount) {
		this.openSearchKeyCount = openSearchKeyCount;
	}

	/**
	 * 创建时间
	 */
	protected Date docCreateTime;

	public Date getDocCreateTime() {
		return this.docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/**
	 * 人为的时间分类：精确到天
	 */
	protected Integer docDate;

	/**
	 * Like docDate in the per-day person row, it sits beside docCreateTime and is not derived from
	 * it here.
	 */
	public Integer getDocDate() {
		return this.docDate;
	}

	public void setDocDate(Integer docDate) {
		this.docDate = docDate;
	}

	public Class getFormClass() {
		return null;
	}

	private static com.selnotix.kmss.common.convertor.ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public com.selnotix.kmss.common.convertor.ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new com.selnotix.kmss.common.convertor.ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdCreator.fdId", "fdCreatorId");
			toFormPropertyMap.put("fdCreator.fdName", "fdCreatorName");
		}
		return toFormPropertyMap;
	}

}
