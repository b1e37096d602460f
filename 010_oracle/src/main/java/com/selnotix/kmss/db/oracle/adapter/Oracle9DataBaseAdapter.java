/*
 * Oracle 9 adapter. It reports type "Oracle", version "9" and the version 9 dialect class name,
 * and inherits all connection and checker behaviour from the Oracle base.
 */
package com.selnotix.kmss.db.oracle.adapter;

import com.selnotix.kmss.db.oracle.dialect.KmssOracle9Dialect;

public class Oracle9DataBaseAdapter extends OracleDataBaseAdapter {
	
	@Override
    public String dbType() {
        return "Oracle";
    }

    @Override
    public String version() {
        return "9";
    }
    
    @Override
	public String dialect() {
		return KmssOracle9Dialect.class.getName();
	}
    
}
