package com.selnotix.kmss.common.dao;

/**
 * A part that adds its own join and where blocks (such as permission filters) to a query before
 * its HQL is built.
 */
public interface IQueryHQLPart {

	public void buildHQLInfo(HQLInfo hqlInfo) throws Exception;
}
