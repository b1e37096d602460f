/*
 * Applies an edited process definition XML to one running process and persists the result as node
 * definition rows and org handler rows. deploy dispatches on the modify type. ALL requires a
 * complete detail document, then rebuilds every handler row and node definition from it. PART
 * always rewrites the handler rows named in the partial XML first. Only when that XML carries more
 * than org attributes does PART merge it into the detail DOM from the loader and rewrite node
 * definitions. The handlers and nodes lists are filled during the run and flushed by the update
 * methods; they are never cleared.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.def.deployment;

import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmRtNodeDefine;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmRtNodeHandlersDefine;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionModifyParameter;
import com.selnotix.kmss.sys.lbpm.engine.support.def.Deployment;
import com.selnotix.kmss.sys.lbpm.engine.support.def.DetailAttributeFlagUtil;
import com.selnotix.kmss.sys.lbpm.engine.support.def.XMLUtils;
import com.selnotix.kmss.sys.lbpm.engine.support.def.loader.SeparateProcessDefinitionLoader;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * 运行期修改流程定义
 */
public  class InstanceModifyDeployment implements Deployment<Void> {

	private static final Logger logger = LoggerFactory
			.getLogger(InstanceModifyDeployment.class);
	
	protected AccessManager accessManager;
	protected LbpmProcess process;
	protected ProcessDefinitionModifyParameter parameter;
	
	protected SeparateProcessDefinitionLoader loader;

	/**
	 * Handler rows collected from the root privilegerIds and from node org attributes; some rows
	 * carry no handler and exist only to mark an attribute for deletion.
	 */
	protected List<LbpmRtNodeHandlersDefine> handlers = new ArrayList<LbpmRtNodeHandlersDefine>();
	
	/**
	 * Node definitions in XML document order; updateCurrenNodeDefinitions replaces entries in
	 * place with matching persisted rows.
	 */
	protected List<LbpmRtNodeDefine> nodes = new ArrayList<LbpmRtNodeDefine>();

	protected Document xmlDoc;

	public InstanceModifyDeployment(AccessManager accessManager,
			LbpmProcess process, ProcessDefinitionModifyParameter parameter,
			SeparateProcessDefinitionLoader loader) {
		this.accessManager = accessManager;

		this.process = process;
		this.parameter = parameter;
		
		this.loader = loader;
	}
	
	/**
	 * Parsed once and cached, so the admin pass and the later node passes all read the same DOM.
	 */
	protected Document getXmlDoc(){
		if(xmlDoc==null){
			xmlDoc = XMLUtils.parse(parameter.getXml());
			
		}
		return xmlDoc;
	}

	@Override
	public Void deploy() {
		
		if(logger.isDebugEnabled()){
			logger.debug(new StringBuilder().append("流程定义修改类型 modify type : ").append(parameter.getModifyType()).toString());
			logger.debug(new StringBuilder().append("流程定义修改参数 xml : ").append(parameter.getXml()).toString());
		}
		
		// Modify types other than ALL and PART fall through with nothing persisted.
		switch (parameter.getModifyType()) {
		case ALL:
			doUpdateOnFullChanged();
			break;
		case PART:

			doUpdateOnPathChanged();

			break;
		}
		
		
		return null;
	}

	/**
	 * Each id in the root privilegerIds becomes a row with fact id "00", indexed from 0 in id
	 * order; "a;b" gives rows at index 0 and 1.
	 */
	private void addAdminsInHandlers(Document document) {
		List<SysOrgElement> admins= OrgExtractor.extractAdmins(accessManager, document.getFirstChild());
		int index=0;
		for(SysOrgElement admin:admins){
			LbpmRtNodeHandlersDefine def=new LbpmRtNodeHandlersDefine();
			def.setFdAttribute("privilegerIds");
			def.setFdFactId("00");
			def.setFdProcess(process);
			def.setFdHandler(admin);
			def.setFdIndex(index++);
			this.handlers.add(def);
		}
	}

	protected void doUpdateOnFullChanged() {

		Document document = getXmlDoc();

		// A full replace needs a complete detail document; otherwise the whole XML is reported in
		// the exception.
		if (!DetailAttributeFlagUtil.isDetailDocument(document)) {
			throw new WorkflowRuntimeException(
					"流程定义不完整：\n" + parameter.getXml());
		}
		
		addAdminsInHandlers(document);
		
		Node nodes = XMLUtils.findDirectNamedChild(document.getFirstChild(), "nodes");
		transNodeDefinition(nodes,true);

		process.setFdDetail(ProcessXmlHelper.buildShortcut(document));
		process.setFdLoadType(3);

		// Runs after the handlers and nodes lists are filled, since the update methods only
		// persist what is already collected.
		updateOnFullChanged();
	}

	protected void updateOnFullChanged() {
		// Deletes all handler rows of the process before saving, so org values missing from the
		// new XML do not survive.
		deleteCurrentOrgElements();
		saveCurrenOrgElements();
		updateCurrenNodeDefinitions();
		accessManager.save(process);

	}

	protected void doUpdateOnPathChanged() {

		Document document = getXmlDoc();
		// Handler rows are rewritten even when other changes follow, so org changes apply on both
		// paths.
		addAdminsInHandlers(document);
		//组织架构属性变化
		updateOnOnlyOrgChanged();
		
		
		//如果只有组织架构属性变化，则不需要更新流程定义
		if (isOnlyOrgChanged(document)) {
			if(logger.isDebugEnabled()){
				logger.debug("流程定义只有组织架构修改 isOnlyOrgChanged == true");
			}
			return;
		}
		//否则，需要更新流程定义
		if(logger.isDebugEnabled()){
			logger.debug("流程定义有非组织架构修改 isOnlyOrgChanged == false，执行拷贝");
		}
		updateOnPathChanged();
	}

	protected boolean isOnlyOrgChanged(Document document) {

		return OrgExtractor.isOnlyOrgAttribute(document);
	}

	/**
	 * Replaces only the attributes touched by the partial XML: distinct node ids and attribute
	 * names are gathered, and stored rows matching them are deleted in one statement before the
	 * new rows are saved.
	 */
	protected void updateOrgElements() {
		List<String> nodeIds = new ArrayList<String>();
		List<String> attributeNames = new ArrayList<String>();
		// 1.先按批量方式删除原组织架构数据
		for (LbpmRtNodeHandlersDefine handler : handlers) {
			if (!nodeIds.contains(handler.getFdFactId())) {
				nodeIds.add(handler.getFdFactId());
			}
			if (!attributeNames.contains(handler.getFdAttribute())) {
				attributeNames.add(handler.getFdAttribute());
			}
		}
		if (!nodeIds.isEmpty() && !attributeNames.isEmpty()) {
			Map<String, Object> params = new HashMap<>();
			params.put("processId", process.getFdId());
			params.put("nodeIds", nodeIds);
			params.put("attributeNames", attributeNames);
			accessManager.execute("LbpmRtNodeHandlersDefine.deleteAttributeByNodeIdAndProcessId", params);
		}
		// 2.插入新的组织架构数据
		for (LbpmRtNodeHandlersDefine handler : handlers) {
			// Handlerless marker rows have done their job by causing the delete, so they are not
			// stored.
			if (handler.getFdHandler() == null) {
				continue;
			}
			accessManager.save(handler);
		}
	}

	protected void updateOnOnlyOrgChanged() {
		
		// Each node in the partial XML contributes rows tagged with its id, then all of them are
		// flushed together.
		Node nodes = XMLUtils.findDirectNamedChild(getXmlDoc().getFirstChild(), "nodes");
		
		for (Node node : XMLUtils.childrenIterable(nodes)) {
			List<LbpmRtNodeHandlersDefine> nodeHandlers = OrgExtractor.extractRtDefinition(accessManager, node);
			for (LbpmRtNodeHandlersDefine handler : nodeHandlers) {
				handler.setFdFactId(XMLUtils.getIdValue(node));
				handler.setFdProcess(process);
				
				handlers.add(handler);
				
			}
			
		}
		
		updateOrgElements();
		
	}

	/**
	 * Each child node becomes a definition holding its id, name and serialized XML; includeOrg
	 * adds its org handler rows with the same fact id.
	 */
	protected void transNodeDefinition(Node nodesDom,boolean includeOrg) {

		for (Node node : XMLUtils.childrenIterable(nodesDom)) {

			LbpmRtNodeDefine nodeDef = new LbpmRtNodeDefine();
			nodeDef.setFdFactId(XMLUtils.getIdValue(node));
			nodeDef.setFdFactName(XMLUtils.getAttrValue(node,"name"));
			nodeDef.setFdContent(XMLUtils.toString(node));
			
			nodeDef.setFdProcess(process);
			
			nodes.add(nodeDef);

			if(!includeOrg){
				continue;
			}
			
			List<LbpmRtNodeHandlersDefine> nodeDefHandlers = OrgExtractor
					.extractRtDefinition(accessManager, node);
			
			for (LbpmRtNodeHandlersDefine nodeDefHandler : nodeDefHandlers) {
				nodeDefHandler.setFdFactId(nodeDef.getFdFactId());
				nodeDefHandler.setFdProcess(process);
				this.handlers.add(nodeDefHandler);
			}

		}
	}

	protected Document mergeNewOldAndRemoveNullAttrs(Document newDom,
			Document oldDom) {
		// The merged result is read from oldDom, so mergeProcessXml is relied on to write the
		// changes into its first argument.
		ProcessXmlHelper.mergeProcessXml(oldDom,newDom);
		return oldDom;

	}

	protected void updateOnPathChanged() {

		Document changed = getXmlDoc();

		Document oldDoc = loader.buildDetailDom();

		Document newDoc = mergeNewOldAndRemoveNullAttrs(changed, oldDoc);

		Node nodes = XMLUtils.findDirectNamedChild(newDoc.getFirstChild(), "nodes");

		// Org rows are left out because updateOnOnlyOrgChanged has already stored them.
		transNodeDefinition(nodes,false);

		process.setFdDetail(ProcessXmlHelper.buildShortcut(newDoc));
		process.setFdLoadType(3);

		updateCurrenNodeDefinitions();
		accessManager.save(process);
	}

	/**
	 * 删除当前流程的全部组织架构数据
	 */
	protected void deleteCurrentOrgElements() {
		accessManager.execute("LbpmRtNodeHandlersDefine.deleteAllByProcessId",process.getFdId());
	}

	protected void saveCurrenOrgElements() {

		for (LbpmRtNodeHandlersDefine handler : handlers) {

			if (handler.getFdHandler() == null) {
				continue;
			}

			accessManager.save(handler);

		}
	}

	/**
	 * Matches stored rows by fact id. For new N1 and N3 with stored N1 and N2, stored N1 takes the
	 * new name and content and replaces index 0, N2 is deleted, and N3 is saved as a new row.
	 */
	protected void updateCurrenNodeDefinitions() {

		List<String> nowNodeIds = new ArrayList<String>(nodes.size());
		for (LbpmRtNodeDefine node : nodes) {
			nowNodeIds.add(node.getFdFactId());
		}

		List<LbpmRtNodeDefine> oldNodes = accessManager
				.find("LbpmRtNodeDefine.findDefinitionsByProcessId",
						process.getFdId());

		List<LbpmRtNodeDefine> delList = new ArrayList<LbpmRtNodeDefine>(
				oldNodes.size());

		for (LbpmRtNodeDefine old : oldNodes) {

			// indexOf returns the first match, so with duplicate fact ids only the first new entry
			// is merged.
			int index = nowNodeIds.indexOf(old.getFdFactId());

			if (index > -1) {//相同节点，只更新名称和内容
				LbpmRtNodeDefine now = nodes.get(index);
				old.setFdFactName(now.getFdFactName());
				old.setFdContent(now.getFdContent());
				nodes.set(index, old);//以旧节点对象替换，保留其原有标识
			} else {//直接删除
				delList.add(old);
			}

		}

		// 删除已不存在的旧节点数据
		for (LbpmRtNodeDefine old : delList) {
			accessManager.delete(old);
		}

		// 更新节点数据
		for (LbpmRtNodeDefine node : nodes) {
			accessManager.save(node);
		}

	}


}
