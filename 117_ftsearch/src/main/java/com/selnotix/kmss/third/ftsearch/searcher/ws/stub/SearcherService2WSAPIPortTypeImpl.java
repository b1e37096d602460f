/*
 * Serves the search web service on top of SearcherService2. Each call parses the query and filter
 * texts into EL trees, converts the web-service schema and paging types into the core ones, and
 * calls countSearch or pageSearch. Both page searches go through search, which pages, optionally
 * drops hits that repeat the distinct fields' values, and marshals the remaining list of field
 * maps to UTF-8 XML. searcherService2 must be set before any call, and every failure reaches the
 * caller as OneSearchException_Exception carrying the original message and cause.
 */
package com.selnotix.kmss.third.ftsearch.searcher.ws.stub;

import com.selnotix.kmss.third.ftsearch.searcher.SearcherService2;
import com.selnotix.kmss.third.ftsearch.serializer.Serializer;
import com.selnotix.kmss.third.ftsearch.serializer.xstream.SerializerXStreamImpl;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jws.WebService;

import de.odysseus.el.tree.Node;
import de.odysseus.el.tree.impl.Builder;

/**
 * The search web service: the query and filter expressions are parsed and searched through the
 * search service, and the hits come back as XML (a list of field maps).
 */
@WebService(serviceName = "SearcherService2WSAPI", portName = "SearcherService2WSAPIPort", targetNamespace = "http://ws.searcher.ftsearch.third.kmss.selnotix.com/", endpointInterface = "com.selnotix.kmss.third.ftsearch.searcher.ws.stub.SearcherService2WSAPIPortType")
public class SearcherService2WSAPIPortTypeImpl implements SearcherService2WSAPIPortType {

	private SearcherService2 searcherService2;

	private final Serializer ser = new SerializerXStreamImpl();

	public void setSearcherService2(SearcherService2 searcherService2) {
		this.searcherService2 = searcherService2;
	}

	@Override
	public long countSearch(String expression, String filter, String highlight, IndexSchema schema)
			throws OneSearchException_Exception {
		try {
			return searcherService2.countSearch("", blocks(expression, filter), toSchema(schema));
		} catch (Exception e) {
			throw new OneSearchException_Exception(e.getMessage(), e);
		}
	}

	@Override
	public String pageSearchXML(String expression, String filter, List<String> sort,
			String idName, List<String> resultFields, List<String> highlight, IndexSchema schema,
			PageAndSortDTO pageSortDTO) throws OneSearchException_Exception {
		return search(expression, filter, resultFields, highlight, null, schema, pageSortDTO);
	}

	/**
	 * As pageSearchXML; of hits with the same values in the distinct fields only the first is
	 * kept.
	 */
	@Override
	public String pageSearchXML2(String expression, String filter, List<String> sort,
			List<String> resultFields, List<String> highlight, List<String> distinct,
			IndexSchema schema, PageAndSortDTO pageSortDTO) throws OneSearchException_Exception {
		return search(expression, filter, resultFields, highlight, distinct, schema, pageSortDTO);
	}

	private String search(String expression, String filter, List<String> resultFields,
			List<String> highlight, List<String> distinct, IndexSchema schema,
			PageAndSortDTO pageSortDTO) throws OneSearchException_Exception {
		try {
			// The core paging object starts from its own defaults. Only the page, page size and
			// sort that the request gives override them, and a null pageSortDTO keeps every
			// default.
			com.selnotix.kmss.third.ftsearch.core.PageAndSortDTO page = new com.selnotix.kmss.third.ftsearch.core.PageAndSortDTO();
			if (pageSortDTO != null) {
				if (pageSortDTO.getPage() != null) {
					page.setPage(pageSortDTO.getPage());
				}
				if (pageSortDTO.getPageSize() != null) {
					page.setPageSize(pageSortDTO.getPageSize());
				}
				List<com.selnotix.kmss.third.ftsearch.core.SortBean> sorts = new ArrayList<com.selnotix.kmss.third.ftsearch.core.SortBean>();
				for (SortBean sb : pageSortDTO.getSort()) {
					// Each web sort becomes a core sort on the same field. Any order other than
					// ASC, including null, becomes DESC.
					sorts.add(new com.selnotix.kmss.third.ftsearch.core.SortBean(sb.getField(),
							sb.getOrder() == SortOrder.ASC ? com.selnotix.kmss.third.ftsearch.core.SortOrder.ASC
									: com.selnotix.kmss.third.ftsearch.core.SortOrder.DESC));
				}
				page.setSort(sorts);
			}
			// Result and highlight names become bare IndexFields that carry only the name.
			page.setResultFields(fields(resultFields));
			page.setHighlightFields(fields(highlight));
			List<Map<String, Object>> hits = searcherService2.pageSearch("",
					blocks(expression, filter), toSchema(schema), page);
			// Deduplication runs on the page already fetched, so the answer can hold fewer hits
			// than the page size. A hit's key is the list of its values for the distinct fields,
			// in order, with null for a missing field. For example, with distinct [a], the hits
			// {a=1}, {a=2}, {a=1} keep the first two.
			if (distinct != null && !distinct.isEmpty()) {
				Set<List<Object>> seen = new LinkedHashSet<List<Object>>();
				List<Map<String, Object>> kept = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> hit : hits) {
					List<Object> key = new ArrayList<Object>();
					for (String d : distinct) {
						key.add(hit.get(d));
					}
					// Set.add returns false for a key already seen, so only the first hit of each
					// key survives, in page order.
					if (seen.add(key)) {
						kept.add(hit);
					}
				}
				hits = kept;
			}
			// Marshal returns UTF-8 bytes, so the same charset decodes them.
			return new String(ser.Marshal(hits), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new OneSearchException_Exception(e.getMessage(), e);
		}
	}

	/** The expression blocks of a search: "query" and "filter", each parsed when given. */
	private static Map<String, Node> blocks(String expression, String filter) {
		// A null or blank text leaves its key out of the map. Each text is wrapped as an EL eval
		// expression, so "a == 1" is parsed as "${a == 1}", and the root node of the tree is
		// stored.
		Map<String, Node> blocks = new HashMap<String, Node>();
		if (expression != null && expression.trim().length() > 0) {
			blocks.put("query", new Builder().build("${" + expression + "}").getRoot());
		}
		if (filter != null && filter.trim().length() > 0) {
			blocks.put("filter", new Builder().build("${" + filter + "}").getRoot());
		}
		return blocks;
	}

	/**
	 * Only index and type are carried over into the core schema.
	 */
	private static com.selnotix.kmss.third.ftsearch.schema.IndexSchema toSchema(IndexSchema schema) {
		com.selnotix.kmss.third.ftsearch.schema.IndexSchema s = new com.selnotix.kmss.third.ftsearch.schema.IndexSchema();
		s.setIndex(schema.getIndex());
		s.setType(schema.getType());
		return s;
	}

	/**
	 * A null list gives an empty list.
	 */
	private static List<com.selnotix.kmss.third.ftsearch.schema.IndexField> fields(List<String> names) {
		List<com.selnotix.kmss.third.ftsearch.schema.IndexField> fields = new ArrayList<com.selnotix.kmss.third.ftsearch.schema.IndexField>();
		if (names != null) {
			for (String name : names) {
				com.selnotix.kmss.third.ftsearch.schema.IndexField f = new com.selnotix.kmss.third.ftsearch.schema.IndexField();
				f.setName(name);
				fields.add(f);
			}
		}
		return fields;
	}
}
