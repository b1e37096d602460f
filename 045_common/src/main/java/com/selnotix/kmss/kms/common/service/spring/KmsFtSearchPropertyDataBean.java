/*
 * Builds lists of property entries, as maps, for an XML data request, picking the source from the
 * type parameter. "view" reads the JSON kept in a full-text search config's property content.
 * "add" queries enabled property definitions of four display types. "edit" loads the property
 * template of the category whose hierarchy id is given. Each branch appends to the one result list
 * that getDataList returns, and both services must be injected through the setters before any
 * call.
 */
package com.selnotix.kmss.kms.common.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.kms.common.model.KmsEntry;
import com.selnotix.kmss.kms.common.model.KmsFtsearchConfig;
import com.selnotix.kmss.kms.common.service.IKmsFtsearchConfigService;
import com.selnotix.kmss.kms.common.util.PluginUtil;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.property.interfaces.ISysPropertyTemplate;
import com.selnotix.kmss.sys.property.model.SysPropertyReference;
import com.selnotix.kmss.sys.property.model.SysPropertyTemplate;
import com.selnotix.kmss.sys.property.service.ISysPropertyDefineService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

public class KmsFtSearchPropertyDataBean implements IXMLDataBean{


	private IKmsFtsearchConfigService kmsFtsearchConfigService;
	private ISysPropertyDefineService sysPropertyDefineService;
	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
		// Any non-empty selectdId returns the empty list at once, before type is even read.
		String selectdId = requestInfo.getParameter("selectdId");
		if (StringUtil.isNotNull(selectdId)) {
			return resultList;
		}
		// Matching is exact and case-sensitive, so at most one branch runs; a missing or other
		// type yields an empty list.
		String type =  requestInfo.getParameter("type");
		if("view".equals(type)){
			view(requestInfo,resultList);
		}
		if("add".equals(type)){
			add(requestInfo, resultList);
		}
		if("edit".equals(type)){
			edit(requestInfo,resultList);
		}
		return resultList;
	}
	/**
	 * Returns an empty object when fdId is missing, no config has that id, or its propertyContent
	 * is empty, so view can walk the keys without null checks; otherwise the stored text is parsed
	 * as JSON.
	 */
	private JSONObject getPropertyContent(RequestContext requestInfo) throws Exception{
		String fdId = requestInfo.getParameter("fdId");
		if(StringUtil.isNotNull(fdId)){
			KmsFtsearchConfig kmsFtsearchConfig=(KmsFtsearchConfig)kmsFtsearchConfigService.findByPrimaryKey(fdId);
			if(kmsFtsearchConfig == null || StringUtil.isNull(kmsFtsearchConfig.getPropertyContent())){
				return new JSONObject();
			}
			String propertyContent = kmsFtsearchConfig.getPropertyContent();
			return JSONObject.fromObject(propertyContent);
		}else{
			return new JSONObject();
		}
	}
	
	/**
	 * Selects four columns per definition, so each row comes back as an Object[] in select-block
	 * order: structure name, name, parent id, display type.
	 */
	private void add(RequestContext requestInfo, List<Map<String, Object>> resultList) throws Exception {
		HQLInfo info = new HQLInfo();
		String whereBlock = "sysPropertyDefine.fdStatus = true";
		String limitBlock =  "(sysPropertyDefine.fdDisplayType='radio' or sysPropertyDefine.fdDisplayType='select' or sysPropertyDefine.fdDisplayType='checkbox' or sysPropertyDefine.fdDisplayType='text')";
		info.setWhereBlock(StringUtil.linkString(whereBlock, " and ", limitBlock));
		info.setSelectBlock("sysPropertyDefine.fdStructureName, sysPropertyDefine.fdName,sysPropertyDefine.hbmParent.fdId,sysPropertyDefine.fdDisplayType");
		info.setOrderBy("sysPropertyDefine.fdType, sysPropertyDefine.fdDisplayType");
		// Turns on the area check for this query before findList runs it.
		info.setCheckParam(SysAuthConstant.CheckType.AreaCheck, SysAuthConstant.AreaCheck.YES);
		List<?> list = (List<?>) sysPropertyDefineService.findList(info);
		for (int i = 0; i < list.size(); i++) {
			// The indexes follow the select block, so obj[2] is the parent id and obj[3] the
			// display type; reordering the select block means changing these.
			Object[] obj = (Object[]) list.get(i);
			Map mapSearch = new HashMap();
			mapSearch.put("value", (String) obj[0]);
			mapSearch.put("text", (String) obj[1]);
			mapSearch.put("type", (String) obj[3]);
			mapSearch.put("parent",(String)obj[2]);
			// isAutoFetch is stored as the string "false", not as a boolean.
			mapSearch.put("isAutoFetch",String.valueOf(false));
			resultList.add(mapSearch);
		}
		
	}
	/**
	 * Each top-level key of the stored content maps to an object with title and id; title fills
	 * text and name, id fills value and id, and every entry is marked expanded and checked as
	 * strings.
	 */
	private void view(RequestContext requestInfo, List<Map<String, Object>> resultList) throws Exception {
		JSONObject jsonObject = getPropertyContent(requestInfo);
		Iterator it = jsonObject.keys();
		while(it.hasNext()){
			// getJSONObject and getString throw if a value is not an object or lacks title or id.
			JSONObject property = jsonObject.getJSONObject(it.next().toString());
			Map mapSearch = new HashMap();
			mapSearch.put("text", property.getString("title"));
			mapSearch.put("value", property.getString("id"));
			mapSearch.put("name", property.getString("title"));
			mapSearch.put("id", property.getString("id"));
			mapSearch.put("isExpanded", String.valueOf(true));
			mapSearch.put("isChecked", String.valueOf(true));
			resultList.add(mapSearch);
		}
	}
	/**
	 * Resolves the category class of the module behind modelName, finds the category whose
	 * fdHierarchyId equals fdCateId, and lists the property references of that category's
	 * template.
	 */
	private void edit(RequestContext requestInfo, List<Map<String, Object>> resultList) throws Exception {
		String modelName = requestInfo.getParameter("modelName");
		if(StringUtil.isNotNull(modelName)){
			KmsEntry kmsEntry=PluginUtil.getEntryByModelClass(modelName);
			String categoryClass=kmsEntry.getCategoryClass();
			SysDictModel dict = SysDataDict.getInstance().getModel(categoryClass);
			if(dict !=null){
				IBaseService baseService = (IBaseService) SpringBeanUtil.getBean(dict.getServiceBean());
				// The HQL alias must match the category class's simple name with a lowercase first
				// letter, which getModelTableName produces.
				String tableName=getModelTableName(categoryClass);
				String fdCateId = requestInfo.getParameter("fdCateId");
				HQLInfo hqlInfo=new HQLInfo();
				hqlInfo.setWhereBlock(tableName+".fdHierarchyId = :fdHierarchyId");
				hqlInfo.setParameter("fdHierarchyId", fdCateId);
				List templatelist = baseService.findList(hqlInfo);
				// Only the first matching category is used; no match, a category that is not an
				// ISysPropertyTemplate, or a null template adds nothing.
				if(templatelist.size()>0){
					Object object =templatelist.get(0);
					if(object instanceof ISysPropertyTemplate){
						SysPropertyTemplate sysPropertyTemplate =	((ISysPropertyTemplate) object).getSysPropertyTemplate();
						if(sysPropertyTemplate != null)
						{
							List<SysPropertyReference> list= sysPropertyTemplate.getFdReferences();
							for(SysPropertyReference sysPropertyReference : list)
							{
								
								Map mapSearch = new HashMap();
								mapSearch.put("text", sysPropertyReference.getFdDisplayName());
								// value and id both carry the define's fdId, while text and name
								// carry the reference's display name.
								mapSearch.put("value", sysPropertyReference.getFdDefine().getFdId());
								mapSearch.put("name", sysPropertyReference.getFdDisplayName());
								mapSearch.put("id", sysPropertyReference.getFdDefine().getFdId());
								resultList.add(mapSearch);
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Strips the package part and lowercases the first letter, e.g. "a.b.KmsCategory" becomes
	 * "kmsCategory"; a name without dots only has its first letter lowered.
	 */
	public String getModelTableName(String modelClass) {
		int i = modelClass.lastIndexOf('.');
		if (i > -1) {
			modelClass = modelClass.substring(i + 1);
		}
		return modelClass.substring(0, 1).toLowerCase()
				+ modelClass.substring(1);
	}
	public void setKmsFtsearchConfigService(
			IKmsFtsearchConfigService kmsFtsearchConfigService) {
		this.kmsFtsearchConfigService = kmsFtsearchConfigService;
	}
	public void setSysPropertyDefineService(
			ISysPropertyDefineService sysPropertyDefineService) {
		this.sysPropertyDefineService = sysPropertyDefineService;
	}
}
