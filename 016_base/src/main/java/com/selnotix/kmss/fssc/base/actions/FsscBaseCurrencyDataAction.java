/*
 * Returns a page of currencies for a picker. A keyword search runs over four fields. The list is
 * then limited to the allowed payment currencies, the model's currencies and a payment-method
 * currency, and to available currencies only, ordered by fdOrder. The page goes into the request
 * as "queryPage". Errors forward to "failure" instead.
 */
package com.selnotix.kmss.fssc.base.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.service.IFsscBaseCurrencyService;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FsscBaseCurrencyDataAction extends BaseAction {

	/**
	 * Cached currency service, fetched from the bean container on the first getServiceImp call.
	 */
	private IFsscBaseCurrencyService fsscBaseCurrencyService;

	public IBaseService getServiceImp(HttpServletRequest request) {
		if (fsscBaseCurrencyService == null) {
			fsscBaseCurrencyService = (IFsscBaseCurrencyService) getBean(
					"fsscBaseCurrencyService");
		}
		return fsscBaseCurrencyService;
	}

	public ActionForward fdCurrency(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		TimeCounter.logCurrentTime("fdCurrency", true, getClass());

		KmssMessages messages = new KmssMessages();
		try {
			// 分页
			String s_pageno = request.getParameter("pageno");
			String s_rowsize = request.getParameter("rowsize");
			String keyWord = request.getParameter("q._keyword");
			int pageno = 0;
			int rowsize = SysConfigParameters.getRowSize();

			if (s_pageno != null && s_pageno.length() > 0) {
				pageno = Integer.parseInt(s_pageno);
			}
			if (s_rowsize != null && s_rowsize.length() > 0) {
				rowsize = Integer.parseInt(s_rowsize);
			}
			{

				// 业务
				HQLInfo hqlInfo = new HQLInfo();
				hqlInfo.setPageNo(pageno);
				hqlInfo.setRowSize(rowsize);

				// The keyword clause reads "(fdName like :fdName or fdNameEn like … or fdSymbol
				// like … or fdCountry like …)", with each parameter bound to "%keyword%". It is
				// set directly as the where block because it is the first condition; later ones
				// are joined with " and ".
				if (StringUtil.isNotNull(keyWord)) {
					String where = "";
					where = new StringBuilder(where)
							.append("(fsscBaseCurrency.fdName like :fdName")
							.toString();
					hqlInfo.setParameter("fdName",
							new StringBuilder("%").append(keyWord).append("%")
									.toString());

					where = new StringBuilder(where).append(
							" or fsscBaseCurrency.fdNameEn like :fdNameEn")
							.toString();
					hqlInfo.setParameter("fdNameEn",
							new StringBuilder("%").append(keyWord).append("%")
									.toString());

					where = new StringBuilder(where).append(
							" or fsscBaseCurrency.fdSymbol like :fdSymbol")
							.toString();
					hqlInfo.setParameter("fdSymbol",
							new StringBuilder("%").append(keyWord).append("%")
									.toString());
					where = new StringBuilder(where).append(
							" or fsscBaseCurrency.fdCountry like :fdCountry")
							.toString();
					hqlInfo.setParameter("fdCountry",
							new StringBuilder("%").append(keyWord).append("%")
									.toString());

					where = new StringBuilder(where).append(")").toString();

					hqlInfo.setWhereBlock(where);

				}

				// 支付币种：只能是本账套币种或者申请单中已有币种
				String fdCompanyId = request.getParameter("fdCompanyId");
				// 过滤账套币种
				FsscBaseCompany comp = (FsscBaseCompany) getServiceImp(request)
						.findByPrimaryKey(fdCompanyId, FsscBaseCompany.class,
								true);
				String existCurrency = request.getParameter("existCurrency");
				String fdPayCurrencyType = request
						.getParameter("fdPayCurrencyType");

				String fdCurrencyId = request.getParameter("fdCurrencyId");

				// 排查支付币种的情况
				List<String> existCurrencys = new ArrayList<String>();
				if (comp != null) {
					existCurrencys.add(
							comp.getFdAccountCurrency().getFdId());
				}
				if (StringUtil.isNotNull(fdCurrencyId)) {
					existCurrencys.add(fdCurrencyId);
				}
				if (StringUtil.isNotNull(existCurrency)) {
					List<String> clist = Arrays
							.asList(existCurrency.split(";"));
					for (String c : clist) {
						if (!existCurrencys.contains(c)) {
							existCurrencys.add(c);
						}
					}
				}
				// The ID filter applies only when more than one currency was collected or
				// fdPayCurrencyType is given. A single account currency on its own leaves every
				// currency selectable.
				if (existCurrencys.size() > 1
						|| StringUtil.isNotNull(fdPayCurrencyType)) {
					hqlInfo.setWhereBlock(StringUtil.linkString(
							hqlInfo.getWhereBlock(), " and ",
							"fsscBaseCurrency.fdId in(:ids)"));
					hqlInfo.setParameter("ids", existCurrencys);
				}

				// 科目设置-包含币种
				String fdModelCurrencyIds = request
						.getParameter("fdModelCurrencyIds");
				if (StringUtil.isNotNull(fdModelCurrencyIds)) {

					// The last character is removed before splitting, so the parameter is expected
					// to end with a separator, e.g. "a;b;" becomes ["a", "b"].
					fdModelCurrencyIds = fdModelCurrencyIds.substring(0,
							fdModelCurrencyIds.length() - 1);

					String[] currencyIds = fdModelCurrencyIds.split(";");
					String currencyIdWhere = " fsscBaseCurrency.fdId in (:modelCurrencyIds)";
					hqlInfo.setParameter("modelCurrencyIds",
							Arrays.asList(currencyIds));

					hqlInfo.setWhereBlock(StringUtil.linkString(
							hqlInfo.getWhereBlock(), " and ", currencyIdWhere));

				}

				// 支付方式过滤币种
				String fdPaymentCurrencyId = request
						.getParameter("fdPaymentCurrencyId");
				// The payment-method currency ID is bound as the single value of the in() list.
				if (StringUtil.isNotNull(fdPaymentCurrencyId)) {
					hqlInfo.setWhereBlock(StringUtil.linkString(
							hqlInfo.getWhereBlock(), " and ",
							"fsscBaseCurrency.fdId in(:paymentCurrencyIds)"));
					hqlInfo.setParameter("paymentCurrencyIds", fdPaymentCurrencyId);
				}

				// 是否有效
				hqlInfo.setWhereBlock(StringUtil.linkString(
						hqlInfo.getWhereBlock(), " and ",
						" fsscBaseCurrency.fdIsAvailable=:fdIsAvailable "));
				// The availability condition is always added; without "valid" only available
				// currencies match, otherwise Boolean.valueOf decides.
				String valid = request.getParameter("valid");
				if (StringUtil.isNotNull(valid)) {
					hqlInfo.setParameter("fdIsAvailable",
							Boolean.valueOf(valid));
				} else {
					hqlInfo.setParameter("fdIsAvailable", Boolean.valueOf(true));
				}

				hqlInfo.setOrderBy("fsscBaseCurrency.fdOrder");

				Page page = getServiceImp(request).findPage(hqlInfo);

				request.setAttribute("queryPage", page);
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		// The end time is logged before the forward is chosen, so it is logged on both success and
		// failure.
		TimeCounter.logCurrentTime("fdCurrency", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		} else {
			return mapping.findForward("fdCurrency");
		}
	}
}
