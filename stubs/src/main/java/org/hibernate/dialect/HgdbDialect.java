/*
 * Stand-in for the Highgo database's Hibernate dialect (shipped with its JDBC driver, not on Maven
 * Central). Highgo is built on PostgreSQL, so Hibernate's PostgreSQL dialect serves it.
 */
package org.hibernate.dialect;

public class HgdbDialect extends PostgreSQL95Dialect {
}
