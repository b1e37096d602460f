/*
 * Oracle 10g adapter. It reports type "Oracle", version "10g" and the 10g dialect class name, and
 * inherits all connection and checker behaviour from the Oracle base.
 */
package com.selnotix.kmss.db.oracle.adapter;

import com.selnotix.kmss.db.oracle.dialect.KmssOracle10gDialect;

public class Oracle10gDataBaseAdapter extends OracleDataBaseAdapter {
	
	@Override
    public String dbType() {
        return "Oracle";
    }

    @Override
    public String version() {
        return "10g";
    }
    
    @Override
	public String dialect() {
		return KmssOracle10gDialect.class.getName();
	}
    
}
