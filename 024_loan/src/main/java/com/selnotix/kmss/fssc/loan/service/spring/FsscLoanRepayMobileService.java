/*
 * Serves lookup lists for the mobile repayment form: repayment categories, loans with a remaining
 * balance, and payment ways. getTemplate repeats the category listing of the loan side for
 * repayment categories. getLoanMain builds an HQL filter from loan execution records, document
 * status, keyword, user rights and the loan category tied to a chosen repayment category.
 * getFsBasePay runs a direct HQL query for payment ways, limited to the company of a chosen loan.
 * The last two methods catch any exception and return a result flag with a message instead of
 * throwing.
 */
package com.selnotix.kmss.fssc.loan.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.eop.basedata.model.EopBasedataCompany;
import com.selnotix.kmss.eop.basedata.model.EopBasedataPayWay;
import com.selnotix.kmss.eop.basedata.service.IEopBasedataCompanyService;
import com.selnotix.kmss.eop.basedata.util.EopBasedataAuthUtil;
import com.selnotix.kmss.fssc.loan.model.FsscLoanMain;
import com.selnotix.kmss.fssc.loan.model.FsscLoanReCategory;
import com.selnotix.kmss.fssc.loan.service.IFsscLoanMainService;
import com.selnotix.kmss.fssc.loan.service.IFsscLoanReCategoryService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * 还款单手机端服务
 */
public class FsscLoanRepayMobileService extends ExtendDataServiceImp {

	public Logger logger = LoggerFactory.getLogger(this.getClass());
	private IFsscLoanReCategoryService fsscLoanReCategoryService;
	private IEopBasedataCompanyService eopBasedataCompanyService;
	private IFsscLoanMainService fsscLoanMainService;

	public void setFsscLoanReCategoryService(
			IFsscLoanReCategoryService fsscLoanReCategoryService) {
		this.fsscLoanReCategoryService = fsscLoanReCategoryService;
	}

	public void setEopBasedataCompanyService(
			IEopBasedataCompanyService eopBasedataCompanyService) {
		this.eopBasedataCompanyService = eopBasedataCompanyService;
	}

	public void setFsscLoanMainService(IFsscLoanMainService fsscLoanMainService) {
		this.fsscLoanMainService = fsscLoanMainService;
	}

	/**
     * 获取还款单模板
     * @param request
     * @return
     * @throws Exception
     */
    public JSONArray getTemplate(HttpServletRequest request) throws Exception {
        JSONArray templateArr = new JSONArray();

        /************************* 一. 获取页面传递参数用于判断条件 **************************/
        String keyword = request.getParameter("keyword") ;

        /************************* 二. 构造查询条件 **************************/
        HQLInfo hqlInfo = new HQLInfo();
        String where = "fsscLoanReCategory.fdIsMobile=:fdIsMobile" ;
        hqlInfo.setParameter("fdIsMobile",Boolean.TRUE);
        if(StringUtil.isNotNull(keyword)){
            where = StringUtil.linkString(where," and "," fsscLoanReCategory.fdName like:keyword");
        }
        hqlInfo.setWhereBlock(where);
        if(StringUtil.isNotNull(keyword)){
            // The keyword is wrapped in % on both sides for a contains match; the clause and
            // binding share the same test.
            hqlInfo.setParameter("keyword","%"+keyword+"%");
        }
        hqlInfo.setRowSize(1000);
        /************************* 三. 通过构造的查询条件查询list *******************/
        Page page = fsscLoanReCategoryService.findPage(hqlInfo);

        /************************* 四. 遍历list中每个元素并判断 *****************************/
        if(page != null) {
            List<FsscLoanReCategory> categoryList = page.getList();
            for (FsscLoanReCategory category : categoryList) {
                JSONObject jsonObj = new JSONObject();
                // A category with parents gets the label name/(parent/grandparent/...), nearest
                // parent first; e.g. Cash under Staff gives Cash/(Staff).
                FsscLoanReCategory fdParent = category.getFdParent() ;
                String fdCateName = "";
                if(fdParent != null){
                    fdCateName = category.getFdName() + "/(" ;
                    StringBuffer fdParentName = new StringBuffer();
                    while(fdParent != null){
                        fdParentName = fdParentName.append(fdParent.getFdName()).append("/");
                        fdParent = fdParent.getFdParent() ;
                    }
                    // Removes the trailing slash after the last ancestor before closing the
                    // bracket.
                    String name = fdParentName.toString().substring(0,fdParentName.toString().length()-1) + ")" ;
                    fdCateName = fdCateName + name ;
                }else{
                    fdCateName = category.getFdName() ;
                }
                jsonObj.put("value", category.getFdId());
                jsonObj.put("text", fdCateName);
                templateArr.add(jsonObj);
            }
        }else{
            return templateArr ;
        }
        return templateArr;
    }

    /**
     * 获取借款单列表
     * @param request
     * @return
     * @throws Exception
     */
    public JSONObject getLoanMain(HttpServletRequest request) throws Exception {
		JSONObject rtn = new JSONObject();
		try{
			JSONArray data = new JSONArray();

			/************************* 一. 获取页面传递参数用于判断条件 **************************/
			String keyword = request.getParameter("keyword");//关键字
			String type = request.getParameter("type");//标识
			/************************* 二. 构造 whereBlock 语句 **************************/
			HQLInfo hqlInfo = new HQLInfo();
			// Requests page 1 of 100 rows before the HQLHelper step near the end of the method.
			hqlInfo.setPageNo(1);
			hqlInfo.setRowSize(100);
			StringBuilder whereBlock = new StringBuilder();

			//查询执行详情表数据
			whereBlock.append("fsscLoanMain.fdId in (select execute.fdLoanId");
			whereBlock.append(" from FsscLoanExecuteDetail execute ");
			whereBlock.append(" group by execute.fdLoanId having (sum(case when execute.fdType=:init and execute.fdModelName='com.selnotix.kmss.fssc.loan.model.FsscLoanMain' then execute.fdMoney else 0 end ))");
			whereBlock.append("-sum(case when execute.fdType=:occu  then execute.fdMoney else 0 end )-sum(case when execute.fdType=:used  then execute.fdMoney else 0 end )>0");
			whereBlock.append(")");
			hqlInfo.setParameter("init", "1");
			hqlInfo.setParameter("occu", "2");
			hqlInfo.setParameter("used", "3");

			// Adds the docStatus '30' condition to the balance filter.
			String where =StringUtil.linkString(whereBlock.toString(), " and ", " fsscLoanMain.docStatus = '30' ");
			if (StringUtil.isNotNull(keyword)) {
				where += " and (UPPER(fsscLoanMain.docSubject) like :keyWord or UPPER(fsscLoanMain.docNumber) like :keyWord or UPPER(fsscLoanMain.fdLoanPerson.fdName) like :keyWord )";
				// Both the keyword and the compared fields are upper-cased, so subject, number and
				// loan person name match regardless of letter case.
				hqlInfo.setParameter("keyWord", "%" + keyword.toUpperCase() + "%");
			}

			//数据权限
			if (!UserUtil.getKMSSUser().isAdmin()) {
				if (StringUtil.isNotNull(type)) {
					if ("repayment".equals(type)) {
						// 过滤所有角色-未加管理节点角色
						if (!UserUtil.checkRole("ROLE_FSSCLOAN_REPAYME_ALL")) {
							where += " and (( fsscLoanMain.fdLoanChargePerson.fdId = :fdPersonId"
									+ " or fsscLoanMain.fdLoanPerson.fdId =:fdPersonId" + " )";
							// Matches loans where the user is the charge person or the loan
							// person. The opening parenthesis left open is closed after the
							// optional company clause, so the or terms stay grouped under one and.
							hqlInfo.setParameter("fdPersonId", UserUtil.getUser().getFdId());

							// Staff users also see loans of their companies: the first element of
							// joinProperty's result holds the ids joined by ';' and is split back
							// into a list for the IN clause.
							if (EopBasedataAuthUtil.isStaff(null)) {
								List<EopBasedataCompany> companyList = eopBasedataCompanyService
										.findCompanyByUserId(UserUtil.getUser().getFdId());
								// With no company for the user, only the person condition applies.
								if (!ArrayUtil.isEmpty(companyList)) {
									where = StringUtil.linkString(where, " or ",
											HQLUtil.buildLogicIN("fsscLoanMain.fdCompany.fdId",
													ArrayUtil.convertArrayToList(
															ArrayUtil.joinProperty(companyList, "fdId", ";")[0].split(";"))));
								}
							}
							// 闭合权限条件的括号
							where += ")";
						}
					}
				}
			}

			String fdLoanReCategoryId = request.getParameter("fdLoanReCategoryId"); // 还款单类别id
			if (StringUtil.isNotNull(fdLoanReCategoryId)) {
				// Finds the loan category linked to the chosen repayment category and narrows
				// loans to that template; with no row or an empty id the template stays
				// unrestricted.
				String sql = " select re.fdLoanCategory.fdId from FsscLoanReCategory re"
						+ " where re.fdId = :fdLoanReCategoryId ";
				Query query = eopBasedataCompanyService.getBaseDao().getHibernateSession()
						.createQuery(sql.toString());
				query.setParameter("fdLoanReCategoryId", fdLoanReCategoryId);
				List<String> list = query.list();
				// buildLogicIN gets the whole where text ending in the template column, so the IN
				// list attaches to that column.
				if (!ArrayUtil.isEmpty(list) && StringUtil.isNotNull(list.get(0))) {
					where = HQLUtil.buildLogicIN(where + " and fsscLoanMain.docTemplate.fdId ",
							list);
				}
			}

			if ("repayment".equals(type) || UserUtil.getKMSSUser().isAdmin()) {
				// Repayment requests and admins get the SYS_NONE auth check; other callers leave
				// the check parameter unset here.
				hqlInfo.setCheckParam(SysAuthConstant.CheckType.AuthCheck, SysAuthConstant.AuthCheck.SYS_NONE);
			}
			hqlInfo.setWhereBlock(where);
			hqlInfo.setOrderBy(" fsscLoanMain.docNumber desc ");
			// Each result row becomes an Object[] of id, subject and company id, read by index
			// below.
			hqlInfo.setSelectBlock("fsscLoanMain.fdId,fsscLoanMain.docSubject,fsscLoanMain.fdCompany.fdId");
			HQLHelper.by(request).buildHQLInfo(hqlInfo, FsscLoanMain.class);
			Page page = fsscLoanMainService.findPage(hqlInfo);

			/************************* 四. 遍历list中每个元素并判断 *****************************/
			if (!ArrayUtil.isEmpty(page.getList())) {
				List<Object[]> loanList = page.getList();
				for (Object[] object : loanList) {
					JSONObject obj = new JSONObject();
					// Only index 0 (id) and index 1 (subject) are used; the subject fills both
					// name and text.
					obj.put("name", object[1]);
					obj.put("text", object[1]);
					obj.put("value", object[0]);
					data.add(obj);
				}
			}
			rtn.put("result", "success");
			rtn.put("data", data);
		}catch (Exception e){
			// Any exception, including one from the queries, is reported in the JSON with its
			// text; the method does not rethrow it.
			rtn.put("result", "failure");
			rtn.put("message","获取借款单出错："+e);
		}
        return rtn;
    }

    /**
     * 获取付款方式
     * @param request
     * @return
     * @throws Exception
     */
    public JSONObject getFsBasePay(HttpServletRequest request) throws Exception {
		JSONObject rtn = new JSONObject();
		try{
			JSONArray data = new JSONArray();

			/************************* 一. 获取页面传递参数用于判断条件 **************************/
			String keyword = request.getParameter("keyword");
			StringBuilder hql = new StringBuilder();

			//通过借款单id获取公司
			String fdLoanId = request.getParameter("fdLoanId");
			String fdCompanyId = "";
			// fdCompanyId stays empty when no loan id is given, the loan is not found or it has no
			// company; then no company filter is added.
			if (StringUtil.isNotNull(fdLoanId)) {
				FsscLoanMain loan = (FsscLoanMain) fsscLoanMainService.findByPrimaryKey(fdLoanId, FsscLoanMain.class, true);
				if (loan != null) {
					fdCompanyId = loan.getFdCompany() != null ? loan.getFdCompany().getFdId() : "";
				}
			}
			// The left join keeps payment ways that have no company. With a company, a way
			// qualifies if it is linked to that company or to none, and distinct stops a way with
			// several companies from repeating.
			hql.append("select distinct fsBasePay from EopBasedataPayWay fsBasePay ")
					.append("left join  fsBasePay.fdCompanyList company ")
					.append("where fsBasePay.fdStatus=:fdStatus");
			if (StringUtil.isNotNull(fdCompanyId)) {
				hql.append(" and (company.fdId=:fdCompanyId or company is null)");
			}
			if(StringUtil.isNotNull(keyword)){
				hql.append(" and fsBasePay.fdName like :keyword");
			}

			Query query = fsscLoanMainService.getBaseDao().getHibernateSession()
					.createQuery(hql.toString());
			// fdStatus is bound as the integer 0.
			query.setParameter("fdStatus", 0);
			if(StringUtil.isNotNull(keyword)){
				// Unlike getLoanMain, the keyword is not upper-cased here; it is only wrapped in %
				// for a contains match.
				query.setParameter("keyword","%"+keyword+"%");
			}
			if (StringUtil.isNotNull(fdCompanyId)) {
				query.setParameter("fdCompanyId", fdCompanyId);
			}

			// The query runs straight on the loan service's Hibernate session rather than through
			// findPage, so no row limit is set.
			List<EopBasedataPayWay> payList = query.list();

			for(EopBasedataPayWay pay: payList){
				JSONObject obj = new JSONObject();
				// The payment way name fills both name and text, and its id fills value.
				obj.put("name", pay.getFdName());
				obj.put("value", pay.getFdId());
				obj.put("text", pay.getFdName());
				data.add(obj);
			}
			rtn.put("result", "success");
			rtn.put("data", data);
		}catch (Exception e){
			// Failures come back as a failure flag with the exception text instead of being
			// thrown.
			rtn.put("result", "failure");
			rtn.put("message","获取付款方式出错："+e);
		}
        return rtn;
    }
}
