/*
 * Stand-in for a class of the search server's Elasticsearch plug-in (not on Maven Central): only the
 * members this project calls, built on the real Elasticsearch 0.19.8 types.
 */
package org.elasticsearch.synonym.util;

/**
 * Kinds of request to the synonym dictionary.
 */
public class TypeConstant {
	public static final String ADDSYNONYM = "addSynonym";
	public static final String DELETESYNONYM = "deleteSynonym";
	public static final String UPDATESYNONYM = "updateSynonym";
	public static final String QUERYINDEXBYPAGE = "queryIndexByPage";
	public static final String QUERYINDEXBYWORD = "queryIndexByWord";
}
