/*
 * Web action for JDBC data-set records filed under simple categories. A new form is prefilled with
 * a category taken from the form or from the request, and list pages are narrowed by the
 * category's hierarchy id. An isUnique endpoint answers in JSON whether a fdKey is already used by
 * another record. Table loading is handed to the data-set service, and category handling uses the
 * category service, exposed as the simple-category service with docCategory as the parent
 * property.
 */
package com.selnotix.kmss.sys.xform.maindata.actions;

import com.selnotix.kmss.common.actions.SimpleCategoryNodeAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.simplecategory.service.ISysSimpleCategoryService;
import com.selnotix.kmss.sys.xform.maindata.forms.SysFormJdbcDataSetForm;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormJdbcDataSetCategory;
import com.selnotix.kmss.sys.xform.maindata.service.ISysFormJdbcDataSetCategoryService;
import com.selnotix.kmss.sys.xform.maindata.service.ISysFormJdbcDataSetService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

/**
 * jdbc数据源设置
 * 
 */
public class SysFormJdbcDataSetAction extends SimpleCategoryNodeAction {
	/**
	 * Both services are resolved by bean name on first use and then cached on this action
	 * instance.
	 */
	protected ISysFormJdbcDataSetService xFormJdbcDataSetService;
	protected ISysFormJdbcDataSetCategoryService sysFormJdbcDataSetCategoryService;

	@Override
	protected ISysFormJdbcDataSetService getServiceImp(HttpServletRequest request) {
		if (xFormJdbcDataSetService == null) {
			xFormJdbcDataSetService = (ISysFormJdbcDataSetService) getBean("xFormJdbcDataSetService");
		}
		return xFormJdbcDataSetService;
	}
	
	public ISysFormJdbcDataSetCategoryService getSysFormJdbcDataSetCategoryService() {
		if (sysFormJdbcDataSetCategoryService == null) {
			sysFormJdbcDataSetCategoryService = (ISysFormJdbcDataSetCategoryService) getBean("xFormJdbcDataSetCategoryService");
		}
		return sysFormJdbcDataSetCategoryService;
	}
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		SysFormJdbcDataSetForm sysFormJdbcDataSetForm = (SysFormJdbcDataSetForm)form;
		// Kept in a local before reset; a non-empty value already on the form takes precedence
		// over the categoryId request parameter.
		String tempCategoryId = sysFormJdbcDataSetForm.getDocCategoryId();
		sysFormJdbcDataSetForm.reset(mapping, request);
		String categoryId = StringUtil.isNotNull(tempCategoryId)?tempCategoryId:request
				.getParameter("categoryId");
		// Looked up from the Spring context here rather than through the cached getter.
		ISysFormJdbcDataSetCategoryService sysFormJdbcDataSetCategoryService  = (ISysFormJdbcDataSetCategoryService)SpringBeanUtil.getBean("xFormJdbcDataSetCategoryService");
		if (StringUtil.isNotNull(categoryId)) {
			// With a non-empty id, the category's name is loaded and copied onto the form beside
			// the id; an empty id leaves both fields as reset left them.
			SysFormJdbcDataSetCategory sysFormJdbcDataSetCategory = (SysFormJdbcDataSetCategory)sysFormJdbcDataSetCategoryService
					.findByPrimaryKey(categoryId);
			sysFormJdbcDataSetForm.setDocCategoryId(categoryId);
			sysFormJdbcDataSetForm.setDocCategoryName(sysFormJdbcDataSetCategory
					.getFdName());
		}
		return sysFormJdbcDataSetForm;
	}
	
	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
                                         HQLInfo hqlInfo) throws Exception {
		super.changeFindPageHQLInfo(request,hqlInfo);
		String categoryId = request.getParameter("categoryId");
		String modelName = getServiceImp(request).getBaseDao().getModelName();
		hqlInfo.setModelName(modelName);
		// A category id narrows the list by a contains match on the hierarchy id; for example, id
		// c1 is bound as the parameter %c1%, joined with and to the where block that the parent
		// built.
		if (!StringUtil.isNull(categoryId)) {
			String hql = hqlInfo.getWhereBlock();
			hql = StringUtil.linkString(hql,
					" and ",
					"sysFormJdbcDataSet"
							+ ".docCategory.fdHierarchyId like :fdHierarchyId ");
			hqlInfo.setParameter("fdHierarchyId", "%" + categoryId + "%");
			hqlInfo.setWhereBlock(hql);
		}

	}
	
	
	/**
	 * 显示数据库表
	 */
	public void loadDbtableDatas(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		getServiceImp(request).loadDbtableDatas(request, response);
	}

	/**
	 * 判断fdKey是否唯一
	 * 
	 */
	public ActionForward isUnique(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();
		String fdKey = request.getParameter("fdKey");
		// A missing key writes nothing to the response and returns no forward.
		if (StringUtil.isNull(fdKey)) {
			return null;
		}
		String fdId = request.getParameter("fdId");
		HQLInfo hql = new HQLInfo();
		hql.setModelName("com.selnotix.kmss.sys.xform.maindata.model.SysFormJdbcDataSet");
		// The alias comes from getModelTable, so the where block uses the same name as the query's
		// model.
		String tableName = hql.getModelTable();
		String whereBlock = tableName + ".fdKey = :fdKey";
		hql.setParameter("fdKey", fdKey);
		// When editing, fdId excludes the record itself, so keeping its own key still counts as
		// unique.
		if (StringUtil.isNotNull(fdId)) {
			whereBlock += " and " + tableName + ".fdId != :fdId";
			hql.setParameter("fdId", fdId);
		}
		hql.setWhereBlock(whereBlock);
		List resultList = getServiceImp(request).findList(hql);
		// Any other record with this key means the key is taken; the flag is written as the string
		// true or false, not as a JSON boolean.
		if (resultList.size() > 0) {
			json.put("isUnique", "false");
		} else {
			json.put("isUnique", "true");
		}
		// The encoding is set before getWriter is called so that the JSON goes out as UTF-8; the
		// null return means no forward.
		response.setCharacterEncoding("UTF-8");
		response.getWriter().print(json.toString());
		return null;
	}
	
	@Override
	public ISysSimpleCategoryService getSysSimpleCategoryService() {
		// The data-set category service is cast to the simple-category service that the parent
		// action works with.
		return (ISysSimpleCategoryService) getSysFormJdbcDataSetCategoryService();
	}
	
	/**
	 * Names the property linking a data set to its category, the same docCategory path used in the
	 * list filter.
	 */
	protected String getParentProperty() {
		return "docCategory";
	}
}
