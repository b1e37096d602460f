/*
 * Match clause: keeps one field and one value, and names the query "match".
 */
package com.selnotix.kmss.sys.log.util.elastic;

public class MatchQueryBuilder extends QueryBuilder {

    public MatchQueryBuilder(String name, Object value) {
        super(name,value);
    }

    @Override
    public String getQueryName() {
        return "match";
    }
}
