/*
 * Works out who would handle each node of a workflow document and returns rows of name/id strings
 * for an XML data request. getDataList picks a mode from the request parameters: a batch with one
 * entry per node in parallel arrays, a single handler list, formula, matrix or rule, or every node
 * of the stored process definition. Each parser turns its configuration into organization elements
 * by id lookup, formula, matrix resolution or rule engine. It then hands them to addHandlers,
 * which expands roles, can filter by business authorization and duplicates, and appends maps with
 * name, id and parseResult. On failure a parser clears its result list and leaves a single
 * parseError row. accessManager and processServiceManager are injected through setters and must be
 * set before any request is served.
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
import java.util.Date;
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
 * 流程模板节点处理人解析工具
 * 
 * 获取所有节点的处理人解析
 */
public class LbpmHandlersAllParseService implements IXMLDataBean {

	private static final Logger log = LoggerFactory.getLogger(LbpmHandlersAllParseService.class);

	/**
	 * Loads the LbpmProcess record by model id, which gives the base element, the model name and
	 * the node list.
	 */
	private AccessManager accessManager;

	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}

	/**
	 * Supplies the organization parse service, the rule service and the process definition loader
	 * used by every parser.
	 */
	private ProcessServiceManager processServiceManager;

	public void setProcessServiceManager(ProcessServiceManager processServiceManager) {
		this.processServiceManager = processServiceManager;
	}

	/**
	 * 主要解析器代码 通过传入的不同参数解析流程处理人
	 */
	@Override
	public List<?> getDataList(RequestContext xmlContext) throws Exception {
		// Returned to the caller in every mode. rtnIdList receives the same maps as rtnList,
		// except the post-summary rows that addHandlers adds only to rtnList.
		List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();
		List<Map<String, String>> rtnIdList = new ArrayList<Map<String, String>>();
		String modelId = xmlContext.getParameter("modelId"); // 主文档ID
		String modelName = xmlContext.getParameter("modelName"); // 主文档Name
		String drafterId = xmlContext.getParameter("drafterId"); // 主文档拟稿人ID
		// addHandlers compares this value to "true", so null or any other value takes the non-view
		// path that expands posts into their members.
		String analysis4View = xmlContext.getParameter("analysis4View"); // 解析的结果是否用于查看使用。true-用于查看，false-用于其他地方
		// 解析基础对象
		SysOrgElement baseElement = parseBaseElement(drafterId, modelId);
		// ----------------------- 新处理人解析方式 ------------------------------------
		String[] nodeIds = xmlContext.getParameterValues("nodeId");
		// Batch mode is chosen only when "nodeId" values are present. Index i ties nodeIds[i] to
		// handlerIds[i], isFormula[i], isMatrix[i], isRule[i] and distinct[i].
		if (nodeIds != null) {
			// 处理人ID数组(用分号分割)
			String[] handlerIds = xmlContext.getParameterValues("handlerIds");
			String[] isFormula = xmlContext.getParameterValues("isFormula");
			String[] isMatrix = xmlContext.getParameterValues("isMatrix");
			String[] isRule = xmlContext.getParameterValues("isRule");
			String[] distinct = xmlContext.getParameterValues("distinct");
			// Spring Assert throws IllegalArgumentException when an array is missing or its length
			// differs from nodeIds.
			Assert.isTrue(handlerIds != null && handlerIds.length == nodeIds.length);
			Assert.isTrue(isFormula != null && isFormula.length == nodeIds.length);
			Assert.isTrue(distinct != null && distinct.length == nodeIds.length);// 是否需要过滤冗余人员
			for (int i = 0; i < nodeIds.length; i++) {
				// 结果集[{name:名称, id:ID}]
				List<Map<String, String>> handlerNames = new ArrayList<Map<String, String>>();
				List<Map<String, String>> handlerId = new ArrayList<Map<String, String>>();
				// Precedence per node is formula, then matrix, then rule, then plain ids. Only the
				// first flag equal to "true" is used.
				if ("true".equals(isFormula[i])) { // 公式解析
					parseFormula(handlerIds[i], handlerNames, handlerId, baseElement, "true".equals(distinct[i]),
							analysis4View, modelId, modelName, nodeIds[i]);
				} else if ("true".equals(isMatrix[i])) {// 矩阵解析
					parseMatrix(handlerIds[i], handlerNames, handlerId, baseElement, "true".equals(distinct[i]),
							analysis4View, modelId, modelName, nodeIds[i]);
				} else if ("true".equals(isRule[i])) { // 引用规则处理人
					parseRule(nodeIds[i], handlerIds[i], handlerNames, handlerId, baseElement, "true".equals(distinct[i]),
							analysis4View, modelId, modelName);
				} else { // 处理人
					parseHandler(handlerIds[i], handlerNames, handlerId, baseElement, "true".equals(distinct[i]),
							analysis4View, nodeIds[i], modelId);
				}
				// 构造返回数据
				Map<String, String> map = new HashMap<String, String>();
				// One row per node. Names and ids are joined with ";", so handlers A and B give
				// name "A;B". A failed parse leaves only its error row, so the name holds the
				// error text and the id is empty.
				map.put("nodeId", nodeIds[i]);
				map.put("name", namesToString(handlerNames));
				map.put("id", idsToString(handlerId));
				rtnList.add(map);
			}
			return rtnList;
		} else {
			// ---------- 一个节点处理人解析 --------------------
			String handlerIds = xmlContext.getParameter("handlerIds"); // 处理人ID数组(用分号分割)
			String formula = xmlContext.getParameter("formula");
			String matrix = xmlContext.getParameter("matrix");
			String rule = xmlContext.getParameter("rule");
			// In single mode the node id comes from "nowNodeId", not "nodeId".
			String nodeId = xmlContext.getParameter("nowNodeId"); // 节点ID
			boolean distinct = "true".equals(xmlContext.getParameter("distinct")); // 过滤冗余人员
			if (handlerIds != null) {
				parseHandler(handlerIds, rtnList, rtnIdList, baseElement, distinct, analysis4View, nodeId, modelId);
			} else if (formula != null) {
				parseFormula(formula, rtnList, rtnIdList, baseElement, distinct, analysis4View, modelId, modelName, nodeId);
			} else if (matrix != null) {
				parseMatrix(matrix, rtnList, rtnIdList, baseElement, distinct, analysis4View, modelId, modelName, nodeId);
			} else if (rule != null) {
				parseRule(nodeId, rule, rtnList, rtnIdList, baseElement, distinct, analysis4View, modelId, modelName);
			} else {
				// 全部节点
				parseAll(rtnList, baseElement, analysis4View, modelId, modelName);
			}
			return rtnList;
		}
	}

	/**
	 * 解析查看人员，查看人员为提交人或者拟稿人
	 * @param drafterId
	 * @param modelId
	 * @return
	 */
	private SysOrgElement parseBaseElement(String drafterId, String modelId) {
		// Picks the element that roles are resolved against. It tries the drafter given in the
		// request first, then the process identity, then the process creator, and last the current
		// user.
		SysOrgElement baseElement = null;
		if (StringUtil.isNotNull(drafterId)) {
			baseElement = processServiceManager.getOrgParseService().findByPrimaryKey(drafterId, null, true);
		}
		if (baseElement == null) {
			// Reached when no drafter id was sent or the drafter was not found. The stored process
			// record for modelId is then consulted.
			LbpmProcess process = accessManager.get(LbpmProcess.class, modelId);
			if (process.getFdIdentity() != null) {
				baseElement = process.getFdIdentity();
			} else if (process.getFdCreator() != null) {
				baseElement = process.getFdCreator();
			}
		}
		//若未获取到，则再尝试使用当前人员作为查看人
		if (baseElement == null) {
			baseElement = UserUtil.getUser();
		}
		return baseElement;
	}

	/**
	 * 解析处理人节点，并追加到结果集中
	 * @param handlerIds : 处理人ID数组(用分号分割)
	 * @param rtnList rtnIdList :
	 *            结果集[{name:名称, id:ID},{name:名称, id:ID},...]
	 * @param baseElement : 计算基础对象
	 * @param distinct
	 *            : 是否过滤冗余人员
	 * @param analysis4View
	 *            : 用于查看解析处理人--true，未false替换岗位组织，false没有具体配置的岗位的岗位成员作为处理人
	 */
	@SuppressWarnings("unchecked")
	private void parseHandler(String handlerIds,
			List<Map<String, String>> rtnList, List<Map<String, String>> rtnIdList,
			SysOrgElement baseElement, boolean distinct, String analysis4View, String nodeId, String modelId) {
		try {
			// A blank id string adds nothing and produces no error row.
			if (StringUtil.isNotNull(handlerIds)) {
				// Ids are separated by ";", so "a;b" looks up the two keys "a" and "b".
				List<SysOrgElement> handlers = processServiceManager.getOrgParseService().findByPrimaryKeys(
						handlerIds.split(";"));
				addHandlers(rtnList, rtnIdList, handlers, baseElement, analysis4View, distinct, nodeId, modelId, true);
			}
		} catch (Exception e) {
			// Any failure throws away the partial results, so the caller sees exactly one row with
			// a localized error name and parseResult "parseError". A NoRecordException still
			// produces that row but is not logged.
			rtnList.clear();
			Map<String, String> handlerNames = new HashMap<String, String>();
			rtnList.add(handlerNames);
			handlerNames.put("name",
					ResourceUtil.getString("lbpmNode.nodeHandler.parseError", "sys-lbpmservice"));
			handlerNames.put("parseResult", "parseError");
			if (!(e instanceof NoRecordException)) {
				log.warn("解析处理人异常：" + handlerIds);
				log.info("解析处理人异常：" + handlerIds, e);
			}
		}
	}

	/**
	 * 解析公式节点，并追加到结果集中
	 * @param formula 公式脚本
	 * @param rtnList rtnIdList 结果集[{name:名称, id:ID},{name:名称, id:ID},...]
	 * @param baseElement 计算基础对象
	 * @param distinct 是否过滤冗余人员
	 * @param analysis4View
	 *            : 用于查看解析处理人--true，未false替换岗位组织，false没有具体配置的岗位的岗位成员作为处理人
	 */
	private void parseFormula(String formula,
			List<Map<String, String>> rtnList, List<Map<String, String>> rtnIdList,
			SysOrgElement baseElement, boolean distinct, String analysis4View, String modelId, String modelName, String nodeId)
			throws Exception {
		try {
			// When the request has no model name, it is taken from the stored process record for
			// modelId.
			if (StringUtil.isNull(modelName)) {
				LbpmProcess process = accessManager.get(LbpmProcess.class, modelId);
				modelName = process.getFdModelName();
			}
			// 流程主文档
			String serviceName = SysDataDict.getInstance().getModel(modelName).getServiceBean();
			IBaseService service = (IBaseService) SpringBeanUtil.getBean(serviceName);
			IBaseModel mainModel = service.findByPrimaryKey(modelId, null, true);
			// 主文档不存在
			if (mainModel == null) {
				try {
					mainModel = (IBaseModel) ClassUtils.forName(modelName).newInstance();
				} catch (Exception ex) {
					throw new RuntimeException("生成主model类出错: " + modelName, ex);
				}
				if (mainModel instanceof IBaseCreateInfoModel) {
					IBaseCreateInfoModel model = (IBaseCreateInfoModel) mainModel;
					if (model.getDocCreator() == null)
						model.setDocCreator(UserUtil.getUser());
					if (model.getDocCreateTime() == null)
						model.setDocCreateTime(new Date());
				}
			}
			// The formula is evaluated against the main document and must return an array of
			// organization elements. Those elements go through addHandlers with business
			// authorization filtering allowed.
			List<SysOrgElement> handlers = getSysOrgElementsByFormula(mainModel,
					formula);
			addHandlers(rtnList, rtnIdList, handlers, baseElement, analysis4View, distinct, nodeId, modelId, true);
		} catch (Exception e) {
			// Same error contract as parseHandler: a single parseError row and no partial results.
			rtnList.clear();
			Map<String, String> handlerNames = new HashMap<String, String>();
			rtnList.add(handlerNames);
			handlerNames.put("name",
					ResourceUtil.getString("lbpmNode.nodeHandler.parseError", "sys-lbpmservice"));
			handlerNames.put("parseResult", "parseError");
			if (!(e instanceof NoRecordException)) {
				log.info("解析公式处理人异常：" + formula, e);
			}
		}
	}

	/**
	 * 解析矩阵组织节点,并追加到结果集中
	 * 
	 * @param matrix
	 *            matrix组织脚本
	 * @param distinct
	 *            : 是否过滤冗余人员
	 * @param rtnList rtnIdList
	 *            : 结果集[{name:名称, id:ID},{name:名称, id:ID},...]
	 * @param baseElement
	 *            : 计算基础对象
	 */
	private void parseMatrix(String matrix,
			List<Map<String, String>> rtnList, List<Map<String, String>> rtnIdList,
			SysOrgElement baseElement, boolean distinct, String analysis4View, String modelId, String modelName, String nodeId) {
		try {
			// The model name and main document are resolved exactly as in parseFormula, including
			// the blank new instance when nothing is stored.
			if (StringUtil.isNull(modelName)) {
				LbpmProcess process = accessManager.get(LbpmProcess.class, modelId);
				modelName = process.getFdModelName();
			}
			// 流程主文档
			String serviceName = SysDataDict.getInstance().getModel(modelName).getServiceBean();
			IBaseService service = (IBaseService) SpringBeanUtil.getBean(serviceName);
			IBaseModel mainModel = service.findByPrimaryKey(modelId, null, true);
			// 主文档不存在
			if (mainModel == null) {
				try {
					mainModel = (IBaseModel) ClassUtils.forName(modelName).newInstance();
				} catch (Exception ex) {
					throw new RuntimeException("生成主model类出错: " + modelName, ex);
				}
				if (mainModel instanceof IBaseCreateInfoModel) {
					IBaseCreateInfoModel model = (IBaseCreateInfoModel) mainModel;
					if (model.getDocCreator() == null)
						model.setDocCreator(UserUtil.getUser());
					if (model.getDocCreateTime() == null)
						model.setDocCreateTime(new Date());
				}
			}
			//是否在节点处理人的最后一级处理人为空时，是否找上级
			boolean findLevelOnHandlerEmpty = false;
			//判断当前人经过业务授权后是否已经确定了审批人员
			boolean isAuth = false;
			//加载流程实例信息
			ProcessExecuteService processExecuteService = (ProcessExecuteService)SpringBeanUtil.getBean("lbpmProcessExecuteServiceTarget");
			ProcessInstanceInfo processInstanceInfo =  processExecuteService.load(modelId);
			if(processInstanceInfo != null){
				ProcessDefinition processDefinition = processInstanceInfo.getProcessDefinitionInfo().getDefinition();
				NodeDefinition nodeDefinition = processDefinition.findActivity(nodeId);
				if(nodeDefinition != null && nodeDefinition instanceof AbstractHandlerNode){
					AbstractHandlerNode node = (AbstractHandlerNode)nodeDefinition;
					findLevelOnHandlerEmpty = node.isFindLevelOnHandlerEmpty();
				}
				// Business authorization applies only to manual nodes with a non-empty
				// authorization config. Every other node goes straight to the plain matrix
				// resolution below.
				if(nodeDefinition instanceof AbstractManualNode){
					AbstractManualNode node = (AbstractManualNode)nodeDefinition;
					if(StringUtil.isNotNull(node.getBusinessAuthInfo())){
						try{
							// The regex matches two adjacent double quotes and puts two spaces
							// between them. Empty JSON string values therefore become two-space
							// strings before parsing.
							JSONObject object = JSONObject.fromObject(node.getBusinessAuthInfo().replaceAll("\\\"\"", "\\\"  \""));
							if(object.containsKey("businessAuthId")){
								String businessAuthId = object.getString("businessAuthId");
								if(StringUtil.isNotNull(businessAuthId)){
									// getBoolean throws when "skipUnprivileged" is absent. The
									// catch below then resets isAuth and the plain matrix path
									// runs instead.
									boolean skipUnprivileged = object.getBoolean("skipUnprivileged");
									// finalReview defaults to true when the key is absent, so the
									// block below runs unless both flags are false.
									boolean finalReview = true;
									if(object.containsKey("finalReview")){
										finalReview = object.getBoolean("finalReview");
									}
									if(skipUnprivileged || finalReview){
										if(object.containsKey("businessAuthType")){
											String businessAuthType = object.getString("businessAuthType");
											// For type "formula" the stored id is a script. It is
											// evaluated against the document to obtain the real
											// authorization entry id.
											if("formula".equals(businessAuthType)){
												businessAuthId = getBusinessAuthId(mainModel, businessAuthId);
											}
										}
										String businessAuthFieldType = "BigDecimal";
										String businessFormId = object.getString("businessFormId");
										//是否是下一级审批
										boolean levelReview = false;
										if(object.containsKey("levelReview")){
											levelReview = object.getBoolean("levelReview");
										}
										// The form field named by businessFormId is read as a
										// BigDecimal and returned as text. A null or failed read
										// skips authorization, and the plain matrix path is used.
										String fieldValue = getFieldValue(mainModel,businessAuthFieldType, businessFormId);
										if(StringUtil.isNotNull(fieldValue)){
											//已经授权达到目的
											isAuth = true;
											boolean isContainsRule = false;
											if (object.containsKey("businessRuleId")) {
												String businessRuleId = object.getString("businessRuleId");
												if (StringUtil.isNotNull(businessRuleId)) {
													isContainsRule = isContainsRule(mainModel, businessRuleId);
												}
											}
											Map<String, Object> paramMap = new HashMap<String, Object>();
											paramMap.put("fdAuthId", businessAuthId);
											// A field value that is not numeric makes the
											// BigDecimal constructor throw. The catch then falls
											// back to the plain matrix path.
											paramMap.put("fdParam",new BigDecimal(fieldValue));
											paramMap.put("isContainsRule", isContainsRule);
											//获取矩阵解析后的结果集，可能已经经过部分解析
											Map<SysOrgMatrixRelation, List<SysOrgElement>>  elementMap = getSysOrgElementsByOrgMatrixAuth(mainModel, matrix,findLevelOnHandlerEmpty);
											//矩阵解析后的审批人员
											List<SysOrgElement> currentNodeHandlers = new ArrayList<SysOrgElement>();
											//最终解析后的审批人员
											List<SysOrgElement> rtnHandlers = new ArrayList<SysOrgElement>();
											if(elementMap != null){
												paramMap.put("elementMap", elementMap);
												ILbpmExtBusinessAuthDetailService lbpmExtBusinessAuthDetailService = (ILbpmExtBusinessAuthDetailService)SpringBeanUtil.getBean("lbpmExtBusinessAuthDetailService");
												//获取业务授权内置的安全，是否减签，是否下一级审批
												Map<String, Object> authMap = lbpmExtBusinessAuthDetailService.authDetailCalculationElementsByMartix(paramMap);
												rtnHandlers = (List<SysOrgElement>)authMap.get("rtnHandlers");
												currentNodeHandlers = (List<SysOrgElement>)authMap.get("currentHandlers");
												if(!ArrayUtil.isEmpty(rtnHandlers)){
													// With finalReview the authorized list is cut down.
													// skipUnprivileged keeps only the first authorized
													// person, or the first two when levelReview is set
													// and at least two exist. Otherwise the current
													// handlers are kept up to and including a pivot.
													// Example: current [A,B,C,D], authorized [C,D].
													// Without levelReview the pivot is C, giving
													// [A,B,C]. With levelReview the pivot is D, giving
													// [A,B,C,D].
													if(!ArrayUtil.isEmpty(rtnHandlers) && finalReview){
														if (skipUnprivileged) {
															if(levelReview && rtnHandlers.size() >= 2){
																rtnHandlers = rtnHandlers.subList(0, 2);
															}else{
																rtnHandlers = rtnHandlers.subList(0, 1);
															}
														} else {
															SysOrgElement indexOrg = null;
															if(levelReview && rtnHandlers.size() >= 2){
																indexOrg = rtnHandlers.get(1);
															}else{
																indexOrg = rtnHandlers.get(0);
															}
															if(indexOrg!=null){
																int index  = currentNodeHandlers.indexOf(indexOrg);
																if(index>-1){
																	rtnHandlers = currentNodeHandlers.subList(0, currentNodeHandlers.indexOf(indexOrg)+1);
																}else{
																	// A pivot that is not among the current handlers
																	// keeps all of them.
																	rtnHandlers = currentNodeHandlers;
																}
															}else{
																rtnHandlers = currentNodeHandlers;
															}
														}
													}
													// needAuth is false because the authorization filter
													// has already been applied to this list.
													addHandlers(rtnList, rtnIdList, rtnHandlers, baseElement, analysis4View, distinct, nodeId, modelId, false);
												}
											}
										}
									}
								}
							}
						}catch(Exception e){
							// Any failure in the authorization branch falls back to plain matrix
							// resolution. Handlers already appended before the failure stay in the
							// list.
							isAuth = false;
							log.error("业务授权解析出错", e);
						}
					}
				}
			}
			if(!isAuth){
				// Plain path: resolve the matrix, then let addHandlers apply its own authorization
				// filter when the feature switch is on.
				List<SysOrgElement> handlers = getSysOrgElementsByOrgMatrix(mainModel,matrix,findLevelOnHandlerEmpty);
				addHandlers(rtnList, rtnIdList, handlers, baseElement, analysis4View, distinct, nodeId, modelId, true);
			}
		} catch (Exception e) {
			rtnList.clear();
			Map<String, String> handlerNames = new HashMap<String, String>();
			rtnList.add(handlerNames);
			handlerNames.put("name",
					ResourceUtil.getString("lbpmNode.nodeHandler.parseError", "sys-lbpmservice"));
			handlerNames.put("parseResult", "parseError");
			if (!(e instanceof NoRecordException)) {
				log.info("解析矩阵组织处理人异常：" + matrix, e);
			}
		}
	}

	/**
	 * 解析引用规则处理人
	 * 
	 * @param rule
	 *            引用的规则名称
	 * @param rtnList rtnIdList
	 *            : 结果集[{name:名称, id:ID},{name:名称, id:ID},...]
	 * @param baseElement
	 *            : 计算基础对象
	 * @param modelId
	 *            : 流程ID
	 * @param modelName
	 *            : 模块名
	 */
	@SuppressWarnings("unchecked")
	private void parseRule(String nodeId, String rule,
			List<Map<String, String>> rtnList, List<Map<String, String>> rtnIdList,
			SysOrgElement baseElement, boolean distinct, String analysis4View, String modelId, String modelName) {
		try {
			// A blank rule adds nothing and produces no error row.
			if (StringUtil.isNotNull(rule)) {
				if (StringUtil.isNull(modelName)) {
					LbpmProcess process = accessManager.get(LbpmProcess.class, modelId);
					modelName = process.getFdModelName();
				}
				// 流程主文档
				String serviceName = SysDataDict.getInstance().getModel(modelName).getServiceBean();
				IBaseService service = (IBaseService) SpringBeanUtil.getBean(serviceName);
				IBaseModel mainModel = service.findByPrimaryKey(modelId, null, true);

				// isNew tells the rule script whether the document is stored or is the blank
				// instance built below.
				boolean isNew = false;
				// 主文档不存在
				if (mainModel == null) {
					isNew = true ;
					try {
						mainModel = (IBaseModel) ClassUtils.forName(modelName).newInstance();
					} catch (Exception ex) {
						throw new RuntimeException("生成主model类出错: " + modelName, ex);
					}
					if (mainModel instanceof IBaseCreateInfoModel) {
						IBaseCreateInfoModel model = (IBaseCreateInfoModel) mainModel;
						if (model.getDocCreator() == null)
							model.setDocCreator(UserUtil.getUser());
						if (model.getDocCreateTime() == null)
							model.setDocCreateTime(new Date());
					}
				}
				// 策略规则
				RuleContext ruleContext = new RuleContext(mainModel);
				ruleContext.setScript(rule);
				ruleContext.setReturnType(SysOrgElement.class.getName() + "[]");
				ruleContext.putData("nodeId", nodeId);
				ruleContext.putData("isNew", isNew);
				ruleContext.putData("modelId", modelId);

				RuleEngineRuleProvider ruleEngineRuleProvider = RuleEngineCaller
						.getInstance().createRuleProvider(mainModel);
				// Registers the workflow function set so the rule script can call those functions.
				ruleEngineRuleProvider.addRuleParser(LbpmFunction.class.getName());
				List<SysOrgElement> handlers = (List<SysOrgElement>) ruleEngineRuleProvider
						.executeRules(ruleContext);
				// A null result from the rule engine adds nothing. It is not treated as an error.
				if (handlers != null) {
					addHandlers(rtnList, rtnIdList, handlers, baseElement, analysis4View, distinct, nodeId, modelId, true);
				}
			}
		} catch (Exception e) {
			// Same single parseError row as the other parsers. In addition, the stack trace is
			// printed to standard error.
			rtnList.clear();
			Map<String, String> handlerNames = new HashMap<String, String>();
			rtnList.add(handlerNames);
			handlerNames.put("name",
					ResourceUtil.getString("lbpmNode.nodeHandler.parseError", "sys-lbpmservice"));
			handlerNames.put("parseResult", "parseError");
			if (!(e instanceof NoRecordException)) {
				log.warn("解析引用规则处理人异常：" + rule);
				log.info("解析引用规则处理人异常：" + rule, e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * 解析所有节点
	 * 
	 * @param rtnList
	 *            结果集[{name:名称, id:ID},{name:名称, id:ID},...]
	 * @param baseElement
	 *            : 计算基础对象
	 * @param modelId
	 *            : 流程ID
	 * @param modelName
	 *            : 模块名
	 */
	private void parseAll(List<Map<String, String>> rtnList, SysOrgElement baseElement, String analysis4View,
			String modelId, String modelName) throws Exception {
		// 流程主记录
		LbpmProcess process = accessManager.get(LbpmProcess.class, modelId, true);
		if (process == null) {
			return;
		}
		// The model name always comes from the stored record here, overriding the argument.
		modelName = process.getFdModelName();
		// 流程主模板
		ProcessDefinition processDefinition = processServiceManager.getProcessInfoLoader().loadProcessDefinition(process);
		for (NodeDefinition nodeDefinition : processDefinition.getNodes()) {
			// Draft nodes are reported as the process creator. Their name and id are not
			// XML-escaped, unlike handler rows.
			if (nodeDefinition instanceof DraftNode) { // 草稿节点
				Map<String, String> map = new HashMap<String, String>();
				map.put("nodeId", nodeDefinition.getId());
				map.put("name", process.getFdCreator().getFdName());
				map.put("id", process.getFdCreator().getFdId());
				rtnList.add(map);
			} else if (nodeDefinition instanceof AbstractHandlerNode) {// 处理人节点
				List<Map<String, String>> handlerNames = new ArrayList<Map<String, String>>();
				List<Map<String, String>> handlerIds = new ArrayList<Map<String, String>>();
				AbstractHandlerNode abstractHandlerNode = (AbstractHandlerNode) nodeDefinition;
				// 解析参数
				if (StringUtil.isNull(abstractHandlerNode.getHandlerSelectType())
						|| "org".equals(abstractHandlerNode.getHandlerSelectType())) { // 人员角色
					// Duplicate filtering is turned on only for nodes that isSendNode accepts.
					parseHandler(abstractHandlerNode.getHandlerIds(), handlerNames, handlerIds, baseElement,
							isSendNode(nodeDefinition, modelName), analysis4View, abstractHandlerNode.getId(), modelId);
				} else if ("matrix".equals(abstractHandlerNode.getHandlerSelectType())) { // 矩阵解析
					parseMatrix(abstractHandlerNode.getHandlerIds(), handlerNames, handlerIds, baseElement,
							isSendNode(nodeDefinition, modelName), analysis4View, modelId, modelName, abstractHandlerNode.getId());
				} else if ("rule".equals(abstractHandlerNode.getHandlerSelectType())) { // 引用规则
					parseRule(abstractHandlerNode.getId(), abstractHandlerNode.getHandlerIds(), handlerNames, handlerIds, baseElement,
							isSendNode(nodeDefinition, modelName), analysis4View, modelId, modelName);
				} else { // 公式
					parseFormula(abstractHandlerNode.getHandlerIds(), handlerNames, handlerIds, baseElement,
							isSendNode(nodeDefinition, modelName), analysis4View, modelId, modelName, abstractHandlerNode.getId());
				}
				// 构造返回数据
				Map<String, String> map = new HashMap<String, String>();
				map.put("nodeId", nodeDefinition.getId());
				map.put("name", namesToString(handlerNames));
				map.put("id", idsToString(handlerIds));
				rtnList.add(map);
			}
		}
	}

	/**
	 * 是送审节点：自动执行-处理人-不是任何分支-不是多个分支-不是子流程
	 * 
	 * @param nodeDefinition
	 */
	private boolean isSendNode(NodeDefinition nodeDefinition, String modelName) {
		// Looks up the node type by its type code and model name. Assert.notNull throws
		// IllegalArgumentException if the type is unknown.
		NodeType nodeType = NodeTypeManager.getInstance().getType(
				nodeDefinition.getType(), modelName);
		Assert.notNull(nodeType);
		INodeDesc nodeDesc = nodeType.getNodeDescType().getTaskDesc();
		// A node type without a task description is never counted as a send node.
		if (nodeDesc == null) {
			return false;
		}
		// True only when the node runs automatically and has handlers, and is not a branch, not
		// concurrent and not a sub-process.
		return nodeDesc.isAutomaticRun() && nodeDesc.isHandler()
				&& !nodeDesc.isBranch() && !nodeDesc.isConcurrent()
				&& !nodeDesc.isSubProcess();
	}

	/**
	 * 添加处理人数组到结果集中
	 * 
	 * @param rtnList rtnIdList
	 *            结果集[{name:名称, id:ID},{name:名称, id:ID},...]
	 * @param handlers
	 *            ：处理人数组
	 * @param baseElement
	 *            : 计算基础对象
	 * @param analysis4View
	 *            : 用于查看解析处理人--true，未false替换岗位组织，false没有具体配置的岗位的岗位成员作为处理人
	 */
	private void addHandlers(List<Map<String, String>> rtnList, List<Map<String, String>> rtnIdList,
			List<SysOrgElement> handlers, SysOrgElement baseElement, String analysis4View, boolean distinct, String nodeId, String modelId, boolean needAuth) {
		List<SysOrgElement> postPersons;
		// ----------------------- 处理岗位，通用岗位 ------------------------------------
		handlers = parseSysOrgRole(handlers, baseElement);
		List<String> distinctHandlerIds = new ArrayList<String>();
		List<String> ids = null;
		try {
			// Authorization ids are computed only when the business authorization switch reads
			// "true". Any exception, including one from getBusinessAuthIds, is logged without its
			// stack trace and leaves ids null.
			if ("true".equals(new LbpmSetting().getBusinessauth())) {
				ids = getBusinessAuthIds(modelId, nodeId, handlers);
			}
		} catch (Exception e1) {
			log.error("获取功能开关失败!");
		}
		// Filtering needs both the caller's consent and a computed id list. A null list means no
		// authorization filtering.
		needAuth = needAuth && ids != null;
		for (SysOrgElement handler : handlers) {
			// With distinct, an element whose id was already added, including a post member added
			// earlier, is skipped.
			if (distinct && distinctHandlerIds.contains(handler.getFdId())) {
				continue;
			}
			
			if(needAuth){
				// Only elements of org type 4 or 8 are checked against the authorized ids. Every
				// other type passes unfiltered.
				if((Integer.valueOf(4).equals(handler.getFdOrgType())) || (Integer.valueOf(8).equals(handler.getFdOrgType()))){
					if(!ids.contains(handler.getFdId())){
						continue;
					}
				}
			}
			
			// The id is recorded before the element is expanded, so a later duplicate is skipped
			// even if this element ends up as a summary row.
			distinctHandlerIds.add(handler.getFdId());
			StringBuilder names = new StringBuilder();
			StringBuilder handlerIds = new StringBuilder();
			String parseResult = "";
			Map<String, String> handlerNames = new HashMap<String, String>();
			// Disabled elements keep their name with a localized "disabled" label in parentheses
			// and parseResult "elementDisabled". Such a post is not expanded.
			if (handler.getFdIsAvailable() != null
					&& !handler.getFdIsAvailable()) {
				names.append(StringUtil.XMLEscape(handler.getFdName()));
				handlerIds.append(StringUtil.XMLEscape(handler.getFdId()));
				names.append("(");
				names.append(ResourceUtil.getString(
						"lbpmNode.nodeHandler.elementDisabled", "sys-lbpmservice"));
				names.append(")");
				parseResult = "elementDisabled";
			} else if (Integer.valueOf(4).equals(handler.getFdOrgType())) {// 岗位
				postPersons = handler.getFdPersons();
				// A post with no members is shown with a localized "empty post" label and
				// parseResult "postEmpty".
				if (ArrayUtil.isEmpty(postPersons)) {
					names.append(StringUtil.XMLEscape(handler.getFdName()));
					handlerIds.append(StringUtil.XMLEscape(handler.getFdId()));
					names.append("(");
					names.append(ResourceUtil.getString(
							"lbpmNode.nodeHandler.postEmpty",
							"sys-lbpmservice"));
					names.append(")");
					parseResult = "postEmpty";
				} else {
					// Not for viewing: the post becomes one summary string of name and id, then
					// its members' name and id joined by "/" in parentheses. Example: post P (id
					// p1) with members X (x1) and Y (y1) gives "Pp1(Xx1/Yy1)". Under distinct,
					// members already seen are left out.
					if (!"true".equals(analysis4View)) {
						StringBuffer sp = new StringBuffer();
						sp.append(handler.getFdName());
						sp.append(handler.getFdId());
						sp.append("(");
						int start = sp.length();
						for (int j = 0; j < postPersons.size(); j++) {
							SysOrgElement person = postPersons.get(j);
							if (!distinct
									|| !distinctHandlerIds.contains(person.getFdId())) {
								distinctHandlerIds.add(person.getFdId());
								if (sp.length() > start)
									sp.append("/");
								sp.append(person.getFdName());
								sp.append(person.getFdId());
							}
						}
						sp.append(")");
						// The summary is stored as name, id and parseResult alike. It goes into
						// rtnList only, and continue skips the common map built below.
						Map<String, String> _handlerNames = new HashMap<String, String>();
						_handlerNames.put("name", StringUtil.XMLEscape(sp.toString()));
						_handlerNames.put("id", StringUtil.XMLEscape(sp.toString()));
						_handlerNames.put("parseResult", StringUtil.XMLEscape(sp.toString()));
						rtnList.add(_handlerNames);
						continue;
					} else {
						// For viewing, the post is listed as itself without its members, and its
						// escaped name becomes the parseResult.
						names.append(StringUtil.XMLEscape(handler.getFdName()));
						handlerIds.append(StringUtil.XMLEscape(handler.getFdId()));
						parseResult = StringUtil.XMLEscape(handler.getFdName());
					}
				}
			} else {
				if (16 == handler.getFdOrgType() || 32 == handler.getFdOrgType()) {
					names.append(StringUtil.XMLEscape(handler.getFdName()));
					handlerIds.append(StringUtil.XMLEscape(handler.getFdId()));
					parseResult = StringUtil.XMLEscape(handler.getFdName());
				} else {
					names.append(StringUtil.XMLEscape(handler.getFdName()));
					handlerIds.append(StringUtil.XMLEscape(handler.getFdId()));
					parseResult = StringUtil.XMLEscape(handler.getFdName());
				}
			}
			// Each remaining element becomes one map with escaped name and id, added to both
			// result lists.
			handlerNames.put("name", names.toString());
			handlerNames.put("id", handlerIds.toString());
			handlerNames.put("parseResult", parseResult);
			rtnList.add(handlerNames);
			rtnIdList.add(handlerNames);
		}
	}
	
	/**
	 * Returns the ids of handlers allowed by the node's business authorization, or null when there
	 * is nothing to apply. Null is returned for an unstored document, a non-manual node, an empty
	 * config, both flags false, a blank auth id, an empty field value or a JSON error.
	 */
	private List<String> getBusinessAuthIds(String modelId,String nodeId,List<SysOrgElement> handlers) {
		List<String> ids = null;
		ProcessExecuteService processExecuteService = (ProcessExecuteService)SpringBeanUtil.getBean("lbpmProcessExecuteServiceTarget");
		ILbpmExtBusinessAuthDetailService lbpmExtBusinessAuthDetailService = (ILbpmExtBusinessAuthDetailService)SpringBeanUtil.getBean("lbpmExtBusinessAuthDetailService");
		// An exception here, such as a failed instance load, propagates to addHandlers. Its catch
		// leaves ids null.
		ProcessInstanceInfo processInstanceInfo =  processExecuteService.load(modelId);
		String fdModelName = processInstanceInfo.getProcessInstance().getFdModelName();
		// 流程主文档
		String serviceName = SysDataDict.getInstance().getModel(fdModelName).getServiceBean();
		IBaseService service = (IBaseService) SpringBeanUtil.getBean(serviceName);
		IBaseModel mainModel = null;
		try {
			mainModel = service.findByPrimaryKey(modelId, null, true);
		} catch (Exception e1) {
			log.error("获取主文档失败");
		}
		if(mainModel!=null){
			ProcessDefinition processDefinition = processInstanceInfo.getProcessDefinitionInfo().getDefinition();
			NodeDefinition nodeDefinition = processDefinition.findActivity(nodeId);
			if(nodeDefinition != null && nodeDefinition instanceof AbstractManualNode){
				AbstractManualNode node = (AbstractManualNode)nodeDefinition;
				if(StringUtil.isNotNull(node.getBusinessAuthInfo())){
					try{
						JSONObject object = JSONObject.fromObject(node.getBusinessAuthInfo().replaceAll("\\\"\"", "\\\"  \""));
						if(object.containsKey("businessAuthId")){
							// A missing "skipUnprivileged" key makes getBoolean throw. The catch
							// below then leaves ids null, so no filtering happens.
							boolean skipUnprivileged = object.getBoolean("skipUnprivileged");
							boolean finalReview = true;
							if(object.containsKey("finalReview")){
								finalReview = object.getBoolean("finalReview");
							}
							if(skipUnprivileged || finalReview){
								String businessAuthId = object.getString("businessAuthId");
								if(!StringUtil.isNull(businessAuthId)){
									if(object.containsKey("businessAuthType")){
										String businessAuthType = object.getString("businessAuthType");
										if("formula".equals(businessAuthType)){
											businessAuthId = getBusinessAuthId(mainModel, businessAuthId);
										}
									}
									String businessAuthFieldType = "BigDecimal";
									String businessFormId = object.getString("businessFormId");
									//是否是下一级审批
									boolean levelReview = false;
									if(object.containsKey("levelReview")){
										levelReview = object.getBoolean("levelReview");
									}
									String fieldValue = getFieldValue(mainModel,businessAuthFieldType, businessFormId);
									if(StringUtil.isNotNull(fieldValue)){
										boolean isContainsRule = false;
										if (object.containsKey("businessRuleId")) {
											String businessRuleId = object.getString("businessRuleId");
											if (StringUtil.isNotNull(businessRuleId)) {
												isContainsRule = isContainsRule(mainModel, businessRuleId);
											}
										}
										Map<String, Object> paramMap = new HashMap<String, Object>();
										paramMap.put("fdAuthId", businessAuthId);
										paramMap.put("fdParam",new BigDecimal(fieldValue));
										paramMap.put("isContainsRule", isContainsRule);
										paramMap.put("handlers", handlers);
										//按业务授权计算当前处理人中有权审批的人员
										List<SysOrgElement>  elements = lbpmExtBusinessAuthDetailService.authDetailCalculationElements(paramMap);
										// Same trimming as in parseMatrix, except the pivot is
										// searched in the role-expanded handler list. Example:
										// handlers [A,B,C], authorized [B]. The pivot is B, so ids
										// become [A,B].
										if(!ArrayUtil.isEmpty(elements) && finalReview){
											if (skipUnprivileged) {
												if(levelReview && elements.size() >= 2){
													elements = elements.subList(0, 2);
												}else{
													elements = elements.subList(0, 1);
												}
											} else {
												SysOrgElement indexOrg = null;
												if(levelReview && elements.size() >= 2){
													indexOrg = elements.get(1);
												}else{
													indexOrg = elements.get(0);
												}
												if(indexOrg!=null){
													int index  = handlers.indexOf(indexOrg);
													if(index>-1){
														elements = handlers.subList(0, handlers.indexOf(indexOrg)+1);
													}else{
														//当前节点处理人中没有找到指定的下一级审批人
														elements = handlers;
													}
												}else{
													//需要重新赋值为原先的数据进行过滤
													elements = handlers;
												}
											}
										}
										// Once the field value is present, ids is always a list.
										// An empty authorized result gives an empty list, which
										// filters out every type 4 and 8 handler.
										ids = new ArrayList<String>();
										for(SysOrgElement element : elements){
											ids.add(element.getFdId());
										}
									}
								}
							}
						}
					}catch(Exception e){
						log.error("解析审批权限JSON失败！");
					}
				}
			}			
		}
		return ids;
	}

	//业务授权矩阵权限ID
	private String getBusinessAuthId(IBaseModel model,
			String businessAuthId) {
		// Evaluates the authorization id script as a String. It returns null when evaluation
		// throws and "" when the result is null.
		Object rtn = null;
		//计算公式
		IRuleProvider ruleProvider = processServiceManager.getRuleService().getRuleProvider(new NoExecutionEnvironment(model));
		ruleProvider.addRuleParser(LbpmFunction.class.getName());
		RuleFact fact = new RuleFact(model);
		fact.setScript(businessAuthId);
		fact.setReturnType("String");
		try {
			rtn = ruleProvider.executeRules(fact);
		} catch (Exception e) {
			log.error("公式解析授权条目出错", e);
			return null;
		}
		return rtn != null ? rtn.toString() : "";
	}
	
	//业务授权表单字段
	private String getFieldValue(IBaseModel model,
			String businessAuthFieldType,String businessFormId) throws Exception {
		Object rtn = null;
		//计算公式
		IRuleProvider ruleProvider = processServiceManager.getRuleService().getRuleProvider(new NoExecutionEnvironment(model));
		ruleProvider.addRuleParser(LbpmFunction.class.getName());
		RuleFact fact = new RuleFact(model);
		// The form field id is wrapped in "$" signs so the rule engine reads it as a field
		// reference, with the requested return type.
		fact.setScript("$"+businessFormId+"$");
		fact.setReturnType(businessAuthFieldType);
		try {
			rtn = ruleProvider.executeRules(fact);
		} catch (Exception e) {
			log.error("业务授权公式解析表单字段出错", e);
			return null;
		}
		// Unlike getBusinessAuthId, a null result gives null here, which callers treat as "no
		// value".
		return rtn != null ? rtn.toString() : null;
	}
	
	//业务授权规则ID
	private boolean isContainsRule(IBaseModel model,
			String businessRuleId) throws Exception {
		//计算公式
		IRuleProvider ruleProvider = processServiceManager.getRuleService().getRuleProvider(new NoExecutionEnvironment(model));
		ruleProvider.addRuleParser(LbpmFunction.class.getName());
		RuleFact fact = new RuleFact(model);
		fact.setScript(businessRuleId);
		fact.setReturnType("boolean");
		try {
			// Only the text "true", in any letter case, counts as true. A null result throws on
			// toString and leads to the retry.
			Object rtn = ruleProvider.executeRules(fact);
			return Boolean.valueOf(rtn.toString());
		} catch (Exception e) {
			// Retry treats the script as a number compared with 1. For example, script "x" becomes
			// "x==1". If that also fails, the result is false.
			fact.setScript(businessRuleId + "==1");
			try {
				Object rtn = ruleProvider.executeRules(fact);
				return Boolean.valueOf(rtn.toString());
			} catch (Exception e1) {
			}
			return false;
		}
	}

	/* -------------------------------------- 公共解析方法 --------------------------------- */

	/**
	 * 解析通用岗位
	 * 
	 * @param handlers
	 *            处理人列表
	 * @param baseElement
	 *            计算基础
	 */
	private List<SysOrgElement> parseSysOrgRole(List<SysOrgElement> handlers, SysOrgElement baseElement) {
		// Null entries are removed from the input list in place, before and after role resolution.
		// If resolution throws, the cleaned input is returned unchanged.
		List<SysOrgElement> rtn = handlers;
		try {
			removeNullElement(handlers);
			rtn = processServiceManager.getOrgParseService().parseSysOrgRole(handlers, baseElement);
			removeNullElement(rtn);
			return rtn;
		} catch (Exception e) {
			log.info("解析通用岗位出现错误", e);
			return handlers;
		}
	}

	/**
	 * 解析公式处理人
	 * 
	 * @param mainModel
	 *            主模型
	 * @param formula
	 *            公式
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private List<SysOrgElement> getSysOrgElementsByFormula(IBaseModel mainModel,
			String formula) {
		IRuleProvider ruleProvider = processServiceManager.getRuleService().getRuleProvider(new NoExecutionEnvironment(mainModel));
		ruleProvider.addRuleParser(LbpmFunction.class.getName());
		RuleFact fact = new RuleFact(mainModel);
		fact.setScript(formula);
		fact.setReturnType(SysOrgElement.class.getName() + "[]");
		// The rule engine result is cast directly to a list of organization elements.
		return (List<SysOrgElement>) ruleProvider.executeRules(fact);
	}

	/**
	 * 解析矩阵组织处理人
	 * 
	 * @param mainModel
	 *            主模块对象
	 * @param config
	 *            矩阵条件
	 */
	private List<SysOrgElement> getSysOrgElementsByOrgMatrix(
			IBaseModel mainModel, String config, boolean findLevelOnHandlerEmpty) {
		// The same quote substitution as the authorization config is applied before parsing. Each
		// condition's "value" is a script evaluated against the document.
		JSONObject configJSON = JSONObject.fromObject(config.replaceAll("\\\"\"", "\\\"  \""));
		JSONArray conditionals = configJSON.getJSONArray("conditionals");
		// -------- 对各条件中value进行解析 ------------
		IRuleProvider ruleProvider = processServiceManager.getRuleService().getRuleProvider(new NoExecutionEnvironment(mainModel));
		ruleProvider.addRuleParser(LbpmFunction.class.getName());
		// One fact is reused for every condition, with only its script changed between
		// evaluations.
		RuleFact fact = new RuleFact(mainModel);
		for (int i = 0; i < conditionals.size(); i++) {
			JSONObject conditional = conditionals.getJSONObject(i);
			String conditionalValue = "";
			// 条件左值
			String valueScript = conditional.getString("value");
			fact.setScript(valueScript);
			// Results become strings. A null result becomes "". A model result becomes its id for
			// type "fdId", or its dictionary display property for type "fdName".
			Object valueObj = ruleProvider.executeRules(fact);
			if (valueObj != null) {
				conditionalValue = valueObj.toString();
				if (valueObj instanceof IBaseModel) {
					IBaseModel valueModel = (IBaseModel) valueObj;
					if ("fdId".equals(conditional.getString("type"))) {
						conditionalValue = valueModel.getFdId();
					} else if ("fdName".equals(conditional.getString("type"))) { // 需要根据数据字典的DisplayProperty获取model对应的字段
						SysDictModel dictModel = SysDataDict.getInstance().getModel(ModelUtil.getModelClassName(valueModel));
						if (dictModel != null && dictModel.getDisplayProperty() != null && StringUtil.isNotNull(dictModel.getDisplayProperty())) {
							try {
				                conditionalValue = (String) PropertyUtils.getSimpleProperty(valueModel, dictModel.getDisplayProperty());
				            } catch (Exception e) {
				            	log.error("根据数据字典的DisplayProperty获取model对应的字段时出错", e);
				            }
						}
					}
				}
			}
			// The computed value replaces the script, and "text" is dropped. "idText" and
			// "resultsText" are also removed from the config before resolution.
			conditional.put("value", conditionalValue);
			conditional.remove("text");
		}
		configJSON.remove("idText");
		configJSON.remove("resultsText");
		// The level-climbing flag picks between two org-service methods. The authorization variant
		// below passes it inside the config instead.
		if(findLevelOnHandlerEmpty){
			return processServiceManager.getOrgParseService().parseSysOrgMatrixByLevel(configJSON);
		}else{
			return processServiceManager.getOrgParseService().parseSysOrgMatrix(configJSON);
		}
	}
	
	/**
	 * 按业务授权解析矩阵组织，返回各矩阵关系对应的人员
	 * 
	 * @param mainModel
	 *            主模块对象
	 * @param config
	 *            矩阵条件
	 */
	private Map<SysOrgMatrixRelation, List<SysOrgElement>> getSysOrgElementsByOrgMatrixAuth(
			IBaseModel mainModel, String config, boolean findLevelOnHandlerEmpty) {
		// Unlike the plain variant, the config is parsed without the quote substitution.
		JSONObject configJSON = JSONObject.fromObject(config);
		JSONArray conditionals = configJSON.getJSONArray("conditionals");
		// -------- 对各条件中value进行解析 ------------
		IRuleProvider ruleProvider = processServiceManager.getRuleService().getRuleProvider(new NoExecutionEnvironment(mainModel));
		ruleProvider.addRuleParser(LbpmFunction.class.getName());
		RuleFact fact = new RuleFact(mainModel);
		for (int i = 0; i < conditionals.size(); i++) {
			JSONObject conditional = conditionals.getJSONObject(i);
			String conditionalValue = "";
			// 条件左值
			String valueScript = conditional.getString("value");
			fact.setScript(valueScript);
			Object valueObj = ruleProvider.executeRules(fact);
			if (valueObj != null) {
				conditionalValue = valueObj.toString();
				if (valueObj instanceof IBaseModel) {
					IBaseModel valueModel = (IBaseModel) valueObj;
					if ("fdId".equals(conditional.getString("type"))) {
						conditionalValue = valueModel.getFdId();
					} else if ("fdName".equals(conditional.getString("type"))) { // 需要根据数据字典的DisplayProperty获取model对应的字段
						SysDictModel dictModel = SysDataDict.getInstance().getModel(ModelUtil.getModelClassName(valueModel));
						if (dictModel != null && dictModel.getDisplayProperty() != null && StringUtil.isNotNull(dictModel.getDisplayProperty())) {
							try {
				                conditionalValue = (String) PropertyUtils.getSimpleProperty(valueModel, dictModel.getDisplayProperty());
				            } catch (Exception e) {
				            	log.error("根据数据字典的DisplayProperty获取model对应的字段时出错", e);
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
		// Passed inside the config, so the org service decides about level climbing while grouping
		// people by matrix relation.
		configJSON.put("findLevelOnHandlerEmpty", findLevelOnHandlerEmpty);
		return processServiceManager.getOrgParseService().parseSysOrgMatrixByAuth(configJSON);
	}

	/**
	 * 清除空元素
	 * 
	 * @param list
	 *            列表
	 */
	private void removeNullElement(List<?> list) {
		// A null list is ignored. Removal goes through the iterator so entries can be dropped
		// during the scan.
		if (list != null) {
			Iterator<?> it = list.iterator();
			while (it.hasNext()) {
				if (it.next() == null) {
					it.remove();
				}
			}
		}
	}

	/**
	 * 从名称列表中获取拼接字符串
	 */
	private String namesToString(List<Map<String, String>> handlerNames) {
		// Joins the non-empty "name" values with ";". Rows without a name, or with an empty one,
		// add nothing.
		StringBuffer sb = new StringBuffer();
		String name;
		for (Map<String, String> map : handlerNames) {
			name = map.get("name");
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
	 * 从ID列表中获取拼接字符串
	 */
	private String idsToString(List<Map<String, String>> handlerIds) {
		// Same join over "id". Error rows carry no id, so a failed node yields an empty id string.
		StringBuffer sb = new StringBuffer();
		String id;
		for (Map<String, String> map : handlerIds) {
			id = map.get("id");
			if (StringUtil.isNotNull(id)) {
				if (sb.length() > 0) {
					sb.append(";");
				}
				sb.append(id);
			}
		}
		return sb.toString();
	}

}
