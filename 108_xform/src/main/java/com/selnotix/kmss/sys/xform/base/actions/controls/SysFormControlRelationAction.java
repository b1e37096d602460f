/*
 * Serves HTTP requests for form relation data sources that are registered as plugin extensions
 * under the relation params extension point. Each handler sets UTF-8 on the request and response,
 * writes its result straight to the response writer, and returns null so that no forward follows.
 * template and run find the extension whose sourceUUID matches the _source parameter, load the
 * Spring bean named by its sourceBean, and hand the work to that SysFormRelation. source lists
 * every registered source sorted by order. findParamsValues reads named properties from a stored
 * model by reflection and falls back to its extend data.
 */
package com.selnotix.kmss.sys.xform.base.actions.controls;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.model.ExtendDataModelInfo;
import com.selnotix.kmss.sys.xform.base.service.controls.relation.RelationOuterSearchParams;
import com.selnotix.kmss.sys.xform.base.service.controls.relation.RelationParamsField;
import com.selnotix.kmss.sys.xform.base.service.controls.relation.RelationParamsTemplate;
import com.selnotix.kmss.sys.xform.base.service.controls.relation.SysFormRelation;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.ObjectNotFoundException;
import com.selnotix.kmss.util.ClassUtils;

public class SysFormControlRelationAction extends BaseAction {
	/**
	 * One logger is shared by all handlers; the template JSON and timing output are built only
	 * when debug is on.
	 */
	private static Log logger = LogFactory
			.getLog(SysFormControlRelationAction.class);

	/**
	 * 获取模板
	 */
	public ActionForward template(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		try {

			long startTime = System.currentTimeMillis();
			response.setCharacterEncoding("UTF-8");
			// The request encoding must be set before any getParameter call, because it only
			// affects parameters that are read after it.
			request.setCharacterEncoding("UTF-8");

			String _source = request.getParameter("_source");
			logger.debug("[模板  _source]:" + _source);
			// If no extension matches, beanName stays empty and is passed unchanged to getBean;
			// any exception from this point on is caught below and only logged.
			String beanName = "";
			IExtension[] extensions = Plugin.getExtensions(
					"com.selnotix.kmss.sys.xform.relation.params", "*");
			if (extensions != null) {
				for (int i = 0; i < extensions.length; i++) {
					String sourceUUID = (String) Plugin.getParamValue(
							extensions[i], "sourceUUID");
					// equals is called on the extension's value, so a missing _source parameter
					// matches nothing. The first matching extension wins.
					if (sourceUUID.equals(_source)) {
						beanName = Plugin.getParamValueString(extensions[i],
								"sourceBean");
						break;
					}
				}
			}
			;

			logger.debug("[模板 bean]:" + beanName);
			SysFormRelation rl = (SysFormRelation) SpringBeanUtil
					.getBean(beanName);
			String key = request.getParameter("key");
			logger.debug("[模板 key]:" + key);
			// This handler reads the key from the parameter "key", while run reads it from "_key".
			RelationParamsTemplate relTemp = rl.getParamsTemplate(key);

			String rtn = JSONObject.fromObject(relTemp).toString();
			if (logger.isDebugEnabled()) {
				logger.debug("[模板]:" + rtn);
				logger.debug("[模板 加载时间]:"
						+ (System.currentTimeMillis() - startTime) + "毫秒");
			}
			// Unlike run, the catch below does not set a status, so a failure only logs and leaves
			// the body empty.
			response.getWriter().print(rtn);

		} catch (Exception e) {
			logger.error("加载模板过程中出现异常", e);
		}

		return null;
	}

	@SuppressWarnings("unchecked")
	public ActionForward source(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		response.setCharacterEncoding("UTF-8");
		request.setCharacterEncoding("UTF-8");
		IExtension[] extensions = Plugin.getExtensions(
				"com.selnotix.kmss.sys.xform.relation.params", "*");
		// The list holds one string map per extension; it is sorted in place and then serialized
		// as a JSON array.
		List list = new ArrayList();
		if (extensions != null) {
			Object sourceName = null;
			Object sourceBean = null;
			Object order = null;
			Object isSupportPage = null;
			Object paramsURL = null;
			Object sourceUUID = null;
			for (int i = 0; i < extensions.length; i++) {
				Map<String, String> mapElement = new HashMap<String, String>();
				sourceName = Plugin
						.getParamValue(extensions[i], "sourceName");
				sourceBean = Plugin.getParamValueString(extensions[i],
						"sourceBean");
				order = Plugin.getParamValue(extensions[i], "order");
				isSupportPage = Plugin.getParamValue(extensions[i],
						"isSupportPage");
				paramsURL = Plugin.getParamValue(extensions[i], "paramsURL");
				sourceUUID = Plugin.getParamValue(extensions[i], "sourceUUID");

				// Missing values get defaults: empty text, order "100" and isSupportPage "true".
				// Present values of sourceUUID, sourceName and paramsURL are cast to String.
				mapElement.put("sourceUUID", sourceUUID == null ? ""
						: (String) sourceUUID);
				mapElement.put("sourceName", sourceName == null ? ""
						: (String) sourceName);
				mapElement.put("sourceBean", sourceBean == null ? ""
						: (String) sourceBean);
				// order is kept as text and parsed back with Integer.valueOf while sorting, so it
				// must be an integer string or the request fails with a NumberFormatException.
				mapElement.put("order", order == null ? "100" : order + "");
				mapElement.put("isSupportPage", isSupportPage == null ? "true"
						: isSupportPage + "");
				mapElement.put("paramsURL", paramsURL == null ? "" : (String) paramsURL);
				list.add(mapElement);
			}
		}
		// 按order进行排序
		for (int i = 0; i < list.size(); i++) {
			Map<String, String> mapI = (HashMap<String, String>) list.get(i);
			int mapIOrder = Integer.valueOf(mapI.get("order"));
			for (int j = i; j < list.size(); j++) {
				Map<String, String> mapJ = (HashMap<String, String>) list.get(j);
				int mapJOrder = Integer.valueOf(mapJ.get("order"));
				if (mapJOrder < mapIOrder) {
					Map<String, String> mapTemp = mapI;
					mapI = mapJ;
					mapJ = mapTemp;
					list.set(i, mapI);
					list.set(j, mapJ);
					mapIOrder = mapJOrder;
				}
			}
		}
		// The body is a JSON array, although the content type is plain text.
		response.setContentType("text/plain");
		response.getWriter().print(JSONArray.fromObject(list));
		return null;
	}

	/**
	 * 执行加载数据
	 * 
	 */
	public ActionForward run(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		response.setCharacterEncoding("UTF-8");
		request.setCharacterEncoding("UTF-8");
		try {

			long startTime = System.currentTimeMillis();
			String _source = request.getParameter("_source");
			logger.debug("[ _source]:" + _source);
			// The same lookup as template: the first extension whose sourceUUID equals _source
			// supplies the bean name.
			String beanName = "";
			IExtension[] extensions = Plugin.getExtensions(
					"com.selnotix.kmss.sys.xform.relation.params", "*");
			if (extensions != null) {
				for (int i = 0; i < extensions.length; i++) {
					String sourceUUID = (String) Plugin.getParamValue(
							extensions[i], "sourceUUID");
					if (sourceUUID.equals(_source)) {
						beanName = Plugin.getParamValueString(extensions[i],
								"sourceBean");
						break;
					}
				}
			}
			;
			SysFormRelation rl = (SysFormRelation) SpringBeanUtil
					.getBean(beanName);
			// The parameter read here is "_key".
			String key = request.getParameter("_key");
			String ins = request.getParameter("ins");
			logger.debug("[ key]:" + key);
			logger.debug("[ ins]:" + ins);
			// Builds a fresh template from the request parameters; it is the only input passed to
			// execute besides the key.
			RelationParamsTemplate temp = new RelationParamsTemplate();
			temp.setConditionsUUID(request.getParameter("conditionsUUID"));
			String pageNum = request.getParameter("pageNum");
			String pageSize = request.getParameter("pageSize");
			String isLoadAllData = request.getParameter("isLoadAllData");
				// If they are absent, pageNum defaults to 10 and pageSize to 0. A non-numeric
				// value throws NumberFormatException, which the catch turns into a 500 response.
				temp.setPageNum(StringUtil.isNull(pageNum) ? 10 : Integer
						.parseInt(pageNum));
				temp.setPageSize(StringUtil.isNull(pageSize) ? 0 : Integer
						.parseInt(pageSize));
			// 除非明确传入 false，否则加载全部数据
			if(StringUtil.isNotNull(isLoadAllData) && isLoadAllData.equalsIgnoreCase("false")){
				temp.setLoadAllData(false);
			}else
			temp.setLoadAllData(true);

			
			logger.debug("[ conditionsUUID,pageNum,pageSize]"
					+ temp.getConditionsUUID() + "," + temp.getPageNum() + ","
					+ temp.getPageSize());
			// 关联条件
			if (StringUtil.isNotNull(ins)) {
				// ins is a JSON array. json-lib maps each element onto a RelationParamsField by
				// property name, and the results are appended to the template's ins collection.
				JSONArray jsonObj = JSONArray.fromObject(ins);
				Collection<RelationParamsField> col = JSONArray.toCollection(
						jsonObj, RelationParamsField.class);
				temp.getIns().addAll(col);
			}

			String outs = request.getParameter("outs");
			logger.debug("[ outs]:" + outs);
			if (StringUtil.isNotNull(outs)) {
				// outs, searchs and outerSearchs follow the same pattern. Only outerSearchs maps
				// its elements onto RelationOuterSearchParams.
				JSONArray jsonObj = JSONArray.fromObject(outs);
				Collection<RelationParamsField> col = JSONArray.toCollection(
						jsonObj, RelationParamsField.class);
				temp.getOuts().addAll(col);
			}

			String searchs = request.getParameter("searchs");
			logger.debug("[ searchs]:" + searchs);
			if (StringUtil.isNotNull(searchs)) {
				JSONArray jsonObj = JSONArray.fromObject(searchs);
				Collection<RelationParamsField> col = JSONArray.toCollection(
						jsonObj, RelationParamsField.class);
				temp.getSearchs().addAll(col);
			}
			String outerSearchs = request.getParameter("outerSearchs");
			logger.debug("[ outerSearchs]:" + outerSearchs);
			if (StringUtil.isNotNull(outerSearchs)) {
				JSONArray jsonObj = JSONArray.fromObject(outerSearchs);
				Collection<RelationOuterSearchParams> col = JSONArray
						.toCollection(jsonObj, RelationOuterSearchParams.class);
				temp.getOuterSearchs().addAll(col);
			}
			// The result of execute is serialized as a single JSON object.
			String rtn = JSONObject.fromObject(rl.execute(key, temp)).toString();
			logger.debug("[ return]:" + rtn);
			logger.debug("[ 执行时间]:"
					+ (System.currentTimeMillis() - startTime) + "毫秒");
			response.getWriter().print(rtn);
		} catch (Exception e) {
			logger.error("执行加载数据时异常", e);
			// Any failure, including bad JSON or a bad page number, gives status 500 with no body.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		return null;

	}
    //通过反射根据modelName和fdId获取其他参数值 
	public ActionForward findParamsValues(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		response.setCharacterEncoding("UTF-8");
		request.setCharacterEncoding("UTF-8");
		 //当前选中项的Id值
		String id  = request.getParameter("fdId");
		 //当前选中项的modelName;
	    String modelName  = request.getParameter("modelName");
	    //数据源中的除Id外的其他参数名
	    String[] params =  request.getParameterValues("params");
	    IBaseDao baseDao = (IBaseDao)SpringBeanUtil.getBean("KmssBaseDao");
	    // The model is loaded once; every param is read from this same instance.
	    IBaseModel baseModel = baseDao.findByPrimaryKey(id, modelName, false);
	    Map mapParamsValues = new HashMap();
		for (int i = 0; i < params.length; i++) {
			// getDeclaredFields returns only the fields declared on this exact class. Inherited
			// properties are therefore not found here and fall through to the extend data branch.
			Class clazz = ClassUtils.forName(modelName);
			Field[] fields = clazz.getDeclaredFields();
			boolean hasIn = false;
			for (int j = 0; j < fields.length; j++) {
				if (params[i].equals(fields[j].getName())) {
					// setAccessible lets private model fields be read directly, without getters.
					fields[j].setAccessible(true);
					Object o = fields[j].get(baseModel);
					mapParamsValues.put(params[i], object2String(o));
					hasIn = true;
					break;
				}
			}
			// The fallback applies only to models that implement IExtendDataModel. For any other
			// model, a param with no matching field is left out of the result.
			if (!hasIn) {
				if (baseModel instanceof IExtendDataModel) {
					IExtendDataModel extendDataModel = (IExtendDataModel) baseModel;
					try {
						ExtendDataModelInfo extendData = extendDataModel
								.getExtendDataModelInfo();
						// A plain name reads a top-level modelData entry. A dotted name
						// "table.index.field" reads one row of a detail list. For example, "t.2.f"
						// reads key f from row 2 of list t.
						if(params[i].indexOf(".") == -1){
							Object o = extendData.getModelData().get(params[i]);
							mapParamsValues.put(params[i], object2String(o));
						}else{
							String tableId = params[i].split("\\.")[0];
							int index = Integer.parseInt(params[i].split("\\.")[1]);
							String fieldId = params[i].split("\\.")[2];
							List list = (List)extendData.getModelData().get(tableId);
							// A row index past the end of the list is skipped, so that key is
							// absent from the output.
							if(list.size() >= (index +1)){
								Map map =(Map)list.get(index);
								Object o = map.get(fieldId);
								mapParamsValues.put(params[i], object2String(o));
							}
						}
					} catch(ObjectNotFoundException e) {
						logger.warn("找不到类！modelName:" + modelName + ";id:" + id);
						response.getWriter().print(JSONObject.fromObject(mapParamsValues).toString());
						return null;
					}
				}
			}
		}

	    response.getWriter().print(JSONObject.fromObject(mapParamsValues).toString());
		return null;
	}

	/**
	 * Converts a value into the string sent back to the client. Dates are formatted with
	 * DateUtil.PATTERN_DATETIME. A map with an "id" key becomes that id, so {id: "x", name: "y"}
	 * gives "x". Null becomes "", and anything else uses toString.
	 */
	private String object2String(Object obj){
		if(obj instanceof java.util.Date){
			return DateUtil.convertDateToString((java.util.Date)obj, DateUtil.PATTERN_DATETIME);
		}else if(obj instanceof Map && ((Map)obj).containsKey("id")){
			return ((Map)obj).get("id").toString();
		}else if(obj != null){
			return obj.toString();
		}else{
			return "";
		}
	}
	
	public ActionForward runText(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		response.setCharacterEncoding("UTF-8");
		request.setCharacterEncoding("UTF-8");
		// Finds the source bean with the same _source lookup as run, then reads _key and ins.
		String _source = request.getParameter("_source");
		String beanName = "";
		IExtension[] extensions = Plugin.getExtensions(
				"com.selnotix.kmss.sys.xform.relation.params", "*");
		if (extensions != null) {
			for (int i = 0; i < extensions.length; i++) {
				String sourceUUID = (String) Plugin.getParamValue(
						extensions[i], "sourceUUID");
				if (sourceUUID.equals(_source)) {
					beanName = Plugin.getParamValueString(extensions[i],
							"sourceBean");
					break;
				}
			}
		}
		;
		SysFormRelation rl = (SysFormRelation) SpringBeanUtil
		.getBean(beanName);

		//传入参数的key
		String key = request.getParameter("_key");
		//传入参数的值
		String ins = request.getParameter("ins");
		RelationParamsField paramsField = new RelationParamsField();
		System.out.println(ins);
		return null;
	}
}
