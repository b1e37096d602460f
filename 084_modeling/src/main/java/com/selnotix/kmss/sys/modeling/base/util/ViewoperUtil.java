/*
 * Builds the operation-button descriptors (maps of text, url, operation id and def type) that list
 * and form views of modeling documents show. Operations are filtered by view location, by the
 * enablement of print, import, archives and payment mechanisms, and, for form views, by per-button
 * display conditions checked against the current document. The three services are looked up lazily
 * from Spring and held in static fields that every caller shares. Helpers also build the
 * display-field list and the row-detail link. Failures are logged, and callers get back whatever
 * list was built up to that point.
 */
package com.selnotix.kmss.sys.modeling.base.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.dict.SysDictModelProperty;
import com.selnotix.kmss.sys.formula.parser.FormulaParser;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.model.ExtendDataModelInfo;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListview;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListviewBase;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppViewBase;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppViewopers;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;
import com.selnotix.kmss.sys.modeling.base.result.util.ModelingStatisticsUtil;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppListviewService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppViewService;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingOperationService;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.sys.modeling.main.views.actions.ModelingAppCollectionListviewAction;
import com.selnotix.kmss.sys.modeling.main.views.actions.ModelingBaseCollectionViewAction;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ViewoperUtil {

	public final static Logger logger = LoggerFactory.getLogger(ViewoperUtil.class);

	/**
	 * Base action URL, completed by buildOperUrl with an optional fdId and a trailing, empty
	 * fdOprId parameter.
	 */
	public static final String ACTION_URL = "/sys/modeling/main/sysModelingOperation.do?method=doOperation";

	public static final String OPER_PARAM_KEY = "fdOprId";

	/**
	 * These value types select, in getInputValue, where the comparison values for a field
	 * condition come from.
	 */
	public static final String VALUE_TYLE_FIX = "fix";

	public static final String VALUE_TYLE_EMPTY = "empty";
	
	public static final String VALUE_TYLE_DYNAMIC = "dynamic";
	
	public static final String VALUE_TYPE_FORMULA = "formula";

	
	/**
	 * Fetched from the Spring context on the first getter call and reused afterwards; callers
	 * should go through the getter, not the field.
	 */
	private static IModelingAppViewService modelingAppViewService;

	public static IModelingAppViewService getModelingAppViewService() {
		if (modelingAppViewService == null) {
			modelingAppViewService = (IModelingAppViewService) SpringBeanUtil.getBean("modelingAppViewService");
		}
		return modelingAppViewService;
	}

	private static IModelingAppListviewService modelingAppListviewService;

	public static IModelingAppListviewService getModelingAppListviewService() {
		if (modelingAppListviewService == null) {
			modelingAppListviewService = (IModelingAppListviewService) SpringBeanUtil
					.getBean("modelingAppListviewService");
		}
		return modelingAppListviewService;
	}

	private static ISysModelingOperationService sysModelingOperationService;

	public static ISysModelingOperationService getSysModelingOperationService() {
		if (sysModelingOperationService == null) {
			sysModelingOperationService = (ISysModelingOperationService) SpringBeanUtil
					.getBean("sysModelingOperationService");
		}
		return sysModelingOperationService;
	}

	/**
	 * List-view variant: the operations come straight from the listview, with no per-document
	 * conditions. A single exception ends the whole loop, and the buttons built before it are
	 * returned.
	 */
	public static List<Map<String, String>> buildOperList(ModelingAppListview listview) {
		List<Map<String, String>> listOpers = new ArrayList<Map<String, String>>();
		try {
			List<SysModelingOperation> listOperation = listview.getListOperation();
			if (ArrayUtil.isEmpty(listOperation)) {
				return listOpers;
			}
			Map<String, String> map;
			for (SysModelingOperation oper : listOperation) {
				// 是否启用了导入、打印功能
				if ((String.valueOf(9).equals(oper.getFdDefType())
						&& !MechanismUtils.importEnable(oper.getModelMain().getFdMechanismConfig()))
						|| String.valueOf(10).equals(oper.getFdDefType())
								&& !MechanismUtils.printEnable(oper.getModelMain().getFdMechanismConfig())) {
					continue;
				}
				// 自定义的业务操作按钮，需忽略表单视图的业务操作按钮
				if (StringUtil.isNull(oper.getFdDefType()) && "1".equals(oper.getFdViewLocation())) {
					continue;
				}
				// A null fdId yields a URL without a document id, since list-view buttons are not
				// bound to one record.
				map = buildOper(oper, null);
				listOpers.add(map);
			}
		} catch (Exception e) {
			logger.warn("构造页面业务操作按钮列表失败：", e);
		}
		return listOpers;
	}

	/**
	 * 构建“业务操作按钮”的JSON格式
	 *
	 * @param listview
	 * @return
	 */
	public static List<Map<String, String>> buildOperList(String fdId, ModelingAppViewBase view,
			HttpServletRequest request, ModelingAppListviewBase listview, boolean isPc) {
		// Form-view variant: each configured button is shown only if its condition holds for
		// document fdId. Mechanism and view-location filters are applied after that.
		List<Map<String, String>> listOpers = new ArrayList<Map<String, String>>();
		try {
			// The app model is reloaded by id so that its flow flag can be published on the
			// request as "enableFlow" for the page.
			ModelingAppModel appModel = (ModelingAppModel) ViewActionUtil.getModelingAppModelService().findByPrimaryKey(view.getFdModel().getFdId());
			Boolean enableFlow = appModel.getFdEnableFlow();
			request.setAttribute("enableFlow", enableFlow);

			List<ModelingAppViewopers> listViewopers = view.getListOpers();
			// New-version views store PC and mobile buttons together, so only the set matching
			// isPc is kept.
			if(view.getFdIsNew() != null && view.getFdIsNew()) {
				listViewopers = doAdapterNewVersion(listViewopers, isPc);
			}
			
			ModelingAppViewopers viewoper;
			Iterator<ModelingAppViewopers> it;
			JSONObject formulaJson;
			if (ArrayUtil.isEmpty(listViewopers)) {
				return listOpers;
			}

			// Incoming parameters are gathered once and reused by every "dynamic" field comparison
			// in the loop.
			Map<String, Object> incParamMap = ViewIncParamUtil.getIncParamMap(request, listview);
			JSONObject fdJudgeConfigJson = null;
			JSONArray rules = null;
			String whereType = null;
			ModelingAppModelMainBase currentModel = null;

			// Each button has its own try block, so an error in one condition drops only that
			// button and the loop goes on.
			for (it = listViewopers.iterator(); it.hasNext();) {
				try {
					viewoper = it.next();
					// Judge type "1" means a formula condition. Only a Boolean false result hides
					// the button; an empty formula or a non-Boolean result keeps it.
					if("1".equals(viewoper.getFdJudgeType())) {
						if (StringUtil.isNotNull(viewoper.getFdFormula())) {
							currentModel = (ModelingAppModelMainBase) ViewIncParamUtil.findModelNoLazy(fdId, view.getFdModel().getFdMainModelName());
							FormulaParser parser = FormulaParser.getInstance(currentModel);
							String formulaStr = viewoper.getFdFormula();
							formulaJson = JSONObject.parseObject(formulaStr);
							// The formula text is JSON, and only its "express" entry is evaluated,
							// against the freshly loaded document.
							Object value = parser.parseValueScript(formulaJson.getString("express"));
							if(value instanceof Boolean) {
								if(!(boolean) value) {
									continue;
								}
							}
						}
					} else if(StringUtil.isNotNull(viewoper.getFdJudgeConfig())) {
						// This first parse serves only as a null check; the config is parsed again
						// below to read the statistics rules and "whereType".
						JSONObject businessJudge = JSONObject.parseObject(viewoper.getFdJudgeConfig());
						if(businessJudge != null) {
							fdJudgeConfigJson = JSONObject.parseObject(viewoper.getFdJudgeConfig());
							rules = fdJudgeConfigJson.getJSONArray("statisticsRule");
							whereType = fdJudgeConfigJson.getString("whereType");
							currentModel = (ModelingAppModelMainBase) ViewIncParamUtil.findModelNoLazy(fdId, view.getFdModel().getFdMainModelName());
							// When the rule array is missing or empty, the button stays visible
							// without any check.
							if(rules != null && rules.size() > 0) {
								if(!ModelingStatisticsUtil.checkOperRule(whereType, currentModel, rules)){
									continue;
								}
							}
						}
					} else {
						// Default case is a field comparison: the stored document value against
						// the configured values, using the button's operator. With no field
						// configured, the button is kept.
						if (StringUtil.isNotNull(viewoper.getFdField())) {
							Object fieldValue = getFieldValue(fdId, view, viewoper);
							String[] inFieldValue = getInputValue(viewoper, incParamMap);
							String oper = viewoper.getFdOperator();
							if (!ViewIncParamUtil.compareValues(fieldValue, inFieldValue, oper)) {
								continue;
							}
						}
					}
					// Judge settings are copied onto the operation entity itself. Next come these
					// filters: def type 8 needs print enabled and type 11 needs archives enabled.
					// Scenario "1" needs payment enabled when the payment utility class is on the
					// classpath, and is always skipped when it is not. Custom operations (null def
					// type) placed at location "0" are skipped.
					SysModelingOperation oper = viewoper.getFdOperation();
					oper.setFdJudgeConfig(viewoper.getFdJudgeConfig());
					oper.setFdJudgeType(viewoper.getFdJudgeType());
					// 是否启用打印功能
					if ((String.valueOf(8).equals(oper.getFdDefType())
							&& !MechanismUtils.printEnable(oper.getModelMain().getFdMechanismConfig()))
					// 档案功能
							|| (String.valueOf(11).equals(oper.getFdDefType())
							&& !MechanismUtils.archivesEnable(oper.getModelMain().getFdMechanismConfig()))
					// 是否启用支付中心支付和企业支付功能
							|| ((ModelUtil
									.isExisted(
											"com.selnotix.kmss.third.payment.util.ThirdPaymentPayUtil"))
													? String.valueOf("1").equals(oper.getFdOperationScenario())
															&& !MechanismUtils.paymentEnable(
																	oper.getModelMain().getFdMechanismConfig())
													: String.valueOf("1").equals(oper.getFdOperationScenario()))
					// 自定义的业务操作按钮，需忽略列表视图的业务操作按钮
							|| StringUtil.isNull(oper.getFdDefType()) && "0".equals(oper.getFdViewLocation())) {
						continue;
					}
					// The document id goes into the URL so that the operation runs against this
					// record.
					Map<String, String> map = buildOper(oper, fdId);
					listOpers.add(map);
				} catch (Exception e1) {
					logger.warn("构造页面业务操作按钮时发生异常：", e1);
				}
			}
		} catch (Exception e) {
			logger.warn("构造页面业务操作按钮列表失败：", e);
		}
		return listOpers;
	}

	/**
	 * Partitions by fdIsNewPc: only "1" counts as PC; null or any other value goes to the mobile
	 * list. For example, flags ["1", null, "0"] with isPc=false yield the second and third
	 * entries.
	 */
	private static List<ModelingAppViewopers> doAdapterNewVersion(List<ModelingAppViewopers> listViewopers,
			boolean isPc) {
		List<ModelingAppViewopers> pcListTabs = new ArrayList<ModelingAppViewopers>();
		List<ModelingAppViewopers> mobileListTabs = new ArrayList<ModelingAppViewopers>();
		for (ModelingAppViewopers oper : listViewopers) {
			if ("1".equals(oper.getFdIsNewPc())) {
				pcListTabs.add(oper);
			} else {
				mobileListTabs.add(oper);
			}
		}
		if (isPc) {
			listViewopers = pcListTabs;
		} else {
			listViewopers = mobileListTabs;
		}
		return listViewopers;
	}
	
	/**
	 * 构建默认业务按钮
	 * @param fdMainModelId
	 * @param fdMainModelName
	 * @return
	 */
	public static List<Map<String, String>> buildDefaultOperList(String fdMainModelId, String fdMainModelName){
		List<Map<String, String>> listOpers = new ArrayList<Map<String, String>>();
		try {
			// Only def types 5, 3 and 8 are requested from the operation service.
			String[] type = new String[] {
					String.valueOf(5),
					String.valueOf(3),
					String.valueOf(8)
			};
			// The main document is loaded so that its app model id can be used to look up the
			// default operations.
			ModelingAppModelMainBase mainModel = (ModelingAppModelMainBase) getModelingAppViewService().
					findByPrimaryKey(fdMainModelId, fdMainModelName, false);
			List<SysModelingOperation> listOperation = getSysModelingOperationService().getDefOperation(mainModel.getFdModel().getFdId(), type);
			if (ArrayUtil.isEmpty(listOperation)) {
				return listOpers;
			}
			for (SysModelingOperation oper : listOperation) {
				// Type 3 is kept for a ModelingAppModelMain only when docStatus is "10", "11" or
				// "20". Documents of other classes keep it whatever their status.
				if(oper.getFdDefType().equals(String.valueOf(3))) {
					if(mainModel instanceof ModelingAppModelMain) {
						String docStatus = mainModel.getDocStatus();
						if(!"10".equals(docStatus) && !"11".equals(docStatus)
								&& !"20".equals(docStatus)){
							continue;
						}
					}
				} else if(String.valueOf(8).equals(oper.getFdDefType())
						&& !MechanismUtils.printEnable(oper.getModelMain().getFdMechanismConfig())) {
					continue;
				}
				// Default buttons are always bound to the given document id.
				listOpers.add(buildOper(oper,fdMainModelId));
			}
		}catch(Exception e) {
			logger.warn("构造页面业务操作按钮列表失败：",e);
		}
		return listOpers;
	}
	
	/**
	 * Reads the value of a condition field from document id. It throws when no such document
	 * exists, and returns "" for a missing or null value.
	 */
	public static Object getFieldValue(String id, ModelingAppViewBase view, ModelingAppViewopers viewoper)
			throws Exception, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		String field = viewoper.getFdField();
		ModelingAppModel model = view.getFdModel();
		SysDictModel sysDictModel = ModelingAppListviewDictUtil.getSysDictModel(model.getFdMainModelName(), model.getFdId());
		boolean flag = getModelingAppViewService().getBaseDao().isExist(model.getFdMainModelName(), id);
		if (!flag) {
			throw new Exception("未找到主文档 fdId=" + id + " modelName=" + model.getFdMainModelName());
		}
		IBaseModel mainModel = getModelingAppViewService().findByPrimaryKey(id, model.getFdMainModelName(),
				false);
		Map<String, SysDictCommonProperty> propertyMap = sysDictModel.getPropertyMap();
		SysDictCommonProperty property = propertyMap.get(field);
		// When the field is not a top-level property, it is looked up in a detail table. The first
		// sub-table property met in the map's iteration order decides the result, and that value's
		// toString is returned.
		if (property == null) {
			Iterator<String> iterator = propertyMap.keySet().iterator();
			String key;
			while (iterator.hasNext()) {
				key = iterator.next();
				if (propertyMap.get(key) instanceof SysDictExtendSubTableProperty) { // 如果是明细表字段
					SysDictCommonProperty subProperty = propertyMap.get(key);
					Object fieldValue = ViewIncParamUtil.getModelFieldValue(mainModel, subProperty, field, key);
					return fieldValue.toString();
				}
			}
			// Reached only when the dictionary has no sub-table property at all.
			return "";
		} else {
			Object value = null;
			// Form (extend) fields live in the document's extend data map, not in bean properties.
			if (property instanceof SysDictExtendProperty) {
				ExtendDataModelInfo extendData = ((IExtendDataModel) mainModel).getExtendDataModelInfo();
				if (extendData != null && extendData.getModelData() != null) {
					value = extendData.getModelData().get(field);
					if (logger.isDebugEnabled()) {
						logger.debug("从表单中获得字段值:" + field + "=" + value);
					}
				}
			} else {
				// For a relation property the related object's id is read through a nested path:
				// field "x" becomes "x.fdId".
				if (property instanceof SysDictModelProperty) {
					field += ".fdId";
				}
				value = PropertyUtils.getProperty(mainModel, field);
				if (logger.isDebugEnabled()) {
					logger.debug("从对象中获得字段值:" + field + "=" + value);
				}
			}
			if (value == null){
				value = "";
			}
			return value;
		}
	}

	/**
	 * Returns the values a field is compared with, or null for the "empty" type or for any
	 * unrecognised value type.
	 */
	private static String[] getInputValue(ModelingAppViewopers viewoper, Map<String, Object> inFieldMap) {
		String[] result = null;
		String fdValue = viewoper.getFdValue();
		String fieldOperator, paramName;
		// Dynamic values come from request parameters, whose name ViewIncParamUtil derives from
		// field and operator.
		if (VALUE_TYLE_DYNAMIC.equals(fdValue)) {
			String field = viewoper.getFdField();
			fieldOperator = viewoper.getFdOperator();
			paramName = ViewIncParamUtil.handleParamName(field, fieldOperator);
			result = ViewIncParamUtil.getIncParamValue(inFieldMap, paramName);
		} else if (VALUE_TYLE_FIX.equals(fdValue)) {
			String inputValue = viewoper.getFdInputValue();
			if (inputValue == null) {
				inputValue = "";
			}
			// Fixed values may hold several alternatives: "a|b" gives ["a","b"], "a" gives ["a"],
			// and null gives [""].
			if (inputValue.contains("|")) {
				result = inputValue.split("\\|");
			} else {
				result = new String[] { inputValue };
			}
		} else if (VALUE_TYPE_FORMULA.equals(fdValue)) {
			String script = viewoper.getFdInputValue();
			// The formula is evaluated against a new, empty main model, so it cannot read the
			// current document's fields.
			FormulaParser parser = FormulaParser.getInstance(new ModelingAppModelMainBase());
			Object value = parser.parseValueScript(script);
			if (value == null) {
				result = new String[] { "" };
			} else {
				// A model result is compared by its fdId. Any other result is split on '|' just
				// like fixed values.
				if (value instanceof IBaseModel) {
					result = new String[] { ((IBaseModel) value).getFdId() };
				} else {
					if (value.toString().contains("|")) {
						result = value.toString().split("\\|");
					} else {
						result = new String[] { value.toString() };
					}
				}
			}
		} else if (VALUE_TYLE_EMPTY.equals(fdValue)) {
			result = null;
		}
		return result;
	}

	/**
	 * "listValid" is set only for list-view operations (location "0"), as "true" or "false"
	 * according to whether fdListViewIdValid is "1".
	 */
	public static Map<String, String> buildOper(SysModelingOperation oper, String fdId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("text", oper.getFdName());
		map.put("url", buildOperUrl(fdId));
		if("0".equals(oper.getFdViewLocation())) {
			map.put("listValid", String.valueOf("1".equals(oper.getFdListViewIdValid())));
		}
		map.put("fdOperId", oper.getFdId());
		map.put("fdDefType", oper.getFdDefType());
		return map;
	}

	/**
	 * For fdId "abc" this yields ACTION_URL + "&fdId=abc&fdOprId=". With a null or empty fdId the
	 * fdId part is left out; the operation id is appended after the trailing "=".
	 */
	public static String buildOperUrl(String fdId) {
		String url = ACTION_URL;
		if (StringUtil.isNotNull(fdId)) {
			url += "&fdId=" + fdId;
		}
		url += ("&" + OPER_PARAM_KEY + "=");
		return url;
	}

	/**
	 * 获取页面需要展示的字段列表，格式：字段1,字段2
	 *
	 * @param listview
	 * @return
	 */
	public static String buildDisplay(ModelingAppListview listview) {
		String fdDisplay = listview.getFdDisplay();
		if (StringUtil.isNull(fdDisplay)) {
			return "";
		}
		StringBuilder fields = new StringBuilder();
		JSONArray arr = JSONObject.parseArray(fdDisplay);
		for (Object obj : arr) {
			JSONObject json = (JSONObject) obj;
			if (json.containsKey("field")) {
				fields.append(json.getString("field")).append(",");
			}
		}
		if (fields.toString().endsWith(",")) {
			fields = new StringBuilder(fields.substring(0, fields.length() - 1));
		}
		return fields.toString();
	}

	/**
	 * 构造rowhref属性，如果不构造，前端则不展示扩展按钮中的“详细”按钮
	 *
	 * @return
	 */
	public static String buildRowHref(HttpServletRequest request) {
		// Returns the detail link only when the view flag of the list view is true. The "!{fdId}"
		// placeholder stays literal in the returned string.
		String listviewId = request.getParameter("listviewId");
		if (StringUtil.isNotNull(listviewId)) {
			try {
				ModelingAppListview listview = (ModelingAppListview) ViewoperUtil.getModelingAppListviewService()
						.findByPrimaryKey(listviewId);
				// When no saved listview has this id, the search model is rebuilt from the request
				// by a collection listview action, and its view flag decides instead.
				if (listview == null) {
					ModelingBaseCollectionViewAction modelingBaseCollectionViewAction = new ModelingAppCollectionListviewAction();
					ModelingAppListviewBase listviewBase = modelingBaseCollectionViewAction.getModelingSearchModel(request);
					if (listviewBase.getFdViewFlag() != null && listviewBase.getFdViewFlag()) {
						return "/sys/modeling/main/modelingAppView.do?method=modelView&fdId=!{fdId}&listviewId="
								+ listviewId;
					}
					return "";
				} else if (listview.getFdViewFlag() == null || !listview.getFdViewFlag()) {
					return "";
				}
				return "/sys/modeling/main/modelingAppView.do?method=modelView&fdId=!{fdId}&listviewId=" + listviewId;
			} catch (Exception e) {
				logger.error("获取列表视图数据时发生错误 listviewId=" + listviewId, e);
				return "";
			}
		}
		return "";
	}
}
