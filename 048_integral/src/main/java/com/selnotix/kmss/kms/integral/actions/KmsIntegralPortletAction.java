/*
 * Prepares request attributes for portlet views that show score rankings. Neither method queries
 * data. Each derives display settings from request parameters and forwards to a view: "data" for
 * getScorePortlet, "teamData" for getScorePortletTeam, or "lui-failure" when an exception was
 * caught. getScorePortlet also builds the list of ranking tabs with their localized titles and
 * picks which tab starts selected. getScorePortletTeam only passes its settings through.
 */
package com.selnotix.kmss.kms.integral.actions;

import com.selnotix.kmss.common.actions.BaseSearchAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

public class KmsIntegralPortletAction extends BaseSearchAction {
	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		return null;
	}

	/**
	 * 积分——促进积分排名门户数据显示
	 */
	public ActionForward getScorePortlet(ActionMapping mapping,
				ActionForm form, HttpServletRequest request,
				HttpServletResponse response) throws Exception {
			TimeCounter.logCurrentTime("Action-getScorePortlet", true, getClass());
			KmssMessages messages = new KmssMessages();
			try {
				String rowsize = request.getParameter("rowsize");
				String ranktype = request.getParameter("ranktype");
				String defaultType = request.getParameter("defaultType");
				String showProp = request.getParameter("showProp");
				String personId = request.getParameter("personId");
				
				// showProp is matched by substring, so "fdTotalScore;fdTotalRiches" sets both
				// flags to "yes". A value containing neither leaves both attributes unset.
				if (StringUtil.isNotNull(showProp)) {
					if (showProp.indexOf("fdTotalScore") > -1) {
						request.setAttribute("fdTotalScore", "yes");
					}
					if (showProp.indexOf("fdTotalRiches") > -1) {
						request.setAttribute("fdTotalRiches", "yes");
					}
				}
				// ranktype must be present. If it is missing, split throws, the catch records the
				// error, and the request ends on "lui-failure".
				String[] types = ranktype.split(";");
				JSONArray showArray = new JSONArray();
				String selectedIndex = "0";
				// For example, ranktype "a;b;c" with defaultType "b" gives selectedIndex "1". If
				// no type matches, the index stays "0", and if a type repeats, the last match
				// wins.
				for (int i = 0; i < types.length; i++) {
					if(types[i].equals(defaultType)){
						selectedIndex = String.valueOf(i);
					}
					JSONObject obj = new JSONObject();
					obj.put("type", types[i]);
					// Each tab title is read from the "kms-integral" resource bundle under
					// "kmsIntegralCommon.this." followed by the type.
					obj.put("title", ResourceUtil.getString("kmsIntegralCommon.this."+types[i], "kms-integral"));
					showArray.add(obj);
				}
				Boolean isMulti = true;
				// Tabs count as multiple only with two or more types. An empty ranktype still
				// splits into one element, [""], so it yields a single tab.
				if (types.length == 1) {
					isMulti = false;
				}
				// The star period is fixed to monthly here and is not taken from the request.
				String starType = "fdMonth";
				request.setAttribute("starType", starType);
				request.setAttribute("selectedIndex", selectedIndex);
				request.setAttribute("isMulti", isMulti);
				String deptId = request.getParameter("deptId");
				String orderby = request.getParameter("orderby");
				String showStar = request.getParameter("showStar");
				
				// Parameters are copied unchecked. A missing one passes null, which the servlet
				// API treats as removing the attribute.
				request.setAttribute("personId", personId);
				request.setAttribute("showArray", showArray);
				request.setAttribute("showProp", showProp);
				request.setAttribute("rowsize", rowsize);
				request.setAttribute("deptId", deptId);
				request.setAttribute("orderby", orderby);
				request.setAttribute("showStar", showStar);
			} catch (Exception e) {
				System.out.println(e.getMessage()+"s");
				e.printStackTrace();
				messages.addError(e);
			}
			// The end time is logged on both the success and the failure path before choosing the
			// forward.
			TimeCounter.logCurrentTime("Action-getScorePortlet", false, getClass());
			if (messages.hasError()) {
				return getActionForward("lui-failure", mapping, form, request,
						response);
			} else {
				return getActionForward("data", mapping, form, request, response);	
				
			}
		}

	/**
	 * 积分组积分排名门户
	 */
	public ActionForward getScorePortletTeam(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-getScorePortletTeam", true, getClass());
		KmssMessages messages = new KmssMessages();
		try{
			String rowsize = request.getParameter("rowsize");
			String type = request.getParameter("type");
			String showProp = request.getParameter("showProp");
			// Uses the same substring rule as getScorePortlet, so a showProp containing both names
			// sets both flags.
			if(StringUtil.isNotNull(showProp)){
				if(showProp.indexOf("fdTotalScore")>-1){
					request.setAttribute("fdTotalScore","yes");
				}
				if(showProp.indexOf("fdTotalRiches")>-1){
					request.setAttribute("fdTotalRiches","yes");
				}
			}
			String orderby = request.getParameter("orderby");
			// As above, absent parameters become null attributes, which the servlet API treats as
			// removals, and the view receives them as given.
			request.setAttribute("showProp", showProp);
			request.setAttribute("rowsize",rowsize);
			request.setAttribute("type",type);
			request.setAttribute("orderby",orderby);
		}catch(Exception e){
			e.printStackTrace();
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-getScorePortletTeam", false, getClass());
		if (messages.hasError()) {
			return getActionForward("lui-failure", mapping, form, request, response);
		} else {
			return getActionForward("teamData", mapping, form, request, response);
		}
	}
}
