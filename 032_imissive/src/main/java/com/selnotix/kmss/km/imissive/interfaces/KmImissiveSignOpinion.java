package com.selnotix.kmss.km.imissive.interfaces;

import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;

/**
 * A sign opinion given on a document in its process, as stored into an audit note.
 */
public interface KmImissiveSignOpinion {

	/** the document the opinion was given on */
	String getDocId();

	String getContent();

	/** id of the approval record; attachments whose key holds it belong to the opinion */
	String getApprovalId();

	Date getApprovalTime();

	SysOrgElement getApprover();

	/** id of the work item; attachments whose key holds it belong to the opinion too */
	String getWorkItemId();
}
