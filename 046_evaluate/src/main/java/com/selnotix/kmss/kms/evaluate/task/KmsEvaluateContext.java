/*
 * Collects the records that evaluation tasks produce during a run, with one list per record kind,
 * so several analyzers can share a single accumulator. Every list starts empty. Each getter
 * returns the live list, which is how a task such as the monthly document counter appends to it
 * without calling a setter. Setters swap in a whole list. release empties whichever lists the
 * fields point to at that moment, so it has to come after the gathered records have been read.
 */
package com.selnotix.kmss.kms.evaluate.task;

import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateAskCMCount;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateAskPMCount;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateDocDetail;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateDocMonthCount;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateDocRank;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluatePersonMonthCount;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluatePersonalDetail;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluatePersonalRank;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateSearchMCount;

import java.util.ArrayList;
import java.util.List;

public class KmsEvaluateContext {
	
	/**
	 * Returns the stored list itself rather than a copy, so elements a caller adds land directly
	 * in this context.
	 */
	public List<KmsEvaluatePersonMonthCount> getKmsEvaluatePersonMonthCountList() {
		return kmsEvaluatePersonMonthCountList;
	}

	/**
	 * Stores the given reference without copying its elements. A list passed here is later emptied
	 * by release, and storing null makes release throw NullPointerException.
	 */
	public void setKmsEvaluatePersonMonthCountList(
			List<KmsEvaluatePersonMonthCount> kmsEvaluatePersonMonthCountList) {
		this.kmsEvaluatePersonMonthCountList = kmsEvaluatePersonMonthCountList;
	}

	public List<KmsEvaluatePersonalRank> getKmsEvaluatePersonalRankList() {
		return kmsEvaluatePersonalRankList;
	}

	public void setKmsEvaluatePersonalRankList(
			List<KmsEvaluatePersonalRank> kmsEvaluatePersonalRankList) {
		this.kmsEvaluatePersonalRankList = kmsEvaluatePersonalRankList;
	}

	public List<KmsEvaluatePersonalDetail> getKmsEvaluatePersonalDetailList() {
		return kmsEvaluatePersonalDetailList;
	}

	public void setKmsEvaluatePersonalDetailList(
			List<KmsEvaluatePersonalDetail> kmsEvaluatePersonalDetailList) {
		this.kmsEvaluatePersonalDetailList = kmsEvaluatePersonalDetailList;
	}

	public List<KmsEvaluateDocRank> getKmsEvaluateDocRankList() {
		return kmsEvaluateDocRankList;
	}

	public void setKmsEvaluateDocRankList(
			List<KmsEvaluateDocRank> kmsEvaluateDocRankList) {
		this.kmsEvaluateDocRankList = kmsEvaluateDocRankList;
	}

	public List<KmsEvaluateDocDetail> getKmsEvaluateDocDetailList() {
		return kmsEvaluateDocDetailList;
	}

	public void setKmsEvaluateDocDetailList(
			List<KmsEvaluateDocDetail> kmsEvaluateDocDetailList) {
		this.kmsEvaluateDocDetailList = kmsEvaluateDocDetailList;
	}

	/**
	 * Each field is created empty up front, so a getter can only return null if a setter stored
	 * null.
	 */
	private List<KmsEvaluateSearchMCount> kmsEvaluateSearchMCountList = new ArrayList<KmsEvaluateSearchMCount>();

	private List<KmsEvaluateAskPMCount> kmsEvaluateAskPMCountList = new ArrayList<KmsEvaluateAskPMCount>();

	private List<KmsEvaluateAskCMCount> kmsEvaluateAskCMCountList = new ArrayList<KmsEvaluateAskCMCount>();

	private List<KmsEvaluateDocMonthCount> kmsEvaluateDocMonthCountList = new ArrayList<KmsEvaluateDocMonthCount>();

	private List<KmsEvaluateDocRank> kmsEvaluateDocRankList = new ArrayList<KmsEvaluateDocRank>();

	private List<KmsEvaluateDocDetail> kmsEvaluateDocDetailList = new ArrayList<KmsEvaluateDocDetail>();

	private List<KmsEvaluatePersonalRank> kmsEvaluatePersonalRankList = new ArrayList<KmsEvaluatePersonalRank>();

	private List<KmsEvaluatePersonalDetail> kmsEvaluatePersonalDetailList = new ArrayList<KmsEvaluatePersonalDetail>();

	private List<KmsEvaluatePersonMonthCount> kmsEvaluatePersonMonthCountList = new ArrayList<KmsEvaluatePersonMonthCount>();


	public List<KmsEvaluateSearchMCount> getKmsEvaluateSearchMCountList() {
		return kmsEvaluateSearchMCountList;
	}

	public void setKmsEvaluateSearchMCountList(
			List<KmsEvaluateSearchMCount> kmsEvaluateSearchMCountList) {
		this.kmsEvaluateSearchMCountList = kmsEvaluateSearchMCountList;
	}

	public List<KmsEvaluateAskPMCount> getKmsEvaluateAskPMCountList() {
		return kmsEvaluateAskPMCountList;
	}

	public void setKmsEvaluateAskPMCountList(
			List<KmsEvaluateAskPMCount> kmsEvaluateAskPMCountList) {
		this.kmsEvaluateAskPMCountList = kmsEvaluateAskPMCountList;
	}

	public List<KmsEvaluateAskCMCount> getKmsEvaluateAskCMCountList() {
		return kmsEvaluateAskCMCountList;
	}

	public void setKmsEvaluateAskCMCountList(
			List<KmsEvaluateAskCMCount> kmsEvaluateAskCMCountList) {
		this.kmsEvaluateAskCMCountList = kmsEvaluateAskCMCountList;
	}

	/**
	 * The list that the monthly document analyzer appends to, once for each document and month it
	 * processes.
	 */
	public List<KmsEvaluateDocMonthCount> getKmsEvaluateDocMonthCountList() {
		return kmsEvaluateDocMonthCountList;
	}

	public void setKmsEvaluateDocMonthCountList(
			List<KmsEvaluateDocMonthCount> kmsEvaluateDocMonthCountList) {
		this.kmsEvaluateDocMonthCountList = kmsEvaluateDocMonthCountList;
	}

	/**
	 * Clears each list in place instead of assigning new lists. Any caller still holding a list
	 * from a getter, or one it handed to a setter, sees that list emptied as well. The order of
	 * the clear calls has no effect.
	 */
	public void release() {
		kmsEvaluateSearchMCountList.clear();
		kmsEvaluateAskCMCountList.clear();
		kmsEvaluateAskPMCountList.clear();
		kmsEvaluateDocMonthCountList.clear();
		kmsEvaluateDocRankList.clear();
		kmsEvaluateDocDetailList.clear();
		kmsEvaluatePersonalRankList.clear();
		kmsEvaluatePersonalDetailList.clear();
		kmsEvaluatePersonMonthCountList.clear();
	}
}
