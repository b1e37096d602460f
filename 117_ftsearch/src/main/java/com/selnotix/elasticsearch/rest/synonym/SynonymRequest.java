package com.selnotix.elasticsearch.rest.synonym;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A change to, or a query of, the synonym dictionary the search server's synonym plug-in keeps on
 * every node. Pages count from 0.
 */
public class SynonymRequest {

	public enum SynonymOpType {
		ADDSYNONYM, UPDATESYNONYM, DELETESYNONYM, QUERYINDEXBYWORD, QUERYINDEXBYPAGE;
	}

	private SynonymOpType type;

	private String synonymWord;

	private String targetSynonymWord;

	private Integer pageNo;

	private Integer pageSize;

	public void setType(SynonymOpType type) {
		this.type = type;
	}

	/** A comma-separated group of words that mean the same. */
	public void setSynonymWord(String synonymWord) {
		this.synonymWord = synonymWord;
	}

	/** The group that replaces synonymWord in an update. */
	public void setTargetSynonymWord(String targetSynonymWord) {
		this.targetSynonymWord = targetSynonymWord;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public Map<String, Object> toMap() {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("type", type == null ? null : type.name().toLowerCase());
		if (synonymWord != null) {
			m.put("synonymWord", synonymWord);
		}
		if (targetSynonymWord != null) {
			m.put("targetSynonymWord", targetSynonymWord);
		}
		if (pageNo != null) {
			m.put("pageNo", pageNo);
		}
		if (pageSize != null) {
			m.put("pageSize", pageSize);
		}
		return m;
	}
}
