package com.selnotix.kmss.common.dao;

/**
 * Builds the HQL text and parameters of a query description.
 */
public interface IHQLBuilder {

	public HQLWrapper buildQueryHQL(HQLInfo hqlInfo) throws Exception;
}
