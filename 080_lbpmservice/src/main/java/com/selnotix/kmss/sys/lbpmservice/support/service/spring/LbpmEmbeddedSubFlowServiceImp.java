/*
 * Manages embedded subflow records and their links to process definitions and process instances.
 * When a modified subflow is saved, a clone of it is added and the named query updateIsCurrVersion
 * marks the original id as not current, so versions build up under one fdRefId. Deleting a subflow
 * removes every row with its fdRefId, but it refuses while any static or dynamic references are
 * counted. Relation rows are written from JSON arrays when a definition or an instance is created,
 * and they are removed on process-delete or template-delete events. updateParam rewrites a node's
 * paramsConfig in the template's latest definition XML, deploys that XML, and points the current
 * definition's relation rows at the new definition.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.service.Event_BeforeProcessDelete;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionInfo;
import com.selnotix.kmss.sys.lbpm.engine.support.def.InternalProcessDefinitionService;
import com.selnotix.kmss.sys.lbpm.engine.support.def.XMLUtils;
import com.selnotix.kmss.sys.lbpmservice.exception.LbpmEmbeddedSubflowRelException;
import com.selnotix.kmss.sys.lbpmservice.interfaces.Event_BeforeTemplateDelete;
import com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmTemplateForm;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmEmbeddedSubFlow;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmEmbeddedSubflowRelDef;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmEmbeddedSubflowRelIns;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmEmbeddedSubFlowService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmTemplateService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class LbpmEmbeddedSubFlowServiceImp extends BaseServiceImp
		implements ILbpmEmbeddedSubFlowService, ApplicationListener {

	/**
	 * Injected through the setter, and used for every named query and relation save in this class,
	 * so it must be set before any method runs.
	 */
	private AccessManager accessManager;

	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}

	/**
	 * Filled on first use by getLbpmTemplateService; read it through that getter, because the
	 * field stays null until then.
	 */
	private ILbpmTemplateService lbpmTemplateService;

	/**
	 * A null fdIsModified counts as unmodified. On the modified path the entity is evicted before
	 * its clone is added, so the original object is no longer tracked while the copy is persisted;
	 * the old id is then flagged non-current through a named query.
	 */
	@Override
	public void update(IBaseModel modelObj) throws Exception {
		LbpmEmbeddedSubFlow lbpmEmbeddedSubFlow = (LbpmEmbeddedSubFlow) modelObj;
		// 如果嵌入流程被修改过
		if (lbpmEmbeddedSubFlow.getFdIsModified() != null && lbpmEmbeddedSubFlow.getFdIsModified()) {
			// 生成新的版本
			accessManager.evict(lbpmEmbeddedSubFlow);
			getBaseDao().add(lbpmEmbeddedSubFlow.clone());
			// 老版本修改成非当前版本
			accessManager.execute("LbpmEmbeddedSubFlow.updateIsCurrVersion",
					new Object[] { false, lbpmEmbeddedSubFlow.getFdId() });
		} else {
			// The in-place path forces the row back to current before the base update.
			lbpmEmbeddedSubFlow.setFdIsCurrentVersion(true);

			super.update(lbpmEmbeddedSubFlow);
		}
	}

	/**
	 * Every new subflow starts its chain as version 1, flagged current, whatever values the caller
	 * set.
	 */
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		LbpmEmbeddedSubFlow lbpmEmbeddedSubFlow = (LbpmEmbeddedSubFlow) modelObj;
		lbpmEmbeddedSubFlow.setFdIsCurrentVersion(true);
		lbpmEmbeddedSubFlow.setFdVersion(1l);

		return super.add(lbpmEmbeddedSubFlow);
	}

	/**
	 * Deletion works per fdRefId, not per row, so all versions that share the ref id go together.
	 */
	@Override
	public void delete(IBaseModel modelObj) throws Exception {

		LbpmEmbeddedSubFlow lbpmEmbeddedSubFlow = (LbpmEmbeddedSubFlow) modelObj;
		String fdRefId = lbpmEmbeddedSubFlow.getFdRefId();
		// Counts dynamic subflow node groups that point at this ref id; static references are
		// counted separately in the condition below.
		int result = accessManager.findCount("LbpmDynamicSubflowNodeGroup.selectByNodeGroupRefId",
				new Object[] { fdRefId });

		// 若嵌入流程有被静态/动态引入,则抛异常
		if (accessManager.findCount("LbpmEmbeddedSubflowRelDef.countRelByFdRefId", new Object[] { fdRefId }) == 0
				&& result == 0) {
			// Reached only when both reference counts are zero; otherwise
			// LbpmEmbeddedSubflowRelException is thrown and nothing is deleted.
			HQLInfo info = new HQLInfo();
			info.setWhereBlock("fdRefId = :fdRefId");
			info.setParameter("fdRefId", fdRefId);
			List<LbpmEmbeddedSubFlow> list = findList(info);

			for (LbpmEmbeddedSubFlow e : list) {
				getBaseDao().delete(e);
			}
		} else {
			throw new LbpmEmbeddedSubflowRelException();
		}

	}

	/**
	 * Process-delete events clear instance relation rows by process id, and template-delete events
	 * clear definition relation rows by template id; null events, other event types and unexpected
	 * sources are ignored.
	 */
	@Override
	public void onApplicationEvent(ApplicationEvent event) {
		if (event == null) {
			return;
		}
		Object obj = event.getSource();
		if (event instanceof Event_BeforeProcessDelete) {
			// 流程实例
			if (!(obj instanceof LbpmProcess)) {
				return;
			}
			LbpmProcess process = (LbpmProcess) obj;
			deleteByProcessId(process.getFdId());
		} else if (event instanceof Event_BeforeTemplateDelete) {

			if (!(obj instanceof LbpmTemplate)) {
				return;
			}
			LbpmTemplate lbpmTemplate = (LbpmTemplate) obj;
			deleteByTemplateId(lbpmTemplate.getFdId());
		}
	}

	private void deleteByProcessId(String processId) {
		accessManager.execute("LbpmEmbeddedSubflowRelIns.deleteByProcessId", new Object[] { processId });
	}

	private void deleteByTemplateId(String fdTemplateId) {
		accessManager.execute("LbpmEmbeddedSubflowRelDef.deleteByTemplateId", new Object[] { fdTemplateId });
	}

	/**
	 * fdEmbeddedInfo is a JSON array of objects with fdRefId and nodeId. Each element becomes one
	 * relation row bound to definitionId and the template id. Parse and save errors are rethrown
	 * unchecked.
	 */
	@Override
	public void addEmbeddedRelDef(LbpmTemplateForm lbpmTemplateForm, String definitionId) {
		// A null or empty string writes nothing. Null array elements are skipped; a missing key
		// makes json-lib's getString throw, and that error is rethrown as described above.
		String fdEmbeddedInfo = lbpmTemplateForm.getFdEmbeddedInfo();
		if (StringUtil.isNotNull(fdEmbeddedInfo)) {
			try {
				JSONArray array = JSONArray.fromObject(fdEmbeddedInfo);

				for (int i = 0; i < array.size(); i++) {
					JSONObject object = (JSONObject) array.get(i);

					if (object != null) {
						LbpmEmbeddedSubflowRelDef relDef = new LbpmEmbeddedSubflowRelDef();
						relDef.setFdRefId(object.getString("fdRefId"));
						relDef.setFdNodeId(object.getString("nodeId"));
						relDef.setFdProcessDefinitionId(definitionId);
						relDef.setFdProcessTemplateId(lbpmTemplateForm.getFdId());
						accessManager.save(relDef);
					}
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * fdEmbeddedInfo may be any value that JSONArray.fromObject accepts. Each row also stores
	 * fdEmbedId, the current-version id for its fdRefId, looked up once per element; it is an
	 * empty string when no current version exists.
	 */
	@Override
	public void addEmbeddedRelIns(String fdProcessId, Object fdEmbeddedInfo) {
		if (fdEmbeddedInfo != null) {
			try {
				JSONArray array = JSONArray.fromObject(fdEmbeddedInfo);

				for (int i = 0; i < array.size(); i++) {
					JSONObject object = (JSONObject) array.get(i);
					if (object != null) {
						LbpmEmbeddedSubflowRelIns relIns = new LbpmEmbeddedSubflowRelIns();
						String fdRefId = object.getString("fdRefId");
						relIns.setFdEmbedId(getEmbeddedCurrentIdByRefId(fdRefId));
						relIns.setFdRefId(fdRefId);
						relIns.setFdNodeId(object.getString("nodeId"));
						relIns.setFdProcessId(fdProcessId);
						accessManager.save(relIns);
					}
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

	}

	/**
	 * Selects only fdId where the row is current and fdRefId matches, and returns the first value
	 * as a string, or "" when nothing matches.
	 */
	@Override
	public String getEmbeddedCurrentIdByRefId(String fdRefId) throws Exception {
		HQLInfo info = new HQLInfo();
		info.setSelectBlock("fdId");
		info.setWhereBlock("fdIsCurrentVersion = :fdIsCurrentVersion and fdRefId = :fdRefId");
		info.setParameter("fdIsCurrentVersion", true);
		info.setParameter("fdRefId", fdRefId);
		List findValue = findValue(info);
		if (!ArrayUtil.isEmpty(findValue)) {
			return findValue.get(0).toString();
		}
		return "";
	}
	
	/**
	 * Static, so one looked-up instance is shared by all instances of this class; it is filled by
	 * getInternalProcessDefinitionService.
	 */
	private static InternalProcessDefinitionService internalProcessDefinitionService;

	/**
	 * Returns silently without fdProcessTemplateId. Otherwise it edits the latest definition of
	 * that template, not the stored current one, and redeploys it.
	 */
	@Override
	public void updateParam(HttpServletRequest request) throws Exception {
		String fdProcessTemplateId = request.getParameter("fdProcessTemplateId");
		if (!StringUtil.isNotNull(fdProcessTemplateId)) {
			return;
		}
		LbpmTemplate lbpmTemplate = (LbpmTemplate) getLbpmTemplateService().findByPrimaryKey(fdProcessTemplateId);
		ProcessDefinitionInfo lastDefinition = getLbpmTemplateService().getLastDefinitionByTemplate(lbpmTemplate);
		String tempXML = lastDefinition.getDetailDefinitionXml();
		Document document = XMLUtils.parse(tempXML);
		// The first child of the document is taken as the root that holds the nodes element.
		Node root = document.getFirstChild();
		Node nodes = XMLUtils.findDirectNamedChild(root, "nodes");
		String fdNodeId = request.getParameter("fdNodeId");
		String paramsConfig = request.getParameter("paramsConfig");

		// Only the first node whose id equals fdNodeId is edited, so fdNodeId must be present. A
		// node without extAttributes gets an empty one appended first.
		for (Node node : XMLUtils.childrenIterable(nodes)) {
			if (!fdNodeId.equals(XMLUtils.getIdValue(node))) {
				continue;
			}
			Node extAttributes = XMLUtils.findDirectNamedChild(node, "extAttributes");
			if (extAttributes == null) {
				Node newnode = document.createElement("extAttributes");
				node.appendChild(newnode);
				extAttributes = newnode;
			}
			// isExit records whether a paramsConfig attribute already exists. If one does, only
			// its value is overwritten; for example, an attribute with value "a" takes the new
			// paramsConfig. If none exists, a new attribute element is appended, so there is never
			// a duplicate.
			boolean isExit = false;
			for (Node attribute : XMLUtils.childrenIterable(extAttributes)) {
				if ("paramsConfig".equals(XMLUtils.getAttrValue(attribute, "name"))) {
					XMLUtils.setAttrValue(attribute, "value", paramsConfig);
					isExit = true;
					break;
				}
			}
			if (!isExit) {
				Node newNode = document.createElement("attribute");
				XMLUtils.setAttrValue(newNode, "name", "paramsConfig");
				XMLUtils.setAttrValue(newNode, "value", paramsConfig);
				extAttributes.appendChild(newNode);
			}
			break;
		}
		// The whole document is serialised, including any elements created above.
		String afterUpdateXml = XMLUtils.toString(document);
		// Selects relation rows whose definition is this template's definition flagged
		// fdIsCurrentVersion=1. It runs before the deployment, so it matches the definition as it
		// stood before the new one was deployed.
		HQLInfo hqlInfo = new HQLInfo();
		String joinBlock = ",LbpmProcessDefinition process";
		String where = "process.fdIsCurrentVersion=1 and process.fdId=lbpmEmbeddedSubflowRelDef.fdProcessDefinitionId and process.fdTemplateId = :fdTemplateId";
		hqlInfo.setJoinBlock(joinBlock);
		hqlInfo.setModelName(LbpmEmbeddedSubflowRelDef.class.getName());
		hqlInfo.setParameter("fdTemplateId", fdProcessTemplateId);
		hqlInfo.setWhereBlock(where);
		List<LbpmEmbeddedSubflowRelDef> list = findList(hqlInfo);
		// deployNewDefinition returns the new definition id, which every selected relation row is
		// then updated to.
		String definitionId = getInternalProcessDefinitionService().deployNewDefinition(lbpmTemplate.getFdId(), lbpmTemplate.getFdModelName(), lbpmTemplate.getFdKey(), afterUpdateXml);
		// 将当前版本定义下的引用关系指向新部署的定义
		list.forEach(relDef -> {
			relDef.setFdProcessDefinitionId(definitionId);
			accessManager.update(relDef);
		});
	}

	protected ILbpmTemplateService getLbpmTemplateService() {
		if (lbpmTemplateService == null) {
			lbpmTemplateService = (ILbpmTemplateService) SpringBeanUtil.getBean("lbpmTemplateService");
		}

		return lbpmTemplateService;
	}

	/**
	 * Looks up the bean "lbpmProcessDefinitionService" on the first call and caches it in the
	 * static field for later calls.
	 */
	public static InternalProcessDefinitionService getInternalProcessDefinitionService() {
		if (internalProcessDefinitionService == null) {
			internalProcessDefinitionService = (InternalProcessDefinitionService) SpringBeanUtil.getBean("lbpmProcessDefinitionService");
		}
		return internalProcessDefinitionService;
	}
}
