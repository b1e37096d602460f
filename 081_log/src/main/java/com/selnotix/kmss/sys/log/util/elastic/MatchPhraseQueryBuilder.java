/*
 * Phrase-match clause: keeps one field and value, and names the query "match_phrase".
 */
package com.selnotix.kmss.sys.log.util.elastic;

public class MatchPhraseQueryBuilder extends QueryBuilder {

    public MatchPhraseQueryBuilder(String name, Object value) {
        super(name,value);
    }

    @Override
    public String getQueryName() {
        return "match_phrase";
    }
}
