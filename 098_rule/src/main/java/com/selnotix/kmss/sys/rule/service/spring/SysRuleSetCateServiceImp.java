/*
 * Serves rule-set categories: it stamps the creator or editor and the time on add and update, and
 * lists a parent's child categories for tree views and XML data requests. getSysRuleDocCateList
 * can keep only categories that contain, directly or through a direct child, available rule sets
 * whose rules have parameters. It walks from each category to its documents, from documents to
 * rules, and from rules to parameters. getDataList skips the permission filter when the user
 * created or edits the parent category or any of its ancestors.
 */
package com.selnotix.kmss.sys.rule.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.rule.constant.SysRuleConstant;
import com.selnotix.kmss.sys.rule.model.SysRuleSetCate;
import com.selnotix.kmss.sys.rule.model.SysRuleSetDoc;
import com.selnotix.kmss.sys.rule.model.SysRuleSetParam;
import com.selnotix.kmss.sys.rule.model.SysRuleSetRule;
import com.selnotix.kmss.sys.rule.service.ISysRuleSetCateService;
import com.selnotix.kmss.sys.rule.service.ISysRuleSetDocService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * 业务接口实现：规则目录表
 * 
 */
public class SysRuleSetCateServiceImp extends BaseServiceImp
		implements ISysRuleSetCateService, IXMLDataBean {

	/**
	 * Cached document service, filled on the first call of its getter.
	 */
	private ISysRuleSetDocService sysRuleSetDocServiceImp;

	public ISysRuleSetDocService getSysRuleSetDocServiceImp() {
		// Looks up the Spring bean "sysRuleSetDocService" once and reuses it afterwards; code in
		// this class reads the service through this getter.
		if (sysRuleSetDocServiceImp == null) {
			sysRuleSetDocServiceImp = (ISysRuleSetDocService) SpringBeanUtil
					.getBean("sysRuleSetDocService");
		}
		return sysRuleSetDocServiceImp;
	}

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		SysRuleSetCate sysRuleSetCate = (SysRuleSetCate) modelObj;
		// The creation time and the current user are set before the base add persists the
		// category.
		sysRuleSetCate.setFdCreateTime(new Date());
		sysRuleSetCate.setFdCreator(UserUtil.getUser());
		return super.add(modelObj);
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		SysRuleSetCate sysRuleSetCate = (SysRuleSetCate) modelObj;
		// Records who changed the category and when, then delegates the save.
		sysRuleSetCate.setFdAlteror(UserUtil.getUser());
		sysRuleSetCate.setFdAlterTime(new Date());
		super.update(modelObj);
	}

	/**
	 * 获取规则集目录
	 * 
	 * @param requestInfo
	 *            参数中包含hasParam
	 * @return
	 * @throws Exception
	 */
	@Override
	public List<SysRuleSetCate> getSysRuleDocCateList(RequestContext requestInfo)
			throws Exception {
		String parentId = requestInfo.getParameter("parentId");
		String hasParam = requestInfo.getParameter("hasParam");
		String isAuth = requestInfo.getParameter("isAuth");
		// 当 parentId 为string 型的 rule类型时需要处理
		if (Arrays.asList(SysRuleConstant.TYPES).contains(parentId)) {
			// A rule type name sent as parentId stands for the root, so top-level categories are
			// queried.
			parentId = null;
		}
		HQLInfo hqlInfo = new HQLInfo();
		if (StringUtil.isNull(parentId)) {
			// 查询顶层Cate
			hqlInfo.setWhereBlock("sysRuleSetCate.fdParent.fdId is null");
		} else {
			if(parentId.contains(";")){// 携带多个目录时只取第一个作为父目录
				String[] parentIds = parentId.split(";");
				// For example, "a;b" queries the children of "a".
				parentId = parentIds[0];
			}
			hqlInfo.setWhereBlock("sysRuleSetCate.fdParent.fdId = :fdParentId");
			hqlInfo.setParameter("fdParentId", parentId);
		}
		// 在查询下属分类时，如果没有传值isAuth参数，则需要进行权限过滤
		if (StringUtil.isNotNull(isAuth) && !(Boolean.valueOf(isAuth))) {
			// Only a value that Boolean.valueOf reads as false, such as "false" or "FALSE", turns
			// the all-check off; a missing value or "yes" keeps the default check.
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck,
					SysAuthConstant.AllCheck.NO);
		}
		// 默认未传入isAuth则进行权限过滤查出内容
		else {
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck,
					SysAuthConstant.AllCheck.DEFAULT);
		}
		List<SysRuleSetCate> sysRuleSetCates = findList(hqlInfo);
		// 按照标志过滤结果
		if (StringUtil.isNotNull(hasParam)) {
			// Any non-empty hasParam value turns on the parameter filter; the text of the value is
			// not compared.
			return filterResult(sysRuleSetCates, hasParam);
		}
		return sysRuleSetCates;
	}

	private List<SysRuleSetCate> filterResult(
			List<SysRuleSetCate> sysRuleSetCates, String hasParam)
			throws Exception {
		List<SysRuleSetCate> rtnList = new ArrayList<SysRuleSetCate>();
		for (SysRuleSetCate sysRuleSetCate : sysRuleSetCates) {
			// A category stays if it holds a qualifying document itself, or if at least one of its
			// direct children does; grandchildren are not examined.
			if (getSysRuleSetDocs(sysRuleSetCate, hasParam).isEmpty()) {
				// 当为递归查询时需要判断其子节点
				List<SysRuleSetCate> childrens = sysRuleSetCate.getFdChildren();
				if (childrens != null) {
					for (SysRuleSetCate children : childrens) {
						if (!getSysRuleSetDocs(children, hasParam).isEmpty()) {
							rtnList.add(sysRuleSetCate);
							break;
						}
					}
				}
			} else {
				rtnList.add(sysRuleSetCate);
			}
		}
		return rtnList;
	}

	private List<SysRuleSetDoc> getSysRuleSetDocs(SysRuleSetCate sysRuleSetCate,
			String hasParam) throws Exception {
		List<SysRuleSetDoc> rtnList = new ArrayList<SysRuleSetDoc>();
		StringBuffer whereBlock = new StringBuffer();
		HQLInfo hqlInfo = new HQLInfo();
		String parentId = sysRuleSetCate.getFdId();
		// Each condition ends in "and", and the trailing "1=1" closes the chain so the where block
		// stays valid.
		whereBlock.append("sysRuleSetDoc.fdIsAvailable = 1 and ");
		if (StringUtil.isNotNull(parentId)) {// 不是第一层
			whereBlock.append(
					"sysRuleSetDoc.sysRuleSetCate.fdId = :categoryId and ");
			hqlInfo.setParameter("categoryId", parentId);
		} else {// 第一层
			whereBlock.append("sysRuleSetDoc.sysRuleSetCate.fdId is null and ");
		}
		whereBlock.append("1=1");
		hqlInfo.setWhereBlock(whereBlock.toString());
		// The default permission check applies, so only documents visible to the user are counted.
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck,
				SysAuthConstant.AllCheck.DEFAULT);
		List<SysRuleSetDoc> sysRuleSetDocs = getSysRuleSetDocServiceImp()
				.findList(hqlInfo);
		// 只保留存在参数的规则集
		if (StringUtil.isNotNull(hasParam)) {
			for (SysRuleSetDoc sysRuleSetDoc : sysRuleSetDocs) {
				List<SysRuleSetParam> sysRuleSetParams = getAllRuleParams(
						sysRuleSetDoc);
				// A document counts when it has at least one parameter, and it is added only once.
				if (!sysRuleSetParams.isEmpty()
						&& !rtnList.contains(sysRuleSetDoc)) {
					rtnList.add(sysRuleSetDoc);
				}
			}
			return rtnList;
		}
		return rtnList;
	}

	private List<SysRuleSetParam> getAllRuleParams(SysRuleSetDoc sysRuleSetDoc) {
		List<SysRuleSetParam> rtnList = new ArrayList<SysRuleSetParam>();
		List<SysRuleSetRule> sysRuleSetRules = sysRuleSetDoc
				.getSysRuleSetRules();
		List<String> paramIds = new ArrayList<String>();
		// Parameters are de-duplicated by id across rules; if two rules share parameter P, P is
		// returned once.
		for (SysRuleSetRule sysRuleSetRule : sysRuleSetRules) {
			List<SysRuleSetParam> sysRuleSetParams = sysRuleSetRule
					.getSysRuleSetParams();
			for (SysRuleSetParam sysRuleSetParam : sysRuleSetParams) {
				String paramId = sysRuleSetParam.getFdId();
				if (!paramIds.contains(paramId)) {
					paramIds.add(paramId);
					rtnList.add(sysRuleSetParam);
				}
			}
		}
		return rtnList;
	}

	public List getDataList(RequestContext requestInfo) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();

		String parentId = requestInfo.getParameter("parentId");
		boolean isPass = false;
		if (StringUtil.isNotNull(parentId)) {
			hqlInfo.setWhereBlock("sysRuleSetCate.fdParent.fdId=:parentId");
			hqlInfo.setParameter("parentId", parentId);
			// The filter is lifted only when the parent exists and authPass accepts the current
			// user; an unknown parentId keeps the default check.
			SysRuleSetCate pSysRuleSetCate = (SysRuleSetCate) findByPrimaryKey(
					parentId);
			if (pSysRuleSetCate != null) {
				if (authPass(pSysRuleSetCate)) {
					isPass = true;
				}
			}
		} else {
			hqlInfo.setWhereBlock("sysRuleSetCate.fdParent.fdId = null");
		}

		String item = requestInfo.getParameter("item");
		// item lists property names separated by colons, for example "fdId:fdName", and each
		// category becomes an Object[] with those values in the same order.
		String[] itemList = item.split(":");

		String orderBy = requestInfo.getParameter("orderby");
		if (StringUtil.isNotNull(orderBy)) {
			String[] orderByList = orderBy.split(":");
			orderBy = "";
			for (int i = 0; i < orderByList.length; i++) {
				// 只接受属性名，防止拼接到HQL中
				if (orderByList[i].matches("[A-Za-z_][A-Za-z0-9_.]*")) {
					orderBy += ",sysRuleSetCate." + orderByList[i];
				}
			}
			// This removes the leading comma; if no token survives, the order is null and no
			// ordering is set.
			orderBy = orderBy.length() > 0 ? orderBy.substring(1) : null;
		}

		hqlInfo.setOrderBy(orderBy);

		if (isPass) {
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck,
					SysAuthConstant.AllCheck.NO);
		} else {
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck,
					SysAuthConstant.AllCheck.DEFAULT);
		}

		List<SysRuleSetCate> result = findList(hqlInfo);

		List rtnData = new ArrayList<Object>();

		for (SysRuleSetCate sysRuleSetCate : result) {
			List elem = new ArrayList<Object>();
			for (int i = 0; i < itemList.length; i++) {
				// PropertyUtils reads each named property through its getter, so a name without a
				// getter throws.
				elem.add(PropertyUtils.getProperty(sysRuleSetCate, itemList[i]));
			}
			rtnData.add(elem.toArray());
		}

		return rtnData;
	}

	/**
	 * 当具有分层权限时进行权限判断
	 *
	 * @param pSysRuleSetCate
	 * @return boolean
	 */
	private boolean authPass(SysRuleSetCate pSysRuleSetCate) {
		boolean isPass = false;
		// Walks from the given category up through its parents and stops at the first one where
		// the user is the creator or one of the auth editors; it returns false once it passes the
		// root without a match.
		while (pSysRuleSetCate != null) {
			// 创建者权限判断
			boolean isCateCreator = UserUtil
					.checkUserModel(pSysRuleSetCate.getFdCreator());
			if (isCateCreator == true) {
				isPass = true;
				break;
			}

			// Cate维护者权限判断
			List<SysOrgElement> cateAuthEditors = pSysRuleSetCate
					.getAuthEditors();
			boolean isCateEditor = UserUtil.checkUserModels(cateAuthEditors);
			if (isCateEditor == true) {
				isPass = true;
				break;
			}
			pSysRuleSetCate = pSysRuleSetCate.getFdParent();
		}

		return isPass;
	}
}
