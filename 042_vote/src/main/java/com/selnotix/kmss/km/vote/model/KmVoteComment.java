/*
 * Stores one voter's comment text together with the vote it belongs to; creator details come from
 * BaseCreateInfoModel.
 */
package com.selnotix.kmss.km.vote.model;

import com.selnotix.kmss.common.model.BaseCreateInfoModel;

/**
 * 投票评论：投票人在投票时填写的内容
 */
@SuppressWarnings("serial")
public class KmVoteComment extends BaseCreateInfoModel {

	/** 评论内容 */
	protected String docContent;

	/** 所属投票 */
	protected KmVoteMain fdKmVoteMain;

	public String getDocContent() {
		return docContent;
	}

	public void setDocContent(String docContent) {
		this.docContent = docContent;
	}

	public KmVoteMain getFdKmVoteMain() {
		return fdKmVoteMain;
	}

	public void setFdKmVoteMain(KmVoteMain fdKmVoteMain) {
		this.fdKmVoteMain = fdKmVoteMain;
	}

	/**
	 * Returns null, so no form class is paired with this model.
	 */
	@Override
	public Class getFormClass() {
		return null;
	}
}
