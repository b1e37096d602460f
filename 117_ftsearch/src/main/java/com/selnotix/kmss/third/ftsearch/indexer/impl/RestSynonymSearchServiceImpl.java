/*
 * Manages search-engine synonyms over the REST client with add, update, delete and two paged
 * queries. Each call builds a SynonymRequest of one SynonymOpType, sends it through
 * ESRestClientFactry.getClient().synonymWord and gets back one NodeResult per node. isAllSuccess
 * checks those results, and the first failure becomes an Exception carrying that node's message.
 * The three write methods first check cluster health and, once every node has succeeded, clear the
 * cache and return whether the clear was acknowledged. The two queries skip both the health check
 * and the cache clear.
 */
package com.selnotix.kmss.third.ftsearch.indexer.impl;

import com.selnotix.elasticsearch.rest.synonym.SynonymRequest;
import com.selnotix.elasticsearch.rest.synonym.SynonymRequest.SynonymOpType;
import com.selnotix.elasticsearch.rest.synonym.SynonymResponse.NodeResult;
import com.selnotix.kmss.sys.ftsearch.interfaces.ISynonymSearchService;
import com.selnotix.kmss.third.ftsearch.engine.esimpl.ESRestClientFactry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class RestSynonymSearchServiceImpl implements ISynonymSearchService {

	/**
	 * Returns null when every node succeeded, and an empty map counts as success. Otherwise it
	 * returns a message naming the first failing node, in map iteration order, with its error
	 * text.
	 */
	private String isAllSuccess(Map<String, NodeResult> nodes) {
		for (Map.Entry<String, NodeResult> entry : nodes.entrySet()) {
			if (!entry.getValue().isSuccess()) {
				return "node :" + entry.getKey() + " "
						+ entry.getValue().getErrMsg();
			}
		}
		return null;
	}

	@Override
	public boolean addSynonym(String synonymWord) throws Exception {
		ESRestClientFactry.checkClusterHealth();
		SynonymRequest req = new SynonymRequest();
		req.setSynonymWord(synonymWord);
		req.setType(SynonymOpType.ADDSYNONYM);
		Map<String, NodeResult> nodes = ESRestClientFactry.getClient()
				.synonymWord(req).getNodes();
		String errMsg = isAllSuccess(nodes);
		if (errMsg != null) {
			throw new Exception(errMsg);
		}
		return clearCache();
	}

	@Override
	public boolean updateSynonym(String srcSynonymWord, String targetSynonymWord)
			throws Exception {
		// A blank source or target returns false before any cluster call, so nothing is changed.
		if (StringUtils.isBlank(srcSynonymWord)
				|| StringUtils.isBlank(targetSynonymWord)) {
			return false;
		}
		ESRestClientFactry.checkClusterHealth();
		SynonymRequest req = new SynonymRequest();
		req.setSynonymWord(srcSynonymWord);
		req.setType(SynonymOpType.UPDATESYNONYM);
		req.setTargetSynonymWord(targetSynonymWord);
		Map<String, NodeResult> nodes = ESRestClientFactry.getClient()
				.synonymWord(req).getNodes();
		String errMsg = isAllSuccess(nodes);
		if (errMsg != null) {
			throw new Exception(errMsg);
		}
		return clearCache();
	}

	@Override
	public List<String> querySynonymByWord(String queryWord, int pageNo,
			int pageSize) throws Exception {
		SynonymRequest req = new SynonymRequest();
		req.setSynonymWord(queryWord);
		req.setType(SynonymOpType.QUERYINDEXBYWORD);
		// Callers pass 1-based page numbers, but the request takes 0-based ones, so page 1 is sent
		// as 0.
		req.setPageNo(pageNo - 1);
		req.setPageSize(pageSize);
		Map<String, NodeResult> nodes = ESRestClientFactry.getClient()
				.synonymWord(req).getNodes();
		String errMsg = isAllSuccess(nodes);
		if (errMsg != null) {
			throw new Exception(errMsg);
		}
		// Returns a copy of the first node list that is not null and skips nodes that have no
		// list. Returns null when no node has a list or the map is empty.
		for (Map.Entry<String, NodeResult> entry : nodes.entrySet()) {
			List<String> result = entry.getValue().getResult();
			if (result == null) {
				continue;
			}
			List<String> newResult = new ArrayList<String>();
			newResult.addAll(result);
			return newResult;
		}
		return null;
	}

	@Override
	public boolean deleteSynonym(String synonymWord) throws Exception {
		ESRestClientFactry.checkClusterHealth();
		SynonymRequest req = new SynonymRequest();
		req.setSynonymWord(synonymWord);
		req.setType(SynonymOpType.DELETESYNONYM);
		Map<String, NodeResult> nodes = ESRestClientFactry.getClient()
				.synonymWord(req).getNodes();
		String errMsg = isAllSuccess(nodes);
		if (errMsg != null) {
			throw new Exception("删除同义词失败" + errMsg);
		}
		return clearCache();
	}

	/**
	 * 查询所有同义词
	 * 
	 * @param pageNo
	 * @param pageSize
	 * @return
	 * @throws Exception
	 */
	@Override
	public List<String> querySynonymByPage(int pageNo, int pageSize)
			throws Exception {
		SynonymRequest req = new SynonymRequest();
		req.setType(SynonymOpType.QUERYINDEXBYPAGE);
		req.setPageNo(pageNo - 1);
		req.setPageSize(pageSize);
		Map<String, NodeResult> nodes = ESRestClientFactry.getClient()
				.synonymWord(req).getNodes();
		String errMsg = isAllSuccess(nodes);
		if (errMsg != null) {
			throw new Exception(errMsg);
		}
		// Only the first node in iteration order is read. Its list is copied and one extra entry
		// such as totalLine=42 is appended, so callers must split that last element off. A null
		// list still yields just the total entry, and an empty map yields null.
		for (Map.Entry<String, NodeResult> entry : nodes.entrySet()) {
			List<String> result = entry.getValue().getResult();
			List<String> newResult = new ArrayList<String>();
			if (result != null) {
				newResult.addAll(result);
			}
			newResult.add("totalLine=" + entry.getValue().getTotal());
			return newResult;
		}
		return null;
	}

	/**
	 * The acknowledged flag of the cache clear becomes the return value of each write method.
	 */
	private boolean clearCache() throws Exception {
		return ESRestClientFactry.getClient().clearCache().isAcknowledged();
	}

}
