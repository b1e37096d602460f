/*
 * Term clause: keeps one field and value, and names the query "term".
 */
package com.selnotix.kmss.sys.log.util.elastic;

public class TermQueryBuilder extends QueryBuilder {

    @Override
    public String getQueryName() {
        return "term";
    }

    public TermQueryBuilder(String name, Object value) {
        super(name, value);
    }
}
