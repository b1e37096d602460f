/*
 * Answers a search request with the records of a dictionary model whose display property contains
 * a given text, optionally narrowed by equality conditions from the request. getDataList builds an
 * HQL where block, runs it through the model's service bean and turns each hit into an id/name
 * map. getCurrentModelDisplayPropery supplies the property used both for matching and for the
 * returned name.
 */
package com.selnotix.kmss.component.bklink.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;

public class CompBklinkSearchTreeServiceImp implements IXMLDataBean{
	
	public List getDataList(RequestContext requestInfo) throws Exception {
		
		String subject = requestInfo.getParameter("subject");
		if (subject != null) subject = URLDecoder.decode(subject, "utf-8");
		String modelName = requestInfo.getParameter("modelName");
		String searchCondition = requestInfo.getParameter("searchCondition");
		String whereConditions = "";
		// values of the search conditions, bound as named parameters
		List conditionValues = new ArrayList();
		
		if(StringUtil.isNotNull(searchCondition)){
			// Each ';'-separated entry is field:value. For example,
			// "fdStatus:30;docCreator.fdId:abc" becomes "fdStatus= :condition0 and
			// docCreator.fdId= :condition1" with values ["30", "abc"]. An entry without ':' throws
			// ArrayIndexOutOfBoundsException, and only the text between the first and second ':'
			// becomes the value.
			String[] searchConditions = searchCondition.split(";");
			for(int i = 0 ; i < searchConditions.length ; i ++){
				String condition = searchConditions[i];
				String[] conditions = condition.split(":");
				// Only the field name is spliced into the query, so it must look like an
				// identifier or dotted path; values are bound as parameters.
				if (!conditions[0].trim().matches("[A-Za-z_][A-Za-z0-9_.]*")) {
					throw new IllegalArgumentException("invalid searchCondition field");
				}
				whereConditions += conditions[0];
				whereConditions += "= :condition" + i;
				conditionValues.add(conditions[1]);
				if(i < searchConditions.length-1){
					whereConditions += " and ";
				}
			}
		}
		
		List rtnList = new ArrayList();
		// Conditions are parsed first, so a bad field name throws even when subject or modelName
		// is missing.
		if( StringUtil.isNull(subject) ||
				StringUtil.isNull(modelName)) {
			return null;
		}
		SysDictModel dictModel = SysDataDict.getInstance().getModel(modelName);
		IBaseService baseService = null;
		try {
			baseService=(IBaseService)SpringBeanUtil.getBean(
					dictModel.getServiceBean());
			String displayPropery = this.getCurrentModelDisplayPropery(modelName);
			HQLInfo hql = new HQLInfo();
			String whereBlock = displayPropery+" like :subject";
			hql.setParameter("subject", "%" + subject + "%");
			if(StringUtil.isNotNull(whereConditions)){
				whereBlock += " and "+ whereConditions;
				for (int i = 0; i < conditionValues.size(); i++) {
					hql.setParameter("condition" + i, conditionValues.get(i));
				}
			}
			
			hql.setWhereBlock(whereBlock);
			List valueList = baseService.findList(hql);
			Iterator itera = valueList.iterator();
			while (itera.hasNext()) {
				BaseModel baseModel = (BaseModel) itera.next();
				HashMap hashMap = new HashMap();
				String fdId = baseModel.getFdId();
				// The display property is looked up again for each row, from the record's own
				// class, which may differ from the requested modelName.
				String displayPropery_ = this.getCurrentModelDisplayPropery(ModelUtil.getModelClassName(baseModel));
				String fdName = (String) PropertyUtils.getProperty(baseModel,displayPropery_);
				hashMap.put("id", fdId);
				hashMap.put("name", fdName);
				rtnList.add(hashMap);
			}
			return rtnList;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return rtnList;
	}
	
	private String getCurrentModelDisplayPropery(String modelName) throws Exception{
		String displayPropery ="fdName" ;
		SysDictModel dictModel = SysDataDict.getInstance().getModel(modelName);
		if(dictModel.getDisplayProperty() != null){
			displayPropery =  dictModel.getDisplayProperty();
		}
		return displayPropery;
	}

}
