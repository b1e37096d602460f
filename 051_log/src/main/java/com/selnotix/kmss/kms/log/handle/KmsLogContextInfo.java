/*
 * Holds the per-run cache of log context objects: four maps keyed by id, each keeping insertion
 * order, plus a list of modules. The getters return the live collections, so handles read and fill
 * them directly, and release empties them all.
 */
package com.selnotix.kmss.kms.log.handle;

import com.selnotix.kmss.kms.log.model.KmsLogAskContext;
import com.selnotix.kmss.kms.log.model.KmsLogCommonContext;
import com.selnotix.kmss.kms.log.model.KmsLogContextCategory;
import com.selnotix.kmss.kms.log.model.KmsLogContextModule;
import com.selnotix.kmss.kms.log.model.KmsLogDocContext;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class KmsLogContextInfo {
	/**
	 * Keyed by category fdId. It is filled by the category handle and read by the ask handle's
	 * getCategory.
	 */
	private Map<String, KmsLogContextCategory> categoryMap = new LinkedHashMap<String, KmsLogContextCategory>();
	private Map<String, KmsLogDocContext> docs = new LinkedHashMap<String, KmsLogDocContext>();
	private List<KmsLogContextModule> modules = new ArrayList<KmsLogContextModule>();
	/**
	 * Keyed by the reply's or like's docMainId.
	 */
	private Map<String, KmsLogAskContext> askMap = new LinkedHashMap<String, KmsLogAskContext>();
	private Map<String, KmsLogCommonContext> otherMap = new LinkedHashMap<String, KmsLogCommonContext>();

	public Map<String, KmsLogCommonContext> getLogContextOther() {
		return otherMap;
	}
	public Map<String, KmsLogContextCategory> getLogContextCategory(){
		return categoryMap;
	}
	public Map<String, KmsLogDocContext> getLogContextDoc(){
		return docs;
	}
	public List<KmsLogContextModule> getLogContextModule(){
		return modules;
	}
	public Map<String, KmsLogAskContext> getLogContextAsk(){
		return askMap;
	}
	/**
	 * Clears in place, so references taken earlier through the getters also see the empty
	 * collections.
	 */
	public void release(){
		otherMap.clear();
		categoryMap.clear();
		docs.clear();
		modules.clear();
		askMap.clear();
	}
	
}
