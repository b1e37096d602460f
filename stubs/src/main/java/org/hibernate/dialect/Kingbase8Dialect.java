/*
 * Stand-in for the KingbaseES V8 Hibernate dialect (shipped with its JDBC driver, not on Maven
 * Central). KingbaseES V8 is built on PostgreSQL, so Hibernate's PostgreSQL dialect serves it.
 */
package org.hibernate.dialect;

public class Kingbase8Dialect extends PostgreSQL95Dialect {
}
