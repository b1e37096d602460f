/*
 * Walks the chain of SQL warnings on a connection and logs each at warn level. It then clears
 * them, so the next check does not log them again.
 */
package com.selnotix.kmss.util;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLWarning;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs the warnings the database left on a connection and clears them.
 */
public class JDBCExceptionReporter {

	private static final Logger logger = LoggerFactory.getLogger(JDBCExceptionReporter.class);

	public static void logAndClearWarnings(Connection connection) {
		try {
			for (SQLWarning w = connection.getWarnings(); w != null; w = w.getNextWarning()) {
				logger.warn("SQL Warning: " + w.getErrorCode() + ", SQLState: " + w.getSQLState()
						+ ", " + w.getMessage());
			}
			connection.clearWarnings();
		} catch (SQLException e) {
			// A failure while reading warnings is only logged at debug level, so reporting never
			// breaks the caller's database work.
			logger.debug("could not log warnings", e);
		}
	}
}
