/*
 * Static factories, one per query type, give short names to the query builder constructors so
 * callers can compose queries without calling them.
 */
package com.selnotix.kmss.sys.log.util.elastic;

public class ElasticQueryBuilders {


	public static TermQueryBuilder term(String name,Object value) {
		return new TermQueryBuilder(name,value);
	}
	
	public static MatchQueryBuilder match(String name,Object value) {
		return new MatchQueryBuilder(name, value);
	}
	
	public static MatchPhraseQueryBuilder matchPhrase(String name,Object value) {
		return new MatchPhraseQueryBuilder(name, value);
	}
	
	public static RangeQueryBuilder range(String name,Object gteV,Object lteV) {
		return new RangeQueryBuilder(name,gteV,lteV);
	}
	
	/**
	 * The one-sided range helpers pass null for the missing bound.
	 */
	public static RangeQueryBuilder rangeGte(String name,Object gteV) {
		return new RangeQueryBuilder(name,gteV,null);
	}
	
	public static RangeQueryBuilder rangeLte(String name,Object lteV) {
		return new RangeQueryBuilder(name,null,lteV);
	}
	
	public static ExistsQueryBuilder exists(String name) {
		return new ExistsQueryBuilder(name);
	}
	
	public static BoolQueryBuilder bool(Object value) {
		return new BoolQueryBuilder(value);
	}
	
	public static PrefixQueryBuilder prefix(String name,Object value) {
		return new PrefixQueryBuilder(name,value);
	}
	
	public static WildcardQueryBuilder wildcard(String name,Object value) {
		// A null value returns null instead of a builder; otherwise the value is wrapped in
		// asterisks, e.g. abc becomes *abc*, so it matches anywhere in the field.
		if(value==null) return null;
		return new WildcardQueryBuilder(name,"*"+value+"*");
	}
	
}
