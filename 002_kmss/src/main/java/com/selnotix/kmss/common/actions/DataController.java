/*
 * Serves JSON data endpoints under /data/sys-common. Three endpoints take a semicolon-separated
 * list of bean names in s_bean. They look each name up as an IXMLDataBean, call getDataList with a
 * RequestContext built from the request, and turn each returned node into a JSONObject. They
 * differ in how keys are named and how results from several beans are grouped. Two more endpoints
 * take fdId values and a model name, resolve the model through SysDataDict, and return each
 * record's id with a name produced by getName. Every endpoint catches any exception, including a
 * failed Assert on a missing parameter, and answers with an error RestResponse carrying the
 * message.
 */
package com.selnotix.kmss.common.actions;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.category.service.ISysCategoryMainService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.RestResponse;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.springframework.stereotype.Controller;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/data/sys-common")
public class DataController {
	
	/**
	 * Filled on first use by the getter below, so read it only through getSysCategoryMainService.
	 */
	private ISysCategoryMainService sysCategoryMainService;

	/**
	 * Looks the service up by bean name on the first call and stores it in the field, so later
	 * calls reuse that lookup.
	 */
	protected ISysCategoryMainService getSysCategoryMainService() {
		if (sysCategoryMainService == null) {
			sysCategoryMainService = (ISysCategoryMainService) SpringBeanUtil.getBean("sysCategoryMainService");
		}
		return sysCategoryMainService;
	}

	@RequestMapping(value = "datajson", produces = { "application/json;charset=UTF-8" })
	public @ResponseBody RestResponse<JSONArray> datajson(
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String s_bean = request.getParameter("s_bean");
		JSONArray array = new JSONArray();
		JSONArray jsonArray = null;
		try {
			// A missing s_bean makes Assert throw IllegalArgumentException, which the catch below
			// turns into an error response with this message.
			Assert.notNull(s_bean, "参数s_bean不能为空！");
			RequestContext requestInfo = new RequestContext(request, true);
			// For example, s_bean="beanA;beanB" queries two beans in that order; each name must
			// resolve to an IXMLDataBean or the cast fails into the error path.
			String[] beanList = s_bean.split(";");
			List result = null;
			IXMLDataBean treeBean = null;
			for (int i = 0; i < beanList.length; i++) {
				treeBean = (IXMLDataBean) SpringBeanUtil.getBean(beanList[i]);
				result = treeBean.getDataList(requestInfo);
				// A bean returning null adds nothing to array, so it does not count toward the
				// size check at the end.
				if (result != null) {
					jsonArray = new JSONArray();
					for (Iterator iterator = result.iterator(); iterator
							.hasNext();) {
						Object node = iterator.next();
						Map<String, Object> parseObj = null;
						// Map nodes are copied key by key, with null values dropped.
						if (node instanceof HashMap) {
							parseObj = (Map) node;
							JSONObject json = new JSONObject();
							for (String key : parseObj.keySet()) {
								Object value = parseObj.get(key);
								if (value == null) {
									continue;
								}
								json.accumulate(key, value);
							}
							jsonArray.add(json);
						} else if (node instanceof Object[]) {
							// Array nodes get positional keys that keep index gaps: {"A", null,
							// "C"} gives {key0:"A", key2:"C"}.
							Object[] nodeList = (Object[]) node;
							JSONObject json = new JSONObject();
							for (int k = 0; k < nodeList.length; k++) {
								if (nodeList[k] != null) {
									String key = "key" + k;
									Object value = nodeList[k];
									if (value == null) {
										continue;
									}
									json.accumulate(key, value);
								}
							}
							jsonArray.add(json);
						} else {
							// Any other non-null node is wrapped under key0; a null node adds
							// nothing.
							if (node != null) {
								JSONObject json = new JSONObject();
								{
									String key = "key0";
									Object value = node;
									json.accumulate(key, value);
								}
								jsonArray.add(json);
							}
						}
					}
					// Each bean's results stay in their own inner array, so array is an array of
					// arrays.
					array.add(jsonArray);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			return RestResponse.error("error.httpStatus.500",e.getMessage());
		}
		// With exactly one bean result, the inner list is returned unwrapped; jsonArray holds that
		// list because it is reassigned only when a result is added. No results give an empty
		// array, and two or more give the nested array.
		if (array.size() == 1) {
			return RestResponse.ok(jsonArray);
		} else {
			return RestResponse.ok(array);
		}
	}
	
	/**
	 * Uses the same lookup as datajson, but appends nodes from all beans to one flat array in bean
	 * order, with no per-bean grouping.
	 */
	@RequestMapping(value = "dataxml", produces = { "application/xml;charset=UTF-8" })
	public @ResponseBody RestResponse<JSONArray> dataxml(
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String s_bean = request.getParameter("s_bean");
		JSONArray sarray=new JSONArray();
		try{
		Assert.notNull(s_bean, "参数s_bean不能为空！");
		List nodes = null;
		RequestContext requestInfo = new RequestContext(request, true);
		String[] beanList = s_bean.split(";");
		IXMLDataBean treeBean = null;
		for (int i = 0; i < beanList.length; i++) {
			treeBean = (IXMLDataBean) SpringBeanUtil.getBean(beanList[i]);
			nodes = treeBean.getDataList(requestInfo);
			if (nodes != null) {
				for (int j = 0; j < nodes.size(); j++) {
					Object node = nodes.get(j);
					// A JSONObject is created for every node, so a null node still adds an empty
					// object and each node keeps one slot in the output.
					JSONObject json=new JSONObject();
				if (node instanceof HashMap) {
						HashMap nodeMap = (HashMap) node;
						
						Iterator attr = nodeMap.keySet().iterator();
						while (attr.hasNext()) {
							String key = attr.next().toString();
							Object value = nodeMap.get(key);
							if (value != null) {
								json.put(key, value);
							}
						}
					} else {
						if (node instanceof Object[]) {
							Object[] nodeList = (Object[]) node;
							// Elements get positional names key0, key1 and so on; null elements
							// are skipped but their index is not reused.
							for (int k = 0; k < nodeList.length; k++) {
								if (nodeList[k] != null) {
									String key = "key" + k;
									Object value = nodeList[k];
									json.put(key, value);
								}
							}
						} else {
							if (node != null) {
								String key = "key0";
								Object value = node;
								json.put(key, value);
							}
						}
				}
				sarray.add(json);
			}
		}
		}
		}catch(Exception e){
			e.printStackTrace();
			return RestResponse.error("error.httpStatus.500", e.getMessage());
		}
		return RestResponse.ok(sarray);
	}
	
	/**
	 * Builds a flat node list like dataxml, but array-shaped nodes get named tree attributes
	 * instead of positional keys.
	 */
	@RequestMapping(value = "treexml", produces = { "application/xml;charset=UTF-8" })
	public @ResponseBody RestResponse<JSONArray> treexml(
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String s_bean = request.getParameter("s_bean");
		JSONArray sarray=new JSONArray();
		try{
		Assert.notNull(s_bean, "参数s_bean不能为空！");
		List nodes = null;
		RequestContext requestInfo = new RequestContext(request, true);
		String[] beanList = s_bean.split(";");
		IXMLDataBean treeBean = null;
		// Position k of an array node maps to keyList[k], so {"Docs", "42"} becomes {text:"Docs",
		// value:"42"}; elements past the ninth are ignored.
		String[] keyList = { "text","value","title","nodeType","beanName","isAutoFetch","href","target","winStyle"};
		for (int i = 0; i < beanList.length; i++) {
			treeBean = (IXMLDataBean) SpringBeanUtil.getBean(beanList[i]);
			nodes = treeBean.getDataList(requestInfo);
			if (nodes != null) {
				for (int j = 0; j < nodes.size(); j++) {
					Object node = nodes.get(j);
					JSONObject data=new JSONObject();
					if (node instanceof HashMap) {
						HashMap nodeMap = (HashMap) node;
						Iterator attr = nodeMap.keySet().iterator();
						while (attr.hasNext()) {
							String key = attr.next().toString();
							Object value = nodeMap.get(key);
							if (value != null) {
								data.put(key, value);
							}
						}
					} else if (node instanceof Object[]) {
						Object[] nodeList = (Object[]) node;
						for (int k = 0; k < nodeList.length
								&& k < keyList.length; k++) {
							// Null and empty-string elements are left out, so the node omits that
							// attribute entirely.
							if (nodeList[k] != null
									&& !"".equals(nodeList[k].toString())) {
								String key = keyList[k];
								Object value = nodeList[k];
								data.put(key,value);
							}
						}
					}
					// Nodes that are neither maps nor arrays, including null, are still added as
					// empty objects.
					sarray.add(data);
				}
				
			}
		}
		}catch(Exception e){
			e.printStackTrace();
			return RestResponse.error("error.httpStatus.500", e.getMessage());
		}
		return RestResponse.ok(sarray);
	}

	/**
	 * Returns the id and name for each fdId. It first checks whether the id is a category record
	 * and otherwise loads the record through the model's own service. An unknown model name yields
	 * an empty array.
	 */
	@RequestMapping(value = "categoryDetails", produces = { "application/json;charset=UTF-8" })
	public @ResponseBody RestResponse<JSONArray> categoryDetails(HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONArray array = new JSONArray();
		try {
			String[] fdIds = request.getParameterValues("fdId");
			String modelName = request.getParameter("model");
			Assert.notNull(fdIds, "参数fdId不能为空！");
			Assert.notNull(modelName, "参数modelName不能为空！");
			SysDictModel dict = SysDataDict.getInstance().getModel(modelName);
			if (dict != null) {
				JSONObject obj = null;
				for (String fdId : fdIds) {
					// isExist is checked against the category service's model name, so ids found
					// in the category table take this branch whatever modelName is.
					boolean isCategory = getSysCategoryMainService().getBaseDao().isExist(getSysCategoryMainService().getModelName(), fdId);
					if (isCategory) {
						obj = new JSONObject();
						SysCategoryMain category = (SysCategoryMain) getSysCategoryMainService().findByPrimaryKey(fdId);
						obj.put("fdId", fdId);
						// The key follows the dictionary's display property and defaults to
						// fdName, but in this branch the value is the category's fdName.
						String nameKey = StringUtil.isNotNull(dict.getDisplayProperty()) ? dict.getDisplayProperty() : "fdName";
						obj.put(nameKey, category.getFdName());
						array.add(obj);
					} else {
						// Ids outside the category table that the model service cannot find either
						// come back as null here and are skipped.
						obj = commonGetDetails(fdId, modelName);
						if (obj != null) {
							array.add(obj);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return RestResponse.error("error.httpStatus.500", e.getMessage());
		}
		return RestResponse.ok(array);
	}

	/**
	 * Resolves modelName to its service bean through the data dictionary and loads the record. It
	 * returns null when the model is unknown or no record has this id.
	 */
	private JSONObject commonGetDetails(String fdId, String modelName) throws Exception {
		SysDictModel dict = SysDataDict.getInstance().getModel(modelName);
		if (dict != null) {
			JSONObject obj = new JSONObject();
			IBaseService service = (IBaseService) SpringBeanUtil.getBean(dict.getServiceBean());
			IBaseModel model = service.findByPrimaryKey(fdId);
			if (model != null) {
				obj.put("fdId", fdId);
				String nameKey = StringUtil.isNotNull(dict.getDisplayProperty()) ? dict.getDisplayProperty() : "fdName";
				// The key stays the display property even when getName falls back to fdName or
				// docSubject for the value.
				obj.put(nameKey, getName(model, dict.getDisplayProperty()));
				return obj;
			}
		}
		return null;
	}

	/*
	 * 数据项详细信息
	 */
	@RequestMapping(value = "details", produces = { "application/json;charset=UTF-8" })
	public @ResponseBody RestResponse<JSONArray> details(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Unlike categoryDetails, every id goes straight to the model's service, and ids without a
		// record are left out, so the result can be shorter than the fdId list.
		JSONArray array = new JSONArray();
		try {
			String[] fdIds = request.getParameterValues("fdId");
			String modelName = request.getParameter("model");
			Assert.notNull(fdIds, "参数fdId不能为空！");
			Assert.notNull(modelName, "参数modelName不能为空！");
			JSONObject obj = null;
			for (String fdId : fdIds) {
				obj = commonGetDetails(fdId, modelName);
				if (obj != null) {
					array.add(obj);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return RestResponse.error("error.httpStatus.500", e.getMessage());
		}
		return RestResponse.ok(array);
	}

	/**
	 * Tries the configured display property, then fdName, then docSubject, and returns the first
	 * one that is readable and can be read.
	 */
	private String getName(IBaseModel model, String displayProp) {
		String fdName = "fdName";
		String fdSubject = "docSubject";
		String name = null;
		// 设置名称的属性
		if (StringUtil.isNotNull(displayProp) && PropertyUtils.isReadable(model, displayProp)) {
			try {
				// A readable property is returned even when its value is null; only an exception,
				// such as a non-String value failing the cast, falls through to the next
				// candidate.
				name = (String) PropertyUtils.getProperty(model, displayProp);
				return name;
			} catch (Exception e) {
				// 什么也不做
			}
		}
		// 名称
		if (PropertyUtils.isReadable(model, fdName)) {
			try {
				name = (String) PropertyUtils.getProperty(model, fdName);
				return name;
			} catch (Exception e) {
				// 什么也不做
			}
		}
		// 标题
		if (PropertyUtils.isReadable(model, fdSubject)) {
			try {
				name = (String) PropertyUtils.getProperty(model, fdSubject);
			} catch (Exception e) {
				// 什么也不做
			}
		}
		// Null when none of the three properties is readable, or when docSubject could not be read
		// as a String.
		return name;
	}

}
