/*
 * Wraps a JDBC SQLException as Hibernate's JDBCException through the given converter; the
 * three-argument form passes no SQL text.
 */
package com.selnotix.kmss.common.exception;

import java.sql.SQLException;

import org.hibernate.JDBCException;
import org.hibernate.exception.spi.SQLExceptionConverter;

/**
 * Turns a JDBC SQLException into Hibernate's JDBCException through the dialect's converter.
 */
public class JDBCExceptionHelper {

	public static JDBCException convert(SQLExceptionConverter converter, SQLException e,
			String message) {
		return convert(converter, e, message, null);
	}

	public static JDBCException convert(SQLExceptionConverter converter, SQLException e,
			String message, String sql) {
		// With no converter, the result is a plain JDBCException that keeps the message, cause and
		// SQL.
		if (converter == null) {
			return new JDBCException(message, e, sql);
		}
		return converter.convert(e, message, sql);
	}
}
