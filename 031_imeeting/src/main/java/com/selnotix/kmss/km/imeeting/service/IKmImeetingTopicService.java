/*
 * Declares topic operations on top of an extend-data service. It saves uploaded attachments from a
 * meeting main form and builds JSON arrays for topic and attending-unit lists from id arrays and
 * the request. It also adds a topic from request data and looks a topic up by its related model id
 * and model name.
 */
package com.selnotix.kmss.km.imeeting.service;

import com.selnotix.kmss.km.imeeting.forms.KmImeetingMainForm;
import com.selnotix.kmss.km.imeeting.forms.KmImeetingTopicForm;
import com.selnotix.kmss.km.imeeting.model.KmImeetingTopic;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;

public interface IKmImeetingTopicService extends IExtendDataService {

	void saveUploadAtt(KmImeetingMainForm form) throws Exception;

	JSONArray loadTopicList(String[] ids, HttpServletRequest request) throws Exception;

	JSONArray loadAttendUnitList(String[] ids, HttpServletRequest request) throws Exception;

	void addTopicFromOther(HttpServletRequest request, KmImeetingTopicForm topicForm) throws Exception;

	public KmImeetingTopic findByModelIdAndModelName(String modelId, String modelName) throws Exception;

}
