/*
 * Maps JDBC driver class names to display names for database types, with lookups in both
 * directions. Each lookup scans all constants in declaration order and returns the first exact,
 * case-sensitive match, or null when the input is null or nothing matches.
 */
package com.selnotix.kmss.tic.core.util;

public enum CompDbcpEnum {

    Oracle("oracle.jdbc.driver.OracleDriver", "Oracle"),
    MS_SQL_Server("net.sourceforge.jtds.jdbc.Driver", "MS SQL Server"),
    DB2("com.ibm.db2.jcc.DB2Driver", "DB2"),
    My_SQL("com.mysql.jdbc.Driver", "My SQL"),
    Sybase("com.sybase.jdbc.SybDriver", "Sybase"),
    Informix("com.informix.jdbc.IfxDriver", "Informix"),
    PostgreSQL("org.postgresql.Driver", "PostgreSQL"),
    ODBC("sun.jdbc.odbc.JdbcOdbcDriver", "ODBC"),
    /**
     * Other has an empty driver string, so getFdTypeByFdDriver("") returns "Other", while an
     * unknown non-empty driver returns null.
     */
    Other("", "Other");

    private final String fdDriver;

    private final String fdType;

    private CompDbcpEnum(String fdDriver, String fdType) {
        this.fdDriver = fdDriver;
        this.fdType = fdType;
    }

    /**
     * Used by CompDbcpUtil.updateCompDbcp to derive fdType; for example "org.postgresql.Driver"
     * yields "PostgreSQL".
     */
    public static String getFdTypeByFdDriver(String fdDriver) {
        if (fdDriver == null)
            return null;
        for (CompDbcpEnum temp : values()) {
            if (temp.getFdDriver().equals(fdDriver)) {
                return temp.getFdType();
            }
        }
        return null;
    }

    /**
     * The reverse lookup; for example "MS SQL Server" yields "net.sourceforge.jtds.jdbc.Driver",
     * and "Other" yields the empty string.
     */
    public static String getFdDriverByFdType(String fdType) {
        if (fdType == null)
            return null;
        for (CompDbcpEnum temp : values()) {
            if (temp.getFdType().equals(fdType)) {
                return temp.getFdDriver();
            }
        }
        return null;
    }

    public String getFdDriver() {
        return this.fdDriver;
    }

    public String getFdType() {
        return this.fdType;
    }
}
