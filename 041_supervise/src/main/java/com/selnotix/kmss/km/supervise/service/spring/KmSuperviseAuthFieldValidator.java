/*
 * Decides whether the current user may open a record of the model named in this validator's
 * configuration. It builds a query through the HQL builder that selects only that record's id, and
 * passes true when any row comes back. A missing id throws UnexpectedRequestException, and a
 * record that does not exist at all throws NoRecordException.
 */
package com.selnotix.kmss.km.supervise.service.spring;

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

import org.hibernate.Query;

public class KmSuperviseAuthFieldValidator implements IAuthenticationValidator,
		SysAuthConstant{
	private IBaseDao baseDao = null;

	private IHQLBuilder hqlBuilder = null;

	public void setBaseDao(IBaseDao baseDao) {
		this.baseDao = baseDao;
	}

	public void setHqlBuilder(IHQLBuilder hqlBuilder) {
		this.hqlBuilder = hqlBuilder;
	}

	public boolean validate(ValidatorRequestContext validatorContext)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		String id = validatorContext.getParameter("fdMainId");
		// Only the first value of softDelete is read, and it must be exactly "true"; any other
		// value leaves the query's default soft-delete handling in place.
		String[] softDelete = validatorContext.getParameterValues("softDelete");	//是否包含“已删除”标记
		if(softDelete!=null && "true".equals(softDelete[0])){
			hqlInfo.setCheckParam(CheckType.SoftDeleteCheck, SoftDeleteCheck.YES);
		}
		// A blank fdMainId counts as a malformed request and throws, not as a plain denial.
		if (StringUtil.isNull(id)) {
			throw new UnexpectedRequestException();
		}
		// The model and type come from the validator's configured parameters, not from the
		// request; getModelTable on the next lines needs the model name set first.
		hqlInfo.setModelName(validatorContext.getValidatorPara("model"));
		hqlInfo.setAuthCheckType(validatorContext.getValidatorPara("type"));
		String tableName = hqlInfo.getModelTable();
		hqlInfo.setSelectBlock(tableName + ".fdId");
		hqlInfo.setWhereBlock(tableName + ".fdId=:fdId");
		hqlInfo.setParameter("fdId", id);
		hqlInfo.setDistinctType(0);
		HQLWrapper hqlWrapper = hqlBuilder.buildQueryHQL(hqlInfo);
		Query query = baseDao.getHibernateSession().createQuery(
				hqlWrapper.getHql());
		query.setMaxResults(1);
		HQLUtil.setParameters(query, hqlWrapper.getParameterList());
		boolean rtnVal = query.list().size() > 0;
		// When no row is visible, isExist tells a denial (false) apart from a missing record
		// (exception); the existence lookup only runs on this denial path.
		if (!rtnVal && !baseDao.isExist(hqlInfo.getModelName(), id)) {
			throw new NoRecordException();
		}
		return rtnVal;
	}

}
