/*
 * Answers a paged supplier lookup. It reads the page number, page size and filter parameters from
 * the request, builds the HQLInfo where block from them, runs findPage on the supplier service and
 * stores the result in the request attribute "queryPage". Times are logged through TimeCounter at
 * the start and the end. Any exception from parsing or querying is collected and sent to the
 * "failure" forward; otherwise the "getSupplier" forward renders the page.
 */
package com.selnotix.kmss.fssc.base.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.fssc.base.service.IFsscBaseSupplierService;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FsscBaseSupplierDataAction extends BaseAction {
	private IFsscBaseSupplierService fsscBaseSupplierService;

	@Override
	public IBaseService getServiceImp(HttpServletRequest request) {
		if (fsscBaseSupplierService == null) {
			fsscBaseSupplierService = (IFsscBaseSupplierService) getBean("fsscBaseSupplierService");
		}
		return fsscBaseSupplierService;
	}

	public ActionForward getSupplier(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("getSupplier", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String s_pageno = request.getParameter("pageno");
			String s_rowsize = request.getParameter("rowsize");
			String keyWord = request.getParameter("q._keyword");

			// Defaults are page 0 and the configured row size, and non-empty pageno or rowsize
			// parameters override them. A non-numeric value makes Integer.parseInt throw
			// NumberFormatException, which the catch turns into the failure page.
			int pageno = 0;
			int rowsize = SysConfigParameters.getRowSize();

			if (s_pageno != null && s_pageno.length() > 0) {
				pageno = Integer.parseInt(s_pageno);
			}
			if (s_rowsize != null && s_rowsize.length() > 0) {
				rowsize = Integer.parseInt(s_rowsize);
			}

			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setPageNo(pageno);
			hqlInfo.setRowSize(rowsize);
			// 搜索条件
			String where = "";
			// The keyword matches as a substring of the name, code or tax number, e.g. "ab" binds
			// "%ab%" to all three parameters. The three alternatives share one pair of parentheses
			// so that later " and " conditions apply to the whole group, and setWhereBlock here
			// replaces the where block rather than appending to it.
			if(StringUtil.isNotNull(keyWord)) {
				where += "(fsscBaseSupplier.fdName like :fdName";
				hqlInfo.setParameter("fdName", "%"+keyWord+"%");
				where += " or fsscBaseSupplier.fdCode like :fdCode";
				hqlInfo.setParameter("fdCode", "%"+keyWord+"%");
				where += " or fsscBaseSupplier.fdTaxNo like :fdTaxNo";
				hqlInfo.setParameter("fdTaxNo", "%"+keyWord+"%");
				where += ")";
				hqlInfo.setWhereBlock(where);
			}

			//查询的供应商类型
			String supplierId = request.getParameter("supplierId");
			// Only the value "1" has an effect, limiting results to suppliers of type '2' or '3';
			// any other value is ignored.
			if(StringUtil.isNotNull(supplierId) && "1".equals(supplierId)){
				hqlInfo.setWhereBlock(StringUtil.linkString(
						hqlInfo.getWhereBlock(), " and ",
						"(fsscBaseSupplier.fdType='2' or fsscBaseSupplier.fdType='3')"));
			}

            //按所属公司过滤
            String fdCompanyId = request.getParameter("fdCompanyId");
            if(StringUtil.isNotNull(fdCompanyId)){
                hqlInfo.setWhereBlock(StringUtil.linkString(
						hqlInfo.getWhereBlock(), " and ",
						"fsscBaseSupplier.fdCompany.fdId=:fdCompanyId"));
                hqlInfo.setParameter("fdCompanyId",fdCompanyId);
            }

			//查询供应商类型
            String fdType = request.getParameter("fdType");
            // Type '3' suppliers are always included alongside the requested fdType. When
            // supplierId=1 is also given, both conditions must hold.
            if(StringUtil.isNotNull(fdType)){
                hqlInfo.setWhereBlock(StringUtil.linkString(
						hqlInfo.getWhereBlock(), " and ",
						"(fsscBaseSupplier.fdType=:fdType or fsscBaseSupplier.fdType='3')"));
                hqlInfo.setParameter("fdType",fdType);
            }


			//查询可用性
			hqlInfo.setWhereBlock(StringUtil.linkString(
					hqlInfo.getWhereBlock(), " and ",
					"fsscBaseSupplier.fdIsAvailable=:fdIsAvailable"));
			String fdIsAvailable = request.getParameter("fdIsAvailable");
			if(StringUtil.isNotNull(fdIsAvailable)) {
				hqlInfo.setParameter("fdIsAvailable", fdIsAvailable);
			} else {
				// 默认可用
				hqlInfo.setParameter("fdIsAvailable", true);
			}


			Page page = getServiceImp(request).findPage(hqlInfo);
			request.setAttribute("queryPage", page);
		} catch (Exception e) {
			messages.addError(e);
		}
		// The end time is logged before the error check, so it is recorded on both the success and
		// the failure path.
		TimeCounter.logCurrentTime("getSupplier", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
			return mapping.findForward("failure");
		}
		return mapping.findForward("getSupplier");
	}

}
