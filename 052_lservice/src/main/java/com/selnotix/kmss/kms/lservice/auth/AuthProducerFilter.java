/*
 * Builds the HQL fragment that limits queries on producer models to rows whose reader entries
 * include the current user's organisation ids. Anonymous users, or a disabled auth config, get a
 * condition that matches nothing. The fragment left-joins fdProducerReaders under an alias unique
 * to the filter index. For models that have docStatus it also requires docStatus "30". Distinct is
 * switched on because the join can return a record once per matching reader.
 */
package com.selnotix.kmss.kms.lservice.auth;

import com.selnotix.kmss.common.dao.HQLParameter;
import com.selnotix.kmss.common.dao.HQLWrapper;
import com.selnotix.kmss.kms.lservice.util.ConfigUtil;
import com.selnotix.kmss.sys.authentication.filter.FilterContext;
import com.selnotix.kmss.sys.authentication.filter.HQLFragment;
import com.selnotix.kmss.sys.authentication.filter.IAuthenticationFilter;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.organization.util.SysOrgEcoUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

public class AuthProducerFilter implements IAuthenticationFilter {

	@Override
	public int getAuthHQLInfo(FilterContext ctx) throws Exception {
		// "1=2" is never true, so the query returns no rows.
		if(ctx.getUser().isAnonymous() || !ConfigUtil.authEnable()){
			ctx.setHqlFragment(new HQLFragment("1=2"));
			return 1;
		}
		HQLFragment hqlFragment = new HQLFragment();
		StringBuffer joinBlock = new StringBuffer();
		StringBuffer whereBlock = new StringBuffer();
		// Suffixing the filter index keeps alias and parameter names apart when several filters
		// combine in one query.
		String fieldName = "kmss_auth_field_"+ctx.getIndex();

		joinBlock.append(" left join "+ctx.getModelTable()+"."+"fdProducerReaders"+" "+fieldName);

		Boolean flag = isDoc(ctx);
		if(flag){
			// This parenthesis is closed after the IN clause, giving
			// "(t.docStatus=:docStatusAuthProducerFilter and <reader IN>)" so both conditions bind
			// together.
			whereBlock.append("("+ctx.getModelTable()+".docStatus=:docStatusAuthProducerFilter and ");
			HQLParameter param = new HQLParameter("docStatusAuthProducerFilter",
					"30");
			hqlFragment.setParameter(param);
		}

		List<String> authOrgIds = new ArrayList();
		// The everyone user's id is included unless the eco organisation feature is on and the
		// current user is external.
		if (!SysOrgEcoUtil.IS_ENABLED_ECO || !SysOrgEcoUtil.isExternal()) {
			authOrgIds.add(UserUtil.getEveryoneUser().getFdId());
		}
		authOrgIds.addAll(ctx.getUser().getUserAuthInfo().getAuthOrgIds());
		HQLWrapper hqlWrapper = HQLUtil.buildPreparedLogicIN(
				fieldName+".fdReaderId", "authOrgIds_"+ctx.getIndex(), authOrgIds);
		whereBlock.append(hqlWrapper.getHql());
		if(flag){
			whereBlock.append(")");
		}

		for (HQLParameter parameter : hqlWrapper.getParameterList()) {
			hqlFragment.setParameter(parameter);
		}

		hqlFragment.setJoinBlock(joinBlock.toString());
		hqlFragment.setWhereBlock(whereBlock.toString());
		ctx.setHqlFragment(hqlFragment);
		ctx.setDistinct(true);
		return 1;
	}

    /**
     * True when the model's dictionary defines a docStatus property; a blank model name gives
     * false.
     */
    private Boolean isDoc(FilterContext ctx) throws Exception {
		String modelName = ctx.getModelName();
		if(StringUtil.isNull(modelName)){
			return false;
		}
		SysDataDict dataDict = SysDataDict.getInstance();
		SysDictModel dictModel = dataDict.getModel(modelName);
		SysDictCommonProperty dictProperty = dictModel.getPropertyMap()
				.get("docStatus");
		if(dictProperty!=null){
			return true;
		}else{
			return false;
		}
	}
}
