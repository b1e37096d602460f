/*
 * Builds the nodes of an authorization scope tree from process templates. getDataNodes creates an
 * HQL query and lets buildHqlInfo fill its where clause from the context. It then loads the
 * matching templates through the template service and has buildDataNodeResults turn each template
 * into a node. Subclasses can override either protected step to change the filter or the node
 * mapping.
 */
package com.selnotix.kmss.sys.lbpmext.authorize.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.lbpmext.authorize.context.LbpmAuthorizeScopeTreeContext;
import com.selnotix.kmss.sys.lbpmext.authorize.model.LbpmAuthorizeScopeTreeNodeResult;
import com.selnotix.kmss.sys.lbpmext.authorize.service.ILbpmAuthorizeScopeTreeExtendService;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmTemplateService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 抽象实现: 按业务管理授权范围树控件
 * 
 */
public abstract class LbpmAuthorizeScopeTreeExtendService implements ILbpmAuthorizeScopeTreeExtendService {

	/**
	 * Stays null until the first call to the getter, which then looks the bean up by name and
	 * keeps it for later calls.
	 */
	private ILbpmTemplateService lbpmTemplateService;

	public ILbpmTemplateService getLbpmTemplateService() {
		if (lbpmTemplateService == null) {
			lbpmTemplateService = (ILbpmTemplateService) SpringBeanUtil.getBean("lbpmTemplateService");
		}
		return lbpmTemplateService;
	}

	@Override
	public List<LbpmAuthorizeScopeTreeNodeResult> getDataNodes(LbpmAuthorizeScopeTreeContext context) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		buildHqlInfo(context, hqlInfo);
		List<LbpmTemplate> lbpmTemplates = getLbpmTemplateService().findList(hqlInfo);
		return buildDataNodeResults(lbpmTemplates);
	}

	/**
	 * Nodes keep the order of the template list and carry only the template's id and name, so an
	 * empty list gives an empty result.
	 */
	protected List<LbpmAuthorizeScopeTreeNodeResult> buildDataNodeResults(List<LbpmTemplate> lbpmTemplates) {
		List<LbpmAuthorizeScopeTreeNodeResult> results = new ArrayList<LbpmAuthorizeScopeTreeNodeResult>();
		for (LbpmTemplate lbpmTemplate : lbpmTemplates) {
			LbpmAuthorizeScopeTreeNodeResult result = new LbpmAuthorizeScopeTreeNodeResult();
			result.setNodeId(lbpmTemplate.getFdId());
			result.setNodeName(lbpmTemplate.getFdName());
			results.add(result);
		}
		return results;
	}

	protected void buildHqlInfo(LbpmAuthorizeScopeTreeContext context, HQLInfo hqlInfo) {
		final String fdTemplateModelName = context.getFdTemplateModelName();
		// The parent id from the tree context is matched against the template's fdKey column.
		final String fdKey = context.getFdParentId();
		StringBuffer whereBlock = new StringBuffer();
		// Only templates with fdIsCommon = 1 are ever returned.
		whereBlock.append("fdIsCommon = 1");
		if (StringUtil.isNotNull(fdTemplateModelName)) {
			whereBlock.append(" and fdModelName = :fdModelName");
			hqlInfo.setParameter("fdModelName", fdTemplateModelName);
		} else {
			// A null or empty model name becomes an "is null" test instead of dropping the filter,
			// so the query then matches only templates that have no model name.
			whereBlock.append(" and fdModelName is null");
		}
		if (StringUtil.isNotNull(fdKey)) {
			whereBlock.append(" and fdKey = :fdKey");
			hqlInfo.setParameter("fdKey", fdKey);
		} else {
			whereBlock.append(" and fdKey is null");
		}
		hqlInfo.setWhereBlock(whereBlock.toString());
	}
}
