/*
 * Two list endpoints that return a page of companies for a picker. Each reads paging, keyword and
 * validity parameters from the request and builds the HQL where clause one condition at a time,
 * joining each with " and ". It then narrows the companies by user permission, account settings,
 * role, person hierarchy or budget scheme, depending on the method and the "type" parameter. It
 * stores the resulting Page in the request as "queryPage" and forwards to "fdCompany". Any
 * exception is collected into messages instead, and the method forwards to "failure".
 */
package com.selnotix.kmss.fssc.base.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.fssc.base.model.FsscBaseBudgetScheme;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.service.IFsscBaseCompanyService;
import com.selnotix.kmss.fssc.base.util.FsscBaseUtil;
import com.selnotix.kmss.fssc.common.util.FsscCommonUtil;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

public class FsscBaseCompanyDataAction extends BaseAction {

	/**
	 * Cached company service, looked up on first use by getServiceImp; every query in this class
	 * goes through it.
	 */
	private IFsscBaseCompanyService fsscBaseCompanyService;

	/**
	 * Returns the cached service bean, fetching it from the bean container only the first time.
	 */
	public IBaseService getServiceImp(HttpServletRequest request) {
		if (fsscBaseCompanyService == null) {
			fsscBaseCompanyService = (IFsscBaseCompanyService) getBean(
					"fsscBaseCompanyService");
		}
		return fsscBaseCompanyService;
	}

	/**
	 * Each added condition goes through StringUtil.linkString, so the order of the blocks below
	 * only affects the text of the clause, not which rows match.
	 */
	public ActionForward fdCompany(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		TimeCounter.logCurrentTime("fdCompany", true, getClass());

		KmssMessages messages = new KmssMessages();
		try {
			// 分页
			String s_pageno = request.getParameter("pageno");
			String s_rowsize = request.getParameter("rowsize");
			String keyWord = request.getParameter("q._keyword");
			// Page number defaults to 0 and row size to the configured value; a non-numeric value
			// makes parseInt throw, which the catch below turns into the failure page.
			int pageno = 0;
			int rowsize = SysConfigParameters.getRowSize();

			if (s_pageno != null && s_pageno.length() > 0) {
				pageno = Integer.parseInt(s_pageno);
			}
			if (s_rowsize != null && s_rowsize.length() > 0) {
				rowsize = Integer.parseInt(s_rowsize);
			}
			{

				HQLInfo hqlInfo = new HQLInfo();
				hqlInfo.setPageNo(pageno);
				hqlInfo.setRowSize(rowsize);
				String where = hqlInfo.getWhereBlock();
				where = StringUtil.linkString(where, " and ",
						"fsscBaseCompany.fdIsAvailable=:fdIsAvaliable");
				// The keyword is wrapped as "%keyword%" (e.g. "abc" becomes "%abc%"), so it
				// matches anywhere in the name or the code.
				if (StringUtil.isNotNull(keyWord)) {
					where = StringUtil.linkString(where, " and ",
							"(fsscBaseCompany.fdName like :fdName or fsscBaseCompany.fdCode like :fdCode)");

					hqlInfo.setParameter("fdName",
							new StringBuilder("%").append(keyWord)
									.append("%").toString());
					hqlInfo.setParameter("fdCode",
							new StringBuilder("%").append(keyWord)
									.append("%").toString());
				}
				// With no "valid" parameter only available companies are listed; otherwise
				// Boolean.valueOf is used, so any text other than "true" (ignoring case) selects
				// unavailable ones.
				String valid = request.getParameter("valid");
				if (StringUtil.isNull(valid)) {
					hqlInfo.setParameter("fdIsAvaliable", true);
				} else {
					hqlInfo.setParameter("fdIsAvaliable",
							Boolean.valueOf(valid));
				}

				// 权限
				SysOrgPerson user = UserUtil.getUser();
				String fdPersonId = user.getFdId();
				// Non-admins see only the companies returned by findCompanyByUserId; when that
				// list is empty, "1=2" is added so the page comes back empty rather than
				// unrestricted.
				if (StringUtil.isNotNull(fdPersonId)
						&& !UserUtil.checkRole("SYSROLE_ADMIN")) {
					List<FsscBaseCompany> list = ((IFsscBaseCompanyService) getServiceImp(request))
							.findCompanyByUserId(fdPersonId);

					if (!ArrayUtil.isEmpty(list)) {
						where = StringUtil.linkString(where, " and ",
								"fsscBaseCompany.fdId in(:ids)");
						List<String> ids = new ArrayList<String>();
						for (FsscBaseCompany comp : list) {
							ids.add(comp.getFdId());
						}
						hqlInfo.setParameter("ids", ids);
					} else {
						where = StringUtil.linkString(where, " and ", "1=2");
					}
				}

				// 科目设置--过滤公司
				boolean auth = true;
				// comList stays empty and auth stays true unless fdModelName yields an
				// account-auth object, so without that parameter this block adds nothing.
				List<FsscBaseCompany> comList = new ArrayList<FsscBaseCompany>();
				String fdModelName = request.getParameter("fdModelName");
				if (StringUtil.isNotNull(fdModelName)) {
					JSONObject authObj = FsscBaseUtil
							.getAccountAuth(fdModelName);
					auth = authObj.optBoolean("auth", Boolean.TRUE);
					String fdCompanyIds = authObj.optString("fdCompanyIds", "");
					if (StringUtil.isNotNull(fdCompanyIds)) {
						// The company IDs are semicolon-separated, e.g. "a;b" loads companies a
						// and b.
						comList = ((IFsscBaseCompanyService) getServiceImp(
								request))
										.findByPrimaryKeys(
												fdCompanyIds.split(";"));
					}
				}
				// When auth is true, the listed companies form an allow list, and an empty list
				// adds no condition. When auth is false, they form an exclude list, and an empty
				// list adds "1=2", which matches nothing. Joining the fdId values with ";" and
				// splitting them again turns the company list into a list of IDs.
				if (auth) {// 授权
					if (!ArrayUtil.isEmpty(comList)) {
						where = StringUtil.linkString(where, " and ",
								HQLUtil.buildLogicIN("fsscBaseCompany.fdId",
										ArrayUtil.convertArrayToList(
												ArrayUtil.joinProperty(comList,
														"fdId", ";")[0]
														.split(";"))));
					}
				} else {// 排除
					if (!ArrayUtil.isEmpty(comList)) {
						where = StringUtil.linkString(where, " and ",
								FsscCommonUtil.buildLogicNotIN(
										"fsscBaseCompany.fdId",
										ArrayUtil.convertArrayToList(
												ArrayUtil.joinProperty(comList,
														"fdId", ";")[0]
														.split(";"))));
					} else {
						where = StringUtil.linkString(where, " and ", "1=2");
					}
				}

				// 无对应角色时只能选择和自己相关的公司
				if (("base_auth"
						.equals(request.getParameter("type")) && !UserUtil.checkRole("ROLE_FSSCBASE_COMPANY"))
						|| ("loanSearch".equals(request.getParameter("type"))
								&& !UserUtil.checkRole(
										"ROLE_FSSCLOAN_SEARCHLIST"))) {
					// Without the matching role, the user is limited to the companies linked to
					// them; an empty list adds no condition here.
					List<FsscBaseCompany> companyList = ((IFsscBaseCompanyService) getServiceImp(request))
							.findCompanyByUserId(
									UserUtil.getUser().getFdId());
					if (!ArrayUtil.isEmpty(companyList)) {
						where = StringUtil.linkString(where, " and ",
								HQLUtil.buildLogicIN("fsscBaseCompany.fdId",
										ArrayUtil.convertArrayToList(
												ArrayUtil.joinProperty(
														companyList, "fdId",
														";")[0].split(";"))));
					}
				}

				// The where text built locally is written back only now, so every condition above
				// must be added before this line.
				hqlInfo.setWhereBlock(where);

				HQLHelper.by(request).buildHQLInfo(hqlInfo,
						FsscBaseCompany.class);

				Page page = getServiceImp(request).findPage(hqlInfo);

				request.setAttribute("queryPage", page);
			}
		} catch (Exception e) {
			// Errors are recorded rather than rethrown, which sends the request to the failure
			// page with the message saved.
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("fdCompany", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		} else {
			return mapping.findForward("fdCompany");
		}
	}

	/**
	 * Paging, keyword and validity are handled as in fdCompany. The restrictions that follow
	 * depend on a chosen person (fdPersonId) instead of only the current user.
	 */
	public ActionForward getCompanyByPerson(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("fdCompany", true, getClass());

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

				HQLInfo hqlInfo = new HQLInfo();
				hqlInfo.setPageNo(pageno);
				hqlInfo.setRowSize(rowsize);
				String where = hqlInfo.getWhereBlock();
				where = StringUtil.linkString(where, " and ",
						"fsscBaseCompany.fdIsAvailable=:fdIsAvaliable");
				if (StringUtil.isNotNull(keyWord)) {
					where = StringUtil.linkString(where, " and ",
							"(fsscBaseCompany.fdName like :fdName or fsscBaseCompany.fdCode like :fdCode)");

					hqlInfo.setParameter("fdName",
							new StringBuilder("%").append(keyWord)
									.append("%").toString());
					hqlInfo.setParameter("fdCode",
							new StringBuilder("%").append(keyWord)
									.append("%").toString());
				}
				String valid = request.getParameter("valid");
				if (StringUtil.isNull(valid)) {
					hqlInfo.setParameter("fdIsAvaliable", true);
				} else {
					hqlInfo.setParameter("fdIsAvaliable",
							Boolean.valueOf(valid));
				}

				// 报销权限，即选择到部门权限下
				String fdPersonId = request.getParameter("fdPersonId");
				// The person comes from fdPersonId; if that is absent or finds no record, the
				// current user is used, so person is never null below.
				SysOrgPerson person = null;
				if (StringUtil.isNotNull(fdPersonId)) {
					person = (SysOrgPerson) getServiceImp(request)
							.findByPrimaryKey(fdPersonId, SysOrgPerson.class,
									true);
				}
				if (person == null) {
					person = UserUtil.getUser();
				}
				// For non-admins with a hierarchy ID, the first and last characters are dropped
				// and every "x" (with surrounding spaces) becomes ";". For example "x1x2x" becomes
				// "1;2", giving org IDs [1, 2]. The left join to fdEkpOrg then keeps only
				// companies whose org is one of them.
				String hierarchyId = person.getFdHierarchyId();
				if (StringUtil.isNotNull(person.getFdHierarchyId())
						&& !UserUtil.checkRole("SYSROLE_ADMIN")) {
					hierarchyId = hierarchyId
							.substring(1, hierarchyId.length() - 1)
							.replaceAll("\\s*[x]\\s*", ";");
					where = StringUtil.linkString(where, " and ",
							" org.fdId in (:hierarchyId)");
					hqlInfo.setJoinBlock(
							"left join  fsscBaseCompany.fdEkpOrg org");
					hqlInfo.setParameter("hierarchyId",
							Arrays.asList(hierarchyId.split(";")));
				}
				// 预算调剂
				String type = request.getParameter("type");
				// For a "transfer" request by a non-admin, the company must have this person as
				// financial manager or, when the user holds the transfer role, be one of the
				// person's companies. The parentheses keep that "or" inside the "and" chain.
				if ("transfer".equals(type) && !UserUtil.getKMSSUser()
						.isAdmin()) {
					String transferWhere = "(fsscBaseCompany.fdFinancialManager.fdId=:fdFinancialManagerId ";
					if (UserUtil.checkRole("ROLE_FSSCBUDGET_TRANSFER")) {
						List<FsscBaseCompany> compantList = ((IFsscBaseCompanyService) getServiceImp(
								request))
										.findCompanyByUserId(person.getFdId());
						if (!ArrayUtil.isEmpty(compantList)) {
							transferWhere += " or  "
									+ HQLUtil.buildLogicIN(
											"fsscBaseCompany.fdId",
											ArrayUtil.convertArrayToList(
													ArrayUtil.joinProperty(
															compantList, "fdId",
															";")[0].split(";")));
						}
					}
					transferWhere += ")";
					where = StringUtil.linkString(where, " and ",
							transferWhere);
					hqlInfo.setParameter("fdFinancialManagerId", person.getFdId());
				} else if ("byScheme".equals(type)) {// 预算方案远程下拉框
					String fdBudgetSchemeId = request
							.getParameter("fdBudgetSchemeId");
					if (StringUtil.isNotNull(fdBudgetSchemeId)) {
						FsscBaseBudgetScheme scheme = (FsscBaseBudgetScheme) getServiceImp(
								request).findByPrimaryKey(fdBudgetSchemeId,
										FsscBaseBudgetScheme.class, true);
						List<FsscBaseCompany> comList = scheme != null
								? scheme.getFdCompanys() : null;
						if (scheme != null && !ArrayUtil.isEmpty(comList)) {
							where = StringUtil.linkString(where, " and ",
									HQLUtil.buildLogicIN("fsscBaseCompany.fdId",
											ArrayUtil.convertArrayToList(
													ArrayUtil.joinProperty(
															comList, "fdId", ";")[0]
															.split(";"))));
						}
					}
				}

				hqlInfo.setWhereBlock(where);
				hqlInfo.setDistinctType(1);

				HQLHelper.by(request).buildHQLInfo(hqlInfo,
						FsscBaseCompany.class);

				Page page = getServiceImp(request).findPage(hqlInfo);

				request.setAttribute("queryPage", page);
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		// The end timing reuses the "fdCompany" label, so both methods log under the same name.
		TimeCounter.logCurrentTime("fdCompany", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		} else {
			return mapping.findForward("fdCompany");
		}
	}
}
