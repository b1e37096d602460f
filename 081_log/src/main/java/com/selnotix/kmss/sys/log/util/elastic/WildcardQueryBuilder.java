/*
 * Wildcard clause: keeps one field and a pattern value, and names the query "wildcard".
 */
package com.selnotix.kmss.sys.log.util.elastic;

public class WildcardQueryBuilder extends QueryBuilder{

    public WildcardQueryBuilder(String name, Object value) {
        super(name, value);
    }

    @Override
    public String getQueryName() {
        return "wildcard";
    }
}
