/*
 * Oracle 9i adapter. It reports type "Oracle", version "9i" and the 9i dialect class name, and
 * inherits all connection and checker behaviour from the Oracle base.
 */
package com.selnotix.kmss.db.oracle.adapter;

import com.selnotix.kmss.db.oracle.dialect.KmssOracle9iDialect;

public class Oracle9iDataBaseAdapter extends OracleDataBaseAdapter {

	@Override
    public String dbType() {
        return "Oracle";
    }

    @Override
    public String version() {
        return "9i";
    }
    
    @Override
	public String dialect() {
		return KmssOracle9iDialect.class.getName();
	}
    
}
