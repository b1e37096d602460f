/*
 * Holds the settings for one indexing run: two LksConfig objects, commit, optimize and finish
 * flags, a group string, a sources string and a record count.
 */
package com.selnotix.kmss.sys.ftsearch.index;

import com.selnotix.kmss.sys.ftsearch.config.LksConfig;
import com.selnotix.kmss.sys.ftsearch.config.LksConfigBuilder;

public class IndexContext {
	private LksConfig lc;
	private LksConfig fileLc;
	private boolean commitFlag;
	private boolean optimizeFlag;
	/**
	 * Explicit false matches the default, as the null for groupAthority does.
	 */
	private boolean finishFlag=false;
	private String groupAthority =null;
	private String sources;
	private int recordSize;
	
	/**
	 * Loads lazily: while lc is null, each call fetches the config at the builder's configured
	 * path from the LksConfigBuilder singleton and caches it. Calling setLc(null) makes the next
	 * call load it again.
	 */
	public LksConfig getLc() {
		if (lc==null) {
			lc= LksConfigBuilder.getSingletonInstance().getLksConfig(LksConfigBuilder.getLksConfigPath()); 
		}
		return lc;
	}
	public void setLc(LksConfig lc) {
		this.lc = lc;
	}
	
	public String getGroupAthority() {
		return groupAthority;
	}
	public void setGroupAthority(String groupAthority) {
		this.groupAthority = groupAthority;
	}
	public boolean isCommitFlag() {
		return commitFlag;
	}
	public void setCommitFlag(boolean commitFlag) {
		this.commitFlag = commitFlag;
	}
	
	public boolean isOptimizeFlag() {
		return optimizeFlag;
	}
	public void setOptimizeFlag(boolean optimizeFlag) {
		this.optimizeFlag = optimizeFlag;
	}
	public int getRecordSize() {
		return recordSize;
	}
	public void setRecordSize(int recordSize) {
		this.recordSize = recordSize;
	}
	/**
	 * Unlike getLc, there is no fallback here; an unset fileLc reads as null.
	 */
	public LksConfig getFileLc() {
		return fileLc;
	}
	public void setFileLc(LksConfig fileLc) {
		this.fileLc = fileLc;
	}
	public String getSources() {
		return sources;
	}
	public void setSources(String sources) {
		this.sources = sources;
	}
	public boolean isFinishFlag() {
		return finishFlag;
	}
	public void setFinishFlag(boolean finishFlag) {
		this.finishFlag = finishFlag;
	}
	
	
}
