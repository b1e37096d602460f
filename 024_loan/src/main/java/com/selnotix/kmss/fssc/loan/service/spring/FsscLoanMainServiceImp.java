/*
 * Service for loan main documents. The four findBy methods each filter loans by the id of one
 * referenced entity, using a shared helper that builds an HQL where block. getUnclearedLoanList
 * writes its HQL directly on the Hibernate session. It keeps loans in docStatus '30' whose
 * execute-detail rows, grouped by loan, still show a positive balance of initial minus occupied
 * minus used amounts. The result can be narrowed by borrower, by template and by a caller-supplied
 * condition.
 */
package com.selnotix.kmss.fssc.loan.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.eop.basedata.model.EopBasedataCompany;
import com.selnotix.kmss.eop.basedata.model.EopBasedataCostCenter;
import com.selnotix.kmss.eop.basedata.model.EopBasedataPayWay;
import com.selnotix.kmss.fssc.loan.constant.FsscLoanConstant;
import com.selnotix.kmss.fssc.loan.model.FsscLoanCategory;
import com.selnotix.kmss.fssc.loan.model.FsscLoanMain;
import com.selnotix.kmss.fssc.loan.service.IFsscLoanMainService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.hibernate.query.Query;

/**
 * 借款主文档 服务实现
 */
public class FsscLoanMainServiceImp extends ExtendDataServiceImp implements IFsscLoanMainService {

	/**
	 * Each finder reads getFdId from its argument first, so a null argument fails with
	 * NullPointerException before any query runs.
	 */
	@Override
	public List<FsscLoanMain> findByDocTemplate(FsscLoanCategory docTemplate) throws Exception {
		return findBy("docTemplate", docTemplate.getFdId());
	}

	@Override
	public List<FsscLoanMain> findByFdCostCenter(EopBasedataCostCenter fdCostCenter) throws Exception {
		return findBy("fdCostCenter", fdCostCenter.getFdId());
	}

	@Override
	public List<FsscLoanMain> findByFdCompany(EopBasedataCompany fdCompany) throws Exception {
		return findBy("fdCompany", fdCompany.getFdId());
	}

	@Override
	public List<FsscLoanMain> findByFdBasePayWay(EopBasedataPayWay fdBasePayWay) throws Exception {
		return findBy("fdBasePayWay", fdBasePayWay.getFdId());
	}

	/**
	 * property must name a relation of FsscLoanMain. For example, property fdCompany gives the
	 * where block fsscLoanMain.fdCompany.fdId=:fdId, with the id bound as fdId.
	 */
	private List<FsscLoanMain> findBy(String property, String fdId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("fsscLoanMain." + property + ".fdId=:fdId");
		hqlInfo.setParameter("fdId", fdId);
		return findList(hqlInfo);
	}

	/**
	 * 未结清的借款（已发布，初始金额减占用、已用后仍有余额）：每行借款id、借款编号。
	 * havingWhere 为借款上的附加条件（如 " and fdExpectedDate < :fdEndDate "），havingWhereParam 为其参数（key、value）。
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<Object[]> getUnclearedLoanList(String userId, String docCategoryId, String havingWhere,
			List<Map<String, Object>> havingWhereParam) throws Exception {
		StringBuilder hql = new StringBuilder("select fsscLoanMain.fdId, fsscLoanMain.docNumber from FsscLoanMain fsscLoanMain");
		hql.append(" where fsscLoanMain.docStatus = '30' and fsscLoanMain.fdId in (select execute.fdLoanId");
		hql.append(" from FsscLoanExecuteDetail execute group by execute.fdLoanId");
		// Initial rows count toward the opening amount only when their fdModelName is
		// FsscLoanMain's class name; occupied and used rows count whatever model wrote them.
		// Example: initial 1000, occupied 300 and used 500 leave 200, which is above 0, so the
		// loan is listed. With used 700 the balance is 0 and the loan is dropped.
		hql.append(" having sum(case when execute.fdType=:init and execute.fdModelName='").append(FsscLoanMain.class.getName())
				.append("' then execute.fdMoney else 0 end)");
		hql.append("-sum(case when execute.fdType=:occu then execute.fdMoney else 0 end)");
		hql.append("-sum(case when execute.fdType=:used then execute.fdMoney else 0 end)>0)");
		if (StringUtil.isNotNull(userId)) {
			hql.append(" and fsscLoanMain.fdLoanPerson.fdId=:userId");
		}
		if (StringUtil.isNotNull(docCategoryId)) {
			hql.append(" and fsscLoanMain.docTemplate.fdId=:docCategoryId");
		}
		// havingWhere is appended unchanged after the other conditions. It must therefore begin
		// with " and " and refer to the alias fsscLoanMain, and its placeholders are bound from
		// havingWhereParam.
		if (StringUtil.isNotNull(havingWhere)) {
			hql.append(havingWhere);
		}
		// The three type placeholders appear in every query, so they are always bound.
		Query query = getBaseDao().getHibernateSession().createQuery(hql.toString());
		query.setParameter("init", FsscLoanConstant.FSSC_LOAN_EXECUTE_DETAIL_FD_TYPE_1);
		query.setParameter("occu", FsscLoanConstant.FSSC_LOAN_EXECUTE_DETAIL_FD_TYPE_2);
		query.setParameter("used", FsscLoanConstant.FSSC_LOAN_EXECUTE_DETAIL_FD_TYPE_3);
		// Each optional parameter is bound under the same test that added its placeholder, because
		// Hibernate rejects a parameter name the query does not contain.
		if (StringUtil.isNotNull(userId)) {
			query.setParameter("userId", userId);
		}
		if (StringUtil.isNotNull(docCategoryId)) {
			query.setParameter("docCategoryId", docCategoryId);
		}
		// Each map carries the parameter name under "key" and its value under "value". A null list
		// adds no bindings.
		if (havingWhereParam != null) {
			for (Map<String, Object> param : havingWhereParam) {
				query.setParameter((String) param.get("key"), param.get("value"));
			}
		}
		// With two selected columns, each row is an Object[] of {fdId, docNumber} in that order.
		return query.list();
	}

	/* The members below have no caller in this project (their screens and portlets are not in it). */

	@Override
	public JSONObject listPersonSumData(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException("listPersonSumData");
	}

	@Override
	public JSONObject getPersonInfo(String personId, String docCategoryId) throws Exception {
		throw new UnsupportedOperationException("getPersonInfo");
	}

	@Override
	public JSONObject checkLoanMoney(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException("checkLoanMoney");
	}

	@Override
	public Page listPortlet(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException("listPortlet");
	}

	@Override
	public JSONObject loanAmount(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException("loanAmount");
	}
}
