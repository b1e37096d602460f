/*
 * Works out who will handle the nodes of a workflow document and returns the result as lists of
 * string maps for display on a page. getDataList reads request parameters and picks a base person
 * through parseBaseElement. It then sends each node's handler source to one of four parsers:
 * explicit org ids, a formula, a matrix-organization config or a rule script. With no node
 * parameters and no handler source at all, it walks every node of the stored process definition
 * instead. Every parser passes its element list to addHandlers, which expands roles, may filter
 * posts and type-8 elements by business-authorization ids, removes duplicates and builds
 * name/id/parseResult maps. A failed parse replaces the collected list with a single parseError
 * entry and does not throw.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.model.IBaseCreateInfoModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.lbpm.engine.builder.AbstractHandlerNode;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.formula.LbpmFunction;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.IRuleProvider;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.RuleFact;
import com.selnotix.kmss.sys.lbpm.engine.manager.NoExecutionEnvironment;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.INodeDesc;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeTypeManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.sys.lbpmext.businessauth.service.ILbpmExtBusinessAuthDetailService;
import com.selnotix.kmss.sys.lbpmservice.node.draftnode.DraftNode;
import com.selnotix.kmss.sys.lbpmservice.node.support.AbstractManualNode;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSetting;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgMatrixRelation;
import com.selnotix.kmss.sys.rule.parser.context.RuleContext;
import com.selnotix.kmss.sys.rule.parser.provider.RuleEngineCaller;
import com.selnotix.kmss.sys.rule.parser.provider.RuleEngineRuleProvider;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

/**
 * 根据输入的公式或ID获取处理人
 */
public class LbpmHandlerParseService implements IXMLDataBean {
	private final static Logger log = LoggerFactory.getLogger(LbpmHandlerParseService.class);

	/**
	 * Loads the LbpmProcess record by document id; used for the base person, as the fallback
	 * source of the model class name, and by parseAll.
	 */
	private AccessManager accessManager;

	/**
	 * Supplies the org parse service, the rule service and the process info loader that every
	 * parser depends on.
	 */
	private ProcessServiceManager processServiceManager;

	@Override
	public List<?> getDataList(RequestContext xmlContext) throws Exception {
		List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();

		// 主文档
		String modelId = xmlContext.getParameter("modelId");

		// 主文档类名
		String modelName = xmlContext.getParameter("modelName");

		// 草稿人
		String drafterId = xmlContext.getParameter("drafterId");

		// 是否解析为页面展示结果，指如处理人为岗位，组，角色等，默认否
		String analysis4View = xmlContext.getParameter("analysis4View");

		// 基础人
		SysOrgElement baseElement = parseBaseElement(drafterId, modelId);

		// 处理节点形式id[跟handlerIds，isFormula的参数一一对应]
		String[] nodeIds = xmlContext.getParameterValues("nodeId");

		if (nodeIds != null) {
			// These arrays are read in parallel with nodeIds: index i of each belongs to
			// nodeIds[i].
			String[] handlerIds = xmlContext.getParameterValues("handlerIds");
			String[] isFormula = xmlContext.getParameterValues("isFormula");
			String[] isMatrix = xmlContext.getParameterValues("isMatrix");
			String[] isRule = xmlContext.getParameterValues("isRule");
			String[] distinct = xmlContext.getParameterValues("distinct");

			// Spring's Assert throws IllegalArgumentException when an array is missing or its
			// length differs from nodeIds, so nothing is parsed for any node.
			Assert.isTrue(handlerIds != null
					&& handlerIds.length == nodeIds.length);

			Assert.isTrue(isFormula != null
					&& isFormula.length == nodeIds.length);

			Assert.isTrue(distinct != null
					&& distinct.length == nodeIds.length);

			// The first flag equal to "true" decides the source, in this order: formula, matrix,
			// rule, and otherwise plain org ids. Any other value, including "TRUE", counts as
			// false.
			for (int i = 0; i < nodeIds.length; i++) {
				// Each node gets a fresh list because the parsers clear their target list on
				// failure. A shared list would let one node's parseError wipe the results of
				// earlier nodes.
				List<Map<String, String>> handlerNames = new ArrayList<Map<String, String>>();
				if ("true".equals(isFormula[i])) {
					parseFormula(handlerIds[i], handlerNames, baseElement,
							"true".equals(distinct[i]), analysis4View, modelId,
							modelName, nodeIds[i]);
				} else if ("true".equals(isMatrix[i])) {
					parseMatrix(handlerIds[i], handlerNames, baseElement,
							"true".equals(distinct[i]), analysis4View, modelId,
							modelName, nodeIds[i]);
				} else if ("true".equals(isRule[i])) {
					parseRule(nodeIds[i], handlerIds[i], handlerNames,
							baseElement, "true".equals(distinct[i]),
							analysis4View, modelId, modelName);
				} else {
					parseHandler(handlerIds[i], handlerNames, baseElement,
							"true".equals(distinct[i]), analysis4View, nodeIds[i], modelId);
				}
				Map<String, String> map = new HashMap<String, String>();
				map.put("nodeId", nodeIds[i]);
				// Only maps with a non-empty value are joined, so a parseError entry adds its name
				// but no id.
				map.put("name", namesToString(handlerNames));
				map.put("id", idToString(handlerNames));
				rtnList.add(map);
			}
			// Returns early, so the single-node parameters below are ignored whenever nodeId is
			// sent.
			return rtnList;
		}

		// 处理人ID(当前节点)
		String handlerIds = xmlContext.getParameter("handlerIds");

		// 处理人公式(当前节点)
		String formula = xmlContext.getParameter("formula");

		// 节点处理人矩阵组织(当前节点)
		String matrix = xmlContext.getParameter("matrix");

		// 处理人规则(当前节点)
		String rule = xmlContext.getParameter("rule");

		// This node id drives the business-authorization lookup in addHandlers and the
		// node-template flags in parseMatrix.
		String nodeId = xmlContext.getParameter("nowNodeId");

		boolean distinct = "true".equals(xmlContext.getParameter("distinct"));

		// The first non-null parameter wins in this order: handlerIds, formula, matrix, rule. An
		// empty but present handlerIds still takes this branch and yields an empty list.
		if (handlerIds != null) {
			parseHandler(handlerIds, rtnList, baseElement, distinct,
					analysis4View, nodeId, modelId);
		} else if (formula != null) {
			parseFormula(formula, rtnList, baseElement, distinct, analysis4View,
					modelId, modelName, nodeId);
		} else if (matrix != null) {
			parseMatrix(matrix, rtnList, baseElement, distinct, analysis4View,
					modelId, modelName, nodeId);
		} else if (rule != null) {
			parseRule(nodeId, rule, rtnList, baseElement, distinct,
					analysis4View, modelId, modelName);
		} else {
			// With no handler source given, every node of the stored process is described instead.
			parseAll(rtnList, baseElement, analysis4View, modelId, modelName);
		}

		return rtnList;
	}

	/**
	 * 基础人解析
	 * 
	 * @param drafterId
	 * @param modelId
	 * @return
	 */
	private SysOrgElement parseBaseElement(final String drafterId,
			final String modelId) {
		// Tries candidates in order: the drafter looked up by drafterId, then the process record's
		// identity, then its creator, then the current user. A later candidate is used only while
		// the result is still null.
		SysOrgElement baseElement = null;
		if (StringUtil.isNotNull(drafterId)) { // 取草稿人
			baseElement = processServiceManager.getOrgParseService()
					.findByPrimaryKey(drafterId, null, true);
		}
		if (baseElement == null) {
			// Reached when drafterId is empty or its lookup produced null; the process stored
			// under modelId supplies the fallback.
			LbpmProcess process = accessManager.get(
					LbpmProcess.class, modelId);
			if (process.getFdIdentity() != null) {
				baseElement = process.getFdIdentity();
			} else if (process.getFdCreator() != null) {
				baseElement = process.getFdCreator();
			}
		}
		if (baseElement == null) {
			baseElement = UserUtil.getUser();
		}
		return baseElement;
	}

	/**
	 * 解析human节点，根据handler配置获取执行者.
	 * 
	 * @param handlerIds
	 * 
	 * @return
	 */
	private void parseHandler(String handlerIds,
			List<Map<String, String>> rtnList,
			SysOrgElement baseElement, boolean distinct,
			String analysis4View, String nodeId, String modelId) {
		try {
			if (StringUtil.isNotNull(handlerIds)) {
				// Ids are separated by ";", e.g. "a;b" resolves to the elements with ids a and b.
				List<SysOrgElement> handlers = processServiceManager
						.getOrgParseService().findByPrimaryKeys(
								handlerIds.split(";"));
				// The final true enables business-authorization filtering of posts and type-8
				// elements in addHandlers.
				addHandlers(rtnList, handlers, baseElement, analysis4View,
						distinct, nodeId, modelId, true);
			}
		} catch (Exception e) {
			// Clears everything already in the target list, earlier handlers included, so the
			// caller sees exactly one entry: a localized error name with parseResult "parseError".
			rtnList.clear();
			Map<String, String> handlerNames = new HashMap<String, String>();
			rtnList.add(handlerNames);
			handlerNames.put("name", ResourceUtil.getString(
					"lbpmNode.nodeHandler.parseError", "sys-lbpmservice"));
			handlerNames.put("parseResult", "parseError");
			// A NoRecordException is not logged. Other failures log a warning without the stack
			// trace and an info entry with it.
			if (!(e instanceof NoRecordException)) {
				log.warn(("解析处理人异常：" + handlerIds));
				log.info(("解析处理人异常：" + handlerIds), e);
			}
		}
	}

	/**
	 * 通过公式获取执行人
	 * 
	 * @param formula
	 * @return
	 */
	private void parseFormula(String formula,
			List<Map<String, String>> rtnList,
			SysOrgElement baseElement, boolean distinct,
			String analysis4View, String modelId, String modelName, String nodeId)
			throws Exception {
		try {
			// When the caller did not send a model class name, it is read from the process record
			// for modelId.
			if (StringUtil.isNull(modelName)) {
				LbpmProcess process = accessManager
						.get(LbpmProcess.class, modelId);
				modelName = process.getFdModelName();
			}
			// The data dictionary maps the model class to its service bean, which loads the main
			// document the formula is evaluated against.
			String serviceName = SysDataDict.getInstance().getModel(modelName)
					.getServiceBean();
			IBaseService service = (IBaseService) SpringBeanUtil
					.getBean(serviceName);
			IBaseModel mainModel = service.findByPrimaryKey(modelId, null, true);
			// No stored document means it has not been saved yet. A blank instance is built with
			// the no-arg constructor so the formula still has a model to read.
			if (mainModel == null) {
				try {
					mainModel = (IBaseModel) ClassUtils.forName(modelName)
							.newInstance();
				} catch (Exception ex) {
					// Wrapped in a RuntimeException, which the outer catch turns into the
					// parseError entry.
					throw new RuntimeException("生成主model类出错: "
							+ modelName, ex);
				}
				// Fills in a missing creator and creation time with the current user and now, so
				// formula evaluation sees both on an unsaved document.
				if (mainModel instanceof IBaseCreateInfoModel) {
					IBaseCreateInfoModel model = (IBaseCreateInfoModel) mainModel;
					if (model.getDocCreator() == null) {
						model.setDocCreator(UserUtil.getUser());
					}
					if (model.getDocCreateTime() == null) {
						model.setDocCreateTime(new java.util.Date());
					}
				}
			}
			// The formula is evaluated with return type SysOrgElement[] against the main model.
			List<SysOrgElement> handlers = getSysOrgElementsByFormula(mainModel,
					formula);
			addHandlers(rtnList, handlers, baseElement, analysis4View,
					distinct, nodeId, modelId, true);
		} catch (Exception e) {
			rtnList.clear();
			Map<String, String> handlerNames = new HashMap<String, String>();
			rtnList.add(handlerNames);
			handlerNames.put("name", ResourceUtil.getString(
					"lbpmNode.nodeHandler.parseError", "sys-lbpmservice"));
			handlerNames.put("parseResult", "parseError");
			if (!(e instanceof NoRecordException)) {
				log.info(("解析公式处理人异常：" + formula), e);
			}
		}
	}

	/**
	 * 根据矩阵组织解析出处理人
	 * 
	 * @param matrix
	 * @param rtnList
	 * @param baseElement
	 * @param distinct
	 * @return
	 */
	private void parseMatrix(String matrix,
			List<Map<String, String>> rtnList,
			SysOrgElement baseElement, boolean distinct,
			String analysis4View, String modelId, String modelName, String nodeId) {
		try {
			// Resolves the main model exactly as parseFormula does, creating a blank instance for
			// an unsaved document.
			if (StringUtil.isNull(modelName)) {
				LbpmProcess process = accessManager
						.get(LbpmProcess.class, modelId);
				modelName = process.getFdModelName();
			}
			String serviceName = SysDataDict.getInstance().getModel(modelName)
					.getServiceBean();
			IBaseService service = (IBaseService) SpringBeanUtil
					.getBean(serviceName);
			IBaseModel mainModel = service.findByPrimaryKey(modelId, null, true);
			if (mainModel == null) {
				try {
					mainModel = (IBaseModel) ClassUtils.forName(modelName)
							.newInstance();
				} catch (Exception ex) {
					throw new RuntimeException("生成主model类出错: "
							+ modelName, ex);
				}
				if (mainModel instanceof IBaseCreateInfoModel) {
					IBaseCreateInfoModel model = (IBaseCreateInfoModel) mainModel;
					if (model.getDocCreator() == null) {
						model.setDocCreator(UserUtil.getUser());
					}
					if (model.getDocCreateTime() == null) {
						model.setDocCreateTime(new java.util.Date());
					}
				}
			}

			// 审批是否查找下级
			boolean findLevelOnHandlerEmpty = false;

			/**业务授权**/

			boolean isAuth = false; //是否授权
		
			//业务授权服务
			ProcessExecuteService processExecuteService = (ProcessExecuteService) SpringBeanUtil.getBean("lbpmProcessExecuteServiceTarget");
			// If no process instance exists for modelId, business authorization and the node's
			// level flag are both skipped, and findLevelOnHandlerEmpty stays false.
			ProcessInstanceInfo processInstanceInfo = processExecuteService.load(modelId);
			if(processInstanceInfo!=null){
				ProcessDefinition processDefinition = processInstanceInfo.getProcessDefinitionInfo().getDefinition();
				// Looks up the node by nodeId in the instance's definition; the level flag is only
				// read from handler nodes.
				NodeDefinition nodeDefinition = processDefinition.findActivity(nodeId);
				if(nodeDefinition!=null && nodeDefinition instanceof AbstractHandlerNode){
					AbstractHandlerNode node = (AbstractHandlerNode) nodeDefinition;
					findLevelOnHandlerEmpty = node.isFindLevelOnHandlerEmpty(); //根据模板中的参数
				}
				// Business authorization applies only when the global setting is the literal
				// "true", the node is an AbstractManualNode and it carries business-auth JSON.
				if("true".equals(new LbpmSetting().getBusinessauth())){ 
					if(nodeDefinition instanceof AbstractManualNode){
						AbstractManualNode node = (AbstractManualNode) nodeDefinition;
						if(StringUtil.isNotNull(node.getBusinessAuthInfo())){
							try{
								// Every pair of adjacent double quotes becomes a quote, two spaces
								// and a quote, so an empty JSON string value reaches json-lib as a
								// two-space string.
								JSONObject object = JSONObject.fromObject(node.getBusinessAuthInfo().replaceAll("\\\"\"", "\\\"  \""));
								if(object.containsKey("businessAuthId")){
									String businessAuthId = object.getString("businessAuthId"); //业务授权ID
									
									if(StringUtil.isNotNull(businessAuthId)){ //有对应的业务授权
										
										// json-lib's getBoolean throws when the key is missing.
										// The catch below then resets isAuth, and the plain matrix
										// path runs.
										boolean skipUnprivileged = object.getBoolean("skipUnprivileged"); //skipUnprivileged等于true,则跳过无授权审批点，一直向下获取处理人，
										boolean finalReview = true; //finalReview等于true,则展现至最后一个有授权节点
										if(object.containsKey("finalReview")){
											finalReview = object.getBoolean("finalReview");
										}
										// If both skipUnprivileged and finalReview are false,
										// nothing happens here, isAuth stays false and the plain
										// matrix result is used.
										if(skipUnprivileged || finalReview){
											if(object.containsKey("businessAuthType")){
												String businessAuthType = object.getString("businessAuthType"); //业务授权类型 formula表示公式，自定义表单表示是自定义表单([0,1],[1,2])
												// For type "formula", the stored id is itself a
												// script; getBusinessAuthId evaluates it to get the
												// real authorization id.
												if("formula".equals(businessAuthType)){
													businessAuthId = getBusinessAuthId(mainModel,businessAuthId); //根据公式，获取fdId
												}
											}
											String businessAuthFieldType = "BigDecimal"; //业务授权表单字段类型
											String businessFormId =  object.getString("businessFormId"); //业务授权表单字段ID
											boolean levelReview = false;  //levelReview等于true 会忽略第一个有授权节点不进入待办
											if(object.containsKey("levelReview")){
												levelReview = object.getBoolean("levelReview");
											}
											
											// The form field is evaluated as "$id$" with a
											// BigDecimal return type. A null or empty value leaves
											// isAuth false, so the plain matrix path runs.
											String fieldValue = getFieldValue(mainModel,businessAuthFieldType,businessFormId); //金额
											if(StringUtil.isNotNull(fieldValue)){
												// From here on, the plain matrix path at the end is
												// skipped. If elementMap turns out null, the node
												// ends up with no entries.
												isAuth = true;
												boolean isContainsRule = false; //是否包含规则
												if(object.containsKey("businessRuleId")){
													String businessRuleId = object.getString("businessRuleId"); //业务授权规则
													if(StringUtil.isNotNull(businessRuleId)){
														isContainsRule = isContainsRule(mainModel,businessRuleId);
													}
												}
											
												Map<String,Object> paramMap = new HashMap<String,Object>();
												paramMap.put("fdAuthId", businessAuthId);
												// new BigDecimal throws NumberFormatException on
												// non-numeric text; the catch resets isAuth and the
												// plain matrix path runs.
												paramMap.put("fdParam", new BigDecimal(fieldValue));
												paramMap.put("isContainsRule", isContainsRule);
												//通过矩阵组织获取节点处理人  这里根据审批意见是否查找下级
												Map<SysOrgMatrixRelation,List<SysOrgElement>> elementMap = getSysOrgElementsByOrgMatrixAuth(mainModel, matrix,findLevelOnHandlerEmpty);
												List<SysOrgElement> currentNodeHandlers = new ArrayList<SysOrgElement>();
												List<SysOrgElement> rtnHandlers = new ArrayList<SysOrgElement>();
												//如果当前节点没有矩阵,不处理
												if (elementMap != null) {
													paramMap.put("elementMap", elementMap);
													ILbpmExtBusinessAuthDetailService lbpmExtBusinessAuthDetailService = (ILbpmExtBusinessAuthDetailService) SpringBeanUtil.getBean("lbpmExtBusinessAuthDetailService");
													// The service returns two lists: rtnHandlers, the
													// approvers left after skipped points are removed,
													// and currentHandlers, the full chain for this node.
													Map<String, Object> authMap = lbpmExtBusinessAuthDetailService.authDetailCalculationElementsByMartix(paramMap);	
													//排除跳过的审批点
													rtnHandlers = (List<SysOrgElement>) authMap.get("rtnHandlers");
													currentNodeHandlers = (List<SysOrgElement>) authMap.get("currentHandlers"); //当前有授权节点
													if (!ArrayUtil.isEmpty(rtnHandlers)) {
														// When finalReview is false, which here implies
														// skipUnprivileged, rtnHandlers is used untrimmed.
														if(finalReview){ //展现至最后一个有授权节点
															//在skipUnprivileged为true时，才根据levelReview进行处理
															if(skipUnprivileged){ //跳过无授权审批点，一直向下获取处理人
																//最后一个有授权节点
																if(levelReview && rtnHandlers.size()>=2){
																	rtnHandlers = rtnHandlers.subList(0, 2); //取前面两个
																}else{
																	rtnHandlers = rtnHandlers.subList(0, 1); //取第一个
																}
															}else{
																// Without skipping, an anchor is chosen from
																// rtnHandlers and currentNodeHandlers is cut after
																// it. Example: current [X,Y,A,Z] with anchor A gives
																// [X,Y,A]; an anchor absent from current keeps the
																// whole current list.
																SysOrgElement indexOrg = null;
																// 最终审核，取待办处理人，不取当前处理人
																if(levelReview && rtnHandlers.size()>=2){
																	indexOrg = rtnHandlers.get(1); 
																}else{
																	indexOrg = rtnHandlers.get(0); 
																}
																// 根据indexOrg的索引从头取到尾部，保证下一处理人一定取到
																if(indexOrg!=null){
																	int index = currentNodeHandlers.indexOf(indexOrg);
																	if(index>-1){
																		rtnHandlers = currentNodeHandlers.subList(0, currentNodeHandlers.indexOf(indexOrg) + 1);
																	}else{
																		rtnHandlers = currentNodeHandlers;
																	}
																}else{
																	rtnHandlers = currentNodeHandlers;
																}
															}
														}
													}
													// needAuth is false because the authorization
													// service has already filtered these handlers.
													addHandlers(rtnList, rtnHandlers, baseElement,
															analysis4View, distinct, nodeId, modelId, false);
												}
											}
										}
									}
								}
							}catch (Exception e) {
								// Any failure in the authorization branch falls back to the plain
								// matrix lookup below. Entries already added before the failure
								// stay in the list.
								isAuth = false;
								log.error("业务授权解析出错",e);
							}
						}
					}
				}
			}
			if(!isAuth){
				// The plain matrix lookup uses the node's level flag read above, or false when no
				// instance or handler node was found.
				List<SysOrgElement> handlers = getSysOrgElementsByOrgMatrix(
						mainModel, matrix,findLevelOnHandlerEmpty);
				addHandlers(rtnList, handlers, baseElement, analysis4View,
						distinct, nodeId, modelId, true);
			}

		} catch (Exception e) {
			// Same error handling as parseHandler: the target list is reduced to one parseError
			// entry.
			rtnList.clear();
			Map<String, String> handlerNames = new HashMap<String, String>();
			rtnList.add(handlerNames);
			handlerNames.put("name", ResourceUtil.getString(
					"lbpmNode.nodeHandler.parseError", "sys-lbpmservice"));
			handlerNames.put("parseResult", "parseError");
			if (!(e instanceof NoRecordException)) {
				log.info(("解析矩阵组织处理人异常：" + matrix), e);
			}
		}
	}

	/**
	 * 通过配置的ID解析处理人
	 * 
	 * @param nodeId
	 * @param rule
	 * @param rtnList
	 *            返回Model为{id:,name:}的二维数组，用以向前端展现
	 * @param baseElement
	 * @param distinct
	 * @param analysis4View
	 * @param modelId
	 * @param modelName
	 */
	private void parseRule(String nodeId, String rule,
			List<Map<String, String>> rtnList, SysOrgElement baseElement,
			boolean distinct, String analysis4View, String modelId,
			String modelName) {
		try {
			// An empty rule script adds nothing and leaves the list unchanged.
			if (StringUtil.isNotNull(rule)) {
				if (StringUtil.isNull(modelName)) {
					LbpmProcess process = accessManager
							.get(LbpmProcess.class, modelId);
					modelName = process.getFdModelName();
				}

				// 获取主文档的Service bean名
				String serviceName = SysDataDict.getInstance()
						.getModel(modelName).getServiceBean();
				IBaseService service = (IBaseService) SpringBeanUtil
						.getBean(serviceName);

				IBaseModel mainModel = service.findByPrimaryKey(modelId, null,
						true);

				// isNew is true only when no stored document exists; it is passed to the rule as
				// data so rule scripts can tell a new document apart.
				boolean isNew = false;

				if (mainModel == null) {
					// 新建的
					isNew = true;
					try {
						mainModel = (IBaseModel) ClassUtils.forName(modelName)
								.newInstance();
					} catch (Exception ex) {
						throw new RuntimeException("生成主model类出错: "
								+ modelName, ex);
					}

					if (mainModel instanceof IBaseCreateInfoModel) {
						IBaseCreateInfoModel model = (IBaseCreateInfoModel) mainModel;
						if (model.getDocCreator() == null) {
							model.setDocCreator(UserUtil.getUser());
						}
						if (model.getDocCreateTime() == null) {
							model.setDocCreateTime(new java.util.Date());
						}
					}
				}

				// 规则上下文
				RuleContext ruleContext = new RuleContext(mainModel);

				// rule
				ruleContext.setScript(rule);

				// returnType
				ruleContext.setReturnType(SysOrgElement.class.getName() + "[]");
				ruleContext.putData("nodeId", nodeId);

				// 加入是否新建的标识
				ruleContext.putData("isNew", isNew);

				ruleContext.putData("modelId", modelId);

				// The provider is created for the main model, and the Lbpm function parser is
				// added so the rule can call workflow functions.
				RuleEngineRuleProvider ruleEngineRuleProvider = RuleEngineCaller
						.getInstance().createRuleProvider(mainModel);
				// 加上Lbpm函数解析器
				ruleEngineRuleProvider
						.addRuleParser(LbpmFunction.class.getName());

				@SuppressWarnings("unchecked")
				List<SysOrgElement> handlers = (List<SysOrgElement>) ruleEngineRuleProvider
						.executeRules(ruleContext);

				// A null rule result adds nothing rather than failing.
				if (handlers != null) {
					addHandlers(rtnList, handlers, baseElement, analysis4View,
							distinct, nodeId, modelId, true);
				}

			}
		} catch (Exception e) {
			// Same parseError handling as the other parsers; non-NoRecordException failures are
			// also printed to standard error.
			rtnList.clear();
			Map<String, String> handlerNames = new HashMap<String, String>();
			rtnList.add(handlerNames);
			handlerNames.put("name", ResourceUtil.getString(
					"lbpmNode.nodeHandler.parseError", "sys-lbpmservice"));
			handlerNames.put("parseResult", "parseError");
			if (!(e instanceof NoRecordException)) {
				log.warn(("解析引用规则处理人异常：" + rule));
				log.info(("解析引用规则处理人异常：" + rule), e);
				e.printStackTrace();

			}
		}

	}

	/**
	 * 解析全部
	 * 
	 * @param modelId
	 *            文档ID
	 * @param modelName
	 *            文档名称
	 * @return
	 */
	private void parseAll(List<Map<String, String>> rtnList,
			SysOrgElement baseElement, String analysis4View, String modelId, String modelName)
			throws Exception {
		// Passing true as the third argument goes through a different AccessManager lookup. A null
		// process returns with rtnList unchanged.
		LbpmProcess process = accessManager.get(
				LbpmProcess.class, modelId, true);
		if (process == null) {
			return;
		}
		// The process record's model name replaces whatever the caller passed.
		modelName = process.getFdModelName();
		ProcessDefinition processDefinition = processServiceManager.getProcessInfoLoader().loadProcessDefinition(process);
		// Only draft nodes and AbstractHandlerNode nodes produce entries; other node types are
		// left out of the result.
		for (NodeDefinition nodeDefinition : processDefinition.getNodes()) {
			// 草稿节点取创建者
			if (nodeDefinition instanceof DraftNode) {
				// A draft node reports the process creator's name and has no "id" key.
				Map<String, String> map = new HashMap<String, String>();
				map.put("nodeId", nodeDefinition.getId());
				map.put("name", process.getFdCreator().getFdName());
				rtnList.add(map);
			} else if (nodeDefinition instanceof AbstractHandlerNode) {
				List<Map<String, String>> handlerNames = new ArrayList<Map<String, String>>();
				AbstractHandlerNode abstractHandlerNode = (AbstractHandlerNode) nodeDefinition;
				// A null or "org" select type means explicit ids; "matrix" and "rule" go to their
				// parsers; every other value is treated as a formula. The node's getHandlerIds
				// string is the input in each case.
				if (StringUtil.isNull(abstractHandlerNode.getHandlerSelectType())
						|| "org".equals(abstractHandlerNode.getHandlerSelectType())) {
					parseHandler(abstractHandlerNode.getHandlerIds(),
							handlerNames, baseElement, isSendNode(
									nodeDefinition, modelName), analysis4View,
							abstractHandlerNode.getId(), modelId);
				} else if ("matrix".equals(abstractHandlerNode
						.getHandlerSelectType())) {
					parseMatrix(abstractHandlerNode.getHandlerIds(),
							handlerNames, baseElement,
							isSendNode(nodeDefinition, modelName), analysis4View,
							modelId, modelName, abstractHandlerNode.getId());
				} else if ("rule".equals(abstractHandlerNode.getHandlerSelectType())) {
					parseRule(abstractHandlerNode.getId(),
							abstractHandlerNode.getHandlerIds(), handlerNames,
							baseElement, isSendNode(nodeDefinition, modelName), analysis4View,
							modelId, modelName);
				} else {
					parseFormula(abstractHandlerNode.getHandlerIds(),
							handlerNames, baseElement, isSendNode(
									nodeDefinition, modelName), analysis4View,
							modelId, modelName, abstractHandlerNode.getId());
				}
				// Unlike batch mode in getDataList, these per-node maps carry only nodeId and the
				// joined name, with no id.
				Map<String, String> map = new HashMap<String, String>();
				map.put("nodeId", nodeDefinition.getId());
				map.put("name", namesToString(handlerNames));
				rtnList.add(map);
			}
		}
	}

	/**
	 * 判断节点是否送审节点
	 * 
	 * @param nodeDefinition
	 * @return
	 */
	private boolean isSendNode(NodeDefinition nodeDefinition, String modelName) {
		// NodeTypeManager resolves the node's type for this model; Assert.notNull throws
		// IllegalArgumentException if the type is unknown.
		NodeType nodeType = NodeTypeManager.getInstance().getType(
				nodeDefinition.getType(), modelName);
		Assert.notNull(nodeType);
		INodeDesc nodeDesc = nodeType.getNodeDescType().getTaskDesc();
		// Returns true only when the task description exists, runs automatically and needs a
		// handler, and is not a branch, concurrent or sub-process node. parseAll uses the result
		// as the distinct flag.
		if (nodeDesc != null && // 需要自动触发
				nodeDesc.isAutomaticRun() && // 需要处理人
				nodeDesc.isHandler() && // 不是分支节点
				!nodeDesc.isBranch() && // 不是分发节点
				!nodeDesc.isConcurrent() &&
				// 不是子流程
				!nodeDesc.isSubProcess()) {
			return true;
		}
		return false;
	}

	/**
	 * @param rtnList
	 *            返回待办处理人
	 * @param handlers
	 *            解析出来的待办处理人
	 * @param baseElement
	 *            基准人
	 * @param analysis4View
	 *            是否解析为页面展示形式，如岗位展示岗位名称，组展示组名称
	 * @param distinct
	 *            是否去重
	 * @param needAuth 是否按业务授权过滤岗位/群组
	 */
	private void addHandlers(List<Map<String, String>> rtnList,
			List<SysOrgElement> handlers, SysOrgElement baseElement,
			String analysis4View, boolean distinct, String nodeId, String modelId,
			boolean needAuth) {
		// Holds the current post's persons; it is reassigned in the post branch for each handler.
		List<SysOrgElement> postPersons = null;
		// Roles in the list are expanded relative to the base person before any filtering; null
		// entries are removed.
		handlers = parseSysOrgRole(handlers, baseElement);

		List<String> distinctHandlerIds = new ArrayList<String>();

		List<String> ids = null;
		try {
			// Authorization ids are fetched only when the global setting is "true". Any exception,
			// including one from getBusinessAuthIds, is logged without its stack and leaves ids
			// null.
			if("true".equals(new LbpmSetting().getBusinessauth())){
				ids = getBusinessAuthIds(modelId, nodeId, handlers);
			}
		} catch (Exception e) {
			log.error("获取功能开关失败!");
		}
		// A null ids list turns filtering off. An empty list keeps it on and drops every type-4
		// and type-8 handler.
		needAuth = needAuth && ids != null;
		// An element is skipped if distinct is set and its id was already emitted, or if filtering
		// is on, its org type is 4 or 8, and its id is missing from ids. Other org types are never
		// filtered by authorization.
		for (SysOrgElement handler : handlers) {
			// 去重；需要业务授权时跳过未授权的岗位/群组
			if((distinct && distinctHandlerIds.contains(handler.getFdId())) 
			   ||(needAuth && (Integer.valueOf(4).equals(handler.getFdOrgType()) || Integer.valueOf(8).equals(handler.getFdOrgType())) && ! ids.contains(handler.getFdId()))){ 
               
				continue;
			}
			
			// Ids are recorded even when distinct is false; they are only consulted when distinct
			// is true.
			distinctHandlerIds.add(handler.getFdId());
			StringBuilder names = new StringBuilder();
			String parseResult = "";
			Map<String, String> handlerNames = new HashMap<String, String>();
			// The disabled check runs first, so a disabled post is shown as disabled whatever
			// persons it has. parseResult becomes "elementDisabled".
			if (handler.getFdIsAvailable() != null
					&& !handler.getFdIsAvailable()) {
				// 过滤失效人员
				names.append(StringUtil.XMLEscape(handler.getFdName()));
				names.append("(");
				names.append(ResourceUtil.getString(
						"lbpmNode.nodeHandler.elementDisabled", "sys-lbpmservice"));
				names.append(")");
				parseResult = "elementDisabled";
			} else if (Integer.valueOf(4).equals(handler.getFdOrgType())) { // 岗位
				if (!ArrayUtil
						.isEmpty(postPersons = handler.getFdPersons())) {
					// 岗位下若有人员
					if (!"true".equals(analysis4View)) {
						StringBuffer sp = new StringBuffer();
						sp.append(handler.getFdName());
						sp.append("(");
						int added = 0;
						for (int j = 0; j < postPersons.size(); j++) {
							SysOrgElement person = postPersons.get(j);
							if (!distinct
									|| !distinctHandlerIds
											.contains(person.getFdId())) {
								distinctHandlerIds.add(person.getFdId());
								if (added++ > 0) {
									sp.append("/");
								}
								sp.append(person.getFdName());
							}
						}
						sp.append(")");

						// The expanded post uses its own map, whose name and parseResult both hold
						// the XML-escaped text; continue skips the generic map built below.
						Map<String, String> _handlerNames = new HashMap<String, String>();
						_handlerNames.put("name", StringUtil.XMLEscape(sp
								.toString()));
						_handlerNames.put("parseResult", StringUtil.XMLEscape(sp
                                .toString()));
						_handlerNames.put("id", handler.getFdId());
						rtnList.add(_handlerNames);
						continue;
					}
					// In page-view mode only the post's own name is shown.
					names.append(StringUtil.XMLEscape(handler.getFdName()));
					parseResult = StringUtil.XMLEscape(handler.getFdName());
				} else {
					// 岗位下若无人员
					names.append(StringUtil.XMLEscape(handler.getFdName()));
					names.append("(");
					names.append(ResourceUtil.getString(
							"lbpmNode.nodeHandler.postEmpty", "sys-lbpmservice"));
					names.append(")");
					parseResult = "postEmpty";
				}
			} else if (16 != handler.getFdOrgType().intValue()
					&& 32 != handler.getFdOrgType().intValue()) {
				names.append(StringUtil.XMLEscape(handler.getFdName()));
				parseResult = StringUtil.XMLEscape(handler.getFdName());
			} else {
				names.append(StringUtil.XMLEscape(handler.getFdName()));
				parseResult = StringUtil.XMLEscape(handler.getFdName());
			}
			// Names are XML-escaped because the maps are returned through an XML data bean.
			handlerNames.put("name", names.toString());
			handlerNames.put("parseResult", parseResult);
			handlerNames.put("id", handler.getFdId());
			rtnList.add(handlerNames);
		}
	}
	
	/**
	 * 获取业务授权中作者ID
	 * @param modelId
	 * @param nodeId
	 * @param handlers
	 * @return
	 */
	private List<String> getBusinessAuthIds(String modelId, String nodeId, List<SysOrgElement> handlers){
		List<String> ids = null;
		// Both services are fetched by bean name on every call. Any exception thrown before the
		// inner try propagates to addHandlers, whose catch leaves filtering off.
		ProcessExecuteService processExecuteService = (ProcessExecuteService) SpringBeanUtil.getBean("lbpmProcessExecuteServiceTarget");
		ILbpmExtBusinessAuthDetailService lbpmExtBusinessAuthDetailService = (ILbpmExtBusinessAuthDetailService) SpringBeanUtil.getBean("lbpmExtBusinessAuthDetailService");
		
		ProcessInstanceInfo processInstanceInfo = processExecuteService.load(modelId);
		// The model class name comes from the process instance, not from the caller.
		String fdModelName = processInstanceInfo.getProcessInstance().getFdModelName();
		String serviceName = SysDataDict.getInstance().getModel(fdModelName).getServiceBean();
		IBaseService service = (IBaseService) SpringBeanUtil.getBean(serviceName);
		IBaseModel mainModel = null;
		try {
			mainModel = service.findByPrimaryKey(modelId, null, true);
		} catch (Exception e1) {
			// A failed document lookup is logged, mainModel stays null and the method returns
			// null, which turns filtering off.
			log.error("获取主文档失败");
		}
		if(mainModel != null){
			ProcessDefinition processDefinition = processInstanceInfo.getProcessDefinitionInfo().getDefinition();
			NodeDefinition nodeDefinition = processDefinition.findActivity(nodeId);
			if(nodeDefinition!=null && nodeDefinition instanceof AbstractManualNode){
				AbstractManualNode node = (AbstractManualNode) nodeDefinition;
				if(StringUtil.isNotNull(node.getBusinessAuthInfo())){
					try{
					// Reads the node's business-auth JSON with the same quote replacement as
					// parseMatrix; a parse or missing-key failure is logged and ids stays null.
					JSONObject object = JSONObject.fromObject(node.getBusinessAuthInfo().replaceAll("\\\"\"", "\\\"  \""));
					if(object.containsKey("businessAuthId")){ 
						boolean skipUnprivileged = object.getBoolean("skipUnprivileged"); //skipUnprivileged等于true,则跳过无授权审批点，展现所有审批点
						boolean finalReview = true; //finalReview等于true,则展现至最后一个有授权节点
						if(object.containsKey("finalReview")){
							finalReview = object.getBoolean("finalReview");
						}
						// Same gate as parseMatrix: nothing is computed unless skipUnprivileged or
						// finalReview is true.
						if(skipUnprivileged || finalReview){
							String businessAuthId = object.getString("businessAuthId"); //业务授权ID
							if(!StringUtil.isNull(businessAuthId)){
							//解析参数
							if(object.containsKey("businessAuthType")){
								String businessAuthType = object.getString("businessAuthType"); //业务授权类型 formula表示公式，自定义表单表示是自定义表单([0,1],[1,2])
									if("formula".equals(businessAuthType)){
										businessAuthId = getBusinessAuthId(mainModel,businessAuthId); //根据公式，获取fdId
									}
								}
								
								String businessAuthFieldType = "BigDecimal"; //业务授权表单字段类型
								String businessFormId =  object.getString("businessFormId"); //业务授权表单字段ID
								
								boolean levelReview = false; //levelReview等于true 会忽略第一个有授权节点不进入待办
								if(object.containsKey("levelReview")){
									levelReview = object.getBoolean("levelReview");
								}
								
								String fieldValue = getFieldValue(mainModel,businessAuthFieldType,businessFormId); //金额
								// An empty field value returns null, so no filtering happens. A
								// non-empty one always produces a list, possibly empty.
								if(StringUtil.isNotNull(fieldValue)){
									boolean isContainsRule = false; //是否包含规则
									if(object.containsKey("businessRuleId")){
										String businessRuleId = object.getString("businessRuleId"); //业务授权规则
										if(StringUtil.isNotNull(businessRuleId)){
											isContainsRule = isContainsRule(mainModel,businessRuleId);
										}
									}
									
									Map<String,Object> paramMap = new HashMap<String,Object>();
									paramMap.put("fdAuthId", businessAuthId);
									paramMap.put("fdParam", new BigDecimal(fieldValue));
									paramMap.put("isContainsRule", isContainsRule);
									// Unlike the matrix variant, the service receives the resolved
									// handler list itself and returns the authorized subset.
									paramMap.put("handlers", handlers); //审批节点的处理人
									
									List<SysOrgElement> elements = lbpmExtBusinessAuthDetailService.authDetailCalculationElements(paramMap);
									//排除跳过的审批点
									if (!ArrayUtil
											.isEmpty(elements)) {
										// Trims the result the same way parseMatrix does, except
										// that the anchor cut is applied to the incoming handlers.
										// Example: handlers [X,Y,A,Z] with anchor A gives [X,Y,A].
										if(finalReview){ //展现至最后一个有授权节点
											//在skipUnprivileged为true时，才根据levelReview进行处理
											if(skipUnprivileged){ //跳过无授权审批点，一直向下获取处理人
												//最后一个有授权节点
												if(levelReview && elements.size()>=2){
													elements = elements.subList(0, 2);
												}else if(elements.size()>=1){
													elements = elements.subList(0, 1);
												}
											}else{
												SysOrgElement indexOrg = null;
												// 最终审核，取待办处理人，不取当前处理人
												if(levelReview && elements.size()>=2){
													indexOrg = elements.get(1);
												}else if(elements.size()>=1){
													indexOrg = elements.get(0);
												}
												
												// 根据indexOrg的索引从头取到尾部，保证下一处理人一定取到
												if(indexOrg!=null){
													int index = handlers.indexOf(indexOrg);
													if(index>-1){
														elements = handlers.subList(0, handlers.indexOf(indexOrg) + 1);
													}else{
														elements = handlers;
													}
												}else{
													elements = handlers;
												}
											}
										}
									}
									// The returned ids decide which posts and type-8 elements
									// addHandlers keeps.
									ids = new ArrayList<String>();
									for(SysOrgElement element:elements){
										ids.add(element.getFdId());
									}
								}
							}
						}
					}}catch (Exception e) {
						log.error("解析审批权限JSON失败！",e);
					}
				}
			}
		}
		return ids;
	}
	
	/**
	 * 根据公式，获取businessAuthId
	 * @param model
	 * @param businessAuthId
	 * @return
	 */
	private String getBusinessAuthId(IBaseModel model,String businessAuthId){
		Object rtn = null;
		// The stored id is run as a script through the rule service with the Lbpm functions and a
		// String return type.
		IRuleProvider ruleProvider = this.processServiceManager.getRuleService()
				.getRuleProvider(new NoExecutionEnvironment(model));
		ruleProvider.addRuleParser(LbpmFunction.class.getName());
		RuleFact fact = new RuleFact(model);
		fact.setScript(businessAuthId);
		fact.setReturnType("String");
		try {
			rtn= ruleProvider.executeRules(fact);
		} catch (Exception e) {
			log.error("公式解析授权条目出错",e);
			return null;
		}
		// Returns null when evaluation throws and "" when it yields null, so the caller may pass
		// either on as the authorization id.
		return rtn==null? "" : rtn.toString();
	}
	
	/**
	 * 根据公式，获取表单字段的值
	 * @param model
	 * @param businessAuthFieldType
	 * @param businessFormId
	 * @return
	 * @throws Exception
	 */
	private String getFieldValue(IBaseModel model,String businessAuthFieldType,String businessFormId) throws Exception{
		Object rtn = null;
		IRuleProvider ruleProvider = this.processServiceManager.getRuleService()
				.getRuleProvider(new NoExecutionEnvironment(model));
		ruleProvider.addRuleParser(LbpmFunction.class.getName());
		RuleFact fact = new RuleFact(model);
		// The field id is wrapped as a "$...$" expression, e.g. "fd_amount" becomes "$fd_amount$",
		// and read as the given return type.
		fact.setScript("$"+businessFormId+"$");
		fact.setReturnType(businessAuthFieldType);
		try {
			rtn= ruleProvider.executeRules(fact);
		} catch (Exception e) {
			log.error("业务授权公式解析表单字段出错",e);
			return null;
		}
		// Returns null on an evaluation error or a null result; callers treat both as no value and
		// skip authorization.
		return rtn==null? null : rtn.toString();
	}
	
	/**
	 * 是否包含规则
	 * @param model
	 * @param businessRuleId
	 * @return
	 * @throws Exception
	 */
	private boolean isContainsRule(IBaseModel model,String businessRuleId) throws Exception{
		IRuleProvider ruleProvider = this.processServiceManager.getRuleService()
				.getRuleProvider(new NoExecutionEnvironment(model));
		ruleProvider.addRuleParser(LbpmFunction.class.getName());
		RuleFact fact = new RuleFact(model);
		fact.setScript(businessRuleId);
		fact.setReturnType("boolean");
		try {
			// Boolean.valueOf is true only for the text "true", ignoring case; any other result is
			// false. A null result throws, which leads to the retry.
			Object rtn = ruleProvider.executeRules(fact);
			return Boolean.valueOf(rtn.toString());
		} catch (Exception e) {
			// As a fallback, the script is compared with 1, e.g. "rule" becomes "rule==1". If that
			// also fails, the result is false.
			fact.setScript(businessRuleId + "==1");
			try {
				Object rtn = ruleProvider.executeRules(fact);
				return Boolean.valueOf(rtn.toString());
			} catch (Exception e1) {
				return false;
			}
		}
	}
	

	/*
	 * 角色解析
	 */
	private List<SysOrgElement> parseSysOrgRole(List<SysOrgElement> handlers,
			SysOrgElement baseElement) {
		// If role parsing throws, the original list is returned with its nulls already removed.
		List<SysOrgElement> rtn = handlers;
		try {
			// Removes nulls in place, so the caller's list is changed and must be modifiable.
			removeNullElement(handlers);
			rtn = processServiceManager.getOrgParseService().parseSysOrgRole(
					handlers, baseElement);
			removeNullElement(rtn);
			return rtn;
		} catch (Exception e) {
			log.info("解析通用岗位出现错误", e);
		}
		return handlers;
	}

	/**
	 * 根据公式获取执行人
	 * 
	 * @param mainModel
	 * @param formula
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private List<SysOrgElement> getSysOrgElementsByFormula(IBaseModel mainModel,
			String formula) {
		IRuleProvider ruleProvider = this.processServiceManager.getRuleService()
				.getRuleProvider(new NoExecutionEnvironment(mainModel));
		ruleProvider.addRuleParser(LbpmFunction.class.getName());
		RuleFact fact = new RuleFact(mainModel);
		fact.setScript(formula);
		fact.setReturnType(SysOrgElement.class.getName() + "[]");
		// The raw rule result is cast to a list of elements with no type check.
		return (List<SysOrgElement>) ruleProvider.executeRules(fact);
	}

	/**
	 * 通过矩阵组织获取执行人
	 * 
	 * @param mainModel
	 * @param config
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private List<SysOrgElement> getSysOrgElementsByOrgMatrix(
			IBaseModel mainModel, String config, boolean findLevelOnHandlerEmpty) {
		// Uses the same quote replacement as the business-auth JSON, then rewrites each
		// conditional so the org service receives concrete values rather than scripts.
		JSONObject configJSON = JSONObject.fromObject(config.replaceAll("\\\"\"", "\\\"  \""));
		// 处理条件值
		JSONArray conditionals = configJSON.getJSONArray("conditionals");
		IRuleProvider ruleProvider = this.processServiceManager.getRuleService()
				.getRuleProvider(new NoExecutionEnvironment(mainModel));
		ruleProvider.addRuleParser(LbpmFunction.class.getName());
		RuleFact fact = new RuleFact(mainModel);
		// One RuleFact is reused across the loop; only its script changes between conditionals.
		for (int i = 0; i < conditionals.size(); i++) {

			JSONObject conditional = conditionals.getJSONObject(i);
			String conditionalValue = "";

			String valueScript = conditional.getString("value");
			fact.setScript(valueScript);
			Object valueObj = ruleProvider.executeRules(fact);

			// A null result becomes "". A model result becomes its fdId for type "fdId", or its
			// dictionary display property for type "fdName". Any other result uses toString.
			if (valueObj != null) {
				conditionalValue = valueObj.toString();
				if (valueObj instanceof IBaseModel) {
					IBaseModel valueModel = (IBaseModel) valueObj;
					if ("fdId".equals(conditional.getString("type"))) {
						conditionalValue = valueModel.getFdId();
					} else if ("fdName".equals(conditional.getString("type"))) {
						// 从数据字典中获取显示属性
						SysDictModel dictModel = SysDataDict.getInstance()
								.getModel(
										ModelUtil.getModelClassName(valueModel));
						if (dictModel != null
								&& dictModel.getDisplayProperty() != null
								&& StringUtil.isNotNull(dictModel
										.getDisplayProperty())) {
							try {
								conditionalValue = (String) PropertyUtils
										.getSimpleProperty(valueModel,
												dictModel.getDisplayProperty());
							} catch (Exception e) {
								// If the display property cannot be read, the error is logged and
								// the value stays the model's toString.
								log.error(
										"根据数据字典的DisplayProperty获取model对应的字段时出错",
										e);
							}
						}

					}

				}
			}

			// Each conditional is modified in place: value gets the resolved string and the "text"
			// key is dropped.
			conditional.put("value", conditionalValue);
			conditional.remove("text");
		}

		// The display-only keys idText and resultsText are removed from the top level before the
		// org service parses the config.
		configJSON.remove("idText");
		configJSON.remove("resultsText");

		// When the node asks to search further levels if no handler is found, the by-level parser
		// is used instead of the plain one.
		if(findLevelOnHandlerEmpty){
			return processServiceManager.getOrgParseService().parseSysOrgMatrixByLevel(
					configJSON);
		}

		return processServiceManager.getOrgParseService().parseSysOrgMatrix(
				configJSON);

	}
	
    /**
     * 通过矩阵组织获取执行人（根据获取的执行人返回每个矩阵对应的执行人）
     * 
     * @param mainModel
     * @param config
     * @return
     */
    @SuppressWarnings("unchecked")
    private Map<SysOrgMatrixRelation,List<SysOrgElement>> getSysOrgElementsByOrgMatrixAuth(
            IBaseModel mainModel, String config,boolean findLevelOnHandlerEmpty) {
        // Unlike getSysOrgElementsByOrgMatrix, the config is parsed without the quote replacement,
        // and the level flag travels inside the JSON.
        JSONObject configJSON = JSONObject.fromObject(config);
        // 处理条件值
        JSONArray conditionals = configJSON.getJSONArray("conditionals");
        IRuleProvider ruleProvider = processServiceManager.getRuleService()
                .getRuleProvider(new NoExecutionEnvironment(mainModel));
        ruleProvider.addRuleParser(LbpmFunction.class.getName());
        RuleFact fact = new RuleFact(mainModel);
        for (int i = 0; i < conditionals.size(); i++) {

            JSONObject conditional = conditionals.getJSONObject(i);
            String conditionalValue = "";

            String valueScript = conditional.getString("value");
            fact.setScript(valueScript);
            Object valueObj = ruleProvider.executeRules(fact);

            // Resolves conditional values exactly as getSysOrgElementsByOrgMatrix does.
            if (valueObj != null) {
                conditionalValue = valueObj.toString();
                if (valueObj instanceof IBaseModel) {
                    IBaseModel valueModel = (IBaseModel) valueObj;
                    if ("fdId".equals(conditional.getString("type"))) {
                        conditionalValue = valueModel.getFdId();
                    } else if ("fdName".equals(conditional.getString("type"))) {
                        // 从数据字典中获取显示属性
                        SysDictModel dictModel = SysDataDict
                                .getInstance().getModel(
                                        ModelUtil
                                                .getModelClassName(valueModel));
                        if (dictModel != null
                                && dictModel.getDisplayProperty() != null
                                && StringUtil.isNotNull(dictModel
                                        .getDisplayProperty())) {
                            try {
                                conditionalValue = (String) PropertyUtils
                                        .getSimpleProperty(valueModel,
                                                dictModel.getDisplayProperty());
                            } catch (Exception e) {
                                log.error(
                                        "根据数据字典的DisplayProperty获取model对应的字段时出错",
                                        e);
                            }
                        }

                    }

                }
            }

            conditional.put("value", conditionalValue);
            conditional.remove("text");
        }

        configJSON.remove("idText");
        configJSON.remove("resultsText");

        // The level flag is written into the config so that parseSysOrgMatrixByAuth can read it.
        configJSON.put("findLevelOnHandlerEmpty", findLevelOnHandlerEmpty);

        // The result maps each matrix relation to its handlers, for the business-authorization
        // calculation in parseMatrix.
        return processServiceManager.getOrgParseService()
                .parseSysOrgMatrixByAuth(configJSON);
    }

	/**
	 * 删除集合中的null
	 * 
	 * @param list
	 */
	private void removeNullElement(@SuppressWarnings("rawtypes") List list) {
		// A null list is ignored. Removal goes through the iterator so the scan can delete while
		// iterating.
		if (list != null) {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			Iterator it = list.iterator();
			while (it.hasNext()) {
				if (it.next() == null) {
					it.remove();
				}
			}
		}
	}

	/**
	 * Joins non-empty names with ";", e.g. [A, "", B] gives "A;B"; an empty list gives "".
	 */
	private String namesToString(List<Map<String, String>> handlerNames) {
		StringBuffer sb = new StringBuffer();
		for (Map<String, String> map : handlerNames) {
			String name = map.get("name");
			if (StringUtil.isNotNull(name)) {
				if (sb.length() > 0) {
					sb.append(";");
				}
				sb.append(name);
			}
		}
		return sb.toString();
	}

	/**
	 * Same join over the "id" values, so entries without an id, such as parseError, add nothing.
	 */
	private String idToString(List<Map<String, String>> handlerNames) {
		StringBuffer sb = new StringBuffer();
		for (Map<String, String> map : handlerNames) {
			String name = map.get("id");
			if (StringUtil.isNotNull(name)) {
				if (sb.length() > 0) {
					sb.append(";");
				}
				sb.append(name);
			}
		}
		return sb.toString();
	}

	/**
	 * Injected dependency. It must be set before getDataList runs, because the base person and
	 * model-name fallbacks read through it.
	 */
	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}

	/**
	 * Injected dependency that every parser uses for org parsing and rule evaluation.
	 */
	public void setProcessServiceManager(
			ProcessServiceManager processServiceManager) {
		this.processServiceManager = processServiceManager;
	}

}
