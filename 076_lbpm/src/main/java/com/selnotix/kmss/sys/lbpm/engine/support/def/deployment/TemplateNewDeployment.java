/*
 * Creates and persists a new version of a template's process definition from its XML. deploy
 * parses the XML, stamps the entity id onto the root and fills the definition entity. It then
 * turns the admins and every node into handler and node-definition records, stores a snapshot as
 * the content, and saves everything. Node and handler records build up in this instance's lists,
 * so a second deploy on the same instance would add to lists already filled by the first.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.def.deployment;

import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNodeDefinitionHandler;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.support.def.Deployment;
import com.selnotix.kmss.sys.lbpm.engine.support.def.XMLUtils;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * 基于模版的部署——新建
 */
public class TemplateNewDeployment implements Deployment<String> {

	private final String templateModelName;

	private final String templateId;

	private final AccessManager accessManager;

	private final LbpmProcessDefinition processDefinitionEntity = new LbpmProcessDefinition();

	private final List<LbpmNodeDefinition> nodes = new ArrayList<LbpmNodeDefinition>();

	private final List<LbpmNodeDefinitionHandler> handlers = new ArrayList<LbpmNodeDefinitionHandler>();

	private final String defXml;

	private final String fdKey;


	public TemplateNewDeployment(AccessManager accessManager, String templateId,
			String templateModelName, String fdKey, String defXml) {
		this.accessManager = accessManager;
		this.templateId = templateId;
		this.defXml = defXml;
		this.templateModelName = templateModelName;
		this.fdKey = fdKey;
	}

	// 设置流程定义主数据
	//清理当前版本
	public String deploy() {
		Document document = XMLUtils.parse(defXml);
		Node root = document.getFirstChild();
		// The id written to the root is the one the entity already holds, so the XML and the saved
		// row share the same fdId.
		XMLUtils.setAttrValue(root, "fdId", processDefinitionEntity.getFdId());

		processDefinitionEntity.setFdCreateTime(new Date());
		processDefinitionEntity.setFdCreator(UserUtil.getUser());
		processDefinitionEntity.setFdTemplateId(templateId);
		processDefinitionEntity.setFdKey(fdKey);
		processDefinitionEntity.setFdTemplateModelName(templateModelName);

		processDefinitionEntity.setFdVersion(generateVersion());
		processDefinitionEntity.setFdIsCurrentVersion(Boolean.TRUE);
		processDefinitionEntity.setFdLoadType((short) 3);
		// 为xml中的管理员增加管理权限
		addAdminsInHandlers(root);
		Node nodes = XMLUtils.findDirectNamedChild(root, "nodes");
		// Must run before buildShortcut: each node definition stores the full node XML, and
		// buildShortcut then strips non-shortcut attributes and all children from that same
		// document.
		transNodeDefinition(nodes);
		buildShortcut(document);
		saveAll();

		return processDefinitionEntity.getFdId();
	}

	/**
	 * Each admin becomes a privilegerIds handler, indexed 0, 1, 2 and so on in extraction order.
	 */
	private void addAdminsInHandlers(Node root) {
		List<SysOrgElement> admins = OrgExtractor.extractAdmins(accessManager,
				root);
		int index = 0;
		for (SysOrgElement admin : admins) {
			LbpmNodeDefinitionHandler def = new LbpmNodeDefinitionHandler();
			def.setFdAttribute("privilegerIds");
			def.setFdFactId("00"); // 表示管理员匹配所有节点
			def.setFdProcess(processDefinitionEntity);
			def.setFdHandler(admin);
			def.setFdIndex(index++);
			handlers.add(def);
		}
	}

	/**
	 * The current-version flag of this template's earlier definitions is cleared before the new
	 * entity is saved, so the update cannot reach the new row, which deploy marked as current.
	 * Nodes and handlers are added to the entity's collections as they are saved.
	 */
	private void saveAll() {
		// 取消之前的当前版本
		accessManager.execute(
				"LbpmProcessDefinition.updateCancelCurrentVersionFlag",
				Boolean.FALSE, templateId, Boolean.TRUE);

		accessManager.save(processDefinitionEntity);

		for (LbpmNodeDefinition node : nodes) {
			processDefinitionEntity.getNodeDefinitions().add(node);
			accessManager.save(node);
		}

		for (LbpmNodeDefinitionHandler handler : handlers) {
			processDefinitionEntity.getNodeDefinitionHandlers().add(handler);
			accessManager.save(handler);
		}
	}

	private void buildShortcut(Document document) {
		processDefinitionEntity.setFdContent(ProcessXmlHelper.buildShortcut(document));
	}

	/**
	 * Each child of the nodes element becomes one definition keyed by its id. Handlers from
	 * OrgExtractor are bound to that node's fact id and to this process.
	 */
	private void transNodeDefinition(Node nodesDom) {
		for (Node node : XMLUtils.childrenIterable(nodesDom)) {
			LbpmNodeDefinition nodeDef = new LbpmNodeDefinition();
			nodeDef.setFdFactId(XMLUtils.getIdValue(node));
			nodeDef.setFdFactName(XMLUtils.getAttrValue(node, "name"));

			nodeDef.setFdContent(XMLUtils.toString(node));
			nodeDef.setFdProcess(processDefinitionEntity);
			nodes.add(nodeDef);
			for(LbpmNodeDefinitionHandler nodeDefHandler : OrgExtractor.extractDefinition(accessManager,
							node)){
				nodeDefHandler.setFdFactId(nodeDef.getFdFactId());
				nodeDefHandler.setFdProcess(processDefinitionEntity);
				handlers.add(nodeDefHandler);
			}
		}
	}


	/**
	 * Builds on the value returned by findCurrentVersion: no row or a null value gives 1, and a
	 * stored value of 3 gives 4.
	 */
	private long generateVersion() {
		List<?> result = accessManager.findValue(
				"LbpmProcessDefinition.findCurrentVersion", templateId);

		if (result.isEmpty() || result.get(0) == null) {
			return 1;
		} else {
			long max = ((Number) result.get(0)).longValue();
			return max + 1;
		}

	}

}
