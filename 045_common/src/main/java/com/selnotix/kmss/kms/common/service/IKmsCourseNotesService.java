/*
 * Declares course-note services on the core inner service base: note info comes back as a JSON
 * array, and the form-based add is re-declared.
 */
package com.selnotix.kmss.kms.common.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseCoreInnerService;

import net.sf.json.JSONArray;

/**
 * KmsCourseNotes 业务接口
 */
public interface IKmsCourseNotesService extends IBaseCoreInnerService {
	public JSONArray getNotesInfo() throws Exception;

    @Override
    String add(IExtendForm form, RequestContext requestContext)
			throws Exception;
}
