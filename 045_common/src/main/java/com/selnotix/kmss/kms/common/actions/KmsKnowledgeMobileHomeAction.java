/*
 * Serves the mobile knowledge home page with two views: a grid of task cards and a chart of
 * per-module counts. Both views read their entries from ModuleUtil, put the result into request
 * attributes and forward to a named page. No base service is used, so getServiceImp returns null.
 */
package com.selnotix.kmss.kms.common.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.common.service.IKmsKnowledgeHomeMobileService;
import com.selnotix.kmss.kms.common.util.ModuleUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class KmsKnowledgeMobileHomeAction extends ExtendAction {

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		return null;
	}
	
   // 返回卡片数据
   public ActionForward cardInfo(ActionMapping mapping, ActionForm form,
           HttpServletRequest request, HttpServletResponse response)
           throws Exception {
       // Cards are grouped in fours. i counts only the cards the user's role permits, and a new
       // group is started whenever that count is a multiple of four. For example, six permitted
       // entries in a row give one group of four and one of two.
       List<Map<String, String>> tasks = ModuleUtil.getTasksCard();
       JSONArray jsonarray = new JSONArray();
       KmssMessages messages = new KmssMessages();
       if (!tasks.isEmpty()) {
           int i = 0;
           JSONArray group = null;
           for (Map<String, String> map : tasks) {
               if (i % 4 == 0) {
                   group = new JSONArray();
                   jsonarray.element(group);
               }
               // Entries whose auth role check fails are left out. The text value is a message key
               // that is resolved before it is stored.
               if (UserUtil.checkRole(map.get("auth"))) {
                   JSONObject json = new JSONObject();
                   json.accumulate("icon", map.get("icon"));
                   json.accumulate("text",
                           ResourceUtil.getString(map.get("text")));
                   json.accumulate("href", map.get("href"));
                   group.add(json);
                   i++;
               }
           }
       }
       // The card groups are passed to the lui-source page through the request attribute of the
       // same name.
       request.setAttribute("lui-source", jsonarray);
       if (messages.hasError())
           return getActionForward("failure", mapping, form, request, response);
       return getActionForward("lui-source", mapping, form, request, response);
   }

   // 返回图表数据
   public ActionForward chartInfo(ActionMapping mapping, ActionForm form,
           HttpServletRequest request, HttpServletResponse response)
           throws Exception {
       KmssMessages messages = new KmssMessages();
       List<String> names = new ArrayList<String>();
       List<String> values = new ArrayList<String>();
       String dateType = request.getParameter("dateType");
       // A missing or empty dateType falls back to "week", which is then passed to every service's
       // count.
       if (StringUtil.isNull(dateType)) {
           dateType = "week";
       }
       try {
           List<ModuleUtil.Task> tasks = ModuleUtil.getTasksChart();
           for (ModuleUtil.Task task : tasks) {
               IKmsKnowledgeHomeMobileService service = task.getService();

               // Titles and counts go into two parallel lists, each wrapped as a quoted item. For
               // example, title Docs with count 5 adds " 'Docs'" and " '5'".
               names.add(" '" + service.getTitle() + "'");
               values.add(" '" + service.getCount(dateType) + "'");
           }

       } catch (Exception e) {
           // An exception from any task stops the loop, and the request is sent to the failure
           // page.
           messages.addError(e);
       }

       request.setAttribute("name", names);
       request.setAttribute("value", values);
       if (messages.hasError())
           return getActionForward("failure", mapping, form, request, response);
       return getActionForward("chart", mapping, form, request, response);
   }

}
