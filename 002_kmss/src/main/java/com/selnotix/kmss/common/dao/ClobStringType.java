package com.selnotix.kmss.common.dao;

import org.hibernate.type.MaterializedClobType;

/**
 * Hibernate mapping type of a String property kept in a CLOB column (type
 * "com.selnotix.kmss.common.dao.ClobStringType" in the mappings).
 */
public class ClobStringType extends MaterializedClobType {

	private static final long serialVersionUID = 1L;

	@Override
	public String getName() {
		return ClobStringType.class.getName();
	}
}
