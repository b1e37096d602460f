/*
 * Decides, for the single form field named by refId, whether a JSP body is shown and in which
 * mode: edit, view, readOnly or hidden. doStartTag saves the previous ShowStatus and calls
 * calculateRight. calculateRight hides some field types on anonymous share pages, then builds a
 * parameter map from the JSON rights config. That config has a default dimension (mode_dg) and a
 * per-node dimension (mode_n) matched against the workflow state. The map goes by reflection to
 * the sysFormRightService bean's calculate method, and the result is adjusted and published as
 * ShowStatus and _xformRight. The config, process nodes, status and handler types are cached in
 * request attributes, so every tag on the page shares them; doFinally restores the previous
 * values.
 */
package com.selnotix.kmss.sys.modeling.taglib;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.sys.config.dict.SysDictAttachmentProperty;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog.ILbpmExpecterLogService;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.mobile.util.MobileUtil;
import com.selnotix.kmss.sys.modeling.auth.model.SysModelingRightConfig;
import com.selnotix.kmss.sys.modeling.auth.service.ISysModelingRightConfigService;
import com.selnotix.kmss.sys.modeling.base.util.ModelingLbpmUtil;
import com.selnotix.kmss.sys.modeling.main.forms.ModelingAppModelMainForm;
import com.selnotix.kmss.sys.modeling.main.forms.ModelingAppSimpleMainForm;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgGroup;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.taglib.xform.TagUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.TryCatchFinally;

import org.hibernate.query.NativeQuery;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each instance serves one field through refId. Per-request data lives in request attributes so it
 * can be shared across tags, while the lazily fetched service references and the reflected Method
 * stay on the instance.
 */
public class ModelingRightConfigTag extends BodyTagSupport implements BodyTag, TryCatchFinally {

	private static final Logger log = LoggerFactory
			.getLogger(ModelingRightConfigTag.class);

	/**
	 * 权限上下文存放的attribute key
	 */
	private static final String rightContextKey = ModelingRightConfigTag.class
			.getName() + ".context";

	/**
	 * Request attribute under which getRightConfig keeps the parsed config, so the database lookup
	 * and JSON parse happen once per request rather than once per field.
	 */
	private static final String rightConfigtKey = ModelingRightConfigTag.class
			.getName() + ".config";

	/**
	 * 默认维度的配置key
	 */
	private static final String MODE_GD = "mode_dg";

	/**
	 * 节点维度的配置key
	 */
	private static final String MODE_N = "mode_n";

	/**
	 * 存放标签执行后的最终权限结果
	 */
	private static final String pageRightVarName = "_xformRight";

	/**
	 * 流程状态的key
	 */
	private static final String processStatusKey = "_processStatusKey";

	/**
	 * 当前处理人的key
	 */
	private static final String isCurNodeHandelPeople = "_isCurNodeHandelPeople";

	/**
	 * 历史处理人的key
	 */
	private static final String isHistoryNodeHandelPeople = "_isHistoryNodeHandelPeople";

	/**
	 * 当前流程节点的key
	 */
	private static final String lbpmNodesKey = "_lbpmNodesKey";

	/**
	 * 当前流程节点配置数据的key
	 */
	private static final String nodeJsonKey = "_nodeJsonKey";

	/**
	 * 当前流程节点权限数据的key
	 */
	private static final String curNodeWorkItemTypeKey = "_curNodeWorkItemTypeKey";

	/**
	 * 文档权限控制--编辑
	 */
	private static final String edit = "edit";

	/**
	 * 文档权限控制--阅读
	 */
	private static final String view = "view";

	/**
	 * 文档权限控制--隐藏
	 */
	private static final String hidden = "hidden";

	/**
	 * 属性ID
	 */
	private String refId;

	public String getRefId() {
		return refId;
	}

	public void setRefId(String refId) {
		this.refId = refId;
	}

	/**
	 * 获取权限控制参数
	 *
	 * @return
	 */
	protected Map<String, Object> getRightAttributes(ExtendForm form) {
		// 初始化Attributes
		Map<String, Object> elementConfig = new HashMap<String, Object>();
		// An empty map makes calculateRight return true without calling the rights service, so a
		// tag without a field ID always shows its body.
		if (StringUtil.isNull(getRefId())) {
			return elementConfig;
		}
		// The config is null when the service lookup threw in getRightConfig; null and empty are
		// both treated as having no rules.
		JSONObject rightConfig = getRightConfig(form);
		if (rightConfig == null || rightConfig.isEmpty()) {
			return elementConfig;
		}
		if (log.isDebugEnabled()) {
			log.debug(" rightConfig " + rightConfig.toString());
		}
		// 归档维度维度（编辑、阅读、隐藏）
		if (rightConfig.containsKey(MODE_GD)) {
			JSONObject mode_gd = rightConfig.getJSONObject(MODE_GD);

			// mode_dg is keyed either by form method and then field ID, or by field ID directly.
			// Example: method "add" and mode_dg {"add":{"fdTitle":{"value":"view"}}} with refId
			// fdTitle pass {"value":"view"} to buildElementConfig, giving mode_d = mode_g =
			// "view".
			if (mode_gd.containsKey(form.getMethod())) {
				JSONObject methodCfg = mode_gd.getJSONObject(form.getMethod());
				if (methodCfg.containsKey(getRefId())) {
					JSONObject p = methodCfg.getJSONObject(getRefId());
					buildElementConfig(elementConfig, p);
				}
			} else if (mode_gd.containsKey(getRefId())) {
				// 按属性ID直接配置的结构，如'ATT_FILE':{ 'value': 'view'}
				JSONObject p = mode_gd.getJSONObject(getRefId());
				// The direct-by-field layout is consulted only when no key matches the current
				// form method.
				buildElementConfig(elementConfig, p);
			}

		}

		// 文档节点维度（编辑、阅读、隐藏）
		if (!rightConfig.containsKey(MODE_N)) {
			// This inserts an empty object into the config cached for the request, so later
			// getJSONObject(MODE_N) calls return an object instead of null.
			rightConfig.put(MODE_N, new JSONObject());
		}

		// Node-level rules are applied only to flow-backed forms; other forms keep just what the
		// default dimension produced.
		if (form instanceof ModelingAppModelMainForm) {
			// The first tag on the page computes the node map; getHandlerNodeConfig also stores
			// the process status, node list and work item types that the following lines read back
			// from the request.
			JSONObject mode_ns = (JSONObject) getRequest()
					.getAttribute(nodeJsonKey);
			if (mode_ns == null) {
				mode_ns = getHandlerNodeConfig(rightConfig, form);
			}

			// 获取工作流的状态
			String processStatus = (String) getRequest()
					.getAttribute(processStatusKey);
			// 草稿 00 废弃 30 直接是历史处理人
			if ("00".equals(processStatus) || "30".equals(processStatus)) {
				// Node rules replace the default-dimension entries here, because
				// setHistoryHandlerPeopleConfig clears the map before filling it.
				setHistoryHandlerPeopleConfig(elementConfig, mode_ns, rightConfig);
			} else {
				List<LbpmNode> fdNodes = (List<LbpmNode>) getRequest()
						.getAttribute(lbpmNodesKey);
				JSONObject curNodeWorkItemType = (JSONObject) getRequest()
						.getAttribute(curNodeWorkItemTypeKey);
				String workItemType = null;
				String factNodeId = null;
				// If the node list or the type map is missing, for instance after a failed lookup
				// in getHandlerNodeConfig, no node rule applies. Each set*Config call clears
				// elementConfig, so the last node in list order with a recognised type decides the
				// result.
				for (int i = 0; fdNodes != null && curNodeWorkItemType != null
						&& i < fdNodes.size(); i++) {
					factNodeId = fdNodes.get(i).getFdFactNodeId();
					workItemType = curNodeWorkItemType.getString(factNodeId);
					// 当前处理人
					if (isCurNodeHandelPeople.equals(workItemType)) {
						// All process nodes are passed, not only the matching one, so every node
						// configured for this field contributes a mode_<nodeId> entry.
						setCurNodeHandelPeopleConfig(elementConfig, mode_ns, fdNodes);
						continue;
					} else if (isHistoryNodeHandelPeople.equals(workItemType)) {
						// 历史处理人
						setHistoryHandlerPeopleConfig(elementConfig, mode_ns, rightConfig);
						continue;
					} else if ("communicateWorkitem".equals(workItemType)) {
						setCurNodeCommunicatePeopleConfig(elementConfig, mode_ns, fdNodes);
						continue;
					}
				}

			}

		}
		if (log.isDebugEnabled()) {
			log.debug(getRefId() + " right value " + elementConfig);
		}

		return elementConfig;
	}

	/**
	 * 获取每个节点的权限配置
	 *
	 * @return
	 */
	private JSONObject getHandlerNodeConfig(JSONObject rightConfig, IExtendForm form) {
		LbpmProcess process;
		// 文档节点维度（编辑、阅读、隐藏）
		JSONObject nodeJson = new JSONObject();
		// Any failure jumps to the catch block. nodeJson may then be partial or empty, but it is
		// still cached below, so later tags on the page do not retry.
		try {
			// A transient model holding only the form's fdId is enough input for the process
			// lookup.
			ModelingAppModelMain modelMain = new ModelingAppModelMain();
			modelMain.setFdId(form.getFdId());
			process = ModelingLbpmUtil.getProcess(modelMain);

			// 获取流程状态
			getRequest().setAttribute(processStatusKey, process.getFdStatus());
			// 获取流程节点
			List<LbpmNode> fdNodes = process.getFdNodes();
			getRequest().setAttribute(lbpmNodesKey, fdNodes);
			JSONObject curNodeWorkItemType = getCurNodeWorkItemType(
					process.getFdId());
			String workItemType = null;
			String factNodeId = null;
			JSONObject mode_n = rightConfig.getJSONObject(MODE_N);
			// 草稿 00 废弃 30 直接是历史处理人
			if ("00".equals(process.getFdStatus())
					|| "30".equals(process.getFdStatus())) {
				// 设置成历史人的权限
				handlerHistoryPeople(process, mode_n, nodeJson);
			} else {
				// For each node, the config is copied when the current user is a current handler.
				// Otherwise a history-handler match is attempted, which may merge several nodes'
				// configs into nodeJson.
				for (int i = 0; i < fdNodes.size(); i++) {
					factNodeId = fdNodes.get(i).getFdFactNodeId();
					workItemType = curNodeWorkItemType.getString(factNodeId);
					// 当前处理人
					if (isCurNodeHandelPeople.equals(workItemType)
							|| "communicateWorkitem".equals(workItemType)) {
						nodeJson.put(factNodeId, mode_n.getJSONObject(factNodeId));
					} else {
						// 其他节点进行处理人判断并识别 记录覆盖历史人信息
						Boolean isHistoryHandelPeople = handlerHistoryPeople(
								process, mode_n, nodeJson);
						if (isHistoryHandelPeople) {
							// Marking the node makes getRightAttributes apply the history-handler
							// rule for it.
							curNodeWorkItemType.put(factNodeId, isHistoryNodeHandelPeople);
						}
					}
				}

			}
			// 记录数据
			getRequest().setAttribute(curNodeWorkItemTypeKey, curNodeWorkItemType);

		} catch (Exception e) {
			// The exception is logged only when debug logging is enabled.
			if (log.isDebugEnabled()) {
				log.debug("获取权限配置失败 {}", e);
			}
		}

		// Cached for the rest of the request even when the try block failed.
		getRequest().setAttribute(nodeJsonKey, nodeJson);

		return nodeJson;
	}

	/**
	 * 历史处理人只读的权限
	 *
	 * @param process
	 * @param mode_n
	 * @param nodeJson
	 * @return
	 * @throws Exception
	 */
	private boolean handlerHistoryPeople(LbpmProcess process, JSONObject mode_n,
										 JSONObject nodeJson) throws Exception {
		// The current user counts as a history handler when their login name is among all handler
		// login names of the process.
		List<String> allHandlersLoginNames = ModelingLbpmUtil
				.getAllHandlersLoginNames(process);
		Boolean isHistoryHandelPeople = allHandlersLoginNames
				.contains(UserUtil.getKMSSUser().getUsername());
		if (isHistoryHandelPeople) {// 当前用户是流程历史处理人
			// Selects the fact node IDs of history nodes that own a history work item of this
			// process handled by the current user; both values are bound as named parameters.
			String sql = "select fd_fact_node_id from lbpm_history_node where fd_id in (select fd_node_id from lbpm_history_workitem where fd_process_id =:processId and fd_handler_id =:handlerId)";
			@SuppressWarnings("unchecked")
			NativeQuery nativeQuery = getSysModelingRightConfigService()
					.getBaseDao().getSession().createSQLQuery(sql);
			nativeQuery.setParameter("processId", process.getFdId());
			nativeQuery.setParameter("handlerId", UserUtil.getKMSSUser().getUserId());
			// Each element is a fact node ID string, matched against mode_n keys below.
			List list = nativeQuery.list();
			// 匹配历史人相关节点的配置（处理人为【是】的节点）
			historyHandlerMergeConfig(mode_n, list, nodeJson);
		}

		return isHistoryHandelPeople;
	}

	/**
	 * 权限数据转换
	 *
	 * @return
	 */
	private JSONObject historyHandlerMergeConfig(JSONObject mode_n, List list,
												 JSONObject nodeJson) {
		// resultJson is the caller's nodeJson object itself, so the merge changes the caller's map
		// directly.
		JSONObject resultJson = nodeJson;
		// 判断mode_n是否为空
		if (mode_n == null || mode_n.isEmpty()) {
			return resultJson;
		}
		// 匹配历史人相关节点的配置（处理人为【是】的节点）
		Map<String, JSONObject> mergeMap = new HashMap<>();
		// Example: list ["N2","N3"] and mode_n holding only N2 give mergeMap {N2: cfg}; N3 is
		// skipped because it has no config.
		for (int i = 0; i < list.size(); i++) {
			if (mode_n.containsKey(list.get(i))) {
				mergeMap.put((String) list.get(i),
						mode_n.getJSONObject((String) list.get(i)));
			}
		}

		Iterator<Map.Entry<String, JSONObject>> iterator = mergeMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, JSONObject> entry = iterator.next();
			// 如果值为空，则不进行合并处理
			if (entry.getValue() == null) {
				continue;
			}
			// An existing entry for the same node, for example one from a current-handler node, is
			// overwritten.
			resultJson.put(entry.getKey(), entry.getValue());
		}
		return resultJson;
	}

	/**
	 * 获取当前节点权限
	 *
	 * @return
	 * @throws Exception
	 */
	private JSONObject getCurNodeWorkItemType(String processId) throws Exception {
		// Returns a map of node ID to "_isCurNodeHandelPeople" for each node where one of the
		// expected handlers resolves to the current user. An empty map is returned when there is
		// no process ID, no handlers, or no matching org elements.
		JSONObject result = new JSONObject();
		if (StringUtil.isNull(processId)) {
			return result;
		}
		ILbpmExpecterLogService lbpmExpecterLogService = (ILbpmExpecterLogService) SpringBeanUtil
				.getBean("lbpmExpecterLogService");
		Map<String, List<String>> historyNodeIdHandlerIds = lbpmExpecterLogService
				.findHistoryNodeIdHandlerIds(processId);
		Map<String, List<String>> currentNodeIdHandlerIds = lbpmExpecterLogService
				.findCurrentNodeIdHandlerIds(processId);
		Map<String, List<String>> nodeIdHandlerIds = new HashMap<>();
		nodeIdHandlerIds.putAll(historyNodeIdHandlerIds);
		// Current handlers are added after history ones, so for a node in both maps the current
		// handler list replaces the history list.
		nodeIdHandlerIds.putAll(currentNodeIdHandlerIds);
		List<String> allHandlerIds = new ArrayList<>();
		for (String key : nodeIdHandlerIds.keySet()) {
			allHandlerIds.addAll(nodeIdHandlerIds.get(key));
		}
		if (allHandlerIds.isEmpty()) {
			return result;
		}
		ISysOrgElementService sysOrgElementService = (ISysOrgElementService) SpringBeanUtil
				.getBean("sysOrgElementService");
		HQLInfo hqlInfo = new HQLInfo();
		// One query fetches all handler elements by an IN clause; the map below then resolves IDs
		// without further queries.
		hqlInfo.setWhereBlock(HQLUtil.buildLogicIN("sysOrgElement.fdId", allHandlerIds));
		List<SysOrgElement> elementList = sysOrgElementService.findList(hqlInfo);
		if (elementList.isEmpty()) {
			return result;
		}
		Map<String, SysOrgElement> elementMap = new HashMap<>();
		for (SysOrgElement sysOrgElement : elementList) {
			elementMap.put(sysOrgElement.getFdId(), sysOrgElement);
		}
		// 判断当前用户是否为节点的处理人
		List<String> nodeHandlerIds = null;
		// Example: node N1 has handlers [g1], where g1 contains the current user through its
		// members; checkIsWorkitemExpecter(g1) is true, so the result is
		// {N1:"_isCurNodeHandelPeople"}. Handler IDs with no matching element are skipped.
		for (String key : nodeIdHandlerIds.keySet()) {
			nodeHandlerIds = nodeIdHandlerIds.get(key);
			if (nodeHandlerIds.isEmpty()) {
				continue;
			}
			for (int i = 0; i < nodeHandlerIds.size(); i++) {
				if (elementMap.containsKey(nodeHandlerIds.get(i))) {
					if (checkIsWorkitemExpecter(elementMap.get(nodeHandlerIds.get(i)))) {
						result.put(key, isCurNodeHandelPeople);
					}
				}
			}

		}
		return result;
	}

	/**
	 * 判断当前用户是否属于该组织元素
	 *
	 * @return 当前用户属于该组织元素时返回true
	 */
	private boolean checkIsWorkitemExpecter(SysOrgElement fdExpecter) {
		// 当前用户
		String userName = UserUtil.getKMSSUser().getUsername();
		if (fdExpecter == null) {
			return false;
		}
		ISysOrgCoreService sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil
				.getBean("sysOrgCoreService");
		List fdPersons = null;
		// The search recurses by org type. Types 1 and 2 walk getFdChildren, 4 walks getFdPersons
		// and 16 walks the members of a SysOrgGroup. Type 8 is compared by login name after
		// formatting. Any other type returns false.
		switch (fdExpecter.getFdOrgType()) {
		case 1:
			fdPersons = fdExpecter.getFdChildren();
			for (int i = 0; i < fdPersons.size(); i++) {
				if (checkIsWorkitemExpecter((SysOrgElement) fdPersons.get(i))) {
					return true;
				}
			}
			break;
		case 2:
			fdPersons = fdExpecter.getFdChildren();
			for (int i = 0; i < fdPersons.size(); i++) {
				if (checkIsWorkitemExpecter((SysOrgElement) fdPersons.get(i))) {
					return true;
				}
			}
			break;
		case 4:
			fdPersons = fdExpecter.getFdPersons();
			for (int i = 0; i < fdPersons.size(); i++) {
				if (checkIsWorkitemExpecter((SysOrgElement) fdPersons.get(i))) {
					return true;
				}
			}
			break;
		case 8:
			try {
				// If formatting fails, the error is logged and the unformatted element is used for
				// the login-name comparison.
				fdExpecter = sysOrgCoreService.format(fdExpecter);
			} catch (Exception e) {
				log.error("格式化组织架构元素 error {}", e);
			}
			if (userName.equals(((SysOrgPerson) fdExpecter).getFdLoginName())) {
				return true;
			}
			break;
		case 16:
			fdPersons = ((SysOrgGroup) fdExpecter).getFdMembers();
			for (int i = 0; i < fdPersons.size(); i++) {
				if (checkIsWorkitemExpecter((SysOrgElement) fdPersons.get(i))) {
					return true;
				}
			}
			break;
		}
		return false;
	}

	/**
	 * 设置当前权限
	 *
	 * @param elementConfig
	 * @param mode_ns
	 * @param fdNodes
	 */
	private void setCurNodeHandelPeopleConfig(Map<String, Object> elementConfig,
											  JSONObject mode_ns, List<LbpmNode> fdNodes) {
		// The map is cleared and then filled with one pair per configured node. Example: node N1,
		// mode_ns {N1:{fdTitle:{value:"edit"}}} and refId fdTitle give {mode_N1:"edit",
		// def_N1:"false"}. mode_d and mode_g are not set here.
		elementConfig.clear();
		for (int i = 0; i < fdNodes.size(); i++) {
			// 拿到当前节点标识
			String key = fdNodes.get(i).getFdFactNodeId();
			if (mode_ns.getJSONObject(key) == null) {
				continue;
			}
			JSONObject p = mode_ns.getJSONObject(key)
					.getJSONObject(getRefId());
			if (p != null) {
				String value = p.getString("value");
				if (StringUtil.isNotNull(value)) {
					elementConfig.put("mode_" + key, value);
					elementConfig.put("def_" + key, false + "");
				}
			}
		}
	}

	/**
	 * 设置历史处理人权限
	 *
	 * @param elementConfig
	 * @param mode_ns
	 * @param rightConfig
	 */
	private void setHistoryHandlerPeopleConfig(
			Map<String, Object> elementConfig, JSONObject mode_ns,
			JSONObject rightConfig) {
		// Unlike the current-handler case, this iterates every key of mode_ns rather than the
		// process node list. mode_g keeps the value of whichever node is visited last.
		elementConfig.clear();
		for (String key : mode_ns.keySet()) {
			// 拿到当前节点标识
			if (mode_ns.getJSONObject(key) == null) {
				continue;
			}
			JSONObject p = mode_ns.getJSONObject(key)
					.getJSONObject(getRefId());
			if (p != null) {
				String value = p.getString("value");
				if (StringUtil.isNotNull(value)) {
					elementConfig.put("mode_" + key, value);
					elementConfig.put("def_" + key, false + "");
					elementConfig.put("mode_g", value);
				}
			}
		}

		// 流程默认维度特殊处理
		if (rightConfig.containsKey(MODE_GD)) {
			JSONObject nodeJsonGD = rightConfig.getJSONObject(MODE_GD);
			for (String key : nodeJsonGD.keySet()) {
				// 流程默认维度与节点一样隐藏逻辑，并且尽量覆盖节点权限
				if (!hidden.equals(nodeJsonGD.getJSONObject(key).getString("value"))) {
					continue;
				}
				// 只是 隐藏才进行权限覆盖
				if (nodeJsonGD.getJSONObject(key).containsKey("readerIds")
						&& nodeJsonGD.getJSONObject(key).getString("readerIds")
						.contains(UserUtil.getKMSSUser().getUserId())) {
					buildElementConfig(elementConfig, nodeJsonGD.getJSONObject(key));
				}
			}

		}
	}

	/**
	 * 设置当前权限
	 *
	 * @param elementConfig
	 * @param mode_ns
	 * @param fdNodes
	 */
	private void setCurNodeCommunicatePeopleConfig(Map<String, Object> elementConfig,
												   JSONObject mode_ns, List<LbpmNode> fdNodes) {
		// Same pairing as setCurNodeHandelPeopleConfig, except that edit is lowered to view, so a
		// consulted user can read but not edit.
		elementConfig.clear();
		for (int i = 0; i < fdNodes.size(); i++) {
			// 拿到当前节点标识
			String key = fdNodes.get(i).getFdFactNodeId();
			if (mode_ns.getJSONObject(key) == null) {
				continue;
			}
			JSONObject p = mode_ns.getJSONObject(key)
					.getJSONObject(getRefId());
			if (p != null) {
				String value = p.getString("value");
				if (StringUtil.isNotNull(value)) {
					// 征询意见节点可编辑的字段，改成只读
					value = edit.equals(value) ? view : value;
					elementConfig.put("mode_" + key, value);
					elementConfig.put("def_" + key, false + "");
				}
			}
		}
	}

	/**
	 * Sets mode_d and mode_g to the configured value and adds readerIds only for hidden entries.
	 * Example: {"value":"hidden","readerIds":"u1;u2"} gives readerIds ";u1;u2" and mode_d = mode_g
	 * = "hidden". An empty value leaves the map untouched.
	 */
	private void buildElementConfig(Map<String, Object> elementConfig, JSONObject p) {
		String value = p.getString("value");
		if (StringUtil.isNull(value)) {
			return;
		}
		if (hidden.equals(value)) {
			String readerIds = "";
			if (p.containsKey("readerIds")
					&& StringUtil.isNotNull(p.getString("readerIds"))) {
				readerIds = readerIds + ";" + p.getString("readerIds");
			}
			if (StringUtil.isNotNull(readerIds)) {
				elementConfig.put("readerIds", readerIds);
			}
		}
		elementConfig.put("mode_d", value);
		elementConfig.put("mode_g", value);
	}

	/**
	 * All cfg attributes share the prefixed key namespace, so other tags using the same prefix see
	 * the ShowStatus stored here.
	 */
	protected Object getAttribute(String name) {
		return getRequest().getAttribute(
				"com.selnotix.kmss.web.taglib.cfg." + name);
	}

	/**
	 * A null value is ignored. A Stack is stored as given, and any other value is wrapped in a new
	 * one-element Stack, so readers always find a Stack.
	 */
	@SuppressWarnings("unchecked")
	protected void setAttribute(String name, Object value) {
		if (value == null) {
			return;
		}
		if (value instanceof Stack) {
			getRequest().setAttribute("com.selnotix.kmss.web.taglib.cfg." + name,
					value);
		} else {
			Stack stack = new Stack();
			stack.add(value);
			getRequest().setAttribute("com.selnotix.kmss.web.taglib.cfg." + name,
					stack);
		}
	}

	protected void removeAttribute(String name) {
		getRequest().removeAttribute(
				"com.selnotix.kmss.web.taglib.cfg." + name);
	}

	@Override
	public void doCatch(Throwable err) throws Throwable {
		log.error("权限标签出错:", err);
	}

	@Override
	public void doFinally() {
		// Restores ShowStatus and _xformRight to what they were before this tag. When nothing was
		// set, both are removed; otherwise _xformRight gets the first stack element, which is the
		// single value setAttribute stored.
		if (oldShowStatus == null) {
			// 恢复之前的状态
			removeAttribute("ShowStatus");

			pageContext.removeAttribute(pageRightVarName,
					PageContext.PAGE_SCOPE);
		} else {
			setAttribute("ShowStatus", oldShowStatus);
			// 恢复之前的状态
			if (oldShowStatus instanceof Stack
					&& !((Stack<?>) oldShowStatus).isEmpty()) {
				pageContext.setAttribute(pageRightVarName,
						(String) ((Stack<?>) oldShowStatus).get(0));
			} else {
				pageContext.setAttribute(pageRightVarName, oldShowStatus);
			}
		}
		// Clearing saved state and calling release() keeps a reused tag instance from carrying
		// values into its next use.
		oldShowStatus = null;
		release();
	}

	/**
	 * 获取配置信息
	 *
	 * @return
	 */

	protected JSONObject getRightConfig(ExtendForm form) {

		// The flow ID comes from the request attribute or a flow form's getFdFlowId. The model ID
		// comes from the request attribute, or from a simple form's getFdModelId when neither ID
		// is set. When both IDs exist, the flow ID wins.
		JSONObject config = (JSONObject) getRequest()
				.getAttribute(rightConfigtKey);
		if (config != null) { // 已缓存的配置信息
			return config;
		}

		String fdAppModelId = (String) getRequest().getAttribute("fdAppModelId");
		String fdAppFlowId = (String) getRequest().getAttribute("fdAppFlowId");

		if (StringUtil.isNull(fdAppFlowId)
				&& form instanceof ModelingAppModelMainForm) {
			fdAppFlowId = ((ModelingAppModelMainForm) form).getFdFlowId();

		}

		if (StringUtil.isNull(fdAppFlowId) && StringUtil.isNull(fdAppModelId)) {
			if (form instanceof ModelingAppSimpleMainForm) {
				fdAppModelId = ((ModelingAppSimpleMainForm) form).getFdModelId();
			}
		}

		if (StringUtil.isNull(fdAppModelId)
				&& StringUtil.isNull(fdAppFlowId)) {
			// Returned without caching, so each tag repeats this check, which is cheap.
			return new JSONObject();
		}

		try {

			SysModelingRightConfig right = null;
			if (StringUtil.isNotNull(fdAppFlowId)) {

				right = getSysModelingRightConfigService()
						.getModelingRightConfigByFlowId(fdAppFlowId);

			} else if (StringUtil.isNotNull(fdAppModelId)) {

				right = getSysModelingRightConfigService()
						.getModelingRightConfigByModelId(fdAppModelId);

			}

			// A record with empty JSON leaves config null. Setting a null request attribute
			// removes it under the servlet API, so such a result is not cached and callers treat
			// it as no config.
			if (right != null) {
				if (StringUtil.isNotNull(right.getFdJson())) {
					config = JSON.parseObject(right.getFdJson());
				}
			} else {
				config = new JSONObject();
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
		getRequest().setAttribute(rightConfigtKey, config);

		return config;

	}

	/**
	 * 获取上下文
	 *
	 * @return
	 */
	@SuppressWarnings("unchecked")
	protected Map<String, Object> getRightContext() {
		// One map per request, created on first use and passed as the third argument to the rights
		// service so it can keep state across fields.
		Map<String, Object> context = (Map<String, Object>) getRequest()
				.getAttribute(rightContextKey);
		if (context == null) {
			context = new HashMap<String, Object>();
			getRequest().setAttribute(rightContextKey, context);
		}
		return context;
	}

	protected Object oldShowStatus;

	@Override
	public int doStartTag() throws JspException {
		// Captured before the calculation overwrites ShowStatus, so doFinally can put it back.
		this.oldShowStatus = getAttribute("ShowStatus");
		try {
			// A hidden result skips the body. Exceptions are wrapped in JspException, which the
			// container passes to doCatch.
			if (!calculateRight()) {
				return SKIP_BODY;
			}
			return EVAL_BODY_INCLUDE;
		} catch (Exception e) {
			throw new JspException(e);
		}
	}

	@Override
	public int doEndTag() throws JspException {
		return EVAL_PAGE;
	}

	protected HttpServletRequest getRequest() {
		return (HttpServletRequest) pageContext.getRequest();
	}

	/**
	 * 匿名屏蔽控件类型
	 */
	static String[] anonymousShieldType = { "address", "new_address",
			"formula_calculation", "relevance", "massData", "filling",
			"fragmentSet" };

	private Method calculateMethod;

	private Object rightService;

	private ISysModelingRightConfigService sysModelingRightConfigService;

	/**
	 * 权限计算
	 */
	protected boolean calculateRight() throws Exception {

		// On the external share and anonymous token URIs, certain field types are hidden before
		// any rights lookup.
		String uri = getRequest().getRequestURI();
		ExtendForm form = (ExtendForm) TagUtils.getFormBean(getRequest());

		if (uri.contains("/sys/modeling/main/externalShare.do")
				|| uri.contains("sys/anonymous/enter/token.do")) {
			if (!anonymousFilter(form)) {
				return false;
			}
		}

		// 获取权限控制参数
		Map<String, Object> attributes = getRightAttributes(form);
		// With no rules, the body is shown and neither ShowStatus nor _xformRight is set by this
		// tag.
		if (attributes == null || attributes.isEmpty()) {
			return true;
		}

		// 执行权限计算
		String result = this.doCalculate(form, attributes);
		// 转换权限判断结果
		result = convert(result);

		String xformBaseType = (String) this.pageContext
				.findAttribute("SysForm.base.showStatus");
		String method = pageContext.getRequest().getParameter("method");
		// 移动端只读页面中（非查看方法），阅读权限转为只读
		boolean mobile = MobileUtil.isMobile(
				(HttpServletRequest) this.pageContext.getRequest());
		// Example: on a mobile page whose base status is readOnly and whose method parameter is
		// "edit", a "view" result becomes "readOnly".
		if (mobile && "readOnly".equals(xformBaseType) && !"view".equals(method)) {
			if ("view".equalsIgnoreCase(result)) {
				result = "readOnly";
			}
		}
		// 特殊处理：简单模块中默认维度均为阅读时，编辑权限转为阅读
		if (form instanceof ModelingAppSimpleMainForm && "edit".equalsIgnoreCase(result)) {
			if (!attributes.isEmpty()
				&& "view".equals(attributes.get("mode_d").toString())
				&& "view".equals(attributes.get("mode_g").toString())) {
				result = "view";
			}
		}
		// 打印时编辑、只读转为阅读
		result = this.convert(result, form);

		// ShowStatus is stored as a one-element Stack; _xformRight holds the plain string in page
		// scope.
		this.setAttribute("ShowStatus", result);
		// 存入页面变量，以便其他tag可获取权限结果
		this.pageContext.setAttribute(pageRightVarName, result);

		return !("hidden".equals(result));
	}

	/**
	 * 执行权限计算
	 */
	protected String doCalculate(ExtendForm form, Map<String, Object> attr)
			throws Exception {
		// Invokes calculate(ExtendForm, Map, Map) on the sysFormRightService bean by reflection,
		// passing the form, the built parameters and the request-wide context, and casts the
		// result to String.
		return (String) getRightServiceMethod().invoke(getRightService(),
				form, attr, getRightContext());
	}

	protected String convert(String result, ExtendForm form) {
		// SysForm.isPrint must be the string "true" for print conversion to apply.
		String isPrint = (String) this.getRequest()
				.getAttribute("SysForm.isPrint");
		if ("true".equals(isPrint)
				&& ("edit".equals(result) || "readOnly".equals(result))) {
			return "view";
		}

		return result;
	}

	/**
	 * 转换权限结果(JS控件权限标签时用,其它情况可重载此方法)
	 */
	protected String convert(String right) {
		// 允许重写此方法修改权限结果
		if (log.isDebugEnabled()) {
			log.debug("权限标签计算结果：'" + right + "'");
		}

		// The match ignores case and returns the canonical form; "show" maps to readOnly. Any
		// other value, including null and readOnly itself, becomes hidden.
		if ("view".equalsIgnoreCase(right)) {
			return "view";
		} else if ("show".equalsIgnoreCase(right)) {
			return "readOnly";
		} else if ("edit".equalsIgnoreCase(right)) {
			return "edit";
		}
		return "hidden";
	}

	// 匿名处理逻辑（匿名时控件可编辑却不能获取数据字典，屏蔽控件）
	private boolean anonymousFilter(ExtendForm form) throws Exception {
		// Filtering applies only to simple forms opened with an fdAppModelId parameter. refId is
		// split on dots: one part names a main-form field, two parts name "subTable.field". A
		// false return hides the field.
		String fdAppModelId = getRequest().getParameter("fdAppModelId");
		if (StringUtil.isNotNull(fdAppModelId) && form instanceof ModelingAppSimpleMainForm) {

			SysDictModel dictModel = TagUtils.getDictModel(getRequest());
			String[] split = getRefId().split("\\.");
			Map<String, SysDictCommonProperty> propertyMap = dictModel
					.getPropertyMap();
			if (split.length == 1) {
				// docimg 不显示
				List<SysDictAttachmentProperty> attachmentPropertyList = dictModel
						.getAttachmentPropertyList();
				for (SysDictAttachmentProperty attachmentProperty : attachmentPropertyList) {
					// Main-form attachments of type docimg are hidden.
					if (attachmentProperty.getName().equals(getRefId()) && "docimg".equals(attachmentProperty.getType())) {
						return false;
					}
				}
				SysDictCommonProperty sysDictCommonProperty = propertyMap.get(getRefId());
				// A companion "<refId>_text" property in the dictionary also hides the field.
				if (propertyMap.containsKey(getRefId() + "_text")) {
					return false;
				}
				if (sysDictCommonProperty != null) {
					for (String type : anonymousShieldType) {
						if (type.equals(sysDictCommonProperty.getBusinessType())) {
							return false;
						}
					}
				}
			} else {
				// 明细表中的附件不显示
				SysDictCommonProperty sysDictCommonProperty = propertyMap.get(split[0]);
				if (sysDictCommonProperty != null) {
					// The first part is assumed to name a sub-table property; its element model
					// supplies the sub-field dictionary.
					SysDictExtendSubTableProperty subTableProperty = (SysDictExtendSubTableProperty) sysDictCommonProperty;
					SysDictExtendModel elementDictExtendModel = subTableProperty.getElementDictExtendModel();
					Map<String, SysDictCommonProperty> subPropertyMap = elementDictExtendModel
							.getPropertyMap();

					List<SysDictAttachmentProperty> attachmentPropertyList = elementDictExtendModel
							.getAttachmentPropertyList();
					// In sub-tables, any attachment whose name matches the field is hidden,
					// whatever its type.
					for (SysDictAttachmentProperty attachmentProperty : attachmentPropertyList) {
						if (attachmentProperty.getName().equals(split[1])) {
							return false;
						}
					}
					SysDictExtendProperty subDictCommonProperty = (SysDictExtendProperty) subPropertyMap.get(split[1]);
					if (subPropertyMap.containsKey(split[1] + "_text")) {
						return false;
					}
					if (subDictCommonProperty != null) {
						for (String type : anonymousShieldType) {
							if (type.equals(subDictCommonProperty.getBusinessType())) {
								return false;
							}
						}
					}
				}
			}
		}
		return true;
	}

	private Method getRightServiceMethod() throws Exception {
		// The Method is looked up once per tag instance and reused for later calculations.
		if (calculateMethod == null) {
			Object rightService = getRightService();
			calculateMethod = rightService.getClass().getMethod("calculate",
					ExtendForm.class, Map.class, Map.class);
		}
		return calculateMethod;
	}

	private Object getRightService() {
		if (rightService == null) {
			// Looked up by bean name and typed as Object, since only the reflected calculate
			// method is used.
			rightService = SpringBeanUtil.getBean("sysFormRightService");
		}
		return rightService;
	}

	private ISysModelingRightConfigService getSysModelingRightConfigService() {
		// Fetched lazily from the Spring context on first use and kept on the instance.
		if (sysModelingRightConfigService == null) {
			sysModelingRightConfigService = (ISysModelingRightConfigService) SpringBeanUtil
					.getBean("sysModelingRightConfigService");
		}
		return sysModelingRightConfigService;
	}

}
