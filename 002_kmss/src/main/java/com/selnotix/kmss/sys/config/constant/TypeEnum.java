/*
 * Tags for field types, each paired with the camel-case string that getValue returns; for example
 * FD_CLOB gives "fdClob".
 */
package com.selnotix.kmss.sys.config.constant;

public enum TypeEnum {
    // CHECKSTYLE:OFF
    FD_STRING("fdString"),
    FD_INTEGER("fdInteger"),
    FD_LONG("fdLong"),
    FD_SHORT("fdShort"),
    FD_DOUBLE("fdDouble"),
    FD_FLOAT("fdFloat"),
    FD_BOOLEAN("fdBoolean"),
    FD_BYTE("fdByte"),
    FD_DATE("fdDate"),
    FD_TIMESTAMP("fdTimestamp"),
    FD_CLOB("fdClob");
    // CHECKSTYLE:ON



    TypeEnum(String value) {
        this.value = value;
    }

    /**
     * Set once in the constructor and never reassigned.
     */
    private String value;

    public String getValue() {
        return this.value;
    }
}
