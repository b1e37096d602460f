/*
 * Holds a vote template's subject, its option type and its list of option texts, and pairs the
 * form with KmImeetingVote.
 */
package com.selnotix.kmss.km.imeeting.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.imeeting.model.KmImeetingVote;

import java.util.List;

/**
 * Form of a vote template; option type "default" stands for the fixed options agree, oppose,
 * abstain.
 */
public class KmImeetingVoteForm extends ExtendForm {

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
	 * Has no initial value, so it stays null until setFdVoteOptions is called. The getter returns
	 * the stored list itself, so changes made through it change the form.
	 */
	protected List<String> fdVoteOptions;

	public List<String> getFdVoteOptions() {
		return fdVoteOptions;
	}

	public void setFdVoteOptions(List<String> fdVoteOptions) {
		this.fdVoteOptions = fdVoteOptions;
	}

	@Override
	public Class getModelClass() {
		return KmImeetingVote.class;
	}
}
