/*
 * Maintains search categories and serves them as tree data. add and update stamp the current user
 * and time before delegating to the base service. getDataList queries the children of a parent, or
 * the root categories when no parent is given, optionally narrowed by model name. It then projects
 * the properties named in the item parameter into one array per category, and can append an extra
 * uncategorized node at the root.
 */
package com.selnotix.kmss.sys.search.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.search.model.SysSearchCate;
import com.selnotix.kmss.sys.search.service.ISysSearchCateService;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;

public class SysSearchCateServiceImp extends BaseServiceImp implements ISysSearchCateService,IXMLDataBean {

	/**
	 * modelObj must be a SysSearchCate, or the cast below throws ClassCastException.
	 */
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		SysSearchCate searchMainCate=(SysSearchCate)modelObj;
		searchMainCate.setFdCreator(UserUtil.getUser());
		searchMainCate.setFdCreateTime(new Date());
		// The stamps are set before the base add so that they are stored with the record.
		return super.add(modelObj);
	}
	@Override
	public void update(IBaseModel modelObj) throws Exception {
		SysSearchCate searchMainCate=(SysSearchCate)modelObj;
		searchMainCate.setFdAlteror(UserUtil.getUser());
		searchMainCate.setFdAlterTime(new Date());
		super.update(modelObj);
	}
	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		String parentId = requestInfo.getParameter("parentId");
		String fdModelName = requestInfo.getParameter("fdModelName");
		String whereBlock = "";
		// Either branch leaves whereBlock non-empty, so the model-name filter below can always
		// start with " and".
		if(StringUtil.isNotNull(parentId)){
			whereBlock += "sysSearchCate.hbmParent.fdId=:parentId";
			hqlInfo.setParameter("parentId", parentId);
			hqlInfo.setJoinBlock("LEFT JOIN sysSearchCate.hbmParent");
		}else{
			whereBlock += "sysSearchCate.hbmParent is null";
		}
		if(StringUtil.isNotNull(fdModelName)){
			whereBlock += " and sysSearchCate.fdModelName = :fdModelName";
			hqlInfo.setParameter("fdModelName", fdModelName);
		}
		hqlInfo.setWhereBlock(whereBlock);
		String item = requestInfo.getParameter("item");
		// item is required: without it, split fails with a NullPointerException. A value like
		// "fdName:fdId" gives two entries per row, in that order.
		String[] itemList = item.split(":");
		String orderBy = requestInfo.getParameter("orderby");
		if(StringUtil.isNotNull(orderBy)){
			// With orderby "fdOrder:fdName", the loop builds
			// ",sysSearchCate.fdOrder,sysSearchCate.fdName" and the substring removes the leading
			// comma. An entry like "fdName desc" fails the pattern and is dropped, and if every
			// entry is dropped the result is an empty string.
			String[] orderList = orderBy.split(":");
			orderBy = "";
			for(int i=0;i<orderList.length;i++){
				// 只允许属性名进入排序语句
				if(orderList[i].matches("[\\w.]+")){
					orderBy += "," + "sysSearchCate." + orderList[i];
				}
			}
			if(orderBy.length() > 0){
				orderBy = orderBy.substring(1);
			}
		}
		// When orderby is empty, it is passed on exactly as it was received.
		hqlInfo.setOrderBy(orderBy);
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.DEFAULT);
		List<SysSearchCate> result = findList(hqlInfo);
		List rtnData = new ArrayList();
		for (SysSearchCate sysSearchCate : result) {
			List elem = new ArrayList();
			for(int i=0;i<itemList.length;i++){
				// PropertyUtils accepts nested paths such as "hbmParent.fdName". It throws if a
				// named property has no readable getter.
				elem.add(PropertyUtils.getProperty(sysSearchCate, itemList[i]));
			}
			rtnData.add(elem.toArray());
		}
		
		String addNode = requestInfo.getParameter("addNode");
		// The uncategorized node is added only at root level. It always has two entries, the label
		// and "noCate", whatever the length of itemList.
		if(StringUtil.isNotNull(addNode) && "true".equals(addNode) && StringUtil.isNull(parentId)){
			List elem = new ArrayList();
			elem.add(ResourceUtil.getString("sys-search:sysSearchMain.uncategorized"));
			elem.add("noCate");
			rtnData.add(elem.toArray());
		}
		
		return rtnData;
	}

}
