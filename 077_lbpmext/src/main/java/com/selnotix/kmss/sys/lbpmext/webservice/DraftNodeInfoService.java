/*
 * Filters a list of ids down to those whose latest process definition lets the drafter choose the
 * branch. getDrafNodeInfo gathers the fdTemplateId values, splits them on commas and passes each
 * one to checkTemplate. checkTemplate resolves the id to a process template through LbpmTemplate
 * rows and loads the last process definition for that template. It then returns true on either of
 * two signs: a draft node that leads straight into a manual branch node, or a node definition
 * whose XML root has decidedBranchOnDraft set to true.
 */
package com.selnotix.kmss.sys.lbpmext.webservice;

import com.selnotix.kmss.sys.lbpm.engine.builder.LineTransition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionInfo;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionService;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.XMLUtil;
import com.selnotix.kmss.web.annotation.RestApi;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/api/sys-lbpmext/draftNodeInfoService", method = RequestMethod.POST)
@RestApi(docUrl = "/sys/lbpmext/restservice/draftNodeInfoServiceHelp.jsp", name = "draftNodeInfoService", resourceKey = "sys-lbpmext:draftNodeInfoService.title")
public class DraftNodeInfoService implements IDraftNodeInfoService {
	private final static Log logger = LogFactory
			.getLog(DraftNodeInfoService.class);

	/**
	 * Injected through the setter, and both HQL queries in checkTemplate run through it, so it
	 * must be set before the first request.
	 */
	private AccessManager accessManager;

	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}

	@ResponseBody
	@RequestMapping("getDrafNodeInfo")
	@Override
	public List<String> getDrafNodeInfo(
			@RequestBody List<DrafNodeInfoParam> drafNodeInfoParams)
			throws Exception {
		List<String> returnTemplateIds = new ArrayList<String>();
		String[] listFdModelIds = new String[] {};
		List<String> listFdModelId = new ArrayList<String>();
		// Takes the first string that ArrayUtil.joinProperty returns for the fdTemplateId
		// property, and the split below turns it back into separate ids.
		String fdModelIdStr = ArrayUtil.joinProperty(drafNodeInfoParams,
				"fdTemplateId", ",")[0];
		listFdModelIds = fdModelIdStr.split(",");
		listFdModelId = ArrayUtil.convertArrayToList(listFdModelIds);
		// An empty id list returns the empty result without any database lookups.
		if (!CollectionUtils.isEmpty(listFdModelId)) {
			for (int i = 0; i < listFdModelId.size(); i++) {
				// Ids keep their input order, and a repeated id is checked and added once per
				// occurrence. For example, input "a,b,a" with only "a" matching yields ["a","a"].
				if(checkTemplate(listFdModelId.get(i))){
					returnTemplateIds.add(listFdModelId.get(i));
				}
			}
		}else{
			return returnTemplateIds;
		}
		return returnTemplateIds;
	}

	/**
	 * 检测该模板的流程是否需在起草节点决定分支
	 */
	private boolean checkTemplate(String fdModelId) throws Exception {
		// Finds every template row bound to this id, which is matched against fdModelId.
		List<LbpmTemplate> lbpmTemplates = accessManager
				.find(" select lbpmTemplate from LbpmTemplate lbpmTemplate where  lbpmTemplate.fdModelId=? ",
						new Object[] { fdModelId });
		String templateId = "";
		if (!org.springframework.util.CollectionUtils.isEmpty(lbpmTemplates)) {
			// Each row overwrites templateId, so the last row wins. A row with a common template
			// yields that common template's fdId, and any other row yields its own fdId.
			for (int i = 0; i < lbpmTemplates.size(); i++) {
				LbpmTemplate lbpmTemplate = lbpmTemplates.get(i);
				if (lbpmTemplate != null && lbpmTemplate.getFdCommon() != null
						&& lbpmTemplate.getFdCommon().getFdId() != null) {
					templateId = lbpmTemplate.getFdCommon().getFdId();
				} else {
					templateId = lbpmTemplates.get(i).getFdId();
				}
			}
		}
		// Fetched from the Spring context by bean name on every call, not injected.
		ProcessDefinitionService processDefinitionService = (ProcessDefinitionService) SpringBeanUtil
				.getBean("lbpmProcessDefinitionService");
		ProcessDefinitionInfo processDefinitionInfo = processDefinitionService
				.getLastDefinitionByModelTemplate(templateId);
		ProcessDefinition processDefinition = processDefinitionInfo
				.getDefinition();
		List<NodeDefinition> nodeDefinitions = processDefinition.getNodes();
		if (!org.springframework.util.CollectionUtils
				.isEmpty(nodeDefinitions)) {
			for (int i = 0; i < nodeDefinitions.size(); i++) {
				String nodeType = nodeDefinitions.get(i).getType();
				// A draft node is judged only by where its outgoing transitions lead, and no node
				// XML is read for it.
				if (nodeType != null && nodeType.equals("draftNode")) {
					NodeDefinition tempNodeDefinition = nodeDefinitions.get(i);
					if (!org.springframework.util.CollectionUtils
							.isEmpty(tempNodeDefinition
									.getOutgoingTransitions())) {
						for (int z = 0; z < tempNodeDefinition
								.getOutgoingTransitions().size(); z++) {
							NodeDefinition nextNode = tempNodeDefinition
									.getOutgoingTransitions().get(z)
									.getDestination();
							// Returns at the first manual branch destination, so nodes later in
							// the list are not examined.
							if ("manualBranchNode".equals(nextNode.getType())) {
								return true;
							}
						}
					}
				} else {
					// Each non-draft node runs the same kind of query for the LbpmNodeDefinition
					// rows of its process definition, and each row's stored XML is examined.
					ProcessDefinition processDefinitionTemp = nodeDefinitions
							.get(i).getProcessDefinition();
					List<LbpmNodeDefinition> lbpmNodeDefinitions = accessManager
							.find("select nodeDefinition from LbpmNodeDefinition nodeDefinition  where nodeDefinition.fdProcess.fdId = ?",
									new Object[] { processDefinitionTemp
											.getFdId() });
					if (!org.springframework.util.CollectionUtils
							.isEmpty(lbpmNodeDefinitions)) {
						for (int z = 0; z < lbpmNodeDefinitions.size(); z++) {
							String nodeXml = lbpmNodeDefinitions.get(z)
									.getFdContent();
							if (StringUtil.isNotNull(nodeXml)) {
								// This is a substring test on the whole XML text, so any content
								// that mentions "startNode", "draftNode" or "endNode" anywhere is
								// skipped, even in an attribute value.
								if (!nodeXml.contains("startNode")
										&& !nodeXml.contains("draftNode")
										&& !nodeXml.contains("endNode")) {
									Document document = XMLUtil
											.readXML(nodeXml);
									Element root = document.getRootElement();
									String decidedBranchOnDraft = root
											.attributeValue("decidedBranchOnDraft");
									// Only the exact lowercase "true" counts, so "TRUE" or a
									// missing attribute leaves the search going.
									if (decidedBranchOnDraft != null
											&& decidedBranchOnDraft
													.equals("true")) {
										return true;
									}
								}
							}
						}
					}
				}
			}
		} else {
			// A definition with no nodes cannot decide a branch at drafting.
			return false;
		}
		return false;
	}

}
