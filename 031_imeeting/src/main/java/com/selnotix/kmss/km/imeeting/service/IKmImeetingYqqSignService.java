/*
 * Declares two sending operations for meeting summaries: one takes an attendee name and sign type
 * and returns a boolean, the other sends subject and content to listed persons.
 */
package com.selnotix.kmss.km.imeeting.service;

import com.selnotix.kmss.km.imeeting.model.KmImeetingSummary;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.List;

public interface IKmImeetingYqqSignService {
	public boolean sendEasyYqq(KmImeetingSummary kmImeetingSummary, String signAttendName, String signType)
			throws Exception;

	void sendYqq(KmImeetingSummary kmImeetingSummary, String subject, List<SysOrgPerson> sysOrgPersons, String content)
			throws Exception;
}
