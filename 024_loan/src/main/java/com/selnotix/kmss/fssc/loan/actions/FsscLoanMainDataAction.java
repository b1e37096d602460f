/*
 * Builds the paged list of approved loans that still have money left, for use by the loan views
 * and selection dialogs. The request parameter type switches on extra rules: "transfer" also
 * requires that nothing is currently occupied, and both "repayment" and "transfer" add company
 * account rights and person-based filters for non-admin users. An optional category parameter
 * narrows the list to the loan templates linked to a repayment category. The finished HQLInfo goes
 * to the loan service's findPage, and the page is stored as the request attribute queryPage. Any
 * exception sends the user to the failure forward with the error message.
 */
package com.selnotix.kmss.fssc.loan.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.eop.basedata.model.EopBasedataCompany;
import com.selnotix.kmss.eop.basedata.service.IEopBasedataCompanyService;
import com.selnotix.kmss.eop.basedata.util.EopBasedataFsscUtil;
import com.selnotix.kmss.fssc.loan.constant.FsscLoanConstant;
import com.selnotix.kmss.fssc.loan.model.FsscLoanMain;
import com.selnotix.kmss.fssc.loan.service.IFsscLoanMainService;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.hibernate.query.Query;

/**
 * 借款 视图查询 Action
 * 
 */
public class FsscLoanMainDataAction extends BaseAction {

	/**
	 * Cached after the first getBean lookup; getLoanMain also uses it to open a Hibernate session
	 * for the category query.
	 */
	private IFsscLoanMainService fsscLoanMainService ;

	public IBaseService getServiceImp(HttpServletRequest request) {
		if (fsscLoanMainService == null) {
            fsscLoanMainService = (IFsscLoanMainService) getBean("fsscLoanMainService");
        }
		return fsscLoanMainService;
	}

	/**
	 * Looked up on first use and then reused to load the user's companies and the companies named
	 * by the account rights.
	 */
	private IEopBasedataCompanyService eopBasedataCompanyService;

	public IEopBasedataCompanyService getEopBasedataCompanyService() {
		if (eopBasedataCompanyService == null) {
            eopBasedataCompanyService = (IEopBasedataCompanyService) getBean("eopBasedataCompanyService");
        }
		return eopBasedataCompanyService;
	}

	// 用于视图查询使用
	public ActionForward getLoanMain(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("getLoanMain", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String type = request.getParameter("type");
			String s_pageno = request.getParameter("pageno");
			String s_rowsize = request.getParameter("rowsize");
			String keyWord = request.getParameter("q._keyword");
			// Page number defaults to 0 and row size to the system setting. A non-numeric value
			// makes parseInt throw, and the catch turns that into the failure page.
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
			StringBuilder whereBlock = new StringBuilder();
			// Keeps only loans whose execution details leave a positive balance: initial loan
			// money minus occupied minus used. For example, 1000 initial, 200 occupied and 300
			// used leaves 500, so the loan is listed. Only type 1 rows recorded against
			// FsscLoanMain count as the initial amount.
			whereBlock.append("fsscLoanMain.fdId in (select execute.fdLoanId");
			// 执行记录明细
			whereBlock.append(" from FsscLoanExecuteDetail execute ");
			whereBlock.append(" group by execute.fdLoanId");
			// 有剩余可用
			whereBlock.append(" having (sum(case when execute.fdType=:init and execute.fdModelName='com.selnotix.kmss.fssc.loan.model.FsscLoanMain' then execute.fdMoney else 0 end ))");
			whereBlock.append("-sum(case when execute.fdType=:occu  then execute.fdMoney else 0 end )");
			whereBlock.append("-sum(case when execute.fdType=:used  then execute.fdMoney else 0 end )>0");

			// A transfer also needs the occupied sum to be exactly zero, so a loan with any amount
			// still in process is left out.
			if("transfer".equals(type)) {
				whereBlock.append(" and sum(case when execute.fdType=:occu  then execute.fdMoney else 0 end )=0 ");
			}

			whereBlock.append(")");

			// Binds the three execution detail type codes, "1", "2" and "3", to the placeholders
			// used in the having clause.
			hqlInfo.setParameter("init", FsscLoanConstant.FSSC_LOAN_EXECUTE_DETAIL_FD_TYPE_1);
			hqlInfo.setParameter("occu", FsscLoanConstant.FSSC_LOAN_EXECUTE_DETAIL_FD_TYPE_2);
			hqlInfo.setParameter("used", FsscLoanConstant.FSSC_LOAN_EXECUTE_DETAIL_FD_TYPE_3);

			// Restricts the list to loans whose docStatus is '30'.
			String where = StringUtil.linkString(whereBlock.toString(),
					" and ", " fsscLoanMain.docStatus = '30' ");

			if (StringUtil.isNotNull(keyWord)) {
				where = where
						+ " and (UPPER(fsscLoanMain.docSubject) like :keyWord or "
						+ "UPPER(fsscLoanMain.docNumber) like :keyWord or UPPER(fsscLoanMain.fdLoanPerson.fdName) like :keyWord "; //主题，借款编号，借款人姓名
				// The keyword is upper-cased and wrapped in % so that it matches
				// case-insensitively anywhere in the subject, the number or the borrower's name.
				hqlInfo.setParameter("keyWord", "%" + keyWord.toUpperCase() + "%");
				where += ")";

			}
			// 公司权限
			String fdModelName = "";
			// Company rights are checked against the repayment or transfer model; any other type
			// skips the company filter entirely.
			if ("repayment".equals(type)) {
				fdModelName = "com.selnotix.kmss.fssc.loan.model.FsscLoanRepayment";
			}else if ("transfer".equals(type)) {
				fdModelName = "com.selnotix.kmss.fssc.loan.model.FsscLoanTransfer";
			}

			if (StringUtil.isNotNull(fdModelName)) {
				JSONObject authObj = EopBasedataFsscUtil.getAccountAuth(
						ModelUtil.getModelClassName(fdModelName),
						UserUtil.getUser().getFdId());


				// When auth is missing it counts as true. fdCompanyIds is a semicolon-separated id
				// list.
				boolean auth = authObj
						.optBoolean("auth", Boolean.TRUE);
				String fdCompanyIds = authObj.optString(
						"fdCompanyIds", "");
				// 结算主体
				List<EopBasedataCompany> own = new ArrayList<>();
				List<EopBasedataCompany> ownList = getEopBasedataCompanyService()
						.findCompanyByUserId(UserUtil.getUser().getFdId());
				List<EopBasedataCompany> companyList = new ArrayList<>();

				if (StringUtil.isNotNull(fdCompanyIds)) {
					companyList = getEopBasedataCompanyService()
							.findByPrimaryKeys(fdCompanyIds.split(";"));
				}
				// With auth, the user's own companies are cut down to the configured list, or kept
				// whole when that list is empty. Without auth, the configured companies are
				// removed from the user's companies. If no companies are configured, own stays the
				// empty list it started as.
				if (auth) {

					if (!ArrayUtil.isEmpty(companyList)) {
						ownList.retainAll(companyList);
						own = ownList;
					} else {
						own = ownList;
					}
				} else {
					if (!ArrayUtil.isEmpty(companyList)) {
						ownList.removeAll(companyList);
						own = ownList;
					}
				}
				// The first element of joinProperty's result is split on semicolons to get the
				// company ids for the IN clause. When no companies remain, 1=2 makes the query
				// return no rows.
				if (!ArrayUtil.isEmpty(own)) {
					String[] companies = ArrayUtil.joinProperty(own, "fdId",
							";");
					where = StringUtil.linkString(where, " and ",
							HQLUtil.buildLogicIN(
									"fsscLoanMain.fdCompany.fdId", ArrayUtil
											.convertArrayToList(companies[0]
													.split(";"))));

				} else {
					where = StringUtil.linkString(where, " and ", "1=2");
				}
			}

			// Admins and requests without a type skip these person filters.
			if (!UserUtil.getKMSSUser().isAdmin() && StringUtil.isNotNull(type)) {

				if ("repayment".equals(type)) {
					if (!UserUtil
							.checkRole("ROLE_FSSCLOAN_REPAYME_ALL")) {
						// 无还款全部权限则加还款人权限
						where = where
								+ " and (( fsscLoanMain.fdLoanChargePerson.fdId = :fdPersonId or fsscLoanMain.fdLoanPerson.fdId =:fdPersonId )";
						hqlInfo.setParameter("fdPersonId", UserUtil.getUser().getFdId());
					}
				}else if ("transfer".equals(type)) {
					// 除自己是责任人的存在借款人不同情况，其余只能自己申请/自己是责任人/自己是借款人
					where = where
							+ " and (( (fsscLoanMain.fdLoanChargePerson.fdId = fsscLoanMain.fdLoanPerson.fdId  and  (fsscLoanMain.fdLoanChargePerson.fdId =:fdPersonId or fsscLoanMain.docCreator.fdId=:fdPersonId))" +
							" or (fsscLoanMain.fdLoanChargePerson.fdId != fsscLoanMain.fdLoanPerson.fdId and fsscLoanMain.fdLoanChargePerson.fdId =:fdPersonId ))";
					hqlInfo.setParameter("fdPersonId", UserUtil.getUser().getFdId());
				}
				// Because && binds tighter than ||, this condition reads as (repayment without the
				// all-repayment role) or transfer. These are exactly the two cases above that
				// opened a "((" group, so the group is closed here.
				if ("repayment".equals(type) && !UserUtil
						.checkRole("ROLE_FSSCLOAN_REPAYME_ALL")||"transfer".equals(type)) {
					where += ")";
				}
			}

			//根据分类过滤
			String fdLoanReCategoryId = request.getParameter("fdLoanReCategoryId");
			// The repayment category maps to a loan category id, which then limits the loan
			// template. The whole where string plus the field name is passed as the left side, so
			// the IN list is appended to it.
			if(StringUtil.isNotNull(fdLoanReCategoryId)) {
				String sql = " select re.fdLoanCategory.fdId from FsscLoanReCategory re where re.fdId = :fdLoanReCategoryId ";
				Query query = getServiceImp(request).getBaseDao().getHibernateSession().createQuery(sql.toString());
				query.setParameter("fdLoanReCategoryId", fdLoanReCategoryId);

				List<String> list = query.list();
				if(!ArrayUtil.isEmpty(list) && StringUtil.isNotNull(list.get(0))) {
					where = HQLUtil.buildLogicIN(where + " and fsscLoanMain.docTemplate.fdId ", list);
				}
			}

			// The auth check type is set to SYS_NONE; which rows are visible depends on the
			// filters built above.
			hqlInfo.setCheckParam(
                SysAuthConstant.CheckType.AuthCheck,
                SysAuthConstant.AuthCheck.SYS_NONE);
			hqlInfo.setWhereBlock(where);

			hqlInfo.setOrderBy(" fsscLoanMain.docNumber desc ");
			HQLHelper.by(request).buildHQLInfo(hqlInfo, FsscLoanMain.class);

			// findPage runs the query with the where block, the parameters, the docNumber
			// descending order and whatever HQLHelper added from the request.
			Page page = getServiceImp(request).findPage(hqlInfo);
			request.setAttribute("queryPage", page);

		} catch (Exception e) {
			// Errors are collected instead of thrown, so the timer end is still logged before the
			// failure forward is chosen.
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("getLoanMain", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		}
		return mapping.findForward("getLoanMain");
	}
}
