/*
 * Decides whether one record of a Hibernate-mapped model, named by the "recid" request value,
 * passes an access check, by running a query for at most one row built from HQLInfo. For type
 * "recycle" the query matches only rows whose docDeleteBy is the current user, with the delete
 * flag set to 1. Any other type goes to the HQL builder as an auth check. The builder turns the
 * HQLInfo into HQL plus parameters, which run on the DAO's Hibernate session. Both setters must be
 * called before validate.
 */
package com.selnotix.kmss.sys.recycle.validator;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.HQLWrapper;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.dao.IHQLBuilder;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import org.hibernate.Query;

public class SysRecycleAuthFieldValidator implements IAuthenticationValidator,
		SysAuthConstant {
	private IBaseDao baseDao;

	public void setBaseDao(IBaseDao baseDao) {
		this.baseDao = baseDao;
	}

	private IHQLBuilder hqlBuilder;

	public void setHqlBuilder(IHQLBuilder hqlBuilder) {
		this.hqlBuilder = hqlBuilder;
	}

	@Override
	public boolean validate(ValidatorRequestContext validatorContext)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		String id = validatorContext.getValidatorParaValue("recid");
		// A missing record id is treated as a malformed request, not as a denial.
		if (StringUtil.isNull(id)) {
			throw new UnexpectedRequestException();
		}
		String modelName = validatorContext
				.getValidatorParaValue("model");
		if (StringUtil.isNull(modelName)) {
			modelName = validatorContext.getValidatorPara("model");
		}
		// Names with no Hibernate class metadata are rejected, so only mapped entities reach the
		// query.
		if (StringUtil.isNull(modelName)
				|| baseDao.getHibernateSession().getSessionFactory()
						.getClassMetadata(modelName) == null) {
			throw new UnexpectedRequestException();
		}
		String checkType = validatorContext.getValidatorPara("type");

		hqlInfo.setModelName(modelName);

		String tableName = hqlInfo.getModelTable();

		hqlInfo.setSelectBlock(tableName + ".fdId");
		hqlInfo.setWhereBlock(tableName + ".fdId=:fdId");
		hqlInfo.setParameter("fdId", id);
		hqlInfo.setDistinctType(0);

		if ("recycle".equals(checkType)) {
			// only records deleted by the current user
			hqlInfo
					.setWhereBlock(hqlInfo.getWhereBlock() + " and " + tableName
							+ ".docDeleteBy.fdId=:userId");
			hqlInfo.setParameter("userId", UserUtil.getUser().getFdId());
			hqlInfo.setDocDeleteFlag(1);
		} else {
			hqlInfo.setCheckParam(CheckType.AuthCheck, checkType);
		}
		HQLWrapper hqlWrapper = hqlBuilder.buildQueryHQL(hqlInfo);
		Query query = baseDao.getHibernateSession().createQuery(
				hqlWrapper.getHql());
		// One row is enough because only whether any row matched is used.
		query.setMaxResults(1);
		HQLUtil.setParameters(query, hqlWrapper.getParameterList());
		boolean rtnVal = (query.list().size() > 0);
		// no match: report a missing record rather than a denial
		if (!rtnVal && !baseDao.isExist(hqlInfo.getModelName(), id)) {
			throw new NoRecordException();
		}
		return rtnVal;
	}
}
