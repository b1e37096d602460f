/*
 * Tests whether an analyzer keeps a word whole: the word is analyzed, and true is returned as soon
 * as any produced term equals it, ignoring case. OnesearchConfigUtil.isNewVersion chooses between
 * the REST client and the older transport client, and both branches apply the same match test. A
 * missing or empty token list gives false.
 */
package com.selnotix.kmss.third.ftsearch.indexer.impl;

import com.selnotix.elasticsearch.rest.analysis.AnalyzeRequest;
import com.selnotix.elasticsearch.rest.analysis.AnalyzeToken;
import com.selnotix.kmss.sys.ftsearch.interfaces.IWordSplitEngine;
import com.selnotix.kmss.third.ftsearch.engine.esimpl.ESClientFactoryBean;
import com.selnotix.kmss.third.ftsearch.engine.esimpl.ESRestClientFactry;
import com.selnotix.kmss.third.ftsearch.utils.OnesearchConfigUtil;

import java.util.List;

import org.elasticsearch.action.admin.indices.analyze.AnalyzeRequestBuilder;
import org.elasticsearch.action.admin.indices.analyze.AnalyzeResponse;
import org.elasticsearch.client.IndicesAdminClient;

public class WordSplitEngineImpl implements IWordSplitEngine {

	@Override
	public boolean canSplitCorrect(String word, String analyzer)
			throws Exception {
		if (OnesearchConfigUtil.isNewVersion()) {
			AnalyzeRequest analyzeRequest = new AnalyzeRequest();
			analyzeRequest.setAnalyzer(analyzer);
			analyzeRequest.setText(word);
			List<AnalyzeToken> tokens = ESRestClientFactry.getClient()
					.analyze(analyzeRequest);
			if (tokens != null && !tokens.isEmpty()) {
				for (AnalyzeToken token : tokens) {
					String term = token.getTerm();
					// For example, if the analyzer splits the word into two shorter terms, neither
					// equals the whole word and the method returns false.
					if (word.equalsIgnoreCase(term)) {
						return true;
					}
				}
			}

		} else {
			IndicesAdminClient adminClient = ESClientFactoryBean
					.getTransportClient().admin().indices();
			// On the transport path the analysis runs against the ekp index with the given
			// analyzer.
			AnalyzeRequestBuilder analyzerBuilder = new AnalyzeRequestBuilder(
					adminClient, "ekp", word);
			analyzerBuilder.setAnalyzer(analyzer);
			AnalyzeResponse actionGet = analyzerBuilder.execute().actionGet();
			List<AnalyzeResponse.AnalyzeToken> tokenList = actionGet.getTokens();
			if (tokenList != null && !tokenList.isEmpty()) {
				for (AnalyzeResponse.AnalyzeToken token : tokenList) {
					String term = token.getTerm();
					if (word.equalsIgnoreCase(term)) {
						return true;
					}
				}
			}
		}
		return false;
	}

}
