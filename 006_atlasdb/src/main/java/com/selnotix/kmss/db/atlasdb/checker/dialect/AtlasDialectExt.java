/*
 * Adjusts the schema checker for this database: columns are altered with "alter column", and type
 * names are compared before codes.
 */
package com.selnotix.kmss.db.atlasdb.checker.dialect;

import com.selnotix.kmss.sys.admin.dbchecker.checker.dialect.DialectExt;

public class AtlasDialectExt extends DialectExt {

	@Override
    public String getModifyColumnString() {
        return "alter column";
    }

	@Override
    public boolean isTypeMatch(int type1, String typeName1, int type2, String typeName2, int length2) {
        // Identical type names match outright. Otherwise the inherited check on JDBC type codes
        // and length decides.
        if(typeName1.equals(typeName2)) {
            return true;
        } else {
            return isTypeMatch(type1, type2, length2);
        }
    }

}
