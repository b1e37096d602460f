package com.selnotix.kmss.sys.lbpmmonitor.util;

import com.selnotix.kmss.common.dao.HQLInfo;

/**
 * One part (select, from, where, group by or order by) of a statistics HQL statement, with its
 * parameters. The parts are joined by string concatenation, so toString gives the HQL text.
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

	@Override
	public String toString() {
		return hqlBlock == null ? "" : hqlBlock;
	}
}
