package com.selnotix.kmss.sys.ftsearch.search;

import com.selnotix.kmss.sys.ftsearch.config.LksConfig;
import com.selnotix.kmss.sys.ftsearch.config.LksField;
import com.selnotix.kmss.sys.ftsearch.lucene.AnalyzerFactory;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.lucene.queryParser.MultiFieldQueryParser;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Query;
import org.apache.lucene.util.Version;
import org.dom4j.Element;

/**
 * Turns one part of the user's query into a Lucene query over the searched fields.
 */
public class LksQuery {

	/**
	 * The fields are the "searchFields" parameter (names separated by ';'), else the field
	 * elements of the configuration's search element, else the display fields. Boosted display
	 * fields keep their boost. Text the query syntax cannot read is searched as plain words.
	 */
	public Query getQueryFactory(Element elemSearch, LksConfig lc,
			String queryString, Map parameters) throws Exception {
		List<String> fields = new ArrayList<String>();
		String searchFields = parameters == null ? null
				: (String) parameters.get("searchFields");
		if (StringUtil.isNotNull(searchFields)) {
			for (String f : searchFields.split(";")) {
				if (StringUtil.isNotNull(f) && !fields.contains(f.trim())) {
					fields.add(f.trim());
				}
			}
		}
		if (fields.isEmpty() && elemSearch != null) {
			for (Iterator it = elemSearch.elementIterator("field"); it.hasNext();) {
				String name = ((Element) it.next()).attributeValue("name");
				if (StringUtil.isNotNull(name)) {
					fields.add(name);
				}
			}
		}
		Map<String, Float> boosts = new HashMap<String, Float>();
		for (LksField field : lc.getDisplayFields()) {
			if (field.getName() == null) {
				continue;
			}
			if (fields.isEmpty() || fields.contains(field.getName())) {
				if ("true".equalsIgnoreCase(field.getIsBoosted())
						&& StringUtil.isNotNull(field.getBoost())) {
					boosts.put(field.getName(), Float.valueOf(field.getBoost()));
				}
			}
		}
		if (fields.isEmpty()) {
			for (LksField field : lc.getDisplayFields()) {
				if (field.getName() != null) {
					fields.add(field.getName());
				}
			}
		}
		if (fields.isEmpty()) {
			fields.add("content");
		}
		MultiFieldQueryParser parser = new MultiFieldQueryParser(
				Version.LUCENE_36, fields.toArray(new String[fields.size()]),
				AnalyzerFactory.getAnalyzer(lc), boosts);
		parser.setDefaultOperator(QueryParser.AND_OPERATOR);
		try {
			return parser.parse(queryString.trim());
		} catch (ParseException e) {
			return parser.parse(QueryParser.escape(queryString.trim()));
		}
	}
}
