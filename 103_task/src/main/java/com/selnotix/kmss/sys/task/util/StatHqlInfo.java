package com.selnotix.kmss.sys.task.util;

import com.selnotix.kmss.common.dao.HQLInfo;

/**
 * One part of a statistics HQL statement (a select, where or group-by block) with its
 * parameters; the executors join the parts into the final statement.
 */
public class StatHqlInfo extends HQLInfo {

	private static final long serialVersionUID = 1L;

	private String hqlBlock;

	public String getHqlBlock() {
		return hqlBlock;
	}

	public void setHqlBlock(String hqlBlock) {
		this.hqlBlock = hqlBlock;
	}
}
