/*
 * Builds the list of anonym category ids that the current user may maintain for a given model, and
 * returns them as maps keyed "v". getDataList first checks the model name and the service bean
 * from its data-dictionary entry. It then takes rows of fdId and fdHierarchyId from
 * getCategoryAuthIds and flattens them into an id list without duplicates, adding every id found
 * in each row's hierarchy id through convertHierarchyId2Ids unless that is turned off. The Spring
 * context comes in through setApplicationContext and must be set before getDataList runs.
 */
package com.selnotix.kmss.sys.anonym.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.anonym.util.SysAnonymUtil;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class SysAnonymCateAuthListService implements IXMLDataBean,ApplicationContextAware{
	
	private static final Logger logger = LoggerFactory.getLogger(SysAnonymCateAuthListService.class);
	protected ApplicationContext applicationContext;
	
	
	@SuppressWarnings("unchecked")
	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		String modelName = requestInfo.getParameter("modelName");
		// A blank modelName, or a user for whom SysAnonymUtil.isCateRole() is true, gets an empty
		// list rather than an error.
		if(StringUtil.isNull(modelName) || SysAnonymUtil.isCateRole()){
			return new ArrayList();
		}
		SysDataDict sysDataDict = new SysDataDict();
		SysDictModel sysDictModel = sysDataDict.getModel(modelName);
		if (sysDictModel == null) {
			logger.error("数据字典 [" + modelName + "] 没有配置！");
			return new ArrayList();
		}
		String beanName = sysDictModel.getServiceBean();
		if (StringUtil.isNull(beanName)) {
			logger.error("数据字典 [" + modelName + "] 参数 'serviceBean' 配置不能为空！");
			return new ArrayList();
		}
		IBaseService baseService = (IBaseService)applicationContext.getBean(beanName);
		if (baseService == null) {
			logger.error("数据字典 [" + modelName + "] 参数 'serviceBean' 配置不正确！");
			return new ArrayList();
		}
		// Only the exact value "true" turns off hierarchy expansion; null or any other value
		// leaves it on.
		String nohierarchyId = requestInfo.getParameter("nohierarchyId");
		List results = new ArrayList<>();
		results.addAll(getCategoryAuthIds(modelName, requestInfo));
		List<String> authIds =  new ArrayList<String>();
		// Each row is an Object[] of fdId then fdHierarchyId, matching the select block in
		// getCategoryAuthIds. The contains check keeps the order in which ids are first seen and
		// drops the repeated rows that getCategoryAuthIds can return.
		for(int i=0;i<results.size();i++){
			Object[] obj = (Object[])results.get(i);
			String id = obj[0].toString();
			if(StringUtil.isNotNull(id) && !authIds.contains(id)){
				authIds.add(id);
			}
			if(StringUtil.isNull(nohierarchyId) || !"true".equals(nohierarchyId)){
				String hid = obj[1].toString();
				convertHierarchyId2Ids(hid,authIds);
			}
		}
		List rtnVal = new ArrayList();
		for(String authId : authIds){
			Map<String,String> node = new HashMap<String,String>();
			node = new HashMap<String,String>();
			node.put("v",authId);
			rtnVal.add(node);
		}
		return rtnVal;
	}
	
	@SuppressWarnings("unchecked")
	protected List getCategoryAuthIds(String modelName, RequestContext requestInfo) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("sysAnonymCate.fdId, sysAnonymCate.fdHierarchyId");
		// 获取有权限的内容维护者和可阅读者的词条id，获取id时，要把子节点的id也一并取出来
		hqlInfo.setOrderBy("sysAnonymCate.fdOrder,sysAnonymCate.fdId");
		StringBuffer whereString = new StringBuffer("sysAnonymCate.fdModelName=:modelname");
		hqlInfo.setParameter("modelname", modelName);
		// Sets the default permission check only if none was set yet, so the first findValue is
		// filtered by the framework's rights.
		if (hqlInfo.getCheckParam(SysAuthConstant.CheckType.AllCheck) == null) {
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.DEFAULT);
		}
		hqlInfo.setWhereBlock(whereString.toString());
		List results = ((IBaseService)SpringBeanUtil.getBean("sysAnonymCateService")).findValue(hqlInfo);
		// 不做权限过滤，取出全部分类
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.NO);
		List resultsAll = ((IBaseService)SpringBeanUtil.getBean("sysAnonymCateService")).findValue(hqlInfo);
		SysAnonymCateTreeAuthCheck sysAnonymCateTreeAuthCheck = new SysAnonymCateTreeAuthCheck();
		sysAnonymCateTreeAuthCheck.setFilterUrl("sys_anonym_cate/sysAnonymCate.do");
		List rtnList = new ArrayList();
		for (int i = 0; i < results.size(); i++) {
			Object[] info = (Object[])results.get(i);
			if (sysAnonymCateTreeAuthCheck.checkAuth(info[0].toString())) {
				rtnList.add(info);
			}
		}
		// 最终结果
		List rtmListFinal = new ArrayList<>();
		for(int i = 0; i < resultsAll.size(); i++) {
			Object[] infoI = (Object[])resultsAll.get(i);
			for(int k =0; k < rtnList.size(); k++) {
				Object[] infoK = (Object[])rtnList.get(k);
				// This is a substring test. For example, with passed ids [A], a row whose
				// hierarchy id is "xAxB" is kept and a row with "xCx" is not.
				if(infoI[1].toString().contains(infoK[0].toString())) {
					rtmListFinal.add(infoI);
				}
			}
		}
		return rtmListFinal;
	}
	
	/**
	 * Splits on "x" and appends each non-empty piece not yet present, so empty pieces from a
	 * leading or doubled separator are skipped; for example, "xAxB" adds A and B.
	 */
	private void convertHierarchyId2Ids(String hierarchyId,List<String> authIds){
		if(StringUtil.isNotNull(hierarchyId)){
			String[] ids = hierarchyId.split("x");
			for(int j=0;j<ids.length;j++){
				if(StringUtil.isNotNull(ids[j]) && !authIds.contains(ids[j])){
					authIds.add(ids[j]);
				}
			}
		}
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}
	

}
