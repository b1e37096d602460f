/*
 * Builds and runs phrase searches against the Elasticsearch "ekp" index, stores phrase records in
 * the "phrase" index, and splits mixed text into space-separated tokens. Both network methods
 * check OnesearchConfigUtil.isNewVersion() on each call and then use either the REST client from
 * ESRestClientFactry or the transport client from ESClientFactoryBean. The two paths build the
 * same query and document. cn2Spell and splitPhrase share one character test: a character counts
 * as convertible when KmssPinyinUtil.toPinyin returns a non-blank value that differs, ignoring
 * case, from the character itself.
 */
package com.selnotix.kmss.third.ftsearch.phrase;

import com.selnotix.elasticsearch.rest.query.BoolQuery;
import com.selnotix.elasticsearch.rest.query.PhraseQuery;
import com.selnotix.elasticsearch.rest.query.TermQuery;
import com.selnotix.elasticsearch.rest.search.SearchHit;
import com.selnotix.elasticsearch.rest.search.SearchRequest;
import com.selnotix.elasticsearch.rest.search.SearchResponse;
import com.selnotix.elasticsearch.rest.source.FetchSource;
import com.selnotix.kmss.third.ftsearch.engine.esimpl.ESClientFactoryBean;
import com.selnotix.kmss.third.ftsearch.engine.esimpl.ESRestClientFactry;
import com.selnotix.kmss.third.ftsearch.schema.IndexField;
import com.selnotix.kmss.third.ftsearch.schema.IndexSchema;
import com.selnotix.kmss.third.ftsearch.utils.OnesearchConfigUtil;
import com.selnotix.kmss.util.KmssPinyinUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.elasticsearch.client.Client;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.TermQueryBuilder;
import org.elasticsearch.index.query.TextQueryBuilder;
import org.elasticsearch.search.SearchHitField;

public class FtsearchPhraseUtils {

    /**
     * Returns the docKey of up to 100 hits that match searchWords as a phrase in at least one of
     * searchFields and also carry authPermissions "all". It returns null when the response has no
     * hits array, and otherwise a list that may be empty. Each name in searchFields must resolve
     * to an IndexField in inSche, because that field's query analyzer is read directly.
     */
    public static List<String> searchText(IndexSchema inSche, List<String> searchFields, String searchWords)
            throws Exception {
        if(OnesearchConfigUtil.isNewVersion()) {
            BoolQuery boolQuery = new BoolQuery();
            for (String field : searchFields) {
                IndexField indexField = inSche.getIndexFieldByName(field);
                PhraseQuery textBuilder = new PhraseQuery(field, searchWords);
                textBuilder.analyzer(indexField.getQueryAnalyzer());
                // Slop 3 lets the phrase terms sit up to three positions apart in the indexed text
                // and still match.
                textBuilder.slop(3);
                boolQuery.should(textBuilder);
            }
            // The field clauses are nested as one must clause, so a hit needs at least one
            // matching field and also the permission term.
            BoolQuery phraseQuery = new BoolQuery();
            phraseQuery.must(boolQuery);
            phraseQuery.must(new TermQuery("authPermissions", "all"));

            SearchRequest sr=new SearchRequest();
            sr.setFrom(0);
            // Only the first 100 hits are read, and there is no paging.
            sr.setSize(100);
            sr.setQuery(phraseQuery);
            FetchSource ftSource=new FetchSource();
            // Only docKey is fetched from _source, so the loop below reads just that key.
            List<String> includes = Arrays.asList("docKey");
            ftSource.setIncludes(includes);
            sr.setFetchSource(ftSource);

            SearchResponse sresp=ESRestClientFactry.getClient().search("ekp", sr);

            if (sresp.getHits() == null || sresp.getHits().getHits() == null) {
                return null;
            }
            List<String> docKeys = new ArrayList<>();
            for (SearchHit hit : sresp.getHits().getHits()) {

                Map<String, Object> source = hit.getSource();
                Object docKey = source.get("docKey");
                if (docKey != null) {
                    // The cast assumes docKey is stored as a string, so any other type throws
                    // ClassCastException.
                    docKeys.add((String) docKey);
                }
            }
           return docKeys;

        }else {
            // The legacy path builds the same query with TextQueryBuilder in PHRASE mode against
            // type "doc".
            BoolQueryBuilder bool = QueryBuilders.boolQuery();
            for (String field : searchFields) {
                IndexField indexField = inSche.getIndexFieldByName(field);
                TextQueryBuilder textBuilder = new TextQueryBuilder(field,
                        searchWords);
                textBuilder.type(TextQueryBuilder.Type.PHRASE);
                textBuilder.slop(3);
                textBuilder.analyzer(indexField.getQueryAnalyzer());
                bool.should(textBuilder);
            }
            BoolQueryBuilder phraseQuery=new BoolQueryBuilder();
            phraseQuery.must(bool);
            phraseQuery.must(new TermQueryBuilder("authPermissions", "all"));
            Client client = ESClientFactoryBean.getTransportClient();
            // Here docKey is requested as a stored field, not from _source, so it is read through
            // getFields below.
            org.elasticsearch.action.search.SearchResponse response = client.prepareSearch()
                    .setIndices("ekp")
                    .setTypes("doc")
                    .addField("docKey").setQuery(phraseQuery).setFrom(0)
                    .setSize(100).execute().actionGet();
            if (response.getHits() == null || response.getHits().getHits() == null) {
                return null;
            }
            List<String> docKeys = new ArrayList<>();
            for (org.elasticsearch.search.SearchHit hit : response.getHits().getHits()) {
                SearchHitField docKey = hit.getFields().get("docKey");
                if (docKey != null) {
                    docKeys.add((String) docKey.getValue());
                }
            }
            return docKeys;

        }
    }

    /**
     * Writes one phrase document under phraseId, so calling again with the same id replaces the
     * stored document. Blank searchWords are skipped, and every stored value comes from the
     * trimmed text. For example, " ab c " is stored with phraseText "ab c" and phraseLength 4. If
     * toPinyin returns ASCII letters unchanged, its spell value is "ab , c".
     */
    public static void addPhrase(String phraseId, String searchWords,
                                 boolean shield, int count, String docKeys, int searchCount)
            throws Exception {
        if (searchWords == null || searchWords.trim().length() <= 0)
            return;
        searchWords = searchWords.trim();
        Map<String, Object> phraseMap = new HashMap<>();
        phraseMap.put("phraseText", searchWords);
        phraseMap.put("count", count);
        phraseMap.put("docKeys", docKeys);
        phraseMap.put("searchCount", searchCount);
        phraseMap.put("spell",  cn2Spell(searchWords));
        // The boolean is stored as the string "1" or "0", not as a boolean.
        if (shield)
            phraseMap.put("shield", "1");
        else
            phraseMap.put("shield", "0");
        phraseMap.put("phraseLength", searchWords.length());
        if(OnesearchConfigUtil.isNewVersion()) {
            ESRestClientFactry.getClient().index("phrase", phraseId, phraseMap);

        }else {
            Client client = ESClientFactoryBean.getTransportClient();
            // The transport path blocks for up to one minute for the index response.
            client.prepareIndex().setIndex("phrase")
                    .setType("doc").setId(phraseId).setSource(phraseMap).execute()
                    .actionGet(1, TimeUnit.MINUTES);
        }
    }

    /**
     * Collapses runs of spaces and of tabs into single spaces and removes double quotes, single
     * quotes and the "&#39;" entity. Null stays null.
     */
    public static String cleanPhrase(String phrase, String replace) {
        if (phrase == null) {
            return null;
        }
        phrase = phrase.replaceAll(" +", " ");
        phrase = phrase.replaceAll("\t+", " ");
        phrase = phrase.replaceAll("\"", "");
        phrase = phrase.replaceAll("'", "");
        phrase = phrase.replaceAll("&#39;", "");
        return phrase;
    }

    /**
     * Returns null for blank input. Otherwise it scans left to right and keeps two buffers: snSb
     * holds a run of ASCII letters and digits, and hanSb holds a run of convertible characters.
     * Each branch flushes the other buffer before it appends to its own, so at most one buffer is
     * non-empty at a time. A convertible run is converted in a single toPinyin call with " " as
     * the separator. Each space in the input becomes a ", " marker, and any other character
     * becomes a token of its own.
     */
    public static String cn2Spell(String cn) throws Exception {
        if (cn == null || cn.trim().length() == 0)
            return null;
        StringBuilder sb = new StringBuilder();
        StringBuilder snSb = new StringBuilder();
        StringBuilder hanSb = new StringBuilder();
        for (int i = 0; i < cn.length(); i++) {
            String spells = KmssPinyinUtil.toPinyin(cn.charAt(i), false);
            if (spells == null || spells.trim().length() <= 0
                    || spells.equalsIgnoreCase(cn.charAt(i) + "")) {
                // A space flushes any pending run first, so the ", " marker falls between tokens.
                if (cn.charAt(i) == ' ') {
                    if (hanSb.length() > 0) {
                        sb.append(
                                        KmssPinyinUtil.toPinyin(hanSb.toString(), " ", true))
                                .append(" ");
                        hanSb = new StringBuilder();
                    }
                    if (snSb.length() > 0) {
                        sb.append(snSb).append(" ");
                        snSb = new StringBuilder();
                    }
                    sb.append(',').append(' ');
                } else if (isAlphaNum(cn.charAt(i))) {
                    if (hanSb.length() > 0) {
                        sb.append(
                                        KmssPinyinUtil.toPinyin(hanSb.toString(), " ", true))
                                .append(" ");
                        hanSb = new StringBuilder();
                    }
                    snSb.append(cn.charAt(i));
                } else {
                    if (snSb.length() > 0) {
                        sb.append(snSb).append(" ");
                        snSb = new StringBuilder();
                    }
                    if (hanSb.length() > 0) {
                        sb.append(
                                        KmssPinyinUtil.toPinyin(hanSb.toString(), " ", true))
                                .append(" ");
                        hanSb = new StringBuilder();
                    }
                    // Punctuation and other characters that are not convertible are kept unchanged
                    // as single tokens.
                    sb.append(cn.charAt(i)).append(" ");
                }
            } else {
                if (snSb.length() > 0) {
                    sb.append(snSb).append(" ");
                    snSb = new StringBuilder();
                }
                // Convertible characters are buffered so that each whole run goes to toPinyin in
                // one call.
                hanSb.append(cn.charAt(i));
            }
        }
        // The final flush adds no trailing space, and trim() removes the space left by earlier
        // flushes.
        if (snSb.length() > 0) {
            sb.append(snSb);
        }
        if (hanSb.length() > 0) {
            sb.append(KmssPinyinUtil.toPinyin(hanSb.toString(), " ", true));
        }
        return sb.toString().trim();
    }

    /**
     * Trims the input and returns true only when every remaining character is an ASCII letter or
     * digit. Blank or null input gives false, so " ab1 " is true and "a-b" is false.
     */
    public static boolean isAlphaNumStr(String str) {
        if (str == null || str.trim().length() == 0)
            return false;
        str = str.trim();
        for (int i = 0; i < str.length(); i++) {
            if (!isAlphaNum(str.charAt(i)))
                return false;
        }
        return true;
    }

    /**
     * Only ASCII ranges count, so full-width digits and accented letters return false.
     */
    private static boolean isAlphaNum(char a) {
        if ((a >= 'a' && a <= 'z') || (a >= 'A' && a <= 'Z')
                || (a >= '0' && a <= '9')) {
            return true;
        }
        return false;
    }

    /**
     * Blank or null input counts as special. A single character is special only when it is not
     * convertible. A longer string is special when any character is not an ASCII letter or digit,
     * so "ab" returns false, while "a b" and any multi-character convertible string return true.
     */
    public static boolean isSpecialChar(String str) throws Exception {
        if (str == null || str.trim().length() == 0) {
            return true;
        }
        if (str.length() == 1) {
            String spells = KmssPinyinUtil.toPinyin(str.charAt(0), false);
            if (spells == null || spells.trim().length() <= 0
                    || spells.equalsIgnoreCase(str.charAt(0) + "")) {
                return true;
            } else {
                return false;
            }
        }
        for (int i = 0; i < str.length(); i++) {
            if (!isAlphaNum(str.charAt(i)))
                return true;
        }
        return false;
    }

    /**
     * Tokenizes like cn2Spell but keeps characters as they are, with no pinyin output. Each
     * convertible character is its own token, runs of ASCII letters and digits stay together,
     * spaces become ", " markers, and other characters stand alone. Blank input returns null.
     */
    public static String splitPhrase(String cn) throws Exception {
        if (cn == null || cn.trim().length() == 0)
            return null;
        StringBuilder sb = new StringBuilder();
        StringBuilder curSb = new StringBuilder();
        for (int i = 0; i < cn.length(); i++) {
            String spells = KmssPinyinUtil.toPinyin(cn.charAt(i), false);
            if (spells == null || spells.trim().length() <= 0
                    || spells.equalsIgnoreCase(cn.charAt(i) + "")) {
                if (cn.charAt(i) == ' ') {
                    if (curSb.length() > 0) {
                        sb.append(curSb).append(" ");
                        curSb = new StringBuilder();
                    }
                    sb.append(',').append(' ');
                } else if (isAlphaNum(cn.charAt(i))) {
                    curSb.append(cn.charAt(i));
                } else {
                    if (curSb.length() > 0) {
                        sb.append(curSb).append(" ");
                        curSb = new StringBuilder();
                    }
                    sb.append(cn.charAt(i)).append(" ");
                }
            } else {
                if (curSb.length() > 0) {
                    sb.append(curSb).append(" ");
                    curSb = new StringBuilder();
                }

                // Unlike cn2Spell, convertible characters are not buffered, so each one becomes a
                // separate token.
                sb.append(cn.charAt(i)).append(" ");
            }
        }
        if (curSb.length() > 0) {
            sb.append(curSb);
        }
        return sb.toString().trim();
    }

    /**
     * Prints sample outputs of cn2Spell and splitPhrase for mixed input.
     */
    public static void main(String[] args) throws Exception {
        System.out.println(cn2Spell("test"));
        System.out.println(cn2Spell("李晓华abc，，音乐"));
        System.out.println(splitPhrase("李 晓华abc，，音,乐"));

    }

}
