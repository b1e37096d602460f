/*
 * Agenda service that adds, on top of the base service, saving uploaded attachments from a meeting
 * form and loading attending units for agenda ids as JSON.
 */
package com.selnotix.kmss.km.imeeting.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.imeeting.forms.KmImeetingMainForm;

import net.sf.json.JSONArray;

public interface IKmImeetingAgendaService extends IBaseService {

	public void saveUploadAtt(KmImeetingMainForm kmImeetingMainForm) throws Exception;

    JSONArray loadAttendUnitList(String[] agendaIds) throws Exception;
}
