/*
 * Sends synonym add, delete, update and query requests to the search cluster through the shared
 * transport client from ESClientFactoryBean, building a new SynonymNodesRequestBuilder on every
 * call. Each method checks its input, sets an operation type from TypeConstant plus the word,
 * query-size and target fields, and then blocks on execute().actionGet(). Only the first node of
 * the response is read: a boolean flag for changes, or a ';'-separated string for queries. The
 * class has no fields, so nothing is shared between calls.
 */
package com.selnotix.kmss.third.ftsearch.indexer.impl;

import com.selnotix.kmss.sys.ftsearch.interfaces.ISynonymSearchService;
import com.selnotix.kmss.third.ftsearch.engine.esimpl.ESClientFactoryBean;
import com.selnotix.kmss.util.ResourceUtil;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.elasticsearch.action.synonym.nodes.SynonymNodesRequestBuilder;
import org.elasticsearch.action.synonym.nodes.SynonymNodesResponse;
import org.elasticsearch.synonym.util.TypeConstant;

public class SynonymSearchSearviceImpl implements ISynonymSearchService {

	/**
	 * A blank or null word returns false before any request is built. Otherwise the result is the
	 * flag reported by the first node in the response.
	 */
	public boolean addSynonym(String synonymWord) {
		if (StringUtils.isBlank(synonymWord)) {
			return false;
		}
		SynonymNodesRequestBuilder builder = null;
		SynonymNodesResponse resp = null;
		builder = new SynonymNodesRequestBuilder(
				ESClientFactoryBean.getTransportClient().admin().cluster());
		builder.setSynonymWord(synonymWord);
		builder.setType(TypeConstant.ADDSYNONYM);
		// Change operations send a fixed query size of "1" as a string.
		builder.setQuerySize("1");
		resp = builder
				.execute().actionGet();
		return resp.getNodes()[0].getFlag();
	}

	/**
	 * This method follows the same path as addSynonym, with only the operation type changed to
	 * DELETESYNONYM.
	 */
	public boolean deleteSynonym(String synonymWord) {
		if (StringUtils.isBlank(synonymWord)) {
			return false;
		}
		SynonymNodesRequestBuilder builder = null;
		SynonymNodesResponse resp = null;
		builder = new SynonymNodesRequestBuilder(
				ESClientFactoryBean.getTransportClient().admin().cluster());
		builder.setSynonymWord(synonymWord);
		builder.setType(TypeConstant.DELETESYNONYM);
		builder.setQuerySize("1");
		resp = builder
				.execute().actionGet();
		return resp.getNodes()[0].getFlag();
	}

	public List<String> querySynonymByPage(int pageno, int rowsize) {
		// The page number travels in the query-size field as text, so pageno 3 is sent as "3".
		String pageSize = String.valueOf(pageno);
		if (StringUtils.isBlank(pageSize)) {
			return null;
		}
		SynonymNodesRequestBuilder builder = null;
		SynonymNodesResponse resp = null;
		builder = new SynonymNodesRequestBuilder(
				ESClientFactoryBean.getTransportClient().admin().cluster());
		// The row size comes from the kmss.listpage.rowsize setting and is sent in the
		// synonym-word field. When that setting is unset or blank, "15" is sent instead.
		String listPage = ResourceUtil.getKmssConfigString("kmss.listpage.rowsize");
		if (StringUtils.isNotBlank(listPage)) {
			builder.setSynonymWord(listPage);
		} else {
			builder.setSynonymWord("15");
		}
		builder.setType(TypeConstant.QUERYINDEXBYPAGE).setQuerySize(
				pageSize).setTargetSynonymWord("1");
		resp = builder
				.execute().actionGet();
		// The first node's result is split on ';'. For example, "big;large;huge" gives three
		// entries. A blank or null result leaves the list null rather than empty.
		String result = resp.getNodes()[0].getResult();
		List<String> resultList = null;
		if (StringUtils.isNotBlank(result)) {
			resultList = Arrays.asList(result.split(";"));
		}
		return resultList;
	}

	/**
	 * 根据查找的关键字查询同义词
	 * 
	 * @param queryWord
	 * @return 关键字为空或无匹配信息时返回空
	 */
	public List<String> querySynonymByWord(String queryWord, int pageno, int rowsize) {
		if (StringUtils.isBlank(queryWord)) {
			return null;
		}
		SynonymNodesRequestBuilder builder = null;
		SynonymNodesResponse resp = null;
		builder = new SynonymNodesRequestBuilder(
				ESClientFactoryBean.getTransportClient().admin().cluster());
		// The keyword goes in the synonym-word field, and both the query size and the target are
		// fixed at "1".
		builder.setSynonymWord(queryWord).setType(
				TypeConstant.QUERYINDEXBYWORD).setQuerySize("1")
				.setTargetSynonymWord("1");
		resp = builder
				.execute().actionGet();
		String result = resp.getNodes()[0].getResult();
		List<String> resultList = null;
		if (StringUtils.isNotBlank(result)) {
			resultList = Arrays.asList(result.split(";"));
		}
		return resultList;
	}

	/**
	 * Both words must be non-blank, or false is returned without a request. The source word goes
	 * in the synonym-word field and the replacement word in the target field.
	 */
	public boolean updateSynonym(String srcSynonymWord, String targetSynonymWord) {
		if (StringUtils.isBlank(srcSynonymWord)
				|| StringUtils.isBlank(targetSynonymWord)) {
			return false;
		}
		SynonymNodesRequestBuilder builder = null;
		SynonymNodesResponse resp = null;
		builder = new SynonymNodesRequestBuilder(
				ESClientFactoryBean.getTransportClient().admin().cluster());
		builder.setSynonymWord(srcSynonymWord);
		builder.setType(TypeConstant.UPDATESYNONYM);
		builder.setQuerySize("1");
		builder.setTargetSynonymWord(targetSynonymWord);
		resp = builder
				.execute().actionGet();
		return resp.getNodes()[0].getFlag();
	}
}
