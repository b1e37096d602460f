/*
 * Prefix clause: keeps one field and its prefix value, and names the query "prefix".
 */
package com.selnotix.kmss.sys.log.util.elastic;

public class PrefixQueryBuilder extends QueryBuilder{


    public PrefixQueryBuilder(String name, Object value) {
        super(name, value);
    }

    @Override
    public String getQueryName() {
        return "prefix";
    }
}
