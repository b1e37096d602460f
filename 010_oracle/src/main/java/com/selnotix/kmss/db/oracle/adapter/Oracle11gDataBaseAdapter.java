/*
 * Oracle 11g adapter. It reports type "Oracle", version "11g" and the 11g dialect class name, and
 * inherits all connection and checker behaviour from the Oracle base.
 */
package com.selnotix.kmss.db.oracle.adapter;

import com.selnotix.kmss.db.oracle.dialect.KmssOracle11gDialect;

public class Oracle11gDataBaseAdapter extends OracleDataBaseAdapter {
	
	@Override
    public String dbType() {
        return "Oracle";
    }

    @Override
    public String version() {
        return "11g";
    }
    
    @Override
	public String dialect() {
		return KmssOracle11gDialect.class.getName();
	}
    
}
