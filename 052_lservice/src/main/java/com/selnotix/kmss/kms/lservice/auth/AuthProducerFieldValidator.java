/*
 * Checks access to one record by running an authorized HQL query restricted to that record's id.
 * If the record is not returned under the "SYS_NONE" check type, access depends on the role
 * aliases listed in the "create" validator parameter. Otherwise the result is the same visibility
 * query run under the configured "type". Both paths go through exitModel, which needs the injected
 * DAO and HQL builder.
 */
package com.selnotix.kmss.kms.lservice.auth;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.HQLWrapper;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.dao.IHQLBuilder;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Arrays;

import org.hibernate.query.Query;

/**
 * @Description 验证可管理可编辑(类似docCreator只能一个角色)
 */
public class AuthProducerFieldValidator implements IAuthenticationValidator,SysAuthConstant {

	/**
	 * Supplies the Hibernate session that runs the lookup query; injected through the setter.
	 */
	private IBaseDao baseDao;

	public void setBaseDao(IBaseDao baseDao) {
		this.baseDao = baseDao;
	}

	/**
	 * Turns the HQLInfo, including its auth check settings, into executable HQL with parameters.
	 */
	private IHQLBuilder hqlBuilder;

	public void setHqlBuilder(IHQLBuilder hqlBuilder) {
		this.hqlBuilder = hqlBuilder;
	}


	@Override
	public boolean validate(ValidatorRequestContext validatorContext)
			throws Exception {
		// The first query uses the SYS_NONE check type, so the more specific type is tried only
		// when the record is returned under it.
		if(!exitModel(validatorContext,"SYS_NONE")){
			String create = validatorContext.getValidatorPara("create");
			if (StringUtil.isNull(create)) {
				// 默认为开放
				return true;
			}
			// Example: "roleA ; roleB" splits into ["roleA","roleB"], and access is granted if the
			// user holds either alias.
			String[] creates = create.split("\\s*;\\s*");
			if (ArrayUtil.isListIntersect(validatorContext.getUser().getUserAuthInfo().getAuthRoleAliases(), Arrays.asList(creates))) {
				return true;
			}
			return false;
		}else{
			String type = validatorContext.getValidatorPara("type");
			return exitModel(validatorContext,type);
		}
	}

	/**
	 * 判断当前记录在指定权限类型下是否可见。
	 * @param validatorContext
	 * @param type 权限校验类型
	 * @return
	 * @throws Exception
	 */
	private Boolean exitModel(ValidatorRequestContext validatorContext,
			String type) throws Exception {
		// Selects only the record's fdId under the model's auth check. A missing recid raises
		// UnexpectedRequestException; otherwise the result is true when at least one row comes
		// back.
		HQLInfo hqlInfo = new HQLInfo();
		String id=validatorContext.getValidatorParaValue("recid");
		if(StringUtil.isNull(id)){
			throw new UnexpectedRequestException();
		}
		hqlInfo.setModelName(validatorContext.getValidatorPara("model"));
		hqlInfo.setCheckParam(CheckType.AllCheck, AllCheck.DEFAULT);
		hqlInfo.setAuthCheckType(type);

		String tableName = hqlInfo.getModelTable();
		hqlInfo.setSelectBlock(tableName+".fdId");
		hqlInfo.setWhereBlock(tableName+".fdId=:fdId");
		hqlInfo.setParameter("fdId",id);
		hqlInfo.setDistinctType(0);

		HQLWrapper hqlWrapper = hqlBuilder.buildQueryHQL(hqlInfo);
		Query query = baseDao.getHibernateSession()
				.createQuery(hqlWrapper.getHql());

		// A single row is enough to prove visibility, so no more are fetched.
		query.setMaxResults(1);
		HQLUtil.setParameters(query, hqlWrapper.getParameterList());
		boolean rtnVal = query.list().size() > 0;
		return rtnVal;
	}

}
