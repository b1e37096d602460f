/*
 * Sends tokenizer dictionary changes to the Elasticsearch cluster. Each method builds a word-nodes
 * request on the cluster admin of the transport client from ESClientFactoryBean. It sets the new
 * word text, the old word and an operation type, waits synchronously for the response, and returns
 * the flag from the first node's response. Ambiguity entries and custom words each have add,
 * delete and update methods, and each kind uses its own text format.
 */
package com.selnotix.kmss.third.ftsearch.indexer.impl;

import com.selnotix.kmss.sys.ftsearch.interfaces.IParticipleSynchronization;
import com.selnotix.kmss.third.ftsearch.engine.esimpl.ESClientFactoryBean;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.elasticsearch.action.word.nodes.WordNodeResponse;
import org.elasticsearch.action.word.nodes.WordNodesRequestBuilder;
import org.elasticsearch.action.word.nodes.WordNodesResponse;
import org.elasticsearch.word.util.TypeConstant;

public class ParticipleSynchServiceImpl implements IParticipleSynchronization {
	
	private static final Log log = LogFactory.getLog(ParticipleSynchServiceImpl.class);
	
	/**
	 * 新增分词器的歧义词
	 */
	public boolean addAmbParticiple(String word,String partResult) throws Exception {
		WordNodesRequestBuilder builder = null;
		WordNodesResponse resp = null;
		boolean addSuccess = false;
		// Each call needs a live transport client from the factory; a response with no nodes would
		// throw on the [0] index below.
		builder = new WordNodesRequestBuilder(ESClientFactoryBean.getTransportClient().admin().cluster());
		String [] partResultArr = partResult.split("/");
		String partResultTemp = "";
		// The segments of partResult split on "/" each get a tab and "n" appended and are
		// comma-joined. For example, word "ABC" with "A/BC" gives "ABC-A\tn,BC\tn", and an empty
		// partResult gives "ABC-\tn".
		for(int i=0; i<partResultArr.length;i++){
			if(i==partResultArr.length-1){
				partResultTemp += partResultArr[i] +"\t"+"n";
			}else{
				partResultTemp += partResultArr[i] +"\t"+"n,";
			}
		}
		String ambiguityWord = word + "-" + partResultTemp;
		builder.setWord(ambiguityWord).setOldWord(word).setType(TypeConstant.ADDAMBIGUITY);	
		resp = builder.execute().actionGet();
		// Only the first node's flag decides the result; the answers of any other nodes are
		// ignored.
		addSuccess = resp.getNodes()[0].getFlag();
		return addSuccess;
	}
	/**
	 * 新增分词器的自定义词
	 */
	public boolean addUserParticiple(String word, String partOfSpeech) throws Exception {
		WordNodesRequestBuilder builder = null;
		WordNodesResponse resp = null;
		boolean addSuccess = false;
		builder = new WordNodesRequestBuilder(ESClientFactoryBean.getTransportClient().admin().cluster());
		//自定义词表词性规则
		String userWord = word + "," + (StringUtils.isBlank(partOfSpeech) ? "n" : partOfSpeech) + "," + 34; 
		// The entry is the word, its part of speech ("n" when blank) and 34, comma-separated. For
		// example, "foo" with no part of speech gives "foo,n,34".
		builder.setWord(userWord).setOldWord(word).setType(TypeConstant.ADDCUSTOMWORD);	
		resp = builder.execute().actionGet();
		addSuccess = resp.getNodes()[0].getFlag();
		return addSuccess;
	}
	
	public boolean delAmbParticiple(String word) throws Exception {
		WordNodesRequestBuilder builder = null;
		WordNodesResponse resp = null;
		boolean delSuccess = false;
		builder = new WordNodesRequestBuilder(ESClientFactoryBean.getTransportClient().admin().cluster());
		// Deletion passes the bare word as both the word and the old word.
		builder.setWord(word).setOldWord(word).setType(TypeConstant.DELAMBIGUITY);	
		resp = builder.execute().actionGet();
		delSuccess = resp.getNodes()[0].getFlag();
		return delSuccess;
	}
	
	public boolean delUserParticiple(String word) throws Exception {
		WordNodesRequestBuilder builder = null;
		WordNodesResponse resp = null;
		boolean delSuccess = false;
		builder = new WordNodesRequestBuilder(ESClientFactoryBean.getTransportClient().admin().cluster());
		builder.setWord(word).setOldWord(word).setType(TypeConstant.DELCUSTOMWORD);	
		resp = builder.execute().actionGet();
		delSuccess = resp.getNodes()[0].getFlag();
		return delSuccess;
	}
	
	public boolean updateAmbParticiple(String oldWord,String newWord,String newPartResult ) throws Exception {
		WordNodesRequestBuilder builder = null;
		WordNodesResponse resp = null;
		boolean addSuccess = false;
		builder = new WordNodesRequestBuilder(ESClientFactoryBean.getTransportClient().admin().cluster());
		// Built the same way as in addAmbParticiple but starting from newWord, while oldWord names
		// the entry being replaced.
		String [] partResultArr = newPartResult.split("/");
		String partResultTemp = "";
		for(int i=0; i<partResultArr.length;i++){
			if(i==partResultArr.length-1){
				partResultTemp += partResultArr[i] +"\t"+"n";
			}else{
				partResultTemp += partResultArr[i] +"\t"+"n,";
			}
		}
		String ambiguityWord = newWord + "-" + partResultTemp;
		builder.setWord(ambiguityWord).setOldWord(oldWord).setType(TypeConstant.UPDATEAMBIGUITY);	
		resp = builder.execute().actionGet();
		addSuccess = resp.getNodes()[0].getFlag();
		return addSuccess;
	}
	
	public boolean updateUserParticiple(String oldWord, String newWord, String partOfSpeech) throws Exception {
		WordNodesRequestBuilder builder = null;
		WordNodesResponse resp = null;
		boolean addSuccess = false;
		builder = new WordNodesRequestBuilder(ESClientFactoryBean.getTransportClient().admin().cluster());
		//待修改的自定义词表词性规则
		String userWord = newWord + "," + (StringUtils.isBlank(partOfSpeech) ? "n" : partOfSpeech) + "," + 34; 
		// oldWord selects the custom word to change; the new entry uses the same format as in
		// addUserParticiple.
		builder.setWord(userWord).setOldWord(oldWord).setType(TypeConstant.UPDATECUSTOMWORD);	
		resp = builder.execute().actionGet();
		addSuccess = resp.getNodes()[0].getFlag();
		return addSuccess;
	}

}
