/*
 * Reports which records the full-text index runner is working on right now. It reads the static
 * map `IndexTaskRunner.currentIndexRecordCache` and turns each entry into a JSON object whose
 * `threadName` is the key and whose `fdId` is the value. The array is wrapped under `result`,
 * stored as the `lui-source` request attribute and forwarded to the `lui-source` view.
 */
package com.selnotix.kmss.sys.ftsearch.expand.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.ftsearch.db.service.spring.IndexTaskRunner;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class SysFtsearchIndexStateAction extends ExtendAction {

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		// No service backs this action; only `findCurrentIndexRecord` does work here, and any
		// inherited operation that asks for the service gets null.
		return null;
	}

	/**
	 * 当前正在建的索引
	 */
	public ActionForward findCurrentIndexRecord(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		// A `ConcurrentHashMap` can be iterated while other threads change it without a
		// `ConcurrentModificationException`, so entries added or removed mid-loop may or may not
		// appear.
		ConcurrentHashMap<String, String> map = IndexTaskRunner.currentIndexRecordCache;
		JSONArray jsonArr = new JSONArray();
		// An empty map still produces a response, `{"result":[]}`.
		if (!map.isEmpty()) {
			Map.Entry<String, String> entry = null;
			for (Iterator<Map.Entry<String, String>> it = map.entrySet()
					.iterator(); it.hasNext();) {
				entry = it.next();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("threadName", entry.getKey());
				jsonObject.put("fdId", entry.getValue());
				jsonArr.add(jsonObject);
			}
		}
		JSONObject json = new JSONObject();
		json.put("result", jsonArr);
		request.setAttribute("lui-source", json);
		return mapping.findForward("lui-source");
	}

}
