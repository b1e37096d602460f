/*
 * Handles print-template requests: filtering the bookmark JSON posted in the form, handing out new
 * ids, and returning a record's top-level templates as JSON. bookmark parses bookmarkData and, for
 * three missive model names, drops the first entry that has an "editonline" value before
 * forwarding to the bookmark page. generateID and printData write straight to the response and
 * render no page. The template service is fetched from the bean container on first use and cached.
 */
package com.selnotix.kmss.sys.print.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.print.forms.SysPrintTemplateForm;
import com.selnotix.kmss.sys.print.model.SysPrintTemplate;
import com.selnotix.kmss.sys.print.service.ISysPrintTemplateService;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysPrintTemplateAction extends ExtendAction {

	protected ISysPrintTemplateService sysPrintTemplateService;

	private static final Logger logger = LoggerFactory.getLogger(SysPrintTemplateAction.class);

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (sysPrintTemplateService == null) {
			sysPrintTemplateService = (ISysPrintTemplateService) getBean(
					"sysPrintTemplateService");
		}
		return sysPrintTemplateService;
	}

	public ActionForward bookmark(ActionMapping mapping, ActionForm form,
								  HttpServletRequest request,
								  HttpServletResponse response) throws Exception {
		String fdModelName = request.getParameter("fdModelName");
		request.getParameter("fdKey");
		SysPrintTemplateForm printForm = (SysPrintTemplateForm)form;
		String data = printForm.getBookmarkData();
		JSONArray jsonArray = new JSONArray();
		// The loop walks a copy, so removing from jsonArray cannot disturb the indexes being
		// iterated.
		JSONArray tempArray = new JSONArray();
		if (StringUtil.isNotNull(data)) {
			// If the data is not a JSON array, fromObject throws and the exception leaves this
			// method.
			jsonArray = JSONArray.fromObject(data);
			tempArray.addAll(jsonArray);
		}
		if (jsonArray.size() > 0) {
			for (int i = 0; i < tempArray.size(); i++ ) {
				JSONObject json = (JSONObject) tempArray.get(i);
				// The entry is dropped only for these three model names, and only the first object
				// holding "editonline" as any of its values; the break leaves any later match in
				// place.
				if (("com.selnotix.kmss.km.imissive.model.KmImissiveSendMain".equals(fdModelName)
						|| "com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain".equals(fdModelName)
						|| "com.selnotix.kmss.km.imissive.model.KmImissiveSignMain".equals(fdModelName))
						&& json.containsValue("editonline")) {
					jsonArray.remove(json);
					break;
				}
			}
		}
		request.setAttribute("bookmarks",jsonArray);
		return mapping.findForward("bookmark");
	}

	public void generateID(ActionMapping mapping, ActionForm form,
										HttpServletRequest request, HttpServletResponse response) throws Exception {
		// A single freshly generated id is written as plain text; nothing is forwarded.
		response.getWriter().print(IDGenerator.generateID());
	}

	public ActionForward printData(ActionMapping mapping, ActionForm form,
										HttpServletRequest request, HttpServletResponse response) throws Exception {
		response.setCharacterEncoding("UTF-8");
		HQLInfo hqlInfo = null;
		String hql;
		String fdModelId;
		String fdModelName;
		List<SysPrintTemplate> sysPrintTemplates = null;
		JSONArray rtnData = null;
		try {
			hqlInfo = new HQLInfo();
			// The left join keeps templates that have no parent, and the where clause below keeps
			// only those, so only top-level templates are returned.
			hqlInfo.setJoinBlock(" left join sysPrintTemplate.fdParentTemplate fdParentTemplate");
			fdModelId = request.getParameter("fdModelId");
			fdModelName = request.getParameter("fdModelName");
			hql = "sysPrintTemplate.fdModelId = :fdModelId and sysPrintTemplate.fdModelName = :fdModelName";
			hql += " and fdParentTemplate.fdId is null";
			hqlInfo.setWhereBlock(hql);
			// If a parameter is missing it binds as null, and an equality test against null
			// matches no row, so the result is an empty array.
			hqlInfo.setParameter("fdModelId", fdModelId);
			hqlInfo.setParameter("fdModelName", fdModelName);
			sysPrintTemplates = getServiceImp(request).findList(hqlInfo);

			rtnData = new JSONArray();
			// Each element carries only fdId and fdName, for example [{"fdId":"…","fdName":"…"}].
			for (SysPrintTemplate sysPrintTemplate : sysPrintTemplates) {
				JSONObject elem = new JSONObject();
				elem.put("fdId", sysPrintTemplate.getFdId());
				elem.put("fdName", sysPrintTemplate.getFdName());
				rtnData.add(elem);
			}
			response.getWriter().print(rtnData);
			return null;
		} catch (Exception e) {
			logger.error("获取打印数据异常", e);
		}
		return null;
	}
}
