/*
 * Serves the admin web actions for data-center unit records: list queries, new forms and a
 * duplicate unit-code check. Storage is reached through the unit service bean, which getServiceImp
 * looks up by name once and caches in a field. checkOnly answers by writing JSON to the response
 * itself rather than forwarding to a page.
 */
package com.selnotix.kmss.sys.unit.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.unit.forms.SysUnitDataCenterUnitForm;
import com.selnotix.kmss.sys.unit.model.SysUnitDataCenterUnit;
import com.selnotix.kmss.sys.unit.service.ISysUnitDataCenterUnitService;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.util.StringUtil;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

public class SysUnitDataCenterUnitAction extends ExtendAction {
	private ISysUnitDataCenterUnitService sysUnitDataCenterUnitService;

	@Override
    public IBaseService getServiceImp(
            HttpServletRequest request) {
		// This is a lazy lookup, and later calls reuse the cached service.
		if (sysUnitDataCenterUnitService == null) {
			sysUnitDataCenterUnitService = (ISysUnitDataCenterUnitService) getBean(
					"sysUnitDataCenterUnitService");
		}
		return sysUnitDataCenterUnitService;
	}

	@Override
    public void changeFindPageHQLInfo(HttpServletRequest request,
	        HQLInfo hqlInfo) throws Exception {
		// Adds filter conditions from the request for SysUnitDataCenterUnit, then sets the
		// order-by computed by getFindPageOrderBy.
		HQLHelper.by(request).buildHQLInfo(hqlInfo,
				SysUnitDataCenterUnit.class);
		hqlInfo.setOrderBy(
				getFindPageOrderBy(request, hqlInfo.getOrderBy()));
	}

	@Override
    public ActionForm createNewForm(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception {
		SysUnitDataCenterUnitForm sysUnitDataCenterUnitForm = (SysUnitDataCenterUnitForm)super.createNewForm(mapping, form, request, response);
		((ISysUnitDataCenterUnitService)this.getServiceImp(request)).initFormSetting((IExtendForm) form, new RequestContext(request));
		return sysUnitDataCenterUnitForm;
	}
	/**
	 * 根据机构编码校验该机构是否已经存在
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void checkOnly(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Answers {"isExistence":"true"} when a usable unit with the same fdUnitCode exists, and
		// "false" otherwise. A blank fdUnitCode answers "false" without querying.
		String repeat = "false";
		JSONObject result = new JSONObject();
		String fdUnitCode = request.getParameter("fdUnitCode");
		String fdUnitId = request.getParameter("fdUnitId");
		if (StringUtil.isNotNull(fdUnitCode)) {
			HQLInfo hql = new HQLInfo();
			String whereBlock = "sysUnitDataCenterUnit.fdUnitCode =:fdUnitCode and sysUnitDataCenterUnit.fdIsAvailable != :fdIsAvailable";
			hql.setParameter("fdUnitCode", fdUnitCode);
			// Records with fdIsAvailable false are ignored. When fdUnitId is given, it excludes
			// the record being edited, so saving that record with its own code is not reported as
			// a duplicate.
			hql.setParameter("fdIsAvailable", false);
			if (StringUtil.isNotNull(fdUnitId)) {
				whereBlock += " and sysUnitDataCenterUnit.fdId<>:fdUnitId";
				hql.setParameter("fdUnitId", fdUnitId);
			}
			hql.setWhereBlock(whereBlock);
			List list = this.getServiceImp(request).findList(hql);
			if (list.size() > 0) {
				repeat = "true";
			}
		}
		result.put("isExistence", repeat);
		// The JSON body goes out with a text/html content type, and the writer is closed once it
		// has been flushed.
		response.setContentType("text/html;charset=utf-8");
		PrintWriter writer = response.getWriter();
		writer.write(result.toString());
		writer.flush();
		writer.close();
	}	
}
