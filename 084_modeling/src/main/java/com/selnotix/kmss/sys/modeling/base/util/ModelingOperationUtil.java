/*
 * Holds the code tables and static helpers behind configurable modeling operations. Default
 * operation kinds map to a label, a placement and a click behaviour. needUserInputByDoOperation
 * collects blank constant trigger parameters; when it finds any, buildUserInputReturn answers with
 * an input dialog, and otherwise buildOperationResult turns an OperationReturn into a dialog or
 * message reply. getFormValues maps fields of an order JSON onto form fields, and
 * updateHasFlowFormValue or updateNoFlowFormValue then saves those values onto a flow or non-flow
 * record. The only static field besides the constants is the logger, and services are fetched from
 * Spring on each call.
 */
package com.selnotix.kmss.sys.modeling.base.util;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.metadata.interfaces.ISysMetadataParser;
import com.selnotix.kmss.sys.metadata.service.ISysMetadataService;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.TextValue;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.config.OperateTrigger;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.config.OperateTriggerEle;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppSimpleMain;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppModelMainService;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppSimpleMainService;
import com.selnotix.kmss.sys.modeling.main.service.operation.OperationReturn;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.webservice2.util.SysWsUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingOperationUtil {
	private static Logger logger = LoggerFactory
			.getLogger(ModelingOperationUtil.class);

	/**
	 * Several groups reuse the codes "0", "1" and "2", so a code only has meaning together with
	 * the field it is stored in or compared against.
	 */
	public static final String TRIGGER_SCENES = "0";// 触发场景
	public static final String TRIGGER_BEHAVIOR = "1";// 触发行为
	public static final String OPERA_TYPE_HAS_VIEW = "1";// 有视图
	public static final String OPERA_TYPE_NO_VIEW = "2";// 无视图
	public static final String OPERA_SCENARIOCG = "0";// 场景触发
	public static final String OPERA_SCENARIOZF = "1";// 自行触发

	public static final String OPERA_COMMON = "0";// 通用
	public static final String OPERA_EXTEND_VIEW = "1";// 扩展视图

	public static final String OPERA_EXTEND = "2";// 扩展

	public static final String OPERA_LOCATION_VIEW = "1";// 单据内
	public static final String OPERA_LOCATION_LIST = "0";// 列表内

	public static final String OPERA_VIEW_NEW = "2";// 新建页面
	public static final String OPERA_VIEW_VIEW = "1";// 查看页面
	public static final String OPERA_VIEW_LIST = "0";// 列表

	public static final String PAM_TYPE = "2";// 参数类型

	public static final String OPERA_CLICK_SHOW_DLG = "dlg";// 点击显示 对话框

	public static final String OPERA_CLICK_SHOW_MSG = "msg";// 点击显示 页面提示

	public static final String OPERA_CLICK_SHOW_OPEN = "open";// 点击显示 页面打开

	/**
	 * These numbers are the keys of getDefTxt, getDefLocation, getDefClickShowType and the
	 * fdDefType string, so a new default kind needs a resource entry and a case in both switches.
	 */
	public static final int DEF_NEW = 0;// 新建

	public static final int DEF_SAVE = 1;// 保存

	public static final int DEF_VIEW = 2;// 查看

	public static final int DEF_EDIT = 3;// 编辑

	public static final int DEF_SUBMIT = 4;// 提交

	public static final int DEF_DEL = 5;// 删除

	public static final int DEF_BATH_DEL = 6;// 批量删除

	public static final int DEF_EXPORT = 7;// 导出

	public static final int DEF_PRINT = 8;// 打印

	public static final int DEF_IMPORT = 9;// 导入

	public static final int DEF_BATH_PRINT = 10;// 批量打印

	public static final int DEF_POFILE = 11;// 代理

	public static final int DEF_SEDIMENT = 12;// 归档

	public static final int DEF_CIRCULATION = 13;// 流转

	public static final int DEF_COPYFLOWDOC = 14;// 流转单据复制

	// 操作设置

	public static final String INPUT_TYPE_CONST = "1";// 固定串

	public static final String INPUT_TYPE_INPARAM = "2";// 引用主文档

	public static final String INPUT_TYPE_NULL = "3";// 为空

	public static final String INPUT_TYPE_FORMULA = "4";// 公式

	public static final String INPUT_TYPE_USER = "5";// 用户输入

	/**
	 * Page loaded by the dialog that buildUserInputReturn describes, where the user fills in the
	 * blank trigger parameters.
	 */
	private static final String USER_INPUT_CALLBACK = "/sys/modeling/main/import/user_input_form.jsp";

	/**
	 * Builds the resource key from the number, for example DEF_DEL (5) reads
	 * "enums.operation.def.5" from the "sys-modeling-base" bundle.
	 */
	public static final String getDefTxt(int type) {
		return ResourceUtil
				.getString(
						"enums.operation.def." + type, "sys-modeling-base");
	}

	/**
	 * 编辑 1 删除 1 批量删除 0 导入 0 导出 0 批量打印 0
	 *
	 * @param type
	 * @return
	 */
	public static final String getDefLocation(int type) {
		// Returns OPERA_LOCATION_LIST ("0") or OPERA_LOCATION_VIEW ("1"); save, view, submit and
		// any unknown number leave it null, meaning no fixed placement.
		String show = null;
		switch (type) {
		case ModelingOperationUtil.DEF_NEW:
			// 新建
			show = ModelingOperationUtil.OPERA_LOCATION_LIST;
			break;
		case ModelingOperationUtil.DEF_SAVE:
			// 新建保存
			break;
		case ModelingOperationUtil.DEF_VIEW:
			// 查看
			break;
		case ModelingOperationUtil.DEF_EDIT:
			// 编辑
			show = ModelingOperationUtil.OPERA_LOCATION_VIEW;
			break;
		case ModelingOperationUtil.DEF_SUBMIT:
			// 提交
			break;
		case ModelingOperationUtil.DEF_DEL:
			// 删除
			show = ModelingOperationUtil.OPERA_LOCATION_VIEW;
			break;
		case ModelingOperationUtil.DEF_BATH_DEL:
			// 批量删除
			show = ModelingOperationUtil.OPERA_LOCATION_LIST;
			break;
		case ModelingOperationUtil.DEF_EXPORT:
			// 导出
			show = ModelingOperationUtil.OPERA_LOCATION_LIST;
			break;
		case ModelingOperationUtil.DEF_PRINT:
			// 打印
			show = ModelingOperationUtil.OPERA_LOCATION_VIEW;
			break;
		case ModelingOperationUtil.DEF_IMPORT:
			// 导入
			show = ModelingOperationUtil.OPERA_LOCATION_LIST;
			break;
		case ModelingOperationUtil.DEF_BATH_PRINT:
			// 批量打印
			show = ModelingOperationUtil.OPERA_LOCATION_LIST;
			break;
		case ModelingOperationUtil.DEF_POFILE:
			// 代理
			show = ModelingOperationUtil.OPERA_LOCATION_VIEW;
			break;
		case ModelingOperationUtil.DEF_SEDIMENT:
			// 归档
			show = ModelingOperationUtil.OPERA_LOCATION_VIEW;
			break;
		case ModelingOperationUtil.DEF_CIRCULATION:
			// 流转
			show = ModelingOperationUtil.OPERA_LOCATION_VIEW;
			break;
		case ModelingOperationUtil.DEF_COPYFLOWDOC:
			// 流转单据复制
			show = ModelingOperationUtil.OPERA_LOCATION_VIEW;
			break;
		default:
			show = null;
			break;
		}
		return show;
	}

	/**
	 * Unlike getDefLocation, every number gets a value here: unlisted numbers fall back to
	 * OPERA_CLICK_SHOW_MSG.
	 */
	public static final String getDefClickShowType(int type) {
		String show;
		switch (type) {
		case ModelingOperationUtil.DEF_NEW:
			// 新建
			show = ModelingOperationUtil.OPERA_CLICK_SHOW_OPEN;
			break;
		case ModelingOperationUtil.DEF_SAVE:
			// 新建保存
			show = ModelingOperationUtil.OPERA_CLICK_SHOW_MSG;
			break;
		case ModelingOperationUtil.DEF_VIEW:
			// 查看
			show = ModelingOperationUtil.OPERA_CLICK_SHOW_OPEN;
			break;
		case ModelingOperationUtil.DEF_EDIT:
			// 编辑
			show = ModelingOperationUtil.OPERA_CLICK_SHOW_OPEN;
			break;
		case ModelingOperationUtil.DEF_SUBMIT:
			// 提交
			show = ModelingOperationUtil.OPERA_CLICK_SHOW_MSG;
			break;
		case ModelingOperationUtil.DEF_DEL:
			// 删除
			show = ModelingOperationUtil.OPERA_CLICK_SHOW_DLG;
			break;
		case ModelingOperationUtil.DEF_BATH_DEL:
			// 批量删除
			show = ModelingOperationUtil.OPERA_CLICK_SHOW_DLG;
			break;
		case ModelingOperationUtil.DEF_EXPORT:
			// 导出
			show = ModelingOperationUtil.OPERA_CLICK_SHOW_OPEN;
			break;
		case ModelingOperationUtil.DEF_PRINT:
			// 打印
			show = ModelingOperationUtil.OPERA_CLICK_SHOW_MSG;
			break;
		case ModelingOperationUtil.DEF_IMPORT:
			// 导入
			show = ModelingOperationUtil.OPERA_CLICK_SHOW_MSG;
			break;
		case ModelingOperationUtil.DEF_BATH_PRINT:
			// 批量打印
			show = ModelingOperationUtil.OPERA_CLICK_SHOW_MSG;
			break;
		case ModelingOperationUtil.DEF_POFILE:
			// 代理
			show = ModelingOperationUtil.OPERA_CLICK_SHOW_OPEN;
			break;
		case ModelingOperationUtil.DEF_SEDIMENT:
			// 归档
			show = ModelingOperationUtil.OPERA_CLICK_SHOW_OPEN;
			break;
		case ModelingOperationUtil.DEF_CIRCULATION:
			// 流转
			show = ModelingOperationUtil.OPERA_CLICK_SHOW_OPEN;
			break;
		case ModelingOperationUtil.DEF_COPYFLOWDOC:
			// 流转单据复制
			show = ModelingOperationUtil.OPERA_CLICK_SHOW_OPEN;
			break;
		default:
			show = ModelingOperationUtil.OPERA_CLICK_SHOW_MSG;
			break;
		}
		return show;
	}

	public static final SysModelingOperation getDefRelation(int type) {
		// Builds a new default operation stamped with the current user and time; its name comes
		// from the resource bundle, so it follows the active locale.
		SysModelingOperation operation = new SysModelingOperation();
		operation.setFdName(getDefTxt(type));
		operation.setFdDefType(String.valueOf(type));// 默认
		// 通用
		operation.setFdType(ModelingOperationUtil.OPERA_COMMON);
		operation.setDocCreator(UserUtil.getUser());
		operation.setDocCreateTime(new Date());
		operation.setFdViewLocation(ModelingOperationUtil.OPERA_LOCATION_LIST);
		// The stored view location ends up as the getDefLocation result, which is null for save,
		// view and submit.
		operation.setFdViewLocation(getDefLocation(type));
		return operation;
	}

	/**
	 * Refreshes the same fields as getDefRelation on an existing operation, leaving its creator
	 * and creation time untouched.
	 */
	public static final void updateDEfRelation(SysModelingOperation operation,
			int type) {
		operation.setFdName(getDefTxt(type));
		operation.setFdDefType(String.valueOf(type));// 默认
		// 通用
		operation.setFdType(ModelingOperationUtil.OPERA_COMMON);
		operation.setFdViewLocation(ModelingOperationUtil.OPERA_LOCATION_LIST);
		operation.setFdViewLocation(getDefLocation(type));
	}

	public static final boolean checkDefRelation(
			SysModelingOperation operation, int type) {
		// Only the name is compared, so an operation matches as long as its name equals the
		// current resource text for that number.
		if (!getDefTxt(type).equals(operation.getFdName())) {
			return false;
		}
		return true;
	}

	/**
	 * 收集触发条件中固定串类型且值为空、需用户自行输入的参数
	 * 
	 * @param operation
	 * @param userVars
	 * @return
	 */
	public static boolean needUserInputByDoOperation(
			SysModelingOperation operation, List<OperateTriggerEle> userVars) {
		// fdInParam holds a JSON object whose "trigger" array is read below; a missing or empty
		// value means there is nothing to ask the user for.
		if (StringUtil.isNull(operation.getFdInParam())) {
			return false;
		}
		JSONObject paramJson = JSONObject.fromObject(operation.getFdInParam());
		if (!paramJson.containsKey("trigger")) {
			return false;
		}
		List<OperateTrigger> triggerList = OperateTrigger
				.swapArrayList(paramJson, "trigger");
		for (int i = 0; i < triggerList.size(); i++) {
			OperateTrigger trigger = triggerList.get(i);
			OperateTriggerEle ele = trigger.getEle();
			if (ele == null) {
				continue;
			}
			TextValue expression = trigger.getExpression();
			if (expression == null) {
				continue;
			}
			String inputType = ele.getInputType();
			// Only constant-string parameters whose value was left empty need input, for example
			// an element with input type "1" and a blank expression is added, while a formula or
			// document reference is not.
			if (ModelingOperationUtil.INPUT_TYPE_CONST.equals(inputType)
					&& StringUtil.isNull(expression.getValue())) {
				userVars.add(ele);
			}
		}

		// The result reflects the whole list, so entries already in userVars before the call also
		// make this return true.
		if (userVars.size() > 0) {
			return true;
		}
		return false;
	}

	public static void buildUserInputReturn(JSONObject json,
			List<OperateTriggerEle> userVars, SysModelingOperation operation,
			String fdId, String[] ids) {
		// The reply tells the front end to open USER_INPUT_CALLBACK in a dialog and carries the
		// operation id, record id, selected ids and the parameters to fill in.
		json.put("url", USER_INPUT_CALLBACK);
		json.put("type", "dlg");
		json.put("title", operation.getFdName());
		JSONObject dlgParams = new JSONObject();
		dlgParams.put("width", "500");
		JSONObject operationParams = new JSONObject();
		operationParams.put("fdOprId", operation.getFdId());
		operationParams.put("fdId", fdId);
		operationParams.put("ids", ids);
		operationParams.put("userVars", userVars);
		// Height is 150 plus 35 per parameter, clamped to 400..800: 3 parameters give 255 and
		// become 400, 10 give 500, and 20 give 850 and become 800.
		Integer height = 150;
		height = height + userVars.size() * 35;
		if (height > 800) {
			height = 800;
		} else if (height < 400) {
			height = 400;
		}
		dlgParams.put("height", "" + height);
		dlgParams.put("params", operationParams);
		json.put("param", dlgParams);
		json.put("status", true);
	}

	/**
	 * Returns null when the request body is empty, otherwise parses the whole body as one JSON
	 * object.
	 */
	public static JSONObject buildCallBackParam(HttpServletRequest request) {
		String requestPayloadStr = getRequestPayload(request);
		if (StringUtil.isNull(requestPayloadStr)) {
			return null;
		}
		return JSONObject.fromObject(requestPayloadStr);
	}

	public static void buildOperationResult(OperationReturn doOperation,
			JSONObject json, SysModelingOperation operation) throws Exception {
		// Error code "0" means success; a follow-up view opens as a dialog at the callback URL,
		// otherwise a plain success message is shown.
		if ("0".equals(doOperation.getErrorCode())) {
			if (doOperation.hasMoreView()) {
				json.put("type", "dlg");
				json.put("url", doOperation.getCallbackUrl());
				json.put("title", operation.getFdName());
			} else {
				json.put("type", "msg");
				json.put("title", "操作成功");
			}
			json.put("status", true);
		} else {
			// Any other error code throws, so the caller never receives a partly filled reply.
			throw new Exception("操作失败");
		}
	}

	/**
	 * Reads the whole body in 1024-character chunks; the servlet reader can be read only once, so
	 * later readers of this request get nothing. On an IOException it logs and returns whatever
	 * was read so far.
	 */
	private static String getRequestPayload(HttpServletRequest req) {
		StringBuilder sb = new StringBuilder();
		try (BufferedReader reader = req.getReader();) {
			char[] buff = new char[1024];
			int len;
			while ((len = reader.read(buff)) != -1) {
				sb.append(buff, 0, len);
			}
		} catch (IOException ex) {
			logger.error(ex.getMessage(), ex);
		}
		return sb.toString();
	}

	/**
	 * isFlow picks the flow-record service (fdId lookup) or the simple-record service (lookup with
	 * the extra arguments null and true); the chosen record is the context for the formula.
	 */
	public static Object getOperationValue(String fieldValue, String fdId,
			boolean isFlow) throws Exception {
		IModelingAppModelMainService modelingAppModelMainService = (IModelingAppModelMainService) SpringBeanUtil
				.getBean("modelingAppModelMainService");
		IModelingAppSimpleMainService modelingAppSimpleMainService = (IModelingAppSimpleMainService) SpringBeanUtil
				.getBean("modelingAppSimpleMainService");
		ModelingAppModelMain modelingAppModelMain = new ModelingAppModelMain();
		ModelingAppSimpleMain modelingAppSimpleMain = new ModelingAppSimpleMain();
		if (isFlow) {
			modelingAppModelMain = (ModelingAppModelMain) modelingAppModelMainService
					.findByPrimaryKey(fdId);
		} else {
			modelingAppSimpleMain = (ModelingAppSimpleMain) modelingAppSimpleMainService
					.findByPrimaryKey(fdId, null, true);
		}
		// fieldValue is a JSON object whose "value" entry names the field or formula to evaluate;
		// null is returned when either input is empty or that entry is missing or blank.
		if (StringUtil.isNotNull(fieldValue) && StringUtil.isNotNull(fdId)) {
			String fieldName = "";
			JSONObject cfg = JSONObject.fromObject(fieldValue);
			if (cfg.containsKey("value")) {
				fieldName = cfg.get("value").toString();
			}
			if (StringUtil.isNotNull(fieldName)) {
				if (isFlow) {
					return ModelingFormulaUtil.getValue(fieldName,
							modelingAppModelMain);
				} else {
					return ModelingFormulaUtil.getValue(fieldName,
							modelingAppSimpleMain);
				}
			}
		}
		return null;
	}

	/**
	 * Works like getOperationValue, but the evaluated result is cast to SysOrgPerson, so the
	 * configured expression must resolve to a person or the cast throws ClassCastException.
	 */
	public static SysOrgPerson getPayuser(String fieldValue, String fdId,
			boolean isFlow) throws Exception {
		IModelingAppModelMainService modelingAppModelMainService = (IModelingAppModelMainService) SpringBeanUtil
				.getBean("modelingAppModelMainService");
		IModelingAppSimpleMainService modelingAppSimpleMainService = (IModelingAppSimpleMainService) SpringBeanUtil
				.getBean("modelingAppSimpleMainService");
		ModelingAppModelMain modelingAppModelMain = new ModelingAppModelMain();
		ModelingAppSimpleMain modelingAppSimpleMain = new ModelingAppSimpleMain();
		if (isFlow) {
			modelingAppModelMain = (ModelingAppModelMain) modelingAppModelMainService
					.findByPrimaryKey(fdId);
		} else {
			modelingAppSimpleMain = (ModelingAppSimpleMain) modelingAppSimpleMainService
					.findByPrimaryKey(fdId, null, true);
		}
		if (StringUtil.isNotNull(fieldValue) && StringUtil.isNotNull(fdId)) {
			String fieldName = "";
			JSONObject cfg = JSONObject.fromObject(fieldValue);
			if (cfg.containsKey("value")) {
				fieldName = cfg.get("value").toString();
			}
			if (StringUtil.isNotNull(fieldName)) {
				if (isFlow) {
					return (SysOrgPerson) ModelingFormulaUtil.getValue(
							fieldName, modelingAppModelMain);
				} else {
					return (SysOrgPerson) ModelingFormulaUtil.getValue(
							fieldName, modelingAppSimpleMain);
				}

			}
		}
		return null;
	}

	/**
	 * Returns the configured "value" text itself without evaluating it against a record, for
	 * example {"value":"abc"} yields "abc".
	 */
	public static String getMerchantId(String fieldValue) throws Exception {
		if (StringUtil.isNotNull(fieldValue)) {
			String fieldName = "";
			JSONObject cfg = JSONObject.fromObject(fieldValue);
			if (cfg.containsKey("value")) {
				fieldName = cfg.get("value").toString();
			}
			if (StringUtil.isNotNull(fieldName)) {
				return fieldName;
			}
		}
		return null;
	}

	/**
	 * fdOutParam is a JSON array in which each item pairs a mainParam.value, the target form
	 * field, with a passiveParam.value and type that name a key in orderJson's "data" object;
	 * orderJson must not be null since toString is called on it.
	 */
	public static String getFormValues(String fdOutParam,
			com.alibaba.fastjson.JSONObject orderJson) {
		String fdFormValues = "";
		if (StringUtil.isNotNull(fdOutParam)
				&& StringUtil.isNotNull(orderJson.toString())) {
			JSONObject returnjson = new JSONObject();

			JSONArray jsonArray = JSONArray.fromObject(fdOutParam);
			for (int i = 0; i < jsonArray.size(); i++) {
				// Both start as empty strings, so an item with no matching data still writes its
				// target with "", and an item without mainParam is stored under the empty key.
				Object fileName = "";
				Object fileValue = "";
				JSONObject fItem = jsonArray.getJSONObject(i);
				if (fItem.get("mainParam") != null) {
					JSONObject mainParam = fItem.getJSONObject("mainParam");
					if (mainParam.containsKey("value")) {
						fileName = mainParam.get("value");
					}
				}
				if (fItem.get("passiveParam") != null) {
					JSONObject passiveParam = fItem
							.getJSONObject("passiveParam");
					if (passiveParam.containsKey("value")) {
						String fileOrderVaule = (String) passiveParam
								.get("value");
						String fileOrderType = (String) passiveParam
								.get("type");
						if (orderJson.containsKey("data")) {
							JSONObject data = JSONObject.fromObject(orderJson
									.get("data"));
							if (data.containsKey(fileOrderVaule)) {
								// Types "Data" and "DateTime" expect the data entry to be a Long
								// of epoch milliseconds, formatted as "yyyy-MM-dd HH:mm:ss" in the
								// JVM's default time zone; other types are read as strings.
								if ("Data".equals(fileOrderType)
										|| "DateTime".equals(fileOrderType)) {
									long times = (Long) data.get(fileOrderVaule);
									Date dateValue = new Date();
									dateValue.setTime(times);
									DateFormat df = new SimpleDateFormat(
											"yyyy-MM-dd HH:mm:ss");
									fileValue = df.format(dateValue);
								} else {
									fileValue = (String) data.get(fileOrderVaule);
								}
							}
						}
					}
				}
				if (fileValue != null) {
					returnjson.put(fileName, fileValue);
				}
			}
			// The result is a JSON object mapping form field names to values, or "" when either
			// input is empty.
			fdFormValues = returnjson.toString();
			return fdFormValues;
		}
		return fdFormValues;
	}

	/**
	 * Saves form values onto a flow record and returns true; with an empty id or value string
	 * nothing is loaded and false is returned.
	 */
	public static boolean updateHasFlowFormValue(String fdId, String formValues)
			throws Exception {
		boolean flag = false;
		if (StringUtil.isNotNull(fdId)
				&& StringUtil.isNotNull(formValues)) {
			IModelingAppModelMainService modelingAppModelMainService = (IModelingAppModelMainService) SpringBeanUtil
					.getBean("modelingAppModelMainService");
			ModelingAppModelMain mainModel = (ModelingAppModelMain) modelingAppModelMainService
					.findByPrimaryKey(fdId, null, true);
			ISysMetadataParser sysMetadataParser = (ISysMetadataParser) SpringBeanUtil
					.getBean("sysMetadataParser");
			// The record's data dictionary tells json2map how to convert each JSON value into the
			// field's type.
			SysDictModel dict = sysMetadataParser.getDictModel(mainModel);
			RequestContext requestContext = new RequestContext();
			Map<String, Object> values = new HashMap<>();
			// The map is registered before it is filled; the context holds the same object, so the
			// putAll below is still seen by readModelSetting.
			requestContext.setAttribute("INIT_MODELDATA_KEY", values);
			if (StringUtil.isNotNull(formValues)) {
				Map<String, Object> formMap = SysWsUtil.json2map(formValues,
						dict);
				for (String key : formMap.keySet()) {
					Object value = formMap.get(key);
					// Converted dates are turned back into "yyyy-MM-dd HH:mm:ss" strings before
					// being handed to readModelSetting.
					if (value instanceof Date) {
						DateFormat df = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						Object dateStr = df.format(value);
						formMap.put(key, dateStr);
					}
				}
				values.putAll(formMap);
			}
			// 将表单值写入主文档后保存
			ISysMetadataService sysMetadataService = (ISysMetadataService) SpringBeanUtil
					.getBean("sysMetadataService");
			// readModelSetting applies the values from the context to the loaded record; the
			// following update persists the changed record.
			sysMetadataService.readModelSetting(mainModel, requestContext);
			modelingAppModelMainService.update(mainModel);
			flag = true;
		}
		return flag;
	}
	
	/**
	 * Same steps as updateHasFlowFormValue, applied to a record of the simple, non-flow service.
	 */
	public static boolean updateNoFlowFormValue(String fdId, String formValues)
			throws Exception {
		boolean flag = false;
		if (StringUtil.isNotNull(fdId)
				&& StringUtil.isNotNull(formValues)) {
			IModelingAppSimpleMainService modelingAppSimpleMainService = (IModelingAppSimpleMainService) SpringBeanUtil
					.getBean("modelingAppSimpleMainService");
			ModelingAppSimpleMain mainModel = (ModelingAppSimpleMain) modelingAppSimpleMainService
					.findByPrimaryKey(fdId, null, true);
			ISysMetadataParser sysMetadataParser = (ISysMetadataParser) SpringBeanUtil
					.getBean("sysMetadataParser");
			// The dictionary comes from this simple record, so field conversion follows its own
			// form definition.
			SysDictModel dict = sysMetadataParser.getDictModel(mainModel);
			RequestContext requestContext = new RequestContext();
			Map<String, Object> values = new HashMap<>();
			requestContext.setAttribute("INIT_MODELDATA_KEY", values);
			if (StringUtil.isNotNull(formValues)) {
				Map<String, Object> formMap = SysWsUtil.json2map(formValues,
						dict);
				for (String key : formMap.keySet()) {
					Object value = formMap.get(key);
					if (value instanceof Date) {
						DateFormat df = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						Object dateStr = df.format(value);
						formMap.put(key, dateStr);
					}
				}
				values.putAll(formMap);
			}
			// 将表单值写入主文档后保存
			ISysMetadataService sysMetadataService = (ISysMetadataService) SpringBeanUtil
					.getBean("sysMetadataService");
			// The values only reach the database through the update call that follows
			// readModelSetting; without it the change stays on the loaded object.
			sysMetadataService.readModelSetting(mainModel, requestContext);
			modelingAppSimpleMainService.update(mainModel);
			flag = true;
		}
		return flag;
	}

}
