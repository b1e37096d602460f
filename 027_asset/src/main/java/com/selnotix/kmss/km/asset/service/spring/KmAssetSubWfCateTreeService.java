/*
 * Produces one level of a tree that shows apply-template categories and, under an expanded
 * category, the templates whose template key matches the request's fdKey. Category rows come from
 * a name and id query over sysCategoryMain, optionally marked for area isolation. Each row passes
 * through a per-id auth check that decides whether it is shown and whether it can be expanded.
 * When a category id is given, template nodes are fetched from the service configured for the
 * model and filtered by loading each template. The Spring context must be set before getDataList
 * runs, because it is used to look up that service.
 */
package com.selnotix.kmss.km.asset.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.km.asset.model.KmAssetApplyTemplate;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyTemplateService;
import com.selnotix.kmss.sys.authorization.constant.ISysAuthConstant;
import com.selnotix.kmss.sys.authorization.interfaces.SysAuthAreaUtils;
import com.selnotix.kmss.sys.category.service.ISysCategoryMainService;
import com.selnotix.kmss.sys.category.service.SysCatetoryTreeAuthCheck;
import com.selnotix.kmss.sys.category.service.spring.SysCategoryTreeService;
import com.selnotix.kmss.sys.config.design.SysCfgCategoryMng;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class KmAssetSubWfCateTreeService implements IXMLDataBean,
		ApplicationContextAware {
	// Set by Spring through setApplicationContext; used later to resolve the template service bean
	// by its configured name.
	ApplicationContext applicationContext;
	private ISysCategoryMainService sysCategoryMainService;

	public void setSysCategoryMainService(
			ISysCategoryMainService sysCategoryMainService) {
		this.sysCategoryMainService = sysCategoryMainService;
	}

	private Log logger = LogFactory.getLog(SysCategoryTreeService.class);

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext = applicationContext;
	}

	@Override
	public List getDataList(RequestContext xmlContext) throws Exception {
		String fdKey = xmlContext.getParameter("fdKey");
		String categoryId = xmlContext.getParameter("categoryId");
		// Model name, template flag and show type are fixed here rather than read from the
		// request. The beanName built below still passes them on to child requests.
		String modelName = "com.selnotix.kmss.km.asset.model.KmAssetApplyTemplate";
		String isGetTemplate = "1";
		String showType = "0";

		// The authType request parameter drives the auth check, and the filter URL scopes the
		// permission checks it performs per category.
		SysCatetoryTreeAuthCheck sysCatetoryTreeAuthCheck = new SysCatetoryTreeAuthCheck(xmlContext
				.getParameter("authType"));
		sysCatetoryTreeAuthCheck
				.setFilterUrl("sys_category_main/sysCategoryMain.do");
		// 判断必要参数
		if (modelName == null) {
			throw new KmssRuntimeException(new KmssMessage(
					"sys-category:error.noenoughparameter"));
		}
		if (logger.isDebugEnabled()) {
			logger.debug("获取分类信息,categoryId=" + categoryId + ",modelName=" + modelName
					+ ",isGetTemplate=" + isGetTemplate + ",showType="
					+ showType + ",authType=" + sysCatetoryTreeAuthCheck.getAuthType());
		}

		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo
				.setSelectBlock("sysCategoryMain.fdName, sysCategoryMain.fdId");
		hqlInfo.setOrderBy("sysCategoryMain.fdOrder");
		StringBuffer whereString = new StringBuffer(
				"sysCategoryMain.fdModelName=:modelname");
		hqlInfo.setParameter("modelname", modelName);

		// With no orgId parameter, the current user's auth area is used. That value is also copied
		// into each child node's beanName.
		String strOrgId = xmlContext.getParameter("orgId");
		if (StringUtil.isNull(strOrgId)) {
			strOrgId = UserUtil.getKMSSUser().getAuthAreaId();
		}

		// Area checking and category isolation are requested only when an org id exists, the model
		// has areas enabled and isolation is globally on.
		if (StringUtil.isNotNull(strOrgId)
				&& SysAuthAreaUtils.isAreaEnabled(modelName)) {
			if (ISysAuthConstant.IS_ISOLATION_ENABLED) {
				hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaCheck, SysAuthConstant.AreaCheck.YES);
				hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaIsolation, "category");
			}
		}

		// A blank categoryId lists root categories. Otherwise only the direct children of that
		// category are listed.
		if (StringUtil.isNull(categoryId)) {
			whereString.append(" and sysCategoryMain.hbmParent is null");
		} else {
			whereString
					.append(" and sysCategoryMain.hbmParent.fdId=:categoryId");
			hqlInfo.setParameter("categoryId", categoryId);
		}
		hqlInfo.setWhereBlock(whereString.toString());
		if (logger.isDebugEnabled()) {
			logger.debug("搜索类别信息：" + whereString.toString());
		}

		// Each row is an Object array of [fdName, fdId] in fdOrder, matching the select block.
		List<?> categoriesList = sysCategoryMainService.findValue(hqlInfo);
		List<Map<String, Object>> rtnList = new ArrayList<Map<String, Object>>();

		for (int i = 0; i < categoriesList.size(); i++) {
			Object[] info = (Object[]) categoriesList.get(i);
			// checkAuth must run before isShowInfo and isShowValue, which report the result for
			// this id.
			sysCatetoryTreeAuthCheck.checkAuth(info[1].toString());

			if (sysCatetoryTreeAuthCheck.isShowInfo()) {
				Map<String, Object> node = new HashMap<String, Object>();
				node.put("text", info[0]);
				// beanName packs this bean's id and query parameters so that expanding the node
				// calls back with categoryId set to this node. For id c1 it reads
				// kmAssetSubWfCateTreeService&showType=0&authType=00&getTemplate=1&modelName=...&categoryId=c1&orgId=...&fdKey=....
				if (sysCatetoryTreeAuthCheck.isShowValue()) {
					String beanName = "kmAssetSubWfCateTreeService";
					beanName += "&showType=" + showType;
					beanName += "&authType=00";
					beanName += "&getTemplate=" + isGetTemplate;
					beanName += "&modelName=" + modelName;
					beanName += "&categoryId=" + info[1];
					beanName += "&orgId=" + strOrgId;
					beanName += "&fdKey=" + fdKey;
					node.put("beanName", beanName);
				}
				// isGetTemplate is fixed to "1", so every category node gets no checkbox and an
				// empty href, and only templates are meant to be picked.
				if (!sysCatetoryTreeAuthCheck.isShowValue()
						|| isGetTemplate.equals("1")) {
					node.put("isShowCheckBox", "0");
					node.put("href", "");
				}
				node.put("value", info[1]);
				node.put("nodeType", "CATEGORY");
				rtnList.add(node);
			}
		}

		// Templates are added only while expanding a specific category. The root level lists
		// categories alone.
		if (!isGetTemplate.equals("0") && StringUtil.isNotNull(categoryId)) {
			SysConfigs cateConfig = SysConfigs.getInstance();
			// The category manager registered for the model in SysConfigs names the service bean
			// that lists this category's templates. If the model is absent, only category nodes
			// are returned.
			if (cateConfig.getCategoryMngs().containsKey(modelName)) {
				SysCfgCategoryMng category = (SysCfgCategoryMng) cateConfig
						.getCategoryMngs().get(modelName);
				String serviceName = category.getServiceName();
				IXMLDataBean baseService = (IXMLDataBean) applicationContext
						.getBean(serviceName);
				RequestContext rContext = new RequestContext();
				rContext.setParameter("modelName", modelName);
				rContext.setParameter("categoryId", categoryId);
				rContext.setParameter("getType", "category");
				rContext.setParameter("checkAuth",
						sysCatetoryTreeAuthCheck.getCheckType());
				List<Map<String, Object>> templateList = baseService
						.getDataList(rContext);
				// Each template node's value is taken as a template primary key, and the node is
				// kept only when that template's fdTempKey equals the requested fdKey. This adds
				// one lookup per template node.
				for (int i = 0; i < templateList.size(); i++) {
					Map<String, Object> node = templateList.get(i);
					Object id = node.get("value");
					IKmAssetApplyTemplateService kmAssetApplyTemplateService = (IKmAssetApplyTemplateService)SpringBeanUtil.getBean("kmAssetApplyTemplateService");
					KmAssetApplyTemplate kmAssetApplyTemplate = (KmAssetApplyTemplate) kmAssetApplyTemplateService.findByPrimaryKey(id.toString());
					if (fdKey.equals(kmAssetApplyTemplate.getFdTempKey())) {
						rtnList.add(node);
					}
				}
				// Category nodes come first in the result, followed by the matching template
				// nodes.
				return rtnList;
			}
		}

		return rtnList;
	}

}
