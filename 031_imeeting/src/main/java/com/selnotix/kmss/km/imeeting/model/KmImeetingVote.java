/*
 * Holds a subject, an option type string and the options as an ordered list of strings;
 * KmImeetingVoteForm is its bound form.
 */
package com.selnotix.kmss.km.imeeting.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.km.imeeting.forms.KmImeetingVoteForm;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议投票: a vote template with its options.
 */
public class KmImeetingVote extends BaseModel {

	private static final long serialVersionUID = 1L;

	protected String docSubject;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	protected String fdVoteOptionType;

	public String getFdVoteOptionType() {
		return fdVoteOptionType;
	}

	public void setFdVoteOptionType(String fdVoteOptionType) {
		this.fdVoteOptionType = fdVoteOptionType;
	}

	/**
	 * Starts as an empty list, and the setter stores the given list itself, so later changes the
	 * caller makes to it show up here.
	 */
	protected List<String> fdVoteOptions = new ArrayList<String>();

	public List<String> getFdVoteOptions() {
		return fdVoteOptions;
	}

	public void setFdVoteOptions(List<String> fdVoteOptions) {
		this.fdVoteOptions = fdVoteOptions;
	}

	@Override
	public Class getFormClass() {
		return KmImeetingVoteForm.class;
	}
}
