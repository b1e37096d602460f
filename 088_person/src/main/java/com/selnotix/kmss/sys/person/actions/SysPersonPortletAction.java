/*
 * Serves plugin-registered stat portlets to portal pages and their selection dialogs, using two
 * lists from PluginUtil: "mine" stats and general stats. The two list actions resolve each entry's
 * moduleName message key to display text, keep the entries whose text contains the q.key search
 * string, store them as queryList and forward to selectStat. The two get actions take a
 * comma-separated fdModelNames parameter, pick the matching entries in request order and pass them
 * to the view as the lui-source attribute. All data comes from PluginUtil rather than from a
 * service.
 */
package com.selnotix.kmss.sys.person.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.person.util.PluginUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class SysPersonPortletAction extends ExtendAction {
	

	/**
	 * Returns no service, because every method here reads plugin configuration instead of stored
	 * records.
	 */
	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		return null;
	}
	
	public ActionForward listMineStat(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		String key = request.getParameter("q.key");
		
		JSONArray plugins = PluginUtil.getMineStatPortletMap();
		
		JSONArray tmpArray = new JSONArray();
		tmpArray.addAll(plugins);
		
		JSONArray result = new JSONArray() ;
		for (int i = 0; i < tmpArray.size(); i ++) {
			JSONObject json = (JSONObject) tmpArray.get(i);
			// The stored moduleName is a message key. It is overwritten with its resolved text so
			// that both the filter and the page see readable names.
			String moduleName = ResourceUtil.getString(json.getString("moduleName"));
			json.put("moduleName", moduleName);
			boolean ret = true ;
			// The match is a case-sensitive substring test on the resolved name. For example, key
			// "Doc" keeps "Document Stats" and drops "document stats". An empty or missing key
			// keeps every entry.
			if (StringUtil.isNotNull(key) && moduleName.indexOf(key) == -1 ) {
				ret = false ;
			}
			
			if (ret) {
				result.add(json);
			}
		}
		
		TimeCounter.logCurrentTime("Action-list",true,getClass());
		
		KmssMessages messages = new KmssMessages();
		request.setAttribute("queryList", result);
		
		TimeCounter.logCurrentTime("Action-list",false,getClass());
		if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(
                    0).save(request);
            return getActionForward("failure", mapping, form, request, response);
        }
		return getActionForward("selectStat", mapping, form, request, response);
	}
	
	
	public ActionForward listStat(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		String key = request.getParameter("q.key");
		
		JSONArray plugins = PluginUtil.getStatPortletMap();
		
		JSONArray tmpArray = new JSONArray();
		tmpArray.addAll(plugins);
		
		JSONArray result = new JSONArray() ;
		for (int i = 0; i < tmpArray.size(); i ++) {
			JSONObject json = (JSONObject) tmpArray.get(i);
			// Resolves and filters in the same way as listMineStat, but over the general stat
			// portlet list.
			String moduleName = ResourceUtil.getString(json.getString("moduleName"));
			json.put("moduleName", moduleName);
			boolean ret = true ;
			if (StringUtil.isNotNull(key) && moduleName.indexOf(key) == -1 ) {
				ret = false ;
			}
			
			if (ret) {
				result.add(json);
			}
		}
		
		
		TimeCounter.logCurrentTime("Action-list",true,getClass());
		
		KmssMessages messages = new KmssMessages();
		request.setAttribute("queryList", result);
		
		TimeCounter.logCurrentTime("Action-list",false,getClass());
		if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(
                    0).save(request);
            return getActionForward("failure", mapping, form, request, response);
        }
		return getActionForward("selectStat", mapping, form, request, response);
	}
	
	public ActionForward getStatPortlet(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		JSONArray result = new JSONArray() ;
		
		String fdModelNames = request.getParameter("fdModelNames");
		// Names arrive as one comma-separated value. A missing or empty parameter yields an empty
		// array, and blank segments such as the middle of "a,,b" are skipped.
		if (StringUtil.isNotNull(fdModelNames)) {
			String[] namesArr = fdModelNames.split(",");
			JSONArray plugins = PluginUtil.getStatPortletMap();
			for (int idx = 0; idx < namesArr.length; idx ++ ) {
				String fdModelName = namesArr[idx];
				if (StringUtil.isNotNull(fdModelName)) {
					for (int i = 0; i < plugins.size(); i ++) {
						JSONObject json = (JSONObject) plugins.get(i);
						String modelName = json.getString("modelName");
						// Only the first entry with this modelName is taken. A name repeated in
						// the parameter is added again, and unknown names add nothing.
						if (fdModelName.equals(modelName)) {
							result.add(json) ;
							break;
						}
					}
				}
			}
		}
		request.setAttribute("lui-source", result);
		return getActionForward("lui-source", mapping, form, request,
				response);
	}
	
	
	public ActionForward getMineStatPortlet(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		// This value is written into each scanned entry's detailUrl below.
		String rowsize = request.getParameter("rowsize");
		
		JSONArray result = new JSONArray() ;
		
		String fdModelNames = request.getParameter("fdModelNames");
		if (StringUtil.isNotNull(fdModelNames)) {
			String[] namesArr = fdModelNames.split(",");
			JSONArray plugins = PluginUtil.getMineStatPortletMap();
			for (int idx = 0; idx < namesArr.length; idx ++ ) {
				String fdModelName = namesArr[idx];
				if (StringUtil.isNotNull(fdModelName)) {
					for (int i = 0; i < plugins.size(); i ++) {
						JSONObject json = (JSONObject) plugins.get(i);
						
						
						// 重设detailUrl中的rowsize
						String detailUrl = json.getString("detailUrl");
						// Rewrites detailUrl for every entry scanned, before the model match is
						// checked. If there is no "&rowsize", the value is appended. Otherwise
						// everything from "&rowsize" to the end is replaced, so "/x?a=1&rowsize=5"
						// with rowsize 8 becomes "/x?a=1&rowsize=8".
						if (detailUrl.indexOf("&rowsize") < 0) {
							detailUrl = detailUrl + "&rowsize=" + rowsize;
							json.put("detailUrl", detailUrl);
						} else {
							String old = detailUrl.substring(detailUrl.indexOf("&rowsize"), detailUrl.length());
							detailUrl = detailUrl.replace(old, "&rowsize=" + rowsize) ;
							json.put("detailUrl", detailUrl);
						}
						
						String modelName = json.getString("modelName");
						if (fdModelName.equals(modelName)) {
							result.add(json) ;
							break;
						}
					}
				}
			}
		}
		request.setAttribute("lui-source", result);
		return getActionForward("lui-source", mapping, form, request,
				response);
	}

}
