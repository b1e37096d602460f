/*
 * Stand-in for the older KingbaseES Hibernate dialect (shipped with its JDBC driver, not on Maven
 * Central). KingbaseES is built on PostgreSQL, so Hibernate's PostgreSQL dialect serves it.
 */
package org.hibernate.dialect;

public class KingbaseDialect extends PostgreSQL82Dialect {

	public KingbaseDialect() {
		super();
		registerTypeMappings();
	}

	/**
	 * Hook the constructor runs after the PostgreSQL types are registered: a subclass overrides it
	 * to register its own column types and functions. The PostgreSQL types are all this one needs.
	 */
	protected void registerTypeMappings() {
	}
}
