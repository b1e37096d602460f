/*
 * Checks one record id against a model's permission rules by building an HQL query through the
 * injected builder and running it on the DAO's Hibernate session. The result is true when the
 * query returns a row. When no row comes back, a missing record raises NoRecordException, so
 * callers can tell "not found" apart from "denied".
 */
package com.selnotix.kmss.sys.authentication.intercept;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.HQLParameter;
import com.selnotix.kmss.common.dao.HQLWrapper;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.dao.IHQLBuilder;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.authorization.constant.ISysAuthConstant;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.query.Query;

/**
 * 通用的区域化权限校检，结合权限类型(type),只需要进行配置就可以实现参数检测。
 * 
 * 
 */
public class AuthFieldValidator implements IAuthenticationValidator,SysAuthConstant {
	private IBaseDao baseDao;

	private IHQLBuilder hqlBuilder;

	public void setBaseDao(IBaseDao baseDao) {
		this.baseDao = baseDao;
	}

	public void setHqlBuilder(IHQLBuilder hqlBuilder) {
		this.hqlBuilder = hqlBuilder;
	}

	@Override
    public boolean validate(ValidatorRequestContext validatorContext)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		String id = validatorContext.getValidatorParaValue("recid");
		String isArea = validatorContext.getValidatorPara("isArea");
		// Only the part before the first "/" is used, e.g. "abc/edit" becomes "abc".
		if (StringUtil.isNotNull(id) && id.indexOf("/") != -1) {
			id = id.substring(0, id.indexOf("/"));
		}
		
		String[] softDelete=validatorContext.getParameterValues("softDelete");
		// Only the first softDelete value is examined.
		if(softDelete!=null&&  "true".equals(softDelete[0])){
			hqlInfo.setCheckParam(CheckType.SoftDeleteCheck, SysAuthConstant.SoftDeleteCheck.YES);
		}
		
		// An empty id is rejected before any query is built.
		if (StringUtil.isNull(id)) {
			throw new UnexpectedRequestException();
		}
		String tableName;
		hqlInfo.setModelName(validatorContext.getValidatorPara("model"));
		hqlInfo.setAuthCheckType(validatorContext.getValidatorPara("type"));
		// The table alias is read after the model name is set, since the select and where blocks
		// are built on it.
		tableName = hqlInfo.getModelTable();

		hqlInfo.setSelectBlock(tableName + ".fdId");
		hqlInfo.setWhereBlock(tableName + ".fdId=:fdId");
		hqlInfo.setParameter("fdId", id);
		hqlInfo.setDistinctType(0);	//明确指定不用加distinct
		
		// 如果启用权限区域 && 是只读权限 && 当前有id（文档id，场景id 等等）则进行源数据场景权限校验,补偿数据权限不走模块标识
		if(ISysAuthConstant.IS_AREA_ENABLED && "true".equals(isArea)
				&& AuthCheck.SYS_READER.toString().equals(validatorContext.getValidatorPara("type"))
				&& StringUtil.isNotNull(id)){
			// The id is passed under a marker name so that, for area-enabled reader checks, the
			// builder can add area conditions.
			HQLParameter areaParam = new HQLParameter(
					"is__validate__area", id);
			hqlInfo.getParameterList().add(areaParam);
		}
		HQLWrapper hqlWrapper = hqlBuilder.buildQueryHQL(hqlInfo);
		
		
		Query query = baseDao.getHibernateSession().createQuery(
				hqlWrapper.getHql());
		
		// One row is enough to prove access.
		query.setMaxResults(1);

		// 校验标记参数只用于构建HQL，不绑定到查询
		if(ISysAuthConstant.IS_AREA_ENABLED && "true".equals(isArea)
				&& AuthCheck.SYS_READER.toString().equals(validatorContext.getValidatorPara("type"))
				&& StringUtil.isNotNull(id)){
			// All parameters except the marker are kept in their original order.
			List<HQLParameter> ps  = hqlWrapper.getParameterList();
			List<HQLParameter> newPs = new ArrayList<HQLParameter>();
			for(HQLParameter p:ps){
				if(!"is__validate__area".equals(p.getName()))
				{
					newPs.add(p);
				}
			}
			hqlWrapper.setParameterList(newPs);
		}

		HQLUtil.setParameters(query, hqlWrapper.getParameterList());
		boolean rtnVal = query.list().size() > 0;
		if (!rtnVal) {
			// A row count of zero is reported as NoRecordException when the record does not exist;
			// otherwise it is reported as denial.
			if (!baseDao.isExist(hqlInfo.getModelName(), id)) {
				throw new NoRecordException();
			}
		}
		return rtnVal;
	}

}
