package com.selnotix.kmss.sys.recycle.model;

import com.selnotix.kmss.sys.ftsearch.interfaces.INeedIndex;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.Date;

/**
 * 支持回收站的模块Model实现
 */
public interface ISysRecycleModel extends INeedIndex {

	/**
	 * Models that support the recycle bin expose a delete flag, a delete time and the deleting
	 * person.
	 */
	public Integer getDocDeleteFlag();

	public void setDocDeleteFlag(Integer docDeleteFlag);

	public Date getDocDeleteTime();

	public void setDocDeleteTime(Date docDeleteTime);

	public SysOrgPerson getDocDeleteBy();

	public void setDocDeleteBy(SysOrgPerson docDeleteBy);

	/** A document in the recycle bin (delete flag other than 0) is kept out of the full-text index. */
	@Override
	default boolean isNeedIndex() {
		return getDocDeleteFlag() == null || getDocDeleteFlag() == 0;
	}
}
