/*
 * Decides whether the current request may reach one record of a model named at runtime by running
 * a single-row HQL query for that record's id. validate reads the id, model name and check type
 * from the ValidatorRequestContext and fills an HQLInfo. The injected IHQLBuilder turns it into
 * HQL, which runs on the injected IBaseDao's Hibernate session, so both setters must be called
 * before validate. When no row comes back, an existence check separates a missing record, which
 * throws NoRecordException, from one the query did not return, which gives false.
 */
package com.selnotix.kmss.sys.modeling.main.service.validator;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.HQLParameter;
import com.selnotix.kmss.common.dao.HQLWrapper;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.dao.IHQLBuilder;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.authorization.constant.ISysAuthConstant;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.query.Query;

public class ModelingAuthFieldValidator implements IAuthenticationValidator, SysAuthConstant{

	private IBaseDao baseDao;
	private IHQLBuilder hqlBuilder;

	public void setBaseDao(IBaseDao baseDao) {
		this.baseDao = baseDao;
	}

	public void setHqlBuilder(IHQLBuilder hqlBuilder) {
		this.hqlBuilder = hqlBuilder;
	}

	public boolean validate(ValidatorRequestContext validatorContext) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// The id is the value configured under "recid"; a null or empty id is denied before any
		// query is built.
		String id = validatorContext
				.getValidatorParaValue("recid");

		if (StringUtil.isNull(id)) {
			return false;
		}

		// Only a "recid" configured as the fdReviewId parameter is handled; any other
		// configuration returns false.
		if (!"fdReviewId".equals(validatorContext.getValidatorPara("recid"))) {
			return false;
		}

		if(StringUtil.isNotNull(id)) {
			// Keeps only the text before the first slash, so "abc/123" becomes "abc".
			if(id.indexOf("/") != -1) {
				id = id.substring(0, id.indexOf("/"));
			}
		}

		String isArea = validatorContext.getValidatorPara("isArea");

		String[] softDelete = validatorContext.getParameterValues("softDelete");

		// Only the first softDelete value is read; "true" switches on the builder's soft-delete
		// check.
		if (softDelete != null && "true".equals(softDelete[0])) {
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.SoftDeleteCheck,
					SysAuthConstant.SoftDeleteCheck.YES);
		}

		hqlInfo.setModelName(validatorContext.getValidatorPara("model"));

		hqlInfo.setAuthCheckType(validatorContext.getValidatorPara("type"));

		// getModelTable runs after setModelName, so the alias used in the select and where blocks
		// comes from the model set above.
		String tableName = hqlInfo.getModelTable();
		hqlInfo.setSelectBlock(tableName + ".fdId");
		hqlInfo.setWhereBlock(tableName + ".fdId=:fdId");
		hqlInfo.setParameter("fdId", id);
		hqlInfo.setDistinctType(0);

		// The is__validate__area parameter is added only when area support is enabled, isArea is
		// "true" and the check type is the reader type. The same three conditions are tested again
		// after the HQL is built to take it back out.
		if (ISysAuthConstant.IS_AREA_ENABLED && "true".equals(isArea)
				&& AuthCheck.SYS_READER.toString().equals(
						validatorContext.getValidatorPara("type"))) {
			if (StringUtil.isNotNull(id)) {

				HQLParameter areaParam = new HQLParameter(
						"is__validate__area", id);
				hqlInfo.getParameterList().add(areaParam);
			}
		}

		HQLWrapper hqlWrapper = hqlBuilder.buildQueryHQL(hqlInfo);
		Query query = baseDao.getHibernateSession().createQuery(
				hqlWrapper.getHql());
		// One matching row is enough to grant access, so no more are fetched.
		query.setMaxResults(1);
		if (ISysAuthConstant.IS_AREA_ENABLED && "true".equals(isArea)
				&& AuthCheck.SYS_READER.toString().equals(
						validatorContext.getValidatorPara("type"))) {
			// 绑定查询参数前去掉区域校验参数
			if (StringUtil.isNotNull(id)) {
				// Copies every wrapper parameter except is__validate__area, so only the others are
				// bound to the query below.
				List<HQLParameter> ps = hqlWrapper.getParameterList();
				List<HQLParameter> newPs = new ArrayList<HQLParameter>();
				for (HQLParameter p : ps) {
					if (!"is__validate__area"
							.equals(p.getName())) {
						newPs.add(p);
					}
				}
				hqlWrapper.setParameterList(newPs);
			}
		}
		HQLUtil.setParameters(query, hqlWrapper.getParameterList());
		boolean rtnVal = query.list().size() > 0;

		// An empty result denies access, but first a record that does not exist at all raises
		// NoRecordException instead of returning false.
		if (!rtnVal) {
		    if (!baseDao.isExist(hqlInfo.getModelName(), id)) {
			throw new NoRecordException();
		    }
		}

		return rtnVal;
	}
}
