/*
 * Recomputes the handler list of a manual approval node from business-authorization settings when
 * a handler-getter event fires. handleEvent reads a JSON config from the node and optionally
 * evaluates a formula to get the authorization id. It then reads a numeric form field and an
 * optional condition rule through the rule provider, and asks the detail service which of the
 * node's resolved handlers qualify. The result is trimmed according to the skipUnprivileged,
 * finalReview and levelReview flags and written back into the ManualNodeHanlderGetterEvent. Each
 * private helper builds its own rule provider bound to the main model, so the only shared state is
 * the injected service.
 */
package com.selnotix.kmss.sys.lbpmext.businessauth.event;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpm.engine.builder.AbstractHandlerNode;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.formula.LbpmFunction;
import com.selnotix.kmss.sys.lbpm.engine.integrate.org.ILbpmOrgAttributeParseService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.org.OrgAttributeInfo;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.IRuleProvider;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.RuleFact;
import com.selnotix.kmss.sys.lbpm.engine.manager.NoExecutionEnvironment;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.lbpmext.businessauth.service.ILbpmExtBusinessAuthDetailService;
import com.selnotix.kmss.sys.lbpmservice.node.support.AbstractManualNode;
import com.selnotix.kmss.sys.lbpmservice.node.support.ManualNodeHanlderGetterEvent;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSetting;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgMatrixRelation;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LbpmExtBusinessAuthListener implements IEventListener {
	private static final Log logger = LogFactory
			.getLog(LbpmExtBusinessAuthListener.class);

	/**
	 * Injected through the setter at the end; handleEvent calls it on both the matrix and the
	 * ordinary path, so it must be set before any event arrives.
	 */
	private ILbpmExtBusinessAuthDetailService lbpmExtBusinessAuthDetailService;

	/**
	 * <b>功能描述:取表单字段值</b>
	 *@param execution
	 *@param businessAuthFieldType 字段类型
	 *@param businessFormId 字段名
	 *@return 字段值，取不到时为null
	 *@throws Exception
	 */
	private String getFieldValue(EventExecutionContext execution,
			String businessAuthFieldType, String businessFormId)
			throws Exception {
		Object rtn = null;
		IBaseModel model = execution.getMainModel();
		IRuleProvider ruleProvider = execution.getServiceManager()
				.getRuleService()
				.getRuleProvider(new NoExecutionEnvironment(model));
		ruleProvider.addRuleParser(LbpmFunction.class.getName());
		RuleFact fact = new RuleFact(model);
		// The script is only the field reference, so the rule result is that field's value
		// converted to businessAuthFieldType, which handleEvent always passes as BigDecimal.
		fact.setScript("$" + businessFormId + "$");
		fact.setReturnType(businessAuthFieldType);
		// An evaluation error is logged and becomes null, and so does a null result. handleEvent
		// treats either as "no field value" and leaves the event's handlers alone.
		try {
			rtn = ruleProvider.executeRules(fact);
		} catch (Exception e) {
			logger.error("业务授权公式解析表单字段出错", e);
			return null;
		}
		return rtn != null ? rtn.toString() : null;
	}

	/**
	 * <b>功能描述:判断条件公式</b>
	 *@param execution
	 *@param businessRuleId 规则
	 *@return 规则是否成立
	 *@throws Exception
	 */
	private boolean isContainsRule(EventExecutionContext execution,
			String businessRuleId) throws Exception {
		IBaseModel model = execution.getMainModel();
		IRuleProvider ruleProvider = execution.getServiceManager()
				.getRuleService()
				.getRuleProvider(new NoExecutionEnvironment(model));
		ruleProvider.addRuleParser(LbpmFunction.class.getName());
		RuleFact fact = new RuleFact(model);
		fact.setScript(businessRuleId);
		fact.setReturnType("boolean");
		// First evaluates the rule as a boolean. If that throws, including when a null result hits
		// toString, it retries with "==1" appended so that a rule yielding the number 1 counts as
		// true. A second failure means false.
		try {
			Object rtn = ruleProvider.executeRules(fact);
			return Boolean.valueOf(rtn.toString());
		} catch (Exception e) {
			fact.setScript(businessRuleId + "==1");
			try {
				Object rtn = ruleProvider.executeRules(fact);
				return Boolean.valueOf(rtn.toString());
			} catch (Exception e1) {
				return false;
			}
		}
	}

	/**
	 * <b>功能描述:公式解析授权条目</b>
	 *@param execution
	 *@param businessAuthId 授权ID
	 *@return String
	 */
	private String getBusinessAuthId(
			EventExecutionContext execution, String businessAuthId) {
		Object rtn = null;
		IBaseModel model = execution.getMainModel();
		IRuleProvider ruleProvider = execution.getServiceManager()
				.getRuleService()
				.getRuleProvider(new NoExecutionEnvironment(model));
		ruleProvider.addRuleParser(LbpmFunction.class.getName());
		RuleFact fact = new RuleFact(model);
		fact.setScript(businessAuthId);
		fact.setReturnType("Object");
		try {
			rtn = ruleProvider.executeRules(fact);
		} catch (Exception e) {
			logger.error("公式解析授权条目出错", e);
			return null;
		}
		// A null result becomes an empty string, while an evaluation error gives null. handleEvent
		// uses either as fdAuthId without checking it again.
		return rtn != null ? rtn.toString() : "";
	}

	@Override
	public void handleEvent(EventExecutionContext execution, String parameter)
			throws Exception {
		// The whole feature is off only when the setting is exactly the string "false"; any other
		// value continues.
		if (new LbpmSetting().getBusinessauth().equals("false")) {
			return;
		}
		NodeDefinition nodeDefinition = execution.getNodeDefinition();
		// Only manual nodes carry the business-auth JSON; other node types fall through and
		// nothing is changed.
		if (nodeDefinition instanceof AbstractManualNode) {
			AbstractManualNode node = (AbstractManualNode) nodeDefinition;
			if (StringUtil.isNotNull(node.getBusinessAuthInfo())) {
				try {
					// Every pair of adjacent double quotes is replaced with a quote, two spaces
					// and a quote before parsing, so an empty value such as "businessFormId":"" is
					// read as a two-space string.
					JSONObject object = JSONObject.fromObject(node
							.getBusinessAuthInfo().replaceAll("\\\"\"",
									"\\\"  \""));
					// Without a businessAuthId key, no authorization is configured and the event's
					// handlers are not touched.
					if (!object.containsKey("businessAuthId")) {
						return;
					}
					// skipUnprivileged must be present. If it is missing, getBoolean throws, and
					// the outer catch logs the error and leaves the handlers unchanged.
					boolean skipUnprivileged = object
							.getBoolean("skipUnprivileged");
					// 兼容之前跳过无权限或者中止流程开关未开启情况，不进行业务授权计算
					boolean finalReview = true;
					if(object.containsKey("finalReview")){
						finalReview = object.getBoolean("finalReview");
					}
					// Calculation runs when either flag is on. For example, skipUnprivileged false
					// with finalReview absent still proceeds, because finalReview defaults to
					// true.
					if (!skipUnprivileged && !finalReview) {
						return;
					}
					String businessAuthId = object.getString("businessAuthId");
					if (StringUtil.isNull(businessAuthId)) {
						return;
					}
					// With businessAuthType "formula", the configured id is a formula whose result
					// is the real authorization id; any other type uses the id as written.
					if(object.containsKey("businessAuthType")){
						String businessAuthType = object.getString("businessAuthType");
						if("formula".equals(businessAuthType)) {
							businessAuthId = getBusinessAuthId(execution, businessAuthId);
						}
					}
					// The field's string form is later passed to new BigDecimal, so a non-numeric
					// value throws there and the outer catch logs it.
					String businessAuthFieldType = "BigDecimal";
					String businessFormId = object.getString("businessFormId");
					boolean levelReview = false;
					if (object.containsKey("levelReview")) {
						levelReview = object.getBoolean("levelReview");
					}

					String fieldValue = getFieldValue(execution,
							businessAuthFieldType, businessFormId);
					// Without a field value nothing is calculated and the event keeps its existing
					// handlers.
					if(StringUtil.isNotNull(fieldValue)){
						//矩阵与单位类型兼容
						AbstractHandlerNode nodeToUse = node;
						
						ILbpmOrgAttributeParseService orgParseService = execution.getServiceManager().getOrgAttributeParseService();
						// Carries the node's select type and handler ids, the main model and the
						// process identity, and is resolved either as a matrix or as a plain
						// handler list below.
						OrgAttributeInfo attributeInfo = new OrgAttributeInfo(nodeToUse.getHandlerSelectType(),nodeToUse.getHandlerIds(), execution.getMainModel(), execution.getProcessInstance().getFdIdentity());
						attributeInfo.setNodeId(nodeToUse.getId());
						
						List<SysOrgElement> currentNodeHandlers = new ArrayList<SysOrgElement>();
						List<SysOrgElement> rtnHandlers = new ArrayList<SysOrgElement>();
						// Sent to the detail service as isContainsRule. It stays false when no
						// rule is configured or when the rule cannot be evaluated.
						boolean isContainsRule = false;
						if (object.containsKey("businessRuleId")) {
							String businessRuleId = object
									.getString("businessRuleId");
							if (StringUtil.isNotNull(businessRuleId)) {
								isContainsRule = isContainsRule(execution,
										businessRuleId);
							}
						}
						Map<String, Object> paramMap = new HashMap<String, Object>();
						paramMap.put("fdAuthId", businessAuthId);
						paramMap.put("fdParam", new BigDecimal(fieldValue));
						paramMap.put("isContainsRule", isContainsRule);
						// For matrix selection, the service receives the relation map and returns
						// both the qualifying handlers and the node's current handlers. If the map
						// is null, both lists stay empty and the event ends up with an empty
						// handler list.
						if ("matrix".equals(attributeInfo.getSelectType())) {
							Map<SysOrgMatrixRelation, List<SysOrgElement>> elementMap  = orgParseService.parseMatrixOrgAttributeInfoByAuth(attributeInfo);
							if(elementMap!=null){
								paramMap.put("elementMap", elementMap);
								Map<String, Object> authMap = lbpmExtBusinessAuthDetailService
										.authDetailCalculationElementsByMartix(paramMap);
								rtnHandlers = (List<SysOrgElement>) authMap.get("rtnHandlers");
								currentNodeHandlers = (List<SysOrgElement>) authMap.get("currentHandlers");
								
							}
						} else {
							// For other select types, the resolved handlers form the current list,
							// and the service's filtered result is copied into rtnHandlers.
							currentNodeHandlers = orgParseService.parseOrgAttributeInfo(attributeInfo);
							paramMap.put("handlers", currentNodeHandlers);
							List<SysOrgElement> handlers = lbpmExtBusinessAuthDetailService
									.authDetailCalculationElements(paramMap);
							rtnHandlers.addAll(handlers);
						}
						//取之前距离发起节点近的1个审批人（审批节点存在一个人的可能）
						if(!ArrayUtil.isEmpty(rtnHandlers) && !ArrayUtil.isEmpty(rtnHandlers) && finalReview){
							if (skipUnprivileged) {// 跳过无权限，保留最后人的层次不要
								// The first qualifying handler is kept, or the first two when
								// levelReview is on and at least two exist; for example, [A,B,C]
								// becomes [A] or [A,B].
								if (levelReview && rtnHandlers.size() >= 2) {
									rtnHandlers = rtnHandlers.subList(0, 2);
								} else {
									rtnHandlers = rtnHandlers.subList(0, 1);
								}
							} else {
								// The cut point is the first qualifying handler, or the second
								// under levelReview, and the node's current handlers are kept up
								// to and including it. For example, current [X,Y,Z,W] with cut
								// point Z yields [X,Y,Z]. If the cut point is not in the current
								// list, the whole current list is used.
								SysOrgElement indexOrg = null;
								if (levelReview && rtnHandlers.size() >= 2) {
									indexOrg = rtnHandlers.get(1);
								} else {
									indexOrg = rtnHandlers.get(0);
								}
								if(indexOrg != null) {
									int index = currentNodeHandlers.indexOf(indexOrg);
									if (index > -1) {
										rtnHandlers = currentNodeHandlers.subList(0, currentNodeHandlers.indexOf(indexOrg) + 1);
									}else{
										rtnHandlers = currentNodeHandlers;
									}
								}else {// 没结果，还审批节点的命中结果还原
									rtnHandlers = currentNodeHandlers;
								}
							}
						}
						// The cast assumes a handler-getter event; any other event type throws
						// ClassCastException, which the catch below logs.
						ManualNodeHanlderGetterEvent manualNodeHanlderGetterEvent = ((ManualNodeHanlderGetterEvent) execution
								.getEvent());
						manualNodeHanlderGetterEvent
								.setHandlers(rtnHandlers);
					}	
				} catch (Exception e) {
					// Any failure while parsing or calculating is only logged, so the event keeps
					// whatever handlers it already had.
					logger.error("解析审批权限JSON失败！",e);
				}
			}

		}

	}

	/**
	 * Spring-style setter that supplies the detail service used by every calculation in
	 * handleEvent.
	 */
	public void setLbpmExtBusinessAuthDetailService(
			ILbpmExtBusinessAuthDetailService lbpmExtBusinessAuthDetailService) {
		this.lbpmExtBusinessAuthDetailService = lbpmExtBusinessAuthDetailService;
	}

}
