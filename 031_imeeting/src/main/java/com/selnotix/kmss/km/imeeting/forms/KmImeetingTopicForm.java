/*
 * Holds a meeting topic's subject and the model name and id of the record it points to, on top of
 * what ExtendAuthForm carries. getModelClass pairs it with KmImeetingTopic.
 */
package com.selnotix.kmss.km.imeeting.forms;

import com.selnotix.kmss.km.imeeting.model.KmImeetingTopic;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthForm;

/**
 * Form of a meeting topic.
 */
public class KmImeetingTopicForm extends ExtendAuthForm {

	private static final long serialVersionUID = 1L;

	protected String docSubject;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	protected String fdModelName;

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	/**
	 * Together with fdModelName, this names one record of some model by its id.
	 */
	protected String fdModelId;

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	@Override
	public Class getModelClass() {
		return KmImeetingTopic.class;
	}
}
