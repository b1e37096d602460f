/*
 * Lists business authorization entries for selection and numbers new entries on save. getDataList
 * builds one HQL where block from optional request filters. It can narrow that block to entries
 * the current user may delegate, and then maps each result, ordered by number, to a string map.
 * add generates a flow number before the base save.
 */
package com.selnotix.kmss.sys.lbpmext.businessauth.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.lbpmext.businessauth.forms.LbpmExtBusinessAuthForm;
import com.selnotix.kmss.sys.lbpmext.businessauth.model.LbpmExtBusinessAuth;
import com.selnotix.kmss.sys.lbpmext.businessauth.service.ILbpmExtBusinessAuthService;
import com.selnotix.kmss.sys.lbpmext.businessauth.util.LbpmExtBusinessAuthUtil;
import com.selnotix.kmss.sys.number.interfaces.ISysNumberFlowService;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LbpmExtBusinessAuthServiceImp extends BaseServiceImp implements ILbpmExtBusinessAuthService,IXMLDataBean{
	
	/**
	 * Injected by setter; add uses it to number new entries.
	 */
	private ISysNumberFlowService sysNumberFlowService;

	public void setSysNumberFlowService(ISysNumberFlowService sysNumberFlowService) {
		this.sysNumberFlowService = sysNumberFlowService;
	}
	
	/**
	 * parentId limits results to one category. search matches number or name containing the text,
	 * so 'abc' becomes '%abc%'. exceptValues lists ids to leave out, split on semicolons, so 'a;b'
	 * excludes a and b. With no filters the where block stays '1=1' and every entry is returned.
	 */
	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		String filterAuth = requestInfo.getParameter("filterAuth");
		String parentId = requestInfo.getParameter("parentId");
		String exceptValues = requestInfo.getParameter("exceptValues");
		StringBuffer sb = new StringBuffer("1=1");
		if (StringUtil.isNotNull(parentId)) {
			sb.append(" and lbpmExtBusinessAuth.fdCategroy.fdId=:parentId");
			hqlInfo.setParameter("parentId", parentId);
		}
		String keyword = requestInfo.getParameter("search");
		if (StringUtil.isNotNull(keyword)) {
			sb.append(
					" and (lbpmExtBusinessAuth.fdNumber like :keyword or lbpmExtBusinessAuth.fdName like :keyword)");
			hqlInfo.setParameter("keyword", new StringBuilder("%").append(keyword).append("%").toString());
		}
		if(StringUtil.isNotNull(exceptValues)) {
			String[] excepts = exceptValues.split(";");
			List exceptList = Arrays.asList(excepts);
			sb.append(" and lbpmExtBusinessAuth.fdId not in (:authIds)");
			hqlInfo.setParameter("authIds", exceptList);
		}
		hqlInfo.setWhereBlock(sb.toString());
		// Applies when filterAuth is 'true' and the user is neither admin nor holds
		// ROLE_SYSLBPMEXTAUTH_ADMIN. It keeps only entries with fdIsNotDelegate 0 that have a
		// detail naming the current user as authorized person, with now inside that detail's
		// period. The join can give one row per matching detail, which is why the distinct type is
		// set.
		if("true".equals(filterAuth) && !UserUtil.getKMSSUser().isAdmin()
				&& !UserUtil.checkRole("ROLE_SYSLBPMEXTAUTH_ADMIN")){
			StringBuffer buff = new StringBuffer();
			if(StringUtil.isNotNull(hqlInfo.getJoinBlock())) {
				buff.append(hqlInfo.getJoinBlock());
			}
			buff.append(",LbpmExtBusinessAuthDetail detail");
			hqlInfo.setJoinBlock(buff.toString());
			String whereBlock = StringUtil.linkString(hqlInfo.getWhereBlock(),
					" and ", "lbpmExtBusinessAuth.fdId=detail.fdAuth.fdId and detail.fdAuthorizedPerson.fdId = :fdAuthorizedPerson "
							+ "and lbpmExtBusinessAuth.fdIsNotDelegate = 0 and "
							+ ":nowTime between detail.fdStartTime and detail.fdEndTime");
			hqlInfo.setWhereBlock(whereBlock);

			hqlInfo.setParameter("fdAuthorizedPerson", UserUtil.getUser().getFdId());
			hqlInfo.setParameter("nowTime", new Date());
			hqlInfo.setDistinctType(1);
		}
		hqlInfo.setOrderBy("lbpmExtBusinessAuth.fdNumber asc");
		List<LbpmExtBusinessAuth> list = findList(hqlInfo);
		
		List<Map<String, String>> rtn = new ArrayList<Map<String,String>>();
		
		for (LbpmExtBusinessAuth auth : list) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", auth.getFdId());
			map.put("fdName", auth.getFdName());
			// name puts the number in parentheses before the name, so number A01 and name Travel
			// give '(A01)Travel'.
			map.put("name", new StringBuilder("(").append(auth.getFdNumber()).append(")").append(auth.getFdName()).toString());
			map.put("fdNumber", auth.getFdNumber());
			map.put("fdCateName", auth.getFdCategroy().getFdName());
			// fdType is turned into its string form, so 3 gives '3', and that same string keys the
			// scale and field type lookups below.
			map.put("fdType", new StringBuilder().append(auth.getFdType()).toString());
			map.put("fdTypeName", auth.getFdTypeName());
			map.put("fdScale", LbpmExtBusinessAuthUtil.getAuthControlTypeScaleLengthByType(new StringBuilder().append(auth.getFdType()).toString()));
			map.put("fieldType", LbpmExtBusinessAuthUtil.getAuthControlTypeFieldTypeByType(new StringBuilder().append(auth.getFdType()).toString()));
			rtn.add(map);
		}
		
		return rtn;
	}
	

	/**
	 * The number is generated from a converted model and set on the form before the base add,
	 * replacing any number the form held.
	 */
	@Override
	public String add(IExtendForm form, RequestContext requestContext) throws Exception {
		LbpmExtBusinessAuthForm main = (LbpmExtBusinessAuthForm) form;

		IBaseModel model = (IBaseModel) form.getModelClass().newInstance();
		model = this.convertFormToModel(main, model, requestContext);
		String fdNumber = this.sysNumberFlowService.generateFlowNumber(model);
		main.setFdNumber(fdNumber);

		String fdId = super.add(form, requestContext);

		return fdId;
	}

	
}
