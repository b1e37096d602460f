/*
 * Stand-in for a class of the search server's Elasticsearch plug-in (not on Maven Central): only the
 * members this project calls, built on the real Elasticsearch 0.19.8 types.
 */
package org.elasticsearch.word.util;

/**
 * Kinds of change to the word-splitting dictionary.
 */
public class TypeConstant {
	public static final String ADDAMBIGUITY = "addAmbiguity";
	public static final String ADDCUSTOMWORD = "addCustomWord";
	public static final String DELAMBIGUITY = "delAmbiguity";
	public static final String DELCUSTOMWORD = "delCustomWord";
	public static final String UPDATEAMBIGUITY = "updateAmbiguity";
	public static final String UPDATECUSTOMWORD = "updateCustomWord";
}
