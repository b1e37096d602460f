/*
 * Web action for stock list lines with a dialog mode, selected when the request parameter isDialog
 * equals "0". In that mode, changeFindPageHQLInfo limits the list to lines that still have stock
 * to receive on stock applications whose status is '30', optionally matched by keyword, and list
 * renders through the listdialog forward. loadStockList returns the chosen lines as JSON written
 * straight to the response.
 */
package com.selnotix.kmss.km.asset.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyStockListService;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

public class KmAssetApplyStockListAction extends ExtendAction {
	protected IKmAssetApplyStockListService kmAssetApplyStockListService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (kmAssetApplyStockListService == null) {
			kmAssetApplyStockListService = (IKmAssetApplyStockListService) getBean(
					"kmAssetApplyStockListService");
		}
		return kmAssetApplyStockListService;
	}

	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		super.changeFindPageHQLInfo(request, hqlInfo);
		String isDialog = request.getParameter("isDialog");
		// Only lines with a positive remaining amount are listed. Stock 5 with 3 received passes,
		// but stock 5 with 5 received does not.
		if ("0".equals(isDialog)) {
			String where = StringUtil.linkString(hqlInfo.getWhereBlock(),
					" and ",
					" kmAssetApplyStockList.fdStockAmount - kmAssetApplyStockList.fdReceiveAmount>0 and kmAssetApplyStockList.fdAssetApplyStock.docStatus='30'");
			String keywords = request.getParameter("keywords");
			// The keyword is wrapped in % on both sides and matched against either the line name
			// or the parent application's number, with the same value bound to both parameters.
			if (StringUtil.isNotNull(keywords)) {
				where += " and (kmAssetApplyStockList.fdName like:fdName or kmAssetApplyStockList.fdAssetApplyStock.fdNo like:fdNo)";
				hqlInfo.setParameter("fdName", "%" + keywords + "%");
				hqlInfo.setParameter("fdNo", "%" + keywords + "%");
			}
			hqlInfo.setWhereBlock(where);
		}
	}

	@Override
	public ActionForward list(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// super.list always runs, so the query and the dialog filter above apply in both modes.
		// Only the returned forward differs.
		ActionForward list = super.list(mapping, form, request, response);
		if ("0".equals(request.getParameter("isDialog"))) {
			return getActionForward("listdialog", mapping, form, request,
					response);
		}
		return list;
	}

	/**
	 * ids holds line ids separated by semicolons, and the service turns them into a JSON array
	 * written as UTF-8. The method returns null so that no forward follows. With no ids, nothing
	 * is written.
	 */
	public ActionForward loadStockList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		String ids = request.getParameter("ids");
		if (StringUtil.isNotNull(ids)) {
			String[] fdIds = ids.split(";");
			JSONArray jsonArr = ((IKmAssetApplyStockListService) getServiceImp(
					request)).loadStockList(fdIds, request);

			response.setCharacterEncoding("UTF-8");
			response.getWriter().write(jsonArr.toString());
		}
		return null;
	}
}
