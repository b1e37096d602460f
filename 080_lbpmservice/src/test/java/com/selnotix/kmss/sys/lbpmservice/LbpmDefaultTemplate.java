package com.selnotix.kmss.sys.lbpmservice;

import com.selnotix.kmss.sys.authentication.user.IKmssUserDetailsService;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.lbpm.engine.support.def.InternalProcessDefinitionService;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmTemplateService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessOperationService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * A module's default process template (the default common template of a flow's template model and key), as the
 * administrator sets it up before documents of that flow are drafted: a draft node and a review node, both the
 * administrator's. A document whose own template names no process starts this one.
 */
public class LbpmDefaultTemplate {

	public static void of(String modelName, String templateModelName, String key) throws Exception {
		// the module's flow, which its definition is deployed under: no module's design.xml declares one yet, so it
		// is given at run time, as in LbpmProcessJobsTest
		KmssCache loaded = new KmssCache(SysConfigs.class);
		for (String name : new String[] { "flowDefByTemplate", "flowDefByMain" }) {
			if (loaded.get(name) == null) {
				loaded.put(name, new ConcurrentHashMap<Object, Object>());
			}
		}
		SysCfgFlowDef flow = new SysCfgFlowDef();
		flow.setModelName(modelName);
		flow.setTemplateModelName(templateModelName);
		flow.setKey(key);
		SysConfigs.getInstance().addFlowDef(flow);
		ILbpmTemplateService templates = (ILbpmTemplateService) SpringBeanUtil.getBean("lbpmTemplateService");
		if (!templates.getCommonTemplate(templateModelName, key, true).isEmpty()) {
			return;
		}
		String admin = ((ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService")).findByLoginName("admin")
				.getFdId();
		LbpmTemplate t = new LbpmTemplate();
		t.setFdName("default " + key);
		t.setFdModelName(templateModelName);
		t.setFdKey(key);
		t.setFdIsCommon(true);
		t.setFdIsDefault(true);
		t.setFdType(LbpmTemplate.DEFINE_TEMPLATE);
		t.setFdCreateTime(new Date());
		templates.add(t);
		InternalProcessDefinitionService defs = (InternalProcessDefinitionService) SpringBeanUtil
				.getBean("lbpmProcessDefinitionServiceTarget");
		String handler = "handlerSelectType=\"org\" handlerIds=\"" + admin + "\"";
		TransactionUtils.doInNewTransaction(() -> { defs.deployNewDefinition(t.getFdId(), templateModelName, key,
				"<process name=\"default " + key + "\"><nodes><startNode id=\"N1\" name=\"s\"/><draftNode id=\"N2\" name=\"d\" "
						+ handler + "/><reviewNode id=\"N3\" name=\"r\" " + handler + "/><endNode id=\"N4\" name=\"e\"/></nodes>"
						+ "<lines><line id=\"L1\" startNodeId=\"N1\" endNodeId=\"N2\"/><line id=\"L2\" startNodeId=\"N2\" endNodeId=\"N3\"/>"
						+ "<line id=\"L3\" startNodeId=\"N3\" endNodeId=\"N4\"/></lines></process>"); });
	}

	/**
	 * Puts documents into their flow in a new transaction as the given user, as a module's import does in its user's
	 * request: the drafter submits the draft workitem, which only its handler may.
	 */
	public static void startAs(String loginName, TransactionUtils.TransactionAction start) {
		KMSSUser user = ((IKmssUserDetailsService) SpringBeanUtil.getBean("kmssUserDetailsService")).loadUserByUsername(loginName);
		SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(user, null, user.getAuthorities()));
		try {
			TransactionUtils.doInNewTransaction(start);
		} finally {
			SecurityContextHolder.clearContext();
		}
	}

	/** The current nodes of a document's process once its queued submit has reached the review node N3 and its task. */
	public static JSONArray awaitReviewNode(String processId) throws Exception {
		ILbpmProcessOperationService processes = (ILbpmProcessOperationService) SpringBeanUtil.getBean("lbpmProcessService");
		JSONArray nodes = null;
		for (int i = 0; i < 200 && (nodes == null || nodes.isEmpty() || !"N3".equals(nodes.getJSONObject(0).getString("nodeId"))
				|| nodes.getJSONObject(0).getJSONArray("workitems").isEmpty()); i++) {
			Thread.sleep(100);
			nodes = processes.getCurrentNodesInfo(processId);
		}
		return nodes;
	}

	/** The administrator passes the first current node's task from the process panel, with an audit note. */
	public static void passFromPanel(String processId, String modelName, JSONArray nodes, String auditNote) throws Exception {
		JSONObject pass = new JSONObject().element("taskId", nodes.getJSONObject(0).getJSONArray("workitems").getJSONObject(0)
				.getString("taskId")).element("processId", processId).element("activityType", "reviewWorkitem")
				.element("operationType", "handler_pass").element("param", new JSONObject().element("auditNote", auditNote));
		KmssServer.page("admin", "/sys/lbpmservice/support/lbpm_process/lbpmProcess.do", "method", "updateByPanel",
				"sysWfBusinessForm.fdProcessId", processId, "sysWfBusinessForm.fdModelId", processId, "sysWfBusinessForm.fdModelName",
				modelName, "sysWfBusinessForm.fdParameterJson", pass.toString());
	}
}
