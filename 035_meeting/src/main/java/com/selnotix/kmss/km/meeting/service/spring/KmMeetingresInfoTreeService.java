/*
 * Builds the node list for one level of a meeting-resource category tree. getDataList queries the
 * child categories of the requested category for the KmMeetingresInfo model, or the root
 * categories when none is given, and keeps only those that the category auth check allows to show.
 * When the request also names a category and marks it as a CATEGORY node, the resource records
 * filed directly in that category are appended after the subcategories, filtered by read
 * permission. Both injected services must be set through the setters before getDataList is called.
 */
package com.selnotix.kmss.km.meeting.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseTemplateTreeService;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.meeting.service.IKmMeetingresInfoService;
import com.selnotix.kmss.sys.category.service.ISysCategoryMainService;
import com.selnotix.kmss.sys.category.service.SysCatetoryTreeAuthCheck;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 会议资源信息树型结构
 */
public class KmMeetingresInfoTreeService extends BaseTemplateTreeService {

	/**
	 * Returned by getServiceImp as the base service, and also runs the resource record query.
	 */
	private IKmMeetingresInfoService kmMeetingresInfoService;

	private ISysCategoryMainService sysCategoryMainService;

	public void setSysCategoryMainService(ISysCategoryMainService sysCategoryMainService) {
		this.sysCategoryMainService = sysCategoryMainService;
	}

	public void setKmMeetingresInfoService(IKmMeetingresInfoService kmMeetingresInfoService) {
		this.kmMeetingresInfoService = kmMeetingresInfoService;
	}

	@Override
	protected IBaseService getServiceImp() {
		return kmMeetingresInfoService;
	}

	@Override
	public List<Map<String, Object>> getDataList(RequestContext requestInfo) throws Exception {
		// Fixed model name that matches category rows to this module; it is also embedded in each
		// category node's beanName.
		String modelName= "com.selnotix.kmss.km.meeting.model.KmMeetingresInfo";
		String categoryId = requestInfo.getParameter("categoryId");
		String nodeType = requestInfo.getParameter("nodeType");

		List<Map<String, Object>> rtnList=new ArrayList<Map<String, Object>>();

		String showType="0";
		String authType="00";//默认参数

		//权限验证
		SysCatetoryTreeAuthCheck sysCatetoryTreeAuthCheck = new SysCatetoryTreeAuthCheck(authType);
		sysCatetoryTreeAuthCheck.setFilterUrl("sys_category_main/sysCategoryMain.do");

		// 查询分类
		HQLInfo hqlInfo2 = new HQLInfo();
		String whereString = "1=1";
		// A blank categoryId selects top-level categories; otherwise only the direct children of
		// the given category are selected.
		if(StringUtil.isNull(categoryId)){
			whereString +=" and sysCategoryMain.hbmParent is null and sysCategoryMain.fdModelName=:modelname";
		}else{
			whereString +=" and sysCategoryMain.hbmParent.fdId=:categoryId and sysCategoryMain.fdModelName=:modelname";
			hqlInfo2.setParameter("categoryId", categoryId);
		}
		hqlInfo2.setSelectBlock("sysCategoryMain.fdId , sysCategoryMain.fdName");
		hqlInfo2.setWhereBlock(whereString);
		hqlInfo2.setParameter("modelname", modelName);
		hqlInfo2.setAuthCheckType("SYS_NONE");// 忽略权限过滤
		List<?> categoriesList=sysCategoryMainService.findValue(hqlInfo2);
		for(int i=0;i<categoriesList.size();i++){
			// Each row is [fdId, fdName], as fixed by the select block above.
			Object[] info=(Object[])categoriesList.get(i);
			//判断当前分类是否有权限显示
			sysCatetoryTreeAuthCheck.checkAuth(info[0].toString());
			if(sysCatetoryTreeAuthCheck.isShowInfo()){
				HashMap<String, Object> node = new HashMap<String, Object>();
				node.put("text", info[0]);
				if(sysCatetoryTreeAuthCheck.isShowValue()){
					// These parameters match what getDataList reads. A request built from them,
					// for example with categoryId=abc and nodeType=CATEGORY, lists abc's
					// subcategories followed by its resource records.
					String beanName = "kmMeetingresInfoTreeService&showType=0&authType=00" + "&modelName=" + modelName + "&categoryId=" + info[0].toString() + "&nodeType=CATEGORY";
					node.put("beanName", beanName);
				}
				node.put("value", info[0].toString());
				node.put("text", info[1].toString());
				node.put("nodeType", "CATEGORY");
				node.put("isShowCheckBox", false);
				rtnList.add(node);
			}
		}
		// Root requests, and requests without nodeType=CATEGORY, return categories only.
		if(StringUtil.isNotNull(categoryId) && "CATEGORY".equals(nodeType)){
			HQLInfo hqlInfo1 = new HQLInfo();
			hqlInfo1.setWhereBlock("kmMeetingresInfo.docCategory.fdId=:categoryId");
			hqlInfo1.setParameter("categoryId", categoryId);
			hqlInfo1.setSelectBlock("kmMeetingresInfo.fdName,kmMeetingresInfo.fdId");
			hqlInfo1.setAuthCheckType("SYS_READER");// 使用阅读权限过滤
			List<?> sysRssCategorys = kmMeetingresInfoService.findValue(hqlInfo1);
			for(Iterator<?> it=sysRssCategorys.iterator();it.hasNext();){
				// Column order here is [fdName, fdId], the reverse of the category rows.
				Object[] info=(Object[])it.next();
				HashMap<String, Object> node = new HashMap<String, Object>();
				node.put("text", info[0].toString());
				node.put("nodeType", "TEMPLATE");
				node.put("value", info[1].toString());
				rtnList.add(node);
			}
			return rtnList;
			}
			return rtnList;
	}

}
