/*
 * Converts stored behavior records of a modeling application during copy and during import and
 * export. It finds records by application id or by model id through the behavior service. Before a
 * form becomes a model, it rewrites the JSON in fdAction: each of the keys msg, noflow, target and
 * where goes to its own formatter. Those formatters blank organization ids that have no
 * SysOrgElement row, and when the strategy is 10 they also blank expressions that contain flow
 * fields. Relation checks go to the injected relation handler, and the rest of the conversion is
 * left to the base convertor once the rewrite is done.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.convertor;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.forms.SysModelingBehaviorForm;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingBehaviorService;
import com.selnotix.kmss.sys.modeling.datainit.model.ImportContext;
import com.selnotix.kmss.sys.modeling.datainit.model.ModelingDependBo;
import com.selnotix.kmss.sys.modeling.datainit.service.IModelingRelationHandler;
import com.selnotix.kmss.sys.modeling.datainit.service.convertor.absract.ModelingFormBaseConvertor;
import com.selnotix.kmss.sys.modeling.datainit.util.FlowFieldsFilterUtil;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class SysModelingBehaviorConvertor extends
		ModelingFormBaseConvertor {

	@Override
	public boolean isCopyConvertor() {
		return true;
	}

	@Override
	public boolean isImportAndExportConvertor() {
		return true;
	}

	private ISysModelingBehaviorService sysModelingBehaviorService;

	private ISysOrgElementService elementService;

	private IModelingRelationHandler relationHandler;

	/**
	 * Fetches the organization service from Spring by the bean name sysOrgElementService on first
	 * use and keeps it for later calls. Every existence check below goes through this getter, not
	 * through a field set by a setter.
	 */
	public ISysOrgElementService getElementService() {
		if (elementService == null) {
			elementService = (ISysOrgElementService) SpringBeanUtil
					.getBean("sysOrgElementService");
		}
		return elementService;
	}

	@Override
	public ISysModelingBehaviorService getService() {
		return sysModelingBehaviorService;
	}

	@Override
	public List<? extends IBaseModel> findByAppId(String fdAppId) {
		try {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock(
					"sysModelingBehavior.modelMain.fdApplication.fdId=:fdAppId");
			hqlInfo.setParameter("fdAppId", fdAppId);
			return getService().findList(hqlInfo);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return Collections.emptyList();
	}

	@Override
	public List<? extends IBaseModel> findByModelId(String fdModelId) {
		try {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock(
					"sysModelingBehavior.modelMain.fdId=:fdModelId");
			hqlInfo.setParameter("fdModelId", fdModelId);
			return getService().findList(hqlInfo);
		} catch (Exception e) {
			logger.error("", e);
		}
		return Collections.emptyList();
	}

	@Override
	public void beforeFormToModel(ImportContext importContext) throws Exception {
		SysModelingBehaviorForm form = (SysModelingBehaviorForm) importContext
				.getForm();
		// Strategy 10 makes every formatter below also blank expressions that reference flow
		// fields.
		boolean isDelFlowExps = importContext.getStrategy() == 10;
		// 触发动作-值
		String oldAction = form.getFdAction();
		try {
			// The JSON is parsed twice: keys are read from action and results are written into
			// newAction. Keys with no case, and keys whose formatter returns null, therefore keep
			// their parsed content in newAction.
			JSONObject action = JSONObject.fromObject(oldAction);
			JSONObject newAction = JSONObject.fromObject(oldAction);
			Object obj = null;
			for (Object key : action.keySet()) {
				obj = action.get(key);
				switch ((String) key) {
				case "msg":
					// 发范围 ：收消息目标
					formatActionMsg(obj, newAction, isDelFlowExps);
					break;
				case "noflow":
					//处理日程验证部门存在性
					formatActionNoflow(obj, newAction, isDelFlowExps);
					break;
				case "target":
					//处理范围 ：创建目标 ，创建日程
					formatActionTarget(obj, newAction, isDelFlowExps);
					break;
				case "where":
					//处理更新目标，更新数据，更新流程范围
					formatActionWhere(obj, newAction, isDelFlowExps);
					break;
				default:
					if (logger.isDebugEnabled()) {
						logger.debug(new StringBuilder(
								"need not deal key :").append(key).toString());
					}
					break;
				}
				// fdAction is rewritten after each key, so if a later key throws, the form keeps
				// the changes made for the keys handled before it.
				String newFdAction = newAction.toString();
				form.setFdAction(newFdAction);
			}

		} catch (Exception e) {
			// Any failure here is only logged and the base step still runs, such as fdAction that
			// is not a JSON object or an array item that is not one.
			logger.error(new StringBuilder("触发大字段映射失败，error msg")
					.append(e.getMessage())
					.append("\nSysModelingBehaviorForm.id=")
					.append(form.getFdId()).append("\nerror Date:")
					.append(oldAction).toString(), e);
		}

		super.beforeFormToModel(importContext);
	}

	// 如果是移动端跨系统 不保存（定义）
	@Override
	public boolean isIgnoreImport(ImportContext importContext) {
		// Because of the short-circuit, sameSystem is unboxed only when the strategy is 4, so it
		// must be non-null in that case.
		Boolean sameSystem = importContext.getProcessRuntime().getSameSystem();
		// Only strategy 4 across different systems skips the behavior; every other case is
		// imported.
		if (importContext.getStrategy() == 4
				&& !sameSystem) {
			return true;
		}
		return false;
	}

	/**
	 * 处理更新目标，更新数据，更新流程范围
	 * 
	 * @param orgObj
	 * @param action
	 * @param isDelFlowExps
	 *            移动端接收，直接不携带流程表达式
	 * @throws Exception
	 */
	private void formatActionWhere(Object orgObj, JSONObject action,
			boolean isDelFlowExps) throws Exception {
		JSONArray newJson = formatActionJsonArray(orgObj, isDelFlowExps);
		// A null result, from a value that is not an array or from an empty array, leaves the
		// where entry as it was parsed.
		if (newJson != null) {
			action.put("where", newJson);
		}
	}

	/**
	 * 处理范围 ：创建目标 ，创建日程
	 * 
	 * @param orgObj
	 * @param action
	 * @param isDelFlowExps
	 *            移动端接收，直接不携带流程表达式
	 * @throws Exception
	 */
	private void formatActionTarget(Object orgObj, JSONObject action,
			boolean isDelFlowExps) throws Exception {
		JSONArray newJson = formatActionJsonArray(orgObj, isDelFlowExps);
		if (newJson != null) {
			action.put("target", newJson);
		}
	}

	/**
	 * 发范围 ：收消息目标
	 * 
	 * @param orgObj
	 * @param action
	 * @param isDelFlowExps
	 *            移动端接收，直接不携带流程表达式
	 * @throws Exception
	 */
	private void formatActionMsg(Object orgObj, JSONObject action,
			boolean isDelFlowExps) throws Exception {
		// msg and noflow hold a single object rather than an array, so they go through
		// formatActionTargetElement instead of formatActionJsonArray.
		JSONObject jsonObject = formatActionTargetElement(orgObj,
				isDelFlowExps);
		if (jsonObject != null) {
			action.put("msg", jsonObject);
		}
	}

	/**
	 * 日程
	 * 
	 * @param orgObj
	 * @param action
	 * @param isDelFlowExps
	 *            移动端接收，直接不携带流程表达式
	 * @throws Exception
	 */
	private void formatActionNoflow(Object orgObj, JSONObject action,
			boolean isDelFlowExps) throws Exception {
		JSONObject jsonObject = formatActionTargetElement(orgObj,
				isDelFlowExps);
		if (jsonObject != null) {
			action.put("noflow", jsonObject);
		}
	}

	private JSONObject formatActionTargetElement(Object orgObj,
			boolean isDelFlowExps) throws Exception {
		// A value that is not a JSON object gives null, and the caller then leaves that key
		// unchanged.
		if (!(orgObj instanceof JSONObject)) {
			return null;
		}
		JSONObject jsonObject = (JSONObject) orgObj;
		if (jsonObject.containsKey("targetElement")) {
			// 移动端可能存在跨系统问题
			// 验证部门存在性1，动态语法：如果不存在则置空处理
			JSONObject targetElement = jsonObject.getJSONObject("targetElement");
			if (!targetElement.containsKey("type")) {
				// Returning here also skips the expression check further down, even when
				// isDelFlowExps is set.
				return jsonObject;
			}
			String type = targetElement.getString("type");
			// 验证部门存在性：如果不存在则置空处理
			if ("3".equals(type)) {
				String value = targetElement.getString("value");
				// For example, with targetElement {type:"3", value:"x1"} and no SysOrgElement row
				// with id x1, the element becomes {type:"3", text:"", value:""}, keeping its type.
				boolean isExist = getElementService().getBaseDao().isExist(
						"com.selnotix.kmss.sys.organization.model.SysOrgElement",
						value);
				if (!isExist) {
					if (logger.isDebugEnabled()) {
						logger.debug(new StringBuilder(
								"捕捉到不存在的用户 置空处理 id=\t").append(value)
										.toString());
						logger.debug(targetElement.toString());
					}
					targetElement.put("text", "");
					targetElement.put("value", "");
					// 父节点
					jsonObject.put("targetElement", targetElement);
				}
			}

			// 验证部门存在性2，流程语法
			// 移动端可能携带流程字段
			if (isDelFlowExps && "4".equals(type)) {
				// A type "4" value is checked against the flow field list only when isDelFlowExps
				// is set; a match blanks both text and value.
				boolean hasFlowField = FlowFieldsFilterUtil.isContainsFlowField(
						targetElement, "value",
						FlowFieldsFilterUtil.getFlowFields());
				if (hasFlowField) {
					targetElement.put("text", "");
					targetElement.put("value", "");
				}
			}
		}

		// 移动端可能携带流程字段
		if (isDelFlowExps && jsonObject.containsKey("expression")) {
			// Reached when targetElement is absent or carries a type; the expression object is
			// edited in place inside jsonObject.
			JSONObject expression = jsonObject.getJSONObject("expression");
			boolean hasFlowField = FlowFieldsFilterUtil.isContainsFlowField(
					expression, "value", FlowFieldsFilterUtil.getFlowFields());
			if (hasFlowField) {
				expression.put("text", "");
				expression.put("value", "");
			}
		}
		return jsonObject;
	}

	private JSONArray formatActionJsonArray(Object orgStr, boolean isDelFlowExps)
			throws Exception {
		if (!(orgStr instanceof JSONArray)) {
			return null;
		}
		JSONArray json = (JSONArray) orgStr;
		// An empty array also returns null, so the caller keeps the parsed array unchanged.
		if (json.isEmpty()) {
			return null;
		}
		JSONArray newJson = new JSONArray();
		Iterator it = json.iterator();
		JSONObject item = null;
		while (it.hasNext()) {
			// Each item must be a JSONObject; anything else throws ClassCastException, which
			// beforeFormToModel catches and logs.
			item = (JSONObject) it.next();
			// Items are edited in place and added to the new array in their original order.
			judgeItemAddressExist(item, isDelFlowExps);
			newJson.add(item);
		}
		return newJson;
	}

	/**
	 * 检查item中的组织元素是否存在，不存在则置空
	 * 
	 * @param item
	 * @param isDelFlowExps
	 * @throws Exception
	 */
	private void judgeItemAddressExist(JSONObject item, boolean isDelFlowExps)
			throws Exception {
		// Items that lack name or type are left exactly as they are.
		if (!item.containsKey("name")) {
			return;
		}
		JSONObject name = item.getJSONObject("name");
		if (!item.containsKey("type")) {
			return;
		}
		JSONObject type = item.getJSONObject("type");

		// 验证部门存在性：如果不存在则置空处理
		if (name.containsKey("type") && name.getString("type")
				.contains("com.selnotix.kmss.sys.organization.model")
				&& type.containsKey("value") && "1".equals(type.getString("value"))) {
			// Reached only when name.type contains the organization model package name and
			// type.value is "1". The id in expression.value is then checked against SysOrgElement.
			if (!item.containsKey("expression")) {
				return;
			}
			JSONObject expression = item.getJSONObject("expression");
			if (!expression.containsKey("value")) {
				return;
			}
			String value = expression.getString("value");
			boolean isExist = getElementService().getBaseDao().isExist(
					"com.selnotix.kmss.sys.organization.model.SysOrgElement",
					value);
			if (!isExist) {
				if (logger.isDebugEnabled()) {
					logger.debug(new StringBuilder("捕捉到不存在的用户 置空处理 id=\t")
							.append(value).toString());
					logger.debug(item.toString());
				}
				expression.put("text", "");
				expression.put("value", "");
				//父节点
				item.put("expression", expression);
			}
		}

		// 验证部门存在性2，流程语法
		// 移动端可能携带流程字段
		if (isDelFlowExps && type.containsKey("value")
				&& "4".equals(type.getString("value"))) {
			// A type.value of "4" rules out the "1" branch above, so that branch's early returns
			// never skip this check.
			if (!item.containsKey("expression")) {
				return;
			}
			JSONObject expression = item.getJSONObject("expression");
			boolean hasFlowField = FlowFieldsFilterUtil.isContainsFlowField(
					expression, "value", FlowFieldsFilterUtil.getFlowFields());
			if (hasFlowField) {
				expression.put("text", "");
				expression.put("value", "");
			}
		}
	}

	@Override
	public Set<ModelingDependBo> checkRelated(String fdId, boolean inverse,
			String type) {
		// Relation checks are passed unchanged to the handler injected through setRelationHandler.
		return relationHandler.checkRelated(fdId, inverse, type);
	}

	public void setSysModelingBehaviorService(
			ISysModelingBehaviorService sysModelingBehaviorService) {
		this.sysModelingBehaviorService = sysModelingBehaviorService;
	}

	public void setRelationHandler(
			IModelingRelationHandler relationHandler) {
		this.relationHandler = relationHandler;
	}

}
