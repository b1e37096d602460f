/*
 * Form bean carrying a sensitive-word string and a check flag as request-bound strings; reset
 * clears the word and then hands on to BaseForm's reset.
 */
package com.selnotix.kmss.kms.common.forms;

import com.selnotix.kmss.common.forms.BaseForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class KmsCommonSensitiveForm extends BaseForm{
	private static final long serialVersionUID = -8990062703864618322L;
	
	/**
	 * Protected, so subclasses read and write it directly; null until a request or the setter
	 * fills it.
	 */
	protected String fdSensitiveWord=null;
	
	private String isCheck;
	
	public String getFdSensitiveWord() {
		return fdSensitiveWord;
	}

	public void setFdSensitiveWord(String fdSensitiveWord) {
		this.fdSensitiveWord = fdSensitiveWord;
	}

	public String getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(String isCheck) {
		this.isCheck = isCheck;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdSensitiveWord=null;
		
		super.reset(mapping, request);
	}

	
	
}
