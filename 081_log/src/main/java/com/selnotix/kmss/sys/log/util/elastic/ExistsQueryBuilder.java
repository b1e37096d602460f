/*
 * Exists clause: passes "field" as the name and the field name as the value.
 */
package com.selnotix.kmss.sys.log.util.elastic;

public class ExistsQueryBuilder extends QueryBuilder{

    @Override
    public String getQueryName() {
        return "exists";
    }

    public ExistsQueryBuilder(String name) {
        super("field",name);
    }
}
