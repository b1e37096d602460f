/*
 * Default methods for dialect classes to inherit: unwrapping a quoted SQL literal, mapping
 * lock-related JDBC errors to Hibernate exceptions, a pass-through statement hook,
 * Date-to-Timestamp conversion and a date-formatting SQL expression.
 */
package com.selnotix.kmss.sys.hibernate.dialect;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import org.hibernate.JDBCException;
import org.hibernate.PessimisticLockException;
import org.hibernate.exception.LockAcquisitionException;
import org.hibernate.exception.LockTimeoutException;
import org.hibernate.exception.spi.SQLExceptionConversionDelegate;
import org.hibernate.internal.util.JdbcExceptionHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface KmssDialect {

	static Logger log = LoggerFactory.getLogger(KmssDialect.class);
	/**
	 * Drops the first and last characters, then turns each "${" and "}$" into a single quote, so
	 * "[a=${x}$]" becomes "a='x'"; input shorter than two characters throws.
	 */
	default String kmss_sql(String sql) {
		sql = sql.substring(1, sql.length() - 1);
		sql = sql.replaceAll("\\$\\{", "\\'").replaceAll("\\}\\$", "\\'");
		return sql;
	}

	default SQLExceptionConversionDelegate buildSQLExceptionConversionDelegate() {
		return new SQLExceptionConversionDelegate() {
			@Override
			public JDBCException convert(SQLException sqlException, String message, String sql) {
				log.error("Executing SQL Error[{}]" , sql);
				// The vendor error code is checked before the SQL state, so a matching code wins
				// even when the state would map differently.
				switch (sqlException.getErrorCode()) {
				case 1205:
				case 3572: {
					return new PessimisticLockException(message, sqlException, sql);

				}
				case 1206:
				case 1207: {
					return new LockAcquisitionException(message, sqlException, sql);
				}
				default: {
					// fall back to the SQL state for lock related errors
					String sqlState = JdbcExceptionHelper.extractSqlState(sqlException);
					if ("41000".equals(sqlState)) {
						return new LockTimeoutException(message, sqlException, sql);
					}
					if ("40001".equals(sqlState)) {
						return new LockAcquisitionException(message, sqlException, sql);
					}
				}
				}
				// Null tells Hibernate this delegate has no mapping for the error.
				return null;
			}
		};
	}

	default String onPrepareStatement(String sql) {
		return sql;
	}

	/**
	 * 转换Date 到Sql Timestamp
	 */
	default Timestamp convertTimestamp(Object object) {
		Timestamp timestamp = null;
		// Any other type, including null, yields null.
		if (object instanceof Date) {
			Date date = (Date) object;
			timestamp = new Timestamp(date.getTime());
		} else if (object instanceof Timestamp) {
			timestamp = (Timestamp) object;
		}
		return timestamp;
	}

	/**
	 * The column text is placed inside TO_CHAR unchanged, giving a yyyy-MM-dd string.
	 */
	default String formatDate(String column) {
		return "TO_CHAR(" + column + ", 'yyyy-MM-dd')";
	}
}
