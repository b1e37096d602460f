/*
 * Limits which tag records a logged-in user sees by putting an HQL where fragment on the
 * FilterContext. The public method rejects anonymous users, then picks a field list: field_N for
 * the first role_N whose aliases overlap the user's roles, otherwise field. The overload turns
 * each field entry into an IN term over the IDs of tag categories the user edits. The private
 * helper loads those IDs through the injected category service, and the overload stores the terms,
 * the parameter and the distinct flag on the context.
 */
package com.selnotix.kmss.sys.tag.filter;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.HQLParameter;
import com.selnotix.kmss.sys.authentication.filter.FilterContext;
import com.selnotix.kmss.sys.authentication.filter.HQLFragment;
import com.selnotix.kmss.sys.authentication.filter.IAuthenticationFilter;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.tag.model.SysTagCategory;
import com.selnotix.kmss.sys.tag.service.ISysTagCategoryService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class AuthTagFieldFilter implements IAuthenticationFilter {
	/**
	 * Injected through the setter and needed by the ID lookup, so it must be set before any
	 * filtering call.
	 */
	private ISysTagCategoryService sysTagCategoryService;

	public void setSysTagCategoryService(
			ISysTagCategoryService sysTagCategoryService) {
		this.sysTagCategoryService = sysTagCategoryService;
	}

	public ISysTagCategoryService getSysTagCategoryService() {
		return sysTagCategoryService;
	}

	@Override
    public int getAuthHQLInfo(FilterContext ctx) throws Exception {
		// 匿名不能访问
		if (ctx.getUser().isAnonymous()) {
			// A condition that is never true, so anonymous users match no rows.
			ctx.setHqlFragment(new HQLFragment("1=2"));
			return 1;
		}
		List roles = ctx.getUser().getUserAuthInfo().getAuthRoleAliases();
		// 多角色权限
		int lv = 0;
		// Scans role_0, role_1 and so on, and stops at the first missing one, so the numbering
		// must be contiguous; with role_0="a;b", role_1="c" and user roles [c], lv becomes 1 and
		// field_1 is used.
		while (true) {
			String role = ctx.getParameter("role_" + lv);
			if (StringUtil.isNull(role)) {
				break;
			} else if (ArrayUtil.isListIntersect(roles, Arrays.asList(role
					.trim().split("\\s*;\\s*")))) {
				String field = ctx.getParameter("field_" + lv);
				return getAuthHQLInfo(ctx, field);
			} else {
				lv++;
			}
		}
		return getAuthHQLInfo(ctx, ctx.getParameter("field"));
	}

	/**
	 * 权限校验
	 */
	protected int getAuthHQLInfo(FilterContext ctx, String field)
			throws Exception {
		List<String> list = new ArrayList<String>();
		String[] fields = field.split("\\s*;\\s*");

		// 处理Join和where语句
		boolean distinct = false;
		StringBuffer joinBlock = new StringBuffer();
		StringBuffer whereBlock = new StringBuffer();
		HQLFragment hqlFragment = new HQLFragment();

		for (int i = 0; i < fields.length; i++) {
			// Each entry gets a leading " or ", and substring(4) later drops the first one, so two
			// entries give "A or B"; split always yields at least one entry, so there is always a
			// prefix to drop.
			whereBlock.append( " or " );
			String[] rtnValues;
			int index = fields[i].lastIndexOf('.');
			boolean isPerson = false;
			if (index > -1) {
				// 从表
				String firstProperty = fields[i].substring(0, index);
				String type = ModelUtil.getPropertyType(ctx.getModelName(),
						firstProperty);
				isPerson = type.startsWith(SysOrgPerson.class.getName());
				// Only the first non-person collection path turns distinct on, and it then stays
				// on for the rest of the call.
				if (!isPerson && !distinct && type.endsWith("[]")) {// 集合属性需要去重
					distinct = true;
				}
				// The helper's result depends only on the current user, so both branches get the
				// same ID list whatever arguments they pass.
				rtnValues = formatPropertyWithLeftJoin(ctx, type,ctx.getUser().getPerson().getFdId());
			} else {
				String type = ModelUtil.getPropertyType(ctx.getModelName(),
						fields[i]);
				isPerson = type.startsWith(SysOrgPerson.class.getName());
				// 主表
				rtnValues = formatPropertyWithLeftJoin(ctx,
						ctx.getModelTable(), fields[i]);
			}

			list = Arrays.asList(rtnValues);
			if (list.size() > 0) {
				String para="";
				// Only entries starting with fdCategorys. or authEditors. produce a term. Any
				// other prefix adds a term that is never true and ends the loop.
				if(fields[i].substring(0, fields[i].indexOf('.')).equals("fdCategorys")){
					para=" sysTagTags.fdCategorys.fdId";
				}else if (fields[i].substring(0, fields[i].indexOf('.')).equals("authEditors")){
					para=" sysTagCategory.fdId";
				}else{
					whereBlock.append(" 1 = 2 ");
					break;
				}
				whereBlock.append(para).append(" in (:rtnValues)");
				HQLParameter hqlParameter = new HQLParameter("rtnValues", list);
				hqlFragment.setParameter(hqlParameter);
			} else {
				// An empty list means the user edits no category, so this entry matches nothing
				// and binds no parameter.
				whereBlock.append(" 1 = 2 ");
			}

		}
		
		hqlFragment.setJoinBlock(joinBlock.toString());
		hqlFragment.setWhereBlock(whereBlock.toString().substring(4));
		ctx.setHqlFragment(hqlFragment);
		if (distinct) {
			ctx.setDistinct(true);
		}
		
		return 1;
	}

	/**
	 * 返回当前用户可编辑的标签分类ID列表
	 */
    @SuppressWarnings({ "unchecked", "rawtypes" })
	private String[] formatPropertyWithLeftJoin(FilterContext ctx,
                                                String modelName, String propertyName) throws Exception {
		// Starts empty so a user with no editable categories gets a zero-length array, not null.
		String[] rtnVal = new String[] {};
		SysDataDict dict = SysDataDict.getInstance();
		propertyName = propertyName.trim();
		String orgModelName = modelName;
		List tagTagsList = new ArrayList();
		String ids = "";
		 HQLInfo hqlInfo = new HQLInfo();
		List tagEditIdsList1=UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds();
		// Matches categories whose authEditors include any of the user's authorized org IDs, taken
		// from UserUtil's current user rather than from ctx.
		hqlInfo.setWhereBlock("sysTagCategory.authEditors.fdId in (:fdEditorsIds)");
		hqlInfo.setParameter("fdEditorsIds",UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
        tagTagsList= sysTagCategoryService.findList(hqlInfo);
        
        if(tagTagsList!=null){
        	Iterator itera= tagTagsList.iterator();
        	while(itera.hasNext()){
        		SysTagCategory sysTagCategory=(SysTagCategory)itera.next();
        		// IDs are joined with spaces, then trimmed and split: categories c1 and c2 give
        		// "c1 c2 " and then [c1, c2].
        		ids+=sysTagCategory.getFdId()+" ";
        	}
        }
        if (StringUtil.isNotNull(ids)) {
            rtnVal = ids.trim().split(" ");
            }
		return rtnVal;
	}
}
