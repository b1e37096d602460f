/*
 * Oracle 12c adapter. It reports type "Oracle", version "12c" and the 12c dialect class name, and
 * inherits all connection and checker behaviour from the Oracle base.
 */
package com.selnotix.kmss.db.oracle.adapter;

import com.selnotix.kmss.db.oracle.dialect.KmssOracle12cDialect;

public class Oracle12cDataBaseAdapter extends OracleDataBaseAdapter {
	
	@Override
    public String dbType() {
        return "Oracle";
    }

    @Override
    public String version() {
        return "12c";
    }
    
    @Override
	public String dialect() {
		return KmssOracle12cDialect.class.getName();
	}
    
}
