/*
 * Collects the parameters that a list view receives from another page, and tests record field
 * values against them. The getIncParamMap entry points read request parameters and pick one source
 * in a fixed order: a view tab, a tree view node, a custom operation, or the list view's where
 * block. Each source turns configured parameter names into values taken from a stored record, a
 * formula result or URL parameters. Records load through findModelNoLazy, which uses a base
 * service cached in a static field. getIncParamValue turns a map entry into a string array, and
 * compareValues and compareValue test a field against those strings by operator; the other helpers
 * build length-capped data URLs and look up operator lists and their display text.
 */
package com.selnotix.kmss.sys.modeling.base.util;

import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.formula.parser.FormulaParser;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.model.ExtendDataModelInfo;
import com.selnotix.kmss.sys.modeling.base.constant.ViewIncParamConstant;
import com.selnotix.kmss.sys.modeling.base.mobile.model.ModelingAppMobileListView;
import com.selnotix.kmss.sys.modeling.base.mobile.util.ModelingListviewBaseConvertor;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListview;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListviewBase;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppViewtab;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;
import com.selnotix.kmss.sys.modeling.base.pcmobile.util.ModelingPcAndMobileUtil;
import com.selnotix.kmss.sys.modeling.base.result.context.ModelingListHqlContext;
import com.selnotix.kmss.sys.modeling.base.treeview.model.ModelingTreeView;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ViewIncParamUtil implements ViewIncParamConstant {

	public static final Logger log = LoggerFactory.getLogger(ViewIncParamUtil.class);
	
	/**
	 * Shared base service, looked up by bean name on the first getBaseService call and reused
	 * afterwards; every record lookup in this class goes through that getter, since this field
	 * stays null until then.
	 */
	private static IBaseService baseService;
	
	protected static IBaseService getBaseService() {
		if(baseService == null) {
			baseService = (IBaseService)SpringBeanUtil.getBean("KmssBaseService");
		}
		return baseService;
	}
	
	/**
	 * Private constructor: the class offers only static methods.
	 */
	private ViewIncParamUtil(){
		
	}
	/**
	 * 从源model上获取值
	 * 1.若是扩展区的字段值，优先取这些值
	 * 2.若不是扩展区字段值，取实体字段值
	 * 3.若最终值为null，返回空
	 * 说明：来自参数设置中：核心字段+扩展区字段+实体字段中的值，根据字段查
	 * @param model
	 * @param property
	 * @param field
	 * @param subTableId,子表字典id
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public static Object getModelFieldValue(IBaseModel model, SysDictCommonProperty property, String field, String subTableId)
			throws Exception {
		Object value = null;
		// Extend properties are read from the record's extend data map, so the model must
		// implement IExtendDataModel or the cast fails; all other properties are read as bean
		// properties.
		if (property instanceof SysDictExtendProperty) {
			ExtendDataModelInfo extendData = ((IExtendDataModel) model).getExtendDataModelInfo();
			// When the record carries no extend data, value stays null and ends up as an empty
			// string below.
			if (extendData != null && extendData.getModelData() != null) {

				// 取扩展区字段
				value = extendData.getModelData().get(field);
				
				//时间格式转换
				if(value instanceof Date) {
					// Dates are turned into yyyy-MM-dd HH:mm:ss text, so callers receive a String
					// rather than a Date.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					value = sdf.format(value);
				}

				// 如果value取不到值，就看看是不是子表字段，如果是-从子表字段取值
				if (subTableId != null && value == null) {
					// Sub table data is a list of row maps stored under the sub table id. Each row
					// adds its value for the field followed by a semicolon, e.g. rows holding "x"
					// and "y" give "x;y;".
					StringBuffer values = new StringBuffer();
					ArrayList<HashMap<String, String>> subvalue = (ArrayList<HashMap<String, String>>) extendData
							.getModelData().get(subTableId);
					if (subvalue != null && !subvalue.isEmpty()) {
						for (HashMap<String, String> hm : subvalue) {
							Set<String> set = hm.keySet();
							for (String key : set) {
								if (field.equals(key)) {
									Object keyvalue = hm.get(key);
									if (keyvalue != null) {
										//时间格式转换
										if(keyvalue instanceof Date) {
											SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
											keyvalue = sdf.format(keyvalue);
										}
										// Empty text adds nothing. Once a non-null value for the
										// field is handled, the rest of that row's keys are
										// skipped.
										if(!"".equals(keyvalue)) {
											values.append(keyvalue);
											values.append(";");
										}
										break;
									}
								}
							}
						}
						// The StringBuffer itself, not a String, becomes the value, and only when
						// at least one row added text; otherwise value stays null.
						if(values != null && values.length() > 0) {
							value = values;
						}
					}

				}
				if (log.isDebugEnabled()) {
					log.debug(field + "=" + value);
				}
			}
		} else {
			// PropertyUtils resolves field as a bean property path on the model and throws when no
			// such property exists.
			value = PropertyUtils.getProperty(model, field);
			if (log.isDebugEnabled()) {
				log.debug(field + "=" + value);
			}
		}
		// The method never returns null: a missing value becomes an empty string.
		if (value == null) {
			value = "";
		}
		return value;
	}
	
	/**
	 * 根据paramName，从inFieldMap中获取对应的值，并转换成参与查询的数组形式
	 * 如果paramName包含_fdId_，则取id，否则取名称
	 * @param inFieldMap 
	 * @param paramName
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static String[] getIncParamValue(Map<String, Object> inFieldMap, String paramName) {
		// A null or empty map yields null, not an empty array; null is also returned when no key
		// matches.
		if(inFieldMap == null || inFieldMap.size()<=0) {
			return null;
		}
		String[] result = null;
		Set<Map.Entry<String, Object>> entrySet = inFieldMap.entrySet(); 
		for (Map.Entry<String, Object> entry : entrySet) { 
			// Keys match by containment, not equality, and the loop has no break, so when several
			// keys contain paramName the last one iterated wins.
			if(entry.getKey().contains(paramName)) {
				// A null value still counts as a match and gives one empty string.
				if(entry.getValue() == null) {
					result = new String[]{""};
				}else if(entry.getValue() instanceof List){
					List<String> values = (List<String>)entry.getValue(); 
					result = values.toArray(new String[0]);
				}else if(entry.getValue() instanceof HashMap){
					HashMap<Object,Object> map = (HashMap<Object,Object>)entry.getValue(); 
					if(paramName.contains("_fdId_")) {
						result = new String[]{String.valueOf(map.get("id"))};
					}else {
						result = new String[]{String.valueOf(map.get("name"))};
					}
				}else if (entry.getValue() instanceof SysOrgPerson){
					SysOrgPerson person = (SysOrgPerson)entry.getValue(); 
					if(paramName.contains("_fdId_")) {
						result = new String[]{String.valueOf(person.getFdId())};
					}else {
						result = new String[]{String.valueOf(person.getFdName())};
					}
				}else {
					// Any other type, such as the StringBuffer built by getModelFieldValue,
					// becomes one string through String.valueOf.
					result = new String[]{String.valueOf(entry.getValue())};
				}
			}
		}
		return result;
	}
	
	
    /**
     * 获取视图模块传入的参数
     * 
     * @throws Exception
     */
	public static Map<String, Object> getIncParamMap(ModelingListHqlContext listHqlContext) throws Exception {
		HttpServletRequest request = listHqlContext.getRequest();
		ModelingAppListviewBase listviewModel = listHqlContext.getListviewModel();
		String fdTabId = request.getParameter("fdTabId");
		String fdOprId = request.getParameter("fdOprId");
		String incFdId = request.getParameter("incFdId");
		// An incFdId given as the literal text "null" is treated as absent.
		incFdId = !"null".equals(incFdId) ?  incFdId : null;
		String listviewId = request.getParameter("listviewId");
		String treeViewId = request.getParameter("treeViewId");
		String targetModelId = request.getParameter("targetModelId");//指定节点过来后的模块id（来自于视图管理器的左侧树形视图）
		 // Sources are tried in a fixed order and the first that applies wins: view tab, tree view
		 // and custom operation (each needs incFdId), then the list view's URL-driven conditions.
		 // With none of them, an empty map is returned.
		 if (StringUtil.isNotNull(fdTabId) && StringUtil.isNotNull(incFdId)) {
	        	//支持页签中参数的获取 fdTabId + incFdId
	        	return getIncParamMapFromViewtab(fdTabId,incFdId);
	     } else if (StringUtil.isNotNull(treeViewId) && StringUtil.isNotNull(incFdId)) {
	    	//左侧树配置，传参至右侧列表的情况
	    	return getIncParamMapFromTreeView(treeViewId,incFdId,targetModelId);
	     }else if (StringUtil.isNotNull(fdOprId) && StringUtil.isNotNull(incFdId)) {
	        	//支持自定义操作中的 传递参数功能
	        	SysModelingOperation oper = (SysModelingOperation) findModelNoLazy(fdOprId,
	    				SysModelingOperation.class.getName());
				return getIncParamMapFromOperation(oper,incFdId,request);
	     }else if (StringUtil.isNotNull(listviewId)) {
	    	// The list view from the context is the fallback when listviewId matches neither a PC
	    	// nor a mobile list view.
	    	return getIncParamMapFromRequest(listviewId, request, listviewModel);
	     }
	     return new HashMap<>();
	}
	
	
	
	/**
     * 获取视图模块传入的参数
     * 
     * @throws Exception
     */
	public static Map<String, Object> getIncParamMap(HttpServletRequest request,ModelingAppListviewBase listView) throws Exception {
		// Same dispatch as the context-based overload, with the list view passed in directly.
		String fdTabId = request.getParameter("fdTabId");
		String fdOprId = request.getParameter("fdOprId");
		String incFdId = request.getParameter("incFdId");
		// Unlike the context overload, the literal "null" becomes an empty string here, not null.
		incFdId = !"null".equals(incFdId) ?  incFdId : "";
		String listviewId = request.getParameter("listviewId");
		String treeViewId = request.getParameter("treeViewId");
		String targetModelId = request.getParameter("targetModelId");//指定节点过来后的模块id（来自于视图管理器的左侧树形视图）
	     if (StringUtil.isNotNull(fdTabId) && StringUtil.isNotNull(incFdId)) {
	     	//支持页签中参数的获取 fdTabId + incFdId
	     	return getIncParamMapFromViewtab(fdTabId,incFdId);
	     } else if (StringUtil.isNotNull(treeViewId) && StringUtil.isNotNull(incFdId)) {
	    	//左侧树配置，传参至右侧列表的情况
	    	return getIncParamMapFromTreeView(treeViewId, incFdId,targetModelId);
	     }else if (StringUtil.isNotNull(fdOprId) && StringUtil.isNotNull(incFdId)) {
	        	//支持自定义操作中的 传递参数功能
	        	SysModelingOperation oper = (SysModelingOperation) findModelNoLazy(fdOprId,
	    				SysModelingOperation.class.getName());
				return getIncParamMapFromOperation(oper,incFdId,request);
	     }else if (StringUtil.isNotNull(listviewId)) {
	 	 	return getIncParamMapFromRequest(listviewId, request,listView);
	 	 }
	     return new HashMap<>();
	}
	
	
	/**
	 * 模块分类树树节点传入参数设置
	 * @param treeViewId
	 * @param incFdId,关联过来的模块的主文档id
	 * @param fdAppModelId
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> getIncParamMapFromTreeView(String treeViewId,String incFdId,String fdAppModelId) throws Exception {
		Map<String, Object> inFieldMap = new HashMap<>();
		// 获取treeView构建器
		ModelingTreeView treeView = (ModelingTreeView) findModelNoLazy(treeViewId,
				ModelingTreeView.class.getName());
		// Without a tree configuration or a target model id nothing can be resolved, so an empty
		// map is returned.
		if (StringUtil.isNull(treeView.getFdConfig())) {
			return inFieldMap;
		}
		if (StringUtil.isNull(fdAppModelId)) {
			return inFieldMap;
		}

		String fdInParam = "[]";
		JSONObject fdConfig = JSONObject.fromObject(treeView.getFdConfig());
		// Only fdOtherNode entries whose fdTargetModelId equals the target model id are used. The
		// loop does not stop at the first match, so several matching nodes fill one map, and a
		// later node overwrites a parameter of the same name.
		if(fdConfig != null && fdConfig.containsKey("fdOtherNode")) {
			JSONArray fdOtherNode = fdConfig.optJSONArray("fdOtherNode");
			for(int i = 0 ; i < fdOtherNode.size(); i++) {
				JSONObject otherNode = (JSONObject) fdOtherNode.get(i);
				if(otherNode != null && otherNode.containsKey("fdTargetModelId") && fdAppModelId.equals(otherNode.optString("fdTargetModelId"))) {
					if(otherNode.containsKey("fdTreeViewListViewIncParams")) {
						fdInParam = otherNode.optString("fdTreeViewListViewIncParams");
						// 取值
						String modelName = "com.selnotix.kmss.sys.modeling.main.model.ModelingAppSimpleMain";
						ModelingAppModel targetModel = (ModelingAppModel)findModelNoLazy(fdAppModelId,ModelingAppModel.class.getName());
						if(targetModel.getFdEnableFlow()) {
							modelName = "com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain";
						}
						ModelingAppModelMainBase currentModel = (ModelingAppModelMainBase) findModelNoLazy(incFdId,
								modelName);
						SysOrgPerson currentorgPerson = null;
						// The dictionary of the target model decides which fields can be read
						// directly from the record.
						SysDictModel dictModel = ModelingAppListviewDictUtil.getSysDictModel(modelName,
								fdAppModelId);
						Map<String, SysDictCommonProperty> propertyMap = dictModel.getPropertyMap();
						// The text may be escaped more than once, so replacement repeats until
						// none is left: "&amp;amp;" becomes "&amp;" and then "&".
						for (; fdInParam.contains("&amp;");) {
					        fdInParam = fdInParam.replaceAll("&amp;", "&");
					    }
						if(fdInParam.contains("&quot;")) {
					        fdInParam = fdInParam.replaceAll("&quot;", "\"");
					    }
						JSONArray incpArray = JSONArray.fromObject(fdInParam);
						for (Object obj : incpArray) {
							JSONObject json = (JSONObject) obj;
							// Each array element names the target parameter (param) and the source
							// field (field) on the incoming record.
							String param = json.getString("param");
							String field = json.getString("field");
							if(field == null) {
								continue;
							}
							// 审批人特殊处理
							if ("LbpmExpecterLog_fdHandler".equals(field) && currentModel != null) {
								LbpmProcess lbpmProcess = ModelingLbpmUtil
										.getProcess((ModelingAppModelMain)currentModel);
								currentorgPerson = ModelingLbpmUtil.getCurHander(lbpmProcess);
								inFieldMap.put(param, currentorgPerson);
								continue;
							}
							
							// Fields found in the model dictionary are read through
							// getModelFieldValue without a sub table.
							if(propertyMap.containsKey(field) && currentModel != null) {
								SysDictCommonProperty property = propertyMap.get(field);
								Object fieldValue = getModelFieldValue(currentModel, property, field, null);
								inFieldMap.put(param, fieldValue);
								continue;
							}
							
							// Other fields are read as subTable.field: the first segment names the
							// sub table property and the last segment the column, so "tbl.col"
							// reads col from every row of tbl. A field without a dot, or one whose
							// sub table is not in the dictionary, is skipped.
							String[] fieldStrArr = field.split("\\.");
							String subTableId = fieldStrArr[0];
							
							if(fieldStrArr.length > 1) {
								String subTableField = fieldStrArr[fieldStrArr.length-1];
								SysDictCommonProperty property = propertyMap.get(subTableId);
								if(property != null && currentModel != null) {
									Object fieldValue = getModelFieldValue(currentModel, property, subTableField, subTableId);
									inFieldMap.put(param, fieldValue);
								}
							}
						}
						
					}
				}
			}
		}else {
			return inFieldMap;
		}
		return inFieldMap;
	}
	
	/**
	 * 获取页签传入的参数
	 * 
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> getIncParamMapFromViewtab(String fdTabId,String incFdId) throws Exception {
		Map<String, Object> inFieldMap = new HashMap<>();
		// 获取页签
		ModelingAppViewtab tab = (ModelingAppViewtab) findModelNoLazy(fdTabId,
				ModelingAppViewtab.class.getName());
		// 只有类型为1的页签才需要处理
		if (tab.getFdType() != 1) {
			return inFieldMap;
		}

		// The tab stores the parameter mapping as escaped JSON text; an empty mapping gives an
		// empty map.
		String fdInParam = tab.getFdListviewIncParams();
		if (StringUtil.isNull(fdInParam)) {
			return inFieldMap;
		}

		// 取值
		ModelingAppModelMainBase currentModel = (ModelingAppModelMainBase) findModelNoLazy(incFdId,
				tab.getFdMain().getFdModel().getFdMainModelName());
		SysOrgPerson currentorgPerson = null;
		SysDictModel dictModel = ModelingAppListviewDictUtil.getSysDictModel(tab.getFdMain().getFdModel().getFdMainModelName(),
				tab.getFdMain().getFdModel().getFdId());
		Map<String, SysDictCommonProperty> propertyMap = dictModel.getPropertyMap();
		// Ampersands are decoded first and repeatedly, so doubly escaped text such as "&amp;quot;"
		// first becomes "&quot;" and is then turned into a quote by the next step.
		for (; fdInParam.contains("&amp;");) {
	        fdInParam = fdInParam.replaceAll("&amp;", "&");
	    }
		if(fdInParam.contains("&quot;")) {
	        fdInParam = fdInParam.replaceAll("&quot;", "\"");
	    }
		JSONArray incpArray = JSONArray.fromObject(fdInParam);
		for (Object obj : incpArray) {
			JSONObject json = (JSONObject) obj;
			String param = json.getString("param");
			String field = json.getString("field");

			// 审批人特殊处理
			if (field != null && "LbpmExpecterLog_fdHandler".equals(field)) {
				LbpmProcess lbpmProcess = ModelingLbpmUtil
						.getProcess((ModelingAppModelMain)currentModel);
				currentorgPerson = ModelingLbpmUtil.getCurHander(lbpmProcess);
				inFieldMap.put(param, currentorgPerson);
				continue;
			}
			// 核心字段+扩展区字段+实体字段中的值，直接取
			if (field != null && propertyMap.containsKey(field)) {
				SysDictCommonProperty property = propertyMap.get(field);
				Object fieldValue = getModelFieldValue(currentModel, property, field, null);
				inFieldMap.put(param, fieldValue);
				continue;
			}
			// 若不是核心字段+扩展区字段+实体字段中的值，从子表取值
			if (field != null && !propertyMap.containsKey(field) && tab.getFdIncParamsSubTableId() != null ) {
				SysDictCommonProperty property = propertyMap.get(tab.getFdIncParamsSubTableId());
				if (property != null) {
					Object fieldValue = getModelFieldValue(currentModel, property, field, tab.getFdIncParamsSubTableId());
					inFieldMap.put(param, fieldValue);
				}
			}
		}
		
		return inFieldMap;
	}

	/**
	 * Builds parameters from a custom operation's fdInParam JSON: each entry of its view array
	 * maps an element name (ele) to a formula. The formula is evaluated against the incoming
	 * record and stored under ele as returned, so the stored type depends on the formula.
	 */
	public static Map<String, Object> getIncParamMapFromOperation(SysModelingOperation oper,String incFdId,HttpServletRequest request) throws Exception{
			Map<String, Object> inFieldMap = new HashMap<>();
			//处理从自定义操作中传递的参数
	        String fdInParam = oper.getFdInParam();
	        if (StringUtil.isNull(fdInParam)) {
	        	return inFieldMap;
	        }
	        //加载inFieldMap
	        JSONObject paramJson = JSONObject.fromObject(fdInParam);
	        if(paramJson.containsKey("view")) {
	        	JSONArray viewArr = paramJson.getJSONArray("view");
	        	for (Object object : viewArr) {
					JSONObject json = (JSONObject) object;
					String ele = json.getString("ele");
					String type = json.optString("type","");
					//判断type是否符合条件，只有符合才设置值
					if(isFilterIncParam(type,request)) {
						continue;
					}
					// For a kept typed entry, the client suffix is dropped from the name, e.g.
					// "name_pc" becomes "name" on a PC request.
					ele = handleEle(ele,type,request);
					JSONObject expression = json.getJSONObject("expression");
					if(json.containsKey("expression") && expression.containsKey("value")) {
				        String value = expression.getString("value");
				        // The record is loaded again for each entry that has an expression, and it
				        // must exist, or NoRecordException is thrown.
				        ModelingAppModelMainBase currentModel = (ModelingAppModelMainBase) findModelNoLazy(incFdId,
				        		oper.getModelMain().getFdMainModelName());
				        FormulaParser parser = FormulaParser.getInstance(currentModel);
				        if(log.isDebugEnabled()) {
				        	 log.debug("ele="+ele+" 公式定义器解析前 value=" + value);
				        }
				        inFieldMap.put(ele, parser.parseValueScript(value));
				        if(log.isDebugEnabled()) {
				        	 log.debug("ele="+ele+" 公式定义器解析后 value=" + inFieldMap.get(ele));
				        }
					}
				}
	        }else {
				return inFieldMap;
	        }
	        return inFieldMap;
	}

	/**
	 * Removes a trailing _pc or _mobile from ele only when the type names the current client; 3
	 * and 7 are the lengths of "_pc" and "_mobile".
	 */
	private static String handleEle(String ele, String type, HttpServletRequest request) {
		if(StringUtil.isNotNull(type)) {
			if(ModelingPcAndMobileUtil.judgePc(request)){
				String pcStr = "pc";
				if(pcStr.equals(type)) {
					if(ele.endsWith("_" + pcStr)) {
						ele = ele.substring(0, ele.length() - 3);
					}
				}
			}else {
				String mobileStr = "mobile";
				if(mobileStr.equals(type)) {
					if(ele.endsWith("_" + mobileStr)) {
						ele = ele.substring(0, ele.length() - 7);
					}
				}
			}
		}
		return ele;
	}

	/**
	 * 过滤不符合条件的参数
	 * @param type
	 * @param request
	 * @return
	 */
	private static boolean isFilterIncParam(String type, HttpServletRequest request) {
		if(StringUtil.isNull(type)) {
			return false;
		}
		if(ModelingPcAndMobileUtil.judgePc(request)){
			String pcStr = "pc";
			if(!pcStr.equals(type)) {
				return true;
			}
		}else {
			String mobileStr = "mobile";
			if(!mobileStr.equals(type)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Reads URL-driven filter values for a list view. Each where-block condition with fieldValue
	 * "!{dynamic}" and isAllowUrlParam "true" takes its values from a request parameter named
	 * after the field and the operator.
	 */
	private static Map<String, Object> getIncParamMapFromRequest(String listviewId, HttpServletRequest request) throws Exception {
		Map<String, Object> inFieldMap = new HashMap<>();
		ModelingAppListviewBase listview = getAppListViewById(listviewId,request);
		String fdWhereBlock = listview.getFdWhereBlock();
		if (StringUtil.isNull(fdWhereBlock)) {
			return inFieldMap;
		}
		JSONArray paramJsonArr = JSONArray.fromObject(fdWhereBlock);
		if(paramJsonArr == null || paramJsonArr.size() <= 0) {
			return inFieldMap;
		}
		for(Object o : paramJsonArr) {
			JSONObject jsonObj = (JSONObject)o;
			if(!jsonObj.containsKey("fieldValue") || !jsonObj.containsKey("isAllowUrlParam")) {
				continue;
			}
			String field = jsonObj.getString("field");
			String fieldValue = jsonObj.getString("fieldValue");
			String fieldOperator = jsonObj.getString("fieldOperator");
			String isAllowUrlParam = jsonObj.getString("isAllowUrlParam");
			if(!"!{dynamic}".equals(fieldValue) || !"true".equals(isAllowUrlParam)) {
				continue;
			}
			// The parameter name joins the field, with | replaced by _, and the operator without
			// "!{" and "}". For example, field "a|b" with operator "!{equal}" reads parameter
			// "a_b_equal", the same name handleParamName gives for such operators.
			String urlParam = field.replaceAll("\\|", "_") + "_" + fieldOperator.replaceAll("!\\{", "").replaceAll("}", "");
			if(inFieldMap.containsKey(urlParam)) {
				continue;
			}
			// All values of a repeated parameter are kept as a list, which getIncParamValue turns
			// into an array; an absent parameter adds nothing.
			String[] parameters = request.getParameterValues(urlParam);
			if(parameters != null && parameters.length > 0) {
				inFieldMap.put(urlParam, Arrays.asList(parameters));
			}
		}
		return inFieldMap;
	}
	
	/**
	 * Same as the two-argument form, except that the caller's list view is used when the id
	 * matches no stored list view.
	 */
	private static Map<String, Object> getIncParamMapFromRequest(String listviewId, HttpServletRequest request,ModelingAppListviewBase listviewModel) throws Exception {
		Map<String, Object> inFieldMap = new HashMap<>();
		ModelingAppListviewBase listview = getAppListViewById(listviewId,request);
		if(listview == null) {
			listview = listviewModel;
		}
		String fdWhereBlock = listview.getFdWhereBlock();
		if (StringUtil.isNull(fdWhereBlock)) {
			return inFieldMap;
		}
		JSONArray paramJsonArr = JSONArray.fromObject(fdWhereBlock);
		if(paramJsonArr == null || paramJsonArr.size() <= 0) {
			return inFieldMap;
		}
		for(Object o : paramJsonArr) {
			JSONObject jsonObj = (JSONObject)o;
			if(!jsonObj.containsKey("fieldValue") || !jsonObj.containsKey("isAllowUrlParam")) {
				continue;
			}
			String field = jsonObj.getString("field");
			String fieldValue = jsonObj.getString("fieldValue");
			String fieldOperator = jsonObj.getString("fieldOperator");
			String isAllowUrlParam = jsonObj.getString("isAllowUrlParam");
			if(!"!{dynamic}".equals(fieldValue) || !"true".equals(isAllowUrlParam)) {
				continue;
			}
			String urlParam = field.replaceAll("\\|", "_") + "_" + fieldOperator.replaceAll("!\\{", "").replaceAll("}", "");
			if(inFieldMap.containsKey(urlParam)) {
				continue;
			}
			String[] parameters = request.getParameterValues(urlParam);
			if(parameters != null && parameters.length > 0) {
				inFieldMap.put(urlParam, Arrays.asList(parameters));
			}
		}
		return inFieldMap;
	}
	
	/**
	 * Looks up the id as a PC list view first, then as a mobile list view. A mobile list view
	 * needs the tabId request parameter, which picks the tab that ModelingListviewBaseConvertor
	 * turns into a list view; without tabId the problem is logged and NoRecordException is thrown.
	 * An id matching neither returns null.
	 */
	private static ModelingAppListviewBase getAppListViewById(String listviewId,
			HttpServletRequest request) throws Exception {
		if(getBaseService().getBaseDao().isExist(ModelingAppListview.class.getName(),listviewId)) {
			return (ModelingAppListview) findModelNoLazy(listviewId,
					ModelingAppListview.class.getName());
		}else if(getBaseService().getBaseDao().isExist(ModelingAppMobileListView.class.getName(),listviewId)) {
			String tabId = request.getParameter("tabId");
			if (StringUtil.isNotNull(tabId)) {
				ModelingAppMobileListView mobileListView = (ModelingAppMobileListView)getBaseService().findByPrimaryKey(listviewId, ModelingAppMobileListView.class.getName(), true);
				return ModelingListviewBaseConvertor.convert(mobileListView, tabId);
			}else {
				log.error("【业务建模】在获取移动端列表视图时,request请求中不含有tabId,导致无法找到具体的列表页签!");
				throw new NoRecordException();
			}
		}
		return null;
	}
	
	/**
	 * 根据主键获取model，记录不存在时抛出NoRecordException
	 * @param fdId
	 * @param fdModelName
	 * @return
	 * @throws Exception
	 */
	public static IBaseModel findModelNoLazy(String fdId,String fdModelName) throws Exception{
		// Existence is checked first, so a missing id raises NoRecordException instead of reaching
		// findByPrimaryKey.
		if(!getBaseService().getBaseDao().isExist(fdModelName,fdId)) {
			throw new NoRecordException();
		}
		return getBaseService().findByPrimaryKey(fdId, fdModelName, true);
	}
	
	/**
	 * Input values are alternatives: the field passes when any one of them satisfies the operator,
	 * and a null or empty array never passes.
	 */
	public static boolean compareValues(Object fieldValue,String[] inputValues,String fdOperator) {
		if(inputValues != null && inputValues.length>0) {
			for(String value:inputValues) {
				if(compareValue(fieldValue, value, fdOperator)) {
					if (log.isDebugEnabled()) {
				        log.debug("对比通过");
				    }
					return true;
				}
			}
			if (log.isDebugEnabled()) {
		        log.debug("对比不通过");
		    }
			return false;
		}else {
			return false;
		}
	}
	/**
	 * 判断字段值是否满足条件
	 * 
	 * @param fieldValue
	 * @param inputValue
	 * @param fdOperator
	 * @return
	 */
	public static boolean compareValue(Object fieldValue, String inputValue, String fdOperator) {
		if (log.isDebugEnabled()) {
	        log.debug("对比字段：fieldValue=" + fieldValue + " " + fdOperator + " inputValue=" + inputValue);
	    }
		// Null and empty cases come first: a null field matches only an empty input, and a
		// non-null field never matches an empty input.
		if (fieldValue == null && StringUtil.isNull(inputValue)) {
			return true;
		}
		if (fieldValue != null && StringUtil.isNull(inputValue)) {
			return false;
		}
		if (fieldValue == null && StringUtil.isNotNull(inputValue)) {
			return false;
		}
		// String fields support only equal, notequal, contain and notContain; any other operator
		// returns false.
		if (fieldValue instanceof String) {
			String fieldValueStr = fieldValue.toString();
			if(StringUtil.isNull(inputValue)) {
				return false;
			}
			switch (fdOperator) {
			case "equal":
				return fieldValueStr.equals(inputValue);
				
			case "notequal":
				return !fieldValueStr.equals(inputValue);
				
			case "contain":
				return compareContain(inputValue, fieldValueStr);
				
			case "notContain":
				return !compareContain(inputValue, fieldValueStr);
			}
			return false;
		} else if (fieldValue instanceof Date) {
			long fieldValueLong = ((Date) fieldValue).getTime();
			// The date input is parsed by its length, and an input that cannot be parsed makes
			// every comparison false.
			Long inputDate = parseDate(inputValue);
			if (inputDate == null) {
				return false;
			}
			switch (fdOperator) {
			// Equality accepts a one-minute window that starts at the parsed input: with the input
			// parsed to t, field values from t to t + 60000 ms inclusive count as equal, and t +
			// 60001 ms does not.
			case "equal":
				// 时间相等精确到分钟即可
				if ((fieldValueLong < inputDate) || (fieldValueLong > (inputDate + 60 * 1000))) {
					return false;
				}
				return true;
			case "notequal":
				return (fieldValueLong < inputDate) || (fieldValueLong > (inputDate + 60 * 1000));
			}
			// Other operators compare the millisecond values numerically.
			return compareDecimal(fdOperator, fieldValueLong, inputDate);
			

		} else if (fieldValue instanceof Integer || fieldValue instanceof Long || fieldValue instanceof Float
				|| fieldValue instanceof Double) {
			// Numbers are compared as doubles through their decimal text. An input that is not a
			// number makes the BigDecimal constructor throw NumberFormatException, which is not
			// caught here.
			BigDecimal fieldValueD = new BigDecimal(String.valueOf(fieldValue));
			BigDecimal inputValueD = new BigDecimal(String.valueOf(inputValue));

			return compareDecimal(fdOperator, fieldValueD.doubleValue(), inputValueD.doubleValue());
			
		} else if (fieldValue instanceof BigDecimal) {
			BigDecimal inputValueD = new BigDecimal(String.valueOf(inputValue));
			return compareDecimal(fdOperator, ((BigDecimal) fieldValue).doubleValue(), inputValueD.doubleValue());
		}
		// Any other field type, such as Boolean, never matches.
		return false;
	}

	/**
	 * The input is split on ; and |. With a single part, the whole input must appear in the field
	 * text; otherwise any one part is enough, e.g. input "ab;cd" matches field "xcdx".
	 */
	private static boolean compareContain(String inputValue, String fieldValueStr) {
		String[] inputValueArray = ArrayUtil.toStringArray(inputValue.split("[;|]"));
		if(inputValueArray.length == 1) {
			return fieldValueStr.contains(inputValue);
		}else {
			boolean flag = false;
			for(int i = 0;i < inputValueArray.length; i++) {
				if(fieldValueStr.contains(inputValueArray[i])) {
					flag = true;
					break;
				}
			}
			return flag;
		}
	}

	/**
	 * Both doubles go through Double.toString into BigDecimal, so the comparison uses their
	 * shortest decimal text. Each operator has a plain spelling and a "2" spelling that behave the
	 * same, and an unknown operator returns false.
	 */
	private static boolean compareDecimal(String fdOperator, double fieldValueLong, double inputDate) {
		BigDecimal b1 = new BigDecimal(Double.toString(fieldValueLong));
		BigDecimal b2 = new BigDecimal(Double.toString(inputDate));
		switch (fdOperator) {
		case "equal":
			if (b1.compareTo(b2) == 0) {
				return true;
			}
			return false;
		case "notequal":
			return b1.compareTo(b2) != 0;
			
		case "less":
		case "less2":
			// BigDecimal.compareTo returns only -1, 0 or 1, so these tests read as less, not
			// greater, greater and not less.
			if (b1.compareTo(b2) == -1) {
				return true;
			}
			return false;
		case "lessEqual":
		case "lessEqual2":
			if (b1.compareTo(b2) < 1) {
				return true;
			}
			return false;
			
		case "more":
		case "more2":
			if (b1.compareTo(b2) == 1) {
				return true;
			}
			return false;
			
		case "moreEqual":
		case "moreEqual2":
			if (b1.compareTo(b2) > -1) {
				return true;
			}
			return false;
		}
		return false;
	}


	/**
	 * The input's length chooses the pattern: 5 for HH:mm, 10 for yyyy-MM-dd, 16 for yyyy-MM-dd
	 * HH:mm and 19 for yyyy-MM-dd HH:mm:ss. Any other length, or a parse error (which is logged),
	 * gives null.
	 */
	private static Long parseDate(String inputValue) {
		try {
			if(inputValue == null) {
				return null;
			}
			if(inputValue.length() == 5) {
				return new SimpleDateFormat("HH:mm").parse(inputValue).getTime();
			} else if(inputValue.length() == 10) {
				return new SimpleDateFormat("yyyy-MM-dd").parse(inputValue).getTime();
			} else if(inputValue.length() == 16) {
				return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(inputValue).getTime();
			} else if(inputValue.length() == 19) {
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(inputValue).getTime();
			} else {
				return null;
			}
		} catch (Exception e) {
			log.warn("进行时间比较时发生错误", e);
			return null;
		}
	}

	/**
	 * Builds the URL parameter name for a where-block condition: every !, { and } is dropped from
	 * the operator, and | in the field becomes _, e.g. ("a|b", "!{equal}") gives "a_b_equal".
	 */
	public static String handleParamName(String field,String fieldOperator) {
		fieldOperator = fieldOperator.replace("!", "").replace("{", "").replace("}", "");
		field = field.replace("|", "_");
		field = field + "_" + fieldOperator;
		return field;
	}

	/**
	 * 根据超过浏览器地址栏的长度构建ajaxUrl
	 * @param request
	 * @return
	 */
	public static String buildAjaxUrl(HttpServletRequest request) {
		// Each request parameter value is appended as an encoded key=value pair while the text is
		// under 2083 characters. The last append can pass that length, and the loop below then
		// cuts whole pairs from the end at the last &. The closing "'}" is added only after
		// trimming.
		StringBuilder ajaxURL = new StringBuilder("{url:'/sys/modeling/main/listview.do?method=data");
        Map<String, String[]> parameterMap = request.getParameterMap();
        // Every request parameter is copied after the fixed method=data, including a method
        // parameter of the request itself.
        for (Map.Entry<String, String[]> entry : parameterMap.entrySet()) {
        	String[] value = entry.getValue();
        	if(value != null && value.length > 0) {
        		for(String v : value) {
        			if(ajaxURL.length() < 2083) {
        				ajaxURL.append("&" + encodeUrlParam(entry.getKey()) + "=" + encodeUrlParam(v));
        			}
        		}
        	}
        }
        // For example, 2080 characters followed by a 6-character pair give 2086, and this loop
        // cuts back to 2080.
        while(ajaxURL.length() > 2083) {
        	ajaxURL = new StringBuilder(ajaxURL.substring(0,ajaxURL.lastIndexOf("&")));
        }
        ajaxURL.append("'}");
        return ajaxURL.toString();
	}
	
	/**
	 * 根据超过浏览器地址栏的长度构建ajaxUrl，新地址
	 * @param request
	 * @return
	 */
	public static String buildNewAjaxUrl(HttpServletRequest request) {
		// Same building and trimming as buildAjaxUrl, pointing at the collection view data action.
		StringBuilder ajaxURL = new StringBuilder("{url:'/sys/modeling/main/collectionView.do?method=data");
        Map<String, String[]> parameterMap = request.getParameterMap();
        for (Map.Entry<String, String[]> entry : parameterMap.entrySet()) {
        	String[] value = entry.getValue();
        	if(value != null && value.length > 0) {
        		for(String v : value) {
        			if(ajaxURL.length() < 2083) {
        				ajaxURL.append("&" + encodeUrlParam(entry.getKey()) + "=" + encodeUrlParam(v));
        			}
        		}
        	}
        }
        while(ajaxURL.length() > 2083) {
        	ajaxURL = new StringBuilder(ajaxURL.substring(0,ajaxURL.lastIndexOf("&")));
        }
        ajaxURL.append("'}");
        return ajaxURL.toString();
	}
	
	/**
	 * The JVM always supports UTF-8, so the checked exception is rethrown unchecked; a null input
	 * is returned as null.
	 */
	private static String encodeUrlParam(String s) {
		if (s == null) {
			return null;
		}
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Chooses the operator list by the lower-cased field type: string-like, numeric, datetime and
	 * boolean types each get their own list. Types whose name contains com.selnotix.kmss get an
	 * empty array, and anything else falls back to the string operators.
	 */
	public static JSONArray getEnumArrayByFieldType(String fieldType) throws Exception {
		JSONObject allEnum = ListviewEnumUtil.getAllEnum();
		JSONArray enumArr = new JSONArray();
		String operatorLower = fieldType.toLowerCase();
		if ("string".equals(operatorLower)
				|| "rtf".equals(operatorLower)) {
			enumArr = allEnum.getJSONArray("operatorString");
		} else if ("long".equals(operatorLower) || "integer".equals(operatorLower)
				|| "double".equals(operatorLower)) {
			enumArr = allEnum.getJSONArray("operatorNum");
		} else if ("datetime".equals(operatorLower)) {
			enumArr = allEnum.getJSONArray("operatorTime");
		} else if ("boolean".equals(operatorLower)) {
			enumArr = allEnum.getJSONArray("operatorEnum");
		} else if (operatorLower.contains("com.selnotix.kmss")) {
			// 弹出框类型，不返回运算符
		} else {
			// 未匹配到合适的参考类型，先按string的
			enumArr = allEnum.getJSONArray("operatorString");
		}
		return enumArr;
	}
	
	/**
	 * Returns the text of the first entry whose value equals the operator, or an empty string when
	 * none matches.
	 */
	public static String getOperatorText(String fieldOperator,JSONArray enumArr) {
		// 转换查询方式
		for (Object object : enumArr) {
			JSONObject enumObj = (JSONObject) object;
			if (fieldOperator.equals(enumObj.getString("value"))) {
				return enumObj.getString("text");
			}
		}
		return "";
	}
	
	
	/**
	 * 根据新视图模块的参数构建获取分组的ajaxUrl
	 * @param request
	 * @return
	 */
	public static String buildGroupAjaxUrl(HttpServletRequest request) {
		// Unlike buildAjaxUrl, the request's own method parameter is skipped so it cannot follow
		// the fixed getGroupData method. The result is a bare path without the {url:...} wrapper,
		// trimmed the same way.
		StringBuilder ajaxURL = new StringBuilder("sys/modeling/main/collectionView.do?method=getGroupData");
        Map<String, String[]> parameterMap = request.getParameterMap();
        for (Map.Entry<String, String[]> entry : parameterMap.entrySet()) {
        	if("method".equals(entry.getKey())) {
        		continue;
        	}
        	String[] value = entry.getValue();
        	if(value != null && value.length > 0) {
        		for(String v : value) {
        			if(ajaxURL.length() < 2083) {
        				ajaxURL.append("&" + encodeUrlParam(entry.getKey()) + "=" + encodeUrlParam(v));
        			}
        		}
        	}
        }
        while(ajaxURL.length() > 2083) {
        	ajaxURL = new StringBuilder(ajaxURL.substring(0,ajaxURL.lastIndexOf("&")));
        }
        return ajaxURL.toString();
	}
	
	/**
	 * 从request中构建将看板列表视图放在一个tab层中时的data方法路径
	 * @param request
	 * @return
	 */
	public static String buildBoardListViewAjaxUrl(HttpServletRequest request) {
		// Same skipping and trimming as buildGroupAjaxUrl, for the collection view data action,
		// returning a bare path.
		StringBuilder ajaxURL = new StringBuilder("/sys/modeling/main/collectionView.do?method=data");
        Map<String, String[]> parameterMap = request.getParameterMap();
        for (Map.Entry<String, String[]> entry : parameterMap.entrySet()) {
        	if("method".equals(entry.getKey())) {
        		continue;
        	}
        	String[] value = entry.getValue();
        	if(value != null && value.length > 0) {
        		for(String v : value) {
        			if(ajaxURL.length() < 2083) {
        				ajaxURL.append("&" + encodeUrlParam(entry.getKey()) + "=" + encodeUrlParam(v));
        			}
        		}
        	}
        }
        while(ajaxURL.length() > 2083) {
        	ajaxURL = new StringBuilder(ajaxURL.substring(0,ajaxURL.lastIndexOf("&")));
        }
        return ajaxURL.toString();
	}
	
}
