package com.selnotix.kmss.common.interfaces;

import java.util.List;

import com.selnotix.kmss.sys.organization.model.SysOrgElement;

/**
 * What the meeting module offers documents (by model id and class name) that were put on a
 * meeting as topics.
 */
public interface IMeetingTopicProvider {

	/** Releases the meeting documents that the document was put on. */
	public void freedMeetingDoc(String fdModelId, String fdModelName) throws Exception;

	/** Deletes the topics of the document. */
	public void deleteTopic(String fdModelId, String fdModelName) throws Exception;

	/** The people who may view the meeting's summary. */
	public List<SysOrgElement> getViewSumPersons(String fdModelId, String fdModelName)
			throws Exception;

	/** The people to tell of the meeting's summary. */
	public List<SysOrgElement> getSummaryNotifyPerson(String fdModelId, String fdModelName)
			throws Exception;

	/** Moves the topics of the document on to its new workflow state. */
	public void updateTopicProcess(String fdModelId, String fdModelName) throws Exception;

	/** Marks whether the meeting has its summary (the document fdMainId). */
	public void updateMeetingSymmaryFlag(String fdModelId, String fdModelName, String fdMainId,
			boolean flag, boolean removeTodo) throws Exception;
}
