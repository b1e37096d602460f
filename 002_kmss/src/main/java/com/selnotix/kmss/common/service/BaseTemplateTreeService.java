package com.selnotix.kmss.common.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.BeanNameAware;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.category.service.SysCatetoryTreeAuthCheck;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

/**
 * The tree of a module's templates under its categories, for the page's tree control. A node
 * lists the categories below it (the top categories of the model when no categoryId is given)
 * and, for a category node, the templates filed under it that the user may read. Parameters:
 * modelName (the categories' fdModelName, by default the templates' model), categoryId, nodeType
 * ("CATEGORY" for a category node) and authType (see SysCatetoryTreeAuthCheck, default "00").
 * Subclasses give the templates' service.
 */
public abstract class BaseTemplateTreeService implements IXMLDataBean, BeanNameAware {

	private String beanName;

	/** the service of the templates */
	protected abstract IBaseService getServiceImp();

	@Override
	public void setBeanName(String name) {
		this.beanName = name;
	}

	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		String modelName = requestInfo.getParameter("modelName");
		if (StringUtil.isNull(modelName)) {
			modelName = getServiceImp().getModelName();
		}
		String categoryId = requestInfo.getParameter("categoryId");
		String nodeType = requestInfo.getParameter("nodeType");
		String authType = requestInfo.getParameter("authType");
		if (StringUtil.isNull(authType)) {
			authType = "00";
		}
		List<Map<String, Object>> rtnList = new ArrayList<Map<String, Object>>();
		SysCatetoryTreeAuthCheck authCheck = new SysCatetoryTreeAuthCheck(authType);
		authCheck.setFilterUrl("sys_category_main/sysCategoryMain.do");

		HQLInfo categoryInfo = new HQLInfo();
		String where = "sysCategoryMain.fdModelName=:modelName";
		if (StringUtil.isNull(categoryId)) {
			where += " and sysCategoryMain.hbmParent is null";
		} else {
			where += " and sysCategoryMain.hbmParent.fdId=:categoryId";
			categoryInfo.setParameter("categoryId", categoryId);
		}
		categoryInfo.setSelectBlock("sysCategoryMain.fdId, sysCategoryMain.fdName");
		categoryInfo.setWhereBlock(where);
		categoryInfo.setParameter("modelName", modelName);
		categoryInfo.setAuthCheckType("SYS_NONE");
		IBaseService categoryService = (IBaseService) SpringBeanUtil
				.getBean("sysCategoryMainService");
		for (Object row : categoryService.findValue(categoryInfo)) {
			Object[] info = (Object[]) row;
			authCheck.checkAuth(info[0].toString());
			if (!authCheck.isShowInfo()) {
				continue;
			}
			Map<String, Object> node = new HashMap<String, Object>();
			node.put("value", info[0].toString());
			node.put("text", String.valueOf(info[1]));
			node.put("nodeType", "CATEGORY");
			node.put("isShowCheckBox", false);
			if (authCheck.isShowValue() && beanName != null) {
				node.put("beanName", beanName + "&authType=" + authType + "&modelName="
						+ modelName + "&categoryId=" + info[0].toString() + "&nodeType=CATEGORY");
			}
			rtnList.add(node);
		}
		if (StringUtil.isNotNull(categoryId) && "CATEGORY".equals(nodeType)) {
			HQLInfo templateInfo = new HQLInfo();
			templateInfo.setModelName(getServiceImp().getModelName());
			String table = templateInfo.getModelTable();
			templateInfo.setSelectBlock(table + ".fdName, " + table + ".fdId");
			templateInfo.setWhereBlock(table + ".docCategory.fdId=:categoryId");
			templateInfo.setParameter("categoryId", categoryId);
			templateInfo.setAuthCheckType("SYS_READER");
			for (Object row : getServiceImp().findValue(templateInfo)) {
				Object[] info = (Object[]) row;
				Map<String, Object> node = new HashMap<String, Object>();
				node.put("text", String.valueOf(info[0]));
				node.put("value", info[1].toString());
				node.put("nodeType", "TEMPLATE");
				rtnList.add(node);
			}
		}
		return rtnList;
	}
}
