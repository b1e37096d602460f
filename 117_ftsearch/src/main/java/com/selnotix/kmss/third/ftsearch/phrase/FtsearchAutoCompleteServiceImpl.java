/*
 * Suggests up to ten stored phrases that begin with the user's typed words. phraseList returns
 * null for blank input, when the auto-complete switch holds anything but 1, or when the phrase
 * index does not exist. Otherwise it trims, lowercases and cleans the input, reads maxOffset from
 * the onesearch config and passes both to getPhraseList. getPhraseList picks the REST or transport
 * query by OnesearchConfigUtil.isNewVersion. Both queries do a prefix match on phraseText, exclude
 * phrases whose shield is 1, sort by score, then searchCount, then count, and collect the
 * phraseText values.
 */
package com.selnotix.kmss.third.ftsearch.phrase;

import com.selnotix.elasticsearch.rest.query.BoolQuery;
import com.selnotix.elasticsearch.rest.query.PerStartWithQuery;
import com.selnotix.elasticsearch.rest.query.TermQuery;
import com.selnotix.elasticsearch.rest.search.SearchHit;
import com.selnotix.elasticsearch.rest.search.SearchRequest;
import com.selnotix.elasticsearch.rest.search.SearchResponse;
import com.selnotix.elasticsearch.rest.search.sort.SortOrder;
import com.selnotix.elasticsearch.rest.source.FetchSource;
import com.selnotix.kmss.sys.ftsearch.expand.service.ISysFtsearchAutoCompleteService;
import com.selnotix.kmss.sys.ftsearch.expand.service.spring.SysFtsearchExpandConfig;
import com.selnotix.kmss.third.ftsearch.engine._IndexService;
import com.selnotix.kmss.third.ftsearch.engine.esimpl.ESClientFactoryBean;
import com.selnotix.kmss.third.ftsearch.engine.esimpl.ESRestClientFactry;
import com.selnotix.kmss.third.ftsearch.utils.OnesearchConfigUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.action.search.SearchType;
import org.elasticsearch.client.Client;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.TermQueryBuilder;
import org.elasticsearch.index.query.prefix.PerStartWithQueryBuilder;
import org.elasticsearch.search.SearchHitField;

public class FtsearchAutoCompleteServiceImpl implements
		ISysFtsearchAutoCompleteService {

	/**
	 * Injected index service, used here only to check that the phrase index exists.
	 */
	private _IndexService _indexService;

	public _IndexService get_indexService() {
		return _indexService;
	}

	public void set_indexService(_IndexService _indexService) {
		this._indexService = _indexService;
	}

	@Override
	public List<String> phraseList(String reqWords) throws Exception {
		if (reqWords == null || reqWords.trim().length() == 0) {
			return null;
		}

		SysFtsearchExpandConfig ftsearchConfig = new SysFtsearchExpandConfig();
		// A missing setting counts as enabled: the empty branch falls through to the query, and
		// any other value returns null.
		if (ftsearchConfig.getAutoCompleteOpen() == null
				|| "1".equals(ftsearchConfig.getAutoCompleteOpen())) {

		} else {
			return null;
		}

		reqWords = reqWords.trim().toLowerCase();
		// 过滤特殊字符
		reqWords = FtsearchPhraseUtils.cleanPhrase(reqWords, " ");
		// 检查短句索引是否存在，这里主要判断索引是否存在
		boolean indexExist = this._indexService.indexExists("phrase");
		if (indexExist) {
			Map<String, String> onesearchConfig = OnesearchConfigUtil
					.loadOnesearchConfig();
			String maxOffsetStr = onesearchConfig
					.get("kmss.onesearch.config.aucomplete.maxOffset");
			// maxOffset defaults to 0 when the key is missing or blank, and a negative value is
			// clamped to 0. For example, " 3 " parses to 3 and "-2" becomes 0. A non-numeric value
			// makes parseInt throw NumberFormatException out of phraseList.
			int maxOffset = 0;
			if (maxOffsetStr != null && maxOffsetStr.trim().length() > 0) {
				maxOffset = Integer.parseInt(maxOffsetStr.trim());
				if (maxOffset < 0) {
					maxOffset = 0;
				}
			}
			return getPhraseList(reqWords, maxOffset);
		}
		return null;
	}

	private List<String> getPhraseList(String reqWords, int maxOffset)
			throws Exception {
		if (OnesearchConfigUtil.isNewVersion()) {
			return getRestPhraseList(reqWords, maxOffset);
		} else {
			return getOldPhraseList(reqWords, maxOffset);
		}
	}

	private List<String> getRestPhraseList(String reqWords, int maxOffset)
			throws Exception {
		List<String> list = new ArrayList<String>();
		BoolQuery boolQuery = new BoolQuery();
		PerStartWithQuery perStartQuery = new PerStartWithQuery("phraseText",
				reqWords);
		// The standard analyzer is set only on the REST path.
		perStartQuery.analyzer("standard");
		perStartQuery.maxOffset(maxOffset);
		TermQuery shieldBuilder = new TermQuery(
				"shield", "1");
		boolQuery.must(perStartQuery);
		boolQuery.mustNot(shieldBuilder);
		SearchRequest sr = new SearchRequest();
		sr.setQuery(boolQuery);
		sr.setFrom(0);
		sr.setSize(10);
		// trackScores asks the engine to compute scores alongside the field sorts that follow.
		sr.setTrackScores(true);
		
		FetchSource fetchSource = new FetchSource();
		// Only phraseText is fetched from the source, since it is the one field read below.
		fetchSource.setIncludes(Arrays.asList("phraseText"));
		sr.setFetchSource(fetchSource);
		
		sr.addSort("_score", SortOrder.DESC)
				.addSort("searchCount", SortOrder.DESC)
				.addSort("count", SortOrder.DESC);
		SearchResponse sresp = ESRestClientFactry.getClient().search(
				"phrase", sr);
		// A response without hits gives an empty list, not null. Hits that lack a source or a
		// phraseText value are skipped.
		if (sresp.getHits() == null || sresp.getHits().getHits() == null) {
			return list;
		}
		for (SearchHit hit : sresp.getHits().getHits()) {
			Map<String, Object> source = hit.getSource();
			if(source != null) {
				Object phraseText = source.get("phraseText");
				if(phraseText != null){
					list.add(phraseText.toString());
				}
			}
		}
		return list;
	}

	private List<String> getOldPhraseList(String reqWords, int maxOffset) {
		List<String> list = new ArrayList<String>();
		BoolQueryBuilder boolBuilder = QueryBuilders.boolQuery();
		PerStartWithQueryBuilder perStartBuilder = new PerStartWithQueryBuilder();
		perStartBuilder.field("phraseText");
		perStartBuilder.text(reqWords);
		perStartBuilder.maxOffset(maxOffset);
		boolBuilder.must(perStartBuilder);
		TermQueryBuilder shieldBuilder = QueryBuilders
				.termQuery("shield", "1");
		boolBuilder.mustNot(shieldBuilder);
		Client client = ESClientFactoryBean
				.getTransportClient();
		SearchRequestBuilder srBuilder = client
				.prepareSearch(new String[] { "phrase" })
				.setTypes(new String[] { "doc" }).setQuery(boolBuilder)
				.setFrom(0);
		srBuilder.setSize(10);
		srBuilder
				.addSort("_score",
						org.elasticsearch.search.sort.SortOrder.DESC)
				.addSort("searchCount",
						org.elasticsearch.search.sort.SortOrder.DESC)
				.addSort("count", org.elasticsearch.search.sort.SortOrder.DESC)
				.addField("phraseText");
		// DFS_QUERY_THEN_FETCH gathers term statistics from all shards before scoring, so scores
		// are comparable across shards.
		srBuilder.setSearchType(SearchType.DFS_QUERY_THEN_FETCH);
		srBuilder.setTrackScores(true);
		org.elasticsearch.action.search.SearchResponse response = srBuilder
				.execute().actionGet();
		// Zero total hits returns the empty list. Each hit's phraseText is read from the stored
		// field requested through addField, and blank text is dropped.
		long total = response.hits().totalHits();
		if (total <= 0) {
			return list;
		}
		for (org.elasticsearch.search.SearchHit hit : response.hits().hits()) {
			Map<String, SearchHitField> hitField = hit.getFields();
			SearchHitField textField = hitField.get("phraseText");
			String text = (String) textField.getValue();
			if (text != null && text.trim().length() > 0) {
				list.add(text);
			}
		}
		return list;
	}

}
