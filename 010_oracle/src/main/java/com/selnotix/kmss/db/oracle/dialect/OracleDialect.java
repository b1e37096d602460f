/*
 * Adds Oracle defaults to KmssDialect: timestamp conversion that also accepts the driver's
 * TIMESTAMP, and TO_CHAR day formatting.
 */
package com.selnotix.kmss.db.oracle.dialect;

import com.selnotix.kmss.sys.hibernate.dialect.KmssDialect;

import java.sql.SQLException;
import java.sql.Timestamp;

import oracle.sql.TIMESTAMP;

public interface OracleDialect extends KmssDialect {
	
	default Timestamp convertTimestamp(Object object) {
		Timestamp timestamp = KmssDialect.super.convertTimestamp(object);
		// Used only when the generic conversion returns null; a SQLException is printed and null
		// is returned.
		if(timestamp == null && object instanceof TIMESTAMP){
			TIMESTAMP oTimestamp = (TIMESTAMP)object;
			try {
				timestamp = oTimestamp.timestampValue();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return timestamp;
	}
	
	default String formatDate(String column) {
		return new StringBuilder("TO_CHAR(").append(column)
				.append(", 'yyyy-MM-dd')").toString();
	}
}
