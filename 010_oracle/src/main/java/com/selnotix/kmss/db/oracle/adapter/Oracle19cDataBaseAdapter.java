/*
 * Oracle 19c adapter. It reports type "Oracle", version "19c" and the 19c dialect class name, and
 * inherits all connection and checker behaviour from the Oracle base.
 */
package com.selnotix.kmss.db.oracle.adapter;

import com.selnotix.kmss.db.oracle.dialect.KmssOracle19cDialect;

public class Oracle19cDataBaseAdapter extends OracleDataBaseAdapter {
	
	@Override
    public String dbType() {
        return "Oracle";
    }

    @Override
    public String version() {
        return "19c";
    }
    
    @Override
	public String dialect() {
		return KmssOracle19cDialect.class.getName();
	}
    
}
