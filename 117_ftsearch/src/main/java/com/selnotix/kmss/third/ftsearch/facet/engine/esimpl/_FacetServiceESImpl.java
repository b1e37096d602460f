/*
 * Runs facet queries against Elasticsearch and turns the response into the module's FacetResult.
 * Both public methods build a search on the request's index and optional type, with result size 0.
 * The query is either match-all or a query string assembled from the request's expression blocks
 * against the index schema. They attach the facet builders produced by FacetRequestMapper, execute
 * synchronously, and pass the response to toFacetResult. The converter loads the facet schema,
 * reads each facet as a path, terms or range facet according to its selection type, and fills in
 * display names and selection ops from the schema fields. The four collaborators are injected
 * through setters and must be set before either search method is called.
 */
package com.selnotix.kmss.third.ftsearch.facet.engine.esimpl;

import com.selnotix.kmss.third.ftsearch.engine.esimpl.ESClientFactoryBean;
import com.selnotix.kmss.third.ftsearch.facet.domain.FacetItem;
import com.selnotix.kmss.third.ftsearch.facet.domain.FacetRequest;
import com.selnotix.kmss.third.ftsearch.facet.domain.FacetResult;
import com.selnotix.kmss.third.ftsearch.facet.domain.FacetSelection;
import com.selnotix.kmss.third.ftsearch.facet.domain.FacetType;
import com.selnotix.kmss.third.ftsearch.facet.engine._FacetService;
import com.selnotix.kmss.third.ftsearch.facet.schema.FacetField;
import com.selnotix.kmss.third.ftsearch.facet.schema.FacetSchema;
import com.selnotix.kmss.third.ftsearch.facet.schema.dao.FacetSchemaDao;
import com.selnotix.kmss.third.ftsearch.facet.utils.FacetUtils;
import com.selnotix.kmss.third.ftsearch.mapping.facet.FacetRequestMapper;
import com.selnotix.kmss.third.ftsearch.mapping.support.AssembleMapper;
import com.selnotix.kmss.third.ftsearch.schema.IndexSchema;
import com.selnotix.kmss.third.ftsearch.schema.dao.IndexSchemaDao;

import java.util.ArrayList;
import java.util.List;

import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.facet.AbstractFacetBuilder;
import org.elasticsearch.search.facet.Facet;
import org.elasticsearch.search.facet.range.RangeFacet;
import org.elasticsearch.search.facet.terms.TermsFacet;
import org.elasticsearch.search.facet.terms.TermsFacetBuilder;

/**
 * ElaticSearch ES实现的构面搜索的代码.
 * 
 */
public class _FacetServiceESImpl implements _FacetService {

	/**
	 * Turns a request's selections into Elasticsearch facet builders, either all of them or one by
	 * name.
	 */
	private FacetRequestMapper mapper;

	private AssembleMapper ftMapper; // 采用QueryExpressionBlock 进行查询处理.

	/**
	 * Supplies the index schema that assembleExp needs to build the query string.
	 */
	private IndexSchemaDao indSchDao;

	/**
	 * Supplies the facet schema used for display names and selection ops.
	 */
	private FacetSchemaDao facetSchDao;

	/**
	 * 把FacetRequest 中的内容转换成对应的Facet，然后进行查询.
	 * 
	 * @param request
	 * @return
	 */
	@Override
	public FacetResult search(FacetRequest request) {
		// Facet names in the response must match selection names, because toFacetResult looks each
		// facet up by its selection's name.
		List<AbstractFacetBuilder> fbs = this.mapper.mapTo(request);

		SearchRequestBuilder rb = ESClientFactoryBean.getTransportClient()
				.prepareSearch().setIndices(request.getIndex());

		// Without a type the search covers every type in the index.
		if (request.getType() != null) {
			rb.setTypes(request.getType());
		}

		// With no expression blocks the facets count over the whole index and type.
		if (request.getSearchExpBlocks() == null
				|| request.getSearchExpBlocks().size() == 0) {
			rb.setQuery(QueryBuilders.matchAllQuery());
		} else {
			// The assembled expression is a query string, so the schema is needed to map the
			// blocks onto index fields.
			IndexSchema indSch = this.indSchDao.getIndexSchema(
					request.getIndex(), request.getType());
			String ftExp = this.ftMapper.assembleExp(
					request.getSearchExpBlocks(), indSch);

			rb.setQuery(ftExp);
		}

		rb.setSize(0); // 将返回的size设置为0.仅仅是用来返回Facet
		for (AbstractFacetBuilder fb : fbs) {
			rb.addFacet(fb);
		}

		// actionGet blocks until the response arrives, and failures propagate as exceptions.
		SearchResponse searchResponse = rb.execute().actionGet();

		return toFacetResult(request, searchResponse);
	}

	/**
	 * 专门用来对某个查询进行抽取所有的Facet的出现值.
	 * 
	 * @param facetname
	 * @param request
	 * @return
	 */
	@Override
	public FacetResult listFacetItems(String facetname, FacetRequest request) {
		// Builds only the named facet rather than all selections.
		AbstractFacetBuilder fb = this.mapper.mapTo(facetname, request);
		// Only terms facets are widened; Integer.MAX_VALUE asks for every distinct term in one
		// response. Range facets keep their configured ranges.
		if (fb instanceof TermsFacetBuilder) {
			((TermsFacetBuilder) fb).size(Integer.MAX_VALUE); // 将Facet的entries设置最大
		}

		SearchRequestBuilder rb = ESClientFactoryBean.getTransportClient()
				.prepareSearch().setIndices(request.getIndex());
		if (request.getType() != null) {
			rb.setTypes(request.getType());
		}

		if (request.getSearchExpBlocks() == null
				|| request.getSearchExpBlocks().size() == 0) {
			rb.setQuery(QueryBuilders.matchAllQuery());
		} else {
			IndexSchema indSch = this.indSchDao.getIndexSchema(
					request.getIndex(), request.getType());
			String ftExp = this.ftMapper.assembleExp(
					request.getSearchExpBlocks(), indSch);

			rb.setQuery(ftExp);
		}
		rb.setSize(0); // 将返回的size设置为0.仅仅是用来返回Facet
		rb.addFacet(fb);

		SearchResponse searchResponse = rb.execute().actionGet();

		return toFacetResult(facetname, request, searchResponse);
	}

	private FacetResult toFacetResult(FacetRequest request,
			SearchResponse searchResponse) {
		// The same schema serves every selection.
		FacetSchema sch = this.facetSchDao.getFacetSchema(request.getSchema());

		FacetResult fr = new FacetResult();
		// Loops over the request's selections, not over the facets in the response, so each
		// selection needs a facet of the same name in the response.
		for (FacetSelection sel : request.getSelections()) {
			Facet facetx = searchResponse.facets().facet(sel.getFacetName());
			com.selnotix.kmss.third.ftsearch.facet.domain.Facet facet;
			// Any type other than path or simple is read as a range facet, so the builder made for
			// that selection must be a range facet for the cast to hold.
			if (sel.getFacetType() == FacetType.path) {
				facet = handlePathFacet(sel, facetx, sch);
			} else if (sel.getFacetType() == FacetType.simple) {
				facet = handleTermsFacet(facetx, sch);
			} else {
				facet = handleRangeFacet(facetx, sch);
			}
			fr.addFacet(facet);
		}

		return fr;
	}

	private FacetResult toFacetResult(String facetName, FacetRequest request,
			SearchResponse searchResponse) {
		FacetSchema sch = this.facetSchDao.getFacetSchema(request.getSchema());

		FacetResult fr = new FacetResult();
		request.getSelections();
		// The selection is found by the facet name that was passed in, matching the single builder
		// added in listFacetItems.
		FacetSelection sel = request.getSelection(facetName);
		Facet facetx = searchResponse.facets().facet(sel.getFacetName());
		com.selnotix.kmss.third.ftsearch.facet.domain.Facet facet;
		if (sel.getFacetType() == FacetType.path) {
			facet = handlePathFacet(sel, facetx, sch);
		} else if (sel.getFacetType() == FacetType.simple) {
			facet = handleTermsFacet(facetx, sch);
		} else {
			facet = handleRangeFacet(facetx, sch);
		}
		fr.addFacet(facet);

		return fr;
	}

	private com.selnotix.kmss.third.ftsearch.facet.domain.Facet handlePathFacet(
			FacetSelection selection, Facet facet, FacetSchema sch) {
		List<FacetItem> items = new ArrayList<FacetItem>();
		TermsFacet termsFacet = (TermsFacet) facet;

		FacetField field = sch.getFacetField(termsFacet.getName());

		/*
		 * 处理对应的path的接续，
		 */
		boolean isRoot = (selection.getSelectedValues() == null
				|| selection.getSelectedValues().size() == 0 ? true : false);

		// Only the first selected value is used as the current path level.
		String itemValue = isRoot ? null : selection.getSelectedValues().get(0);

		for (int i = 0; i < termsFacet.getEntries().size(); i++) {
			String value = termsFacet.getEntries().get(i).term();
			// At the root every term is kept; otherwise FacetUtils.matchCurLevel filters the terms
			// against the selected value.
			if (isRoot || FacetUtils.matchCurLevel(itemValue, value)) { // 根节点或者是下一级的子目录
				FacetItem item = new FacetItem();
				// Path items use the raw term as both display name and value.
				item.setDname(termsFacet.getEntries().get(i).term());
				item.set_value(value);
				item.set_hitcount(termsFacet.getEntries().get(i).count());
				item.setSo(field.getSelectionOps());

				items.add(item);
			}
		}

		// Unlike terms facets, path facets get no total or other counts.
		String dname = this.getDName(selection.getFacetName(), sch);

		com.selnotix.kmss.third.ftsearch.facet.domain.Facet myFacet = new com.selnotix.kmss.third.ftsearch.facet.domain.Facet(
				items);
		myFacet.setDname(dname);
		myFacet.setName(termsFacet.getName());

		return myFacet;
	}

	private com.selnotix.kmss.third.ftsearch.facet.domain.Facet handleTermsFacet(
			Facet facet, FacetSchema sch) {
		List<FacetItem> items = new ArrayList<FacetItem>();
		TermsFacet termsFacet = (TermsFacet) facet;

		FacetField field = sch.getFacetField(termsFacet.getName());

		for (int i = 0; i < termsFacet.getEntries().size(); i++) {
			FacetItem item = new FacetItem();
			item.setDname(termsFacet.getEntries().get(i).term());
			item.set_value(termsFacet.getEntries().get(i).term());
			item.set_hitcount(termsFacet.getEntries().get(i).count());
			// Every item of a field carries the same selection ops, taken from the schema field.
			item.setSo(field.getSelectionOps());

			items.add(item);
		}
		String dname = this.getDName(facet.getName(), sch);
		com.selnotix.kmss.third.ftsearch.facet.domain.Facet myFacet = new com.selnotix.kmss.third.ftsearch.facet.domain.Facet(
				items);
		myFacet.setDname(dname);
		myFacet.setName(termsFacet.getName());
		// Total and other counts let callers see how many hits fall outside the returned entries.
		myFacet.set_total(termsFacet.getTotalCount());
		myFacet.set_other(termsFacet.getOtherCount());

		return myFacet;
	}

	private com.selnotix.kmss.third.ftsearch.facet.domain.Facet handleRangeFacet(
			Facet facet, FacetSchema sch) {
		List<FacetItem> items = new ArrayList<FacetItem>();
		RangeFacet rangeFacet = (RangeFacet) facet;

		FacetField field = sch.getFacetField(rangeFacet.getName());
		for (int i = 0; i < rangeFacet.getEntries().size(); i++) {
			FacetItem item = new FacetItem();

			// Unbounded ends come back as -Infinity and Infinity and are shown as "-". An
			// open-start range up to X becomes the value "-,X".
			String from = rangeFacet.getEntries().get(i).fromAsString();
			if ("-Infinity".equals(from)) {
				from = "-";
			}
			String to = rangeFacet.getEntries().get(i).toAsString();
			if ("Infinity".equals(to)) {
				to = "-";
			}

			// Range items get only a "from,to" value and no item display name.
			item.set_value(from + "," + to);
			// The entry count is a long and is narrowed to int here.
			item.set_hitcount((int) rangeFacet.getEntries().get(i).count());
			item.setSo(field.getSelectionOps());

			items.add(item);
		}

		String dname = this.getDName(facet.getName(), sch);
		com.selnotix.kmss.third.ftsearch.facet.domain.Facet myFacet = new com.selnotix.kmss.third.ftsearch.facet.domain.Facet(
				items);
		myFacet.setDname(dname);
		myFacet.setName(rangeFacet.getName());

		return myFacet;
	}

	/**
	 * Used by all three handlers for the facet's display name; the facet name must exist in the
	 * schema.
	 */
	private String getDName(String facetName, FacetSchema sch) {
		FacetField field = sch.getFacetField(facetName);
		return field.getDname();
	}

	/**
	 * @return the mapper
	 */
	public FacetRequestMapper getMapper() {
		return mapper;
	}

	/**
	 * @param mapper
	 *            the mapper to set
	 */
	public void setMapper(FacetRequestMapper mapper) {
		this.mapper = mapper;
	}

	/**
	 * @return the ftMapper
	 */
	public AssembleMapper getFtMapper() {
		return ftMapper;
	}

	/**
	 * @param ftMapper
	 *            the ftMapper to set
	 */
	public void setFtMapper(AssembleMapper ftMapper) {
		this.ftMapper = ftMapper;
	}

	/**
	 * @return the indSchDao
	 */
	public IndexSchemaDao getIndSchDao() {
		return indSchDao;
	}

	/**
	 * @param indSchDao
	 *            the indSchDao to set
	 */
	public void setIndSchDao(IndexSchemaDao indSchDao) {
		this.indSchDao = indSchDao;
	}

	/**
	 * @return the facetSchDao
	 */
	public FacetSchemaDao getFacetSchDao() {
		return facetSchDao;
	}

	/**
	 * @param facetSchDao
	 *            the facetSchDao to set
	 */
	public void setFacetSchDao(FacetSchemaDao facetSchDao) {
		this.facetSchDao = facetSchDao;
	}

}
