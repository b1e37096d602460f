/*
 * Bulk-edits deployed workflow definitions and lists the nodes that pick handlers from a matrix.
 * Each update method loads the latest definition XML of a template, changes attributes on its root
 * or on chosen node elements, and deploys the changed XML as a new definition through the internal
 * definition service. Page ids come either as template ids or as "processId;nodeId" pairs.
 * getProcessNodeIdMap groups the pairs so each process is parsed and deployed once. When operation
 * logging is allowed for "Base_UrlParam", old and new values are written to an update-log entry
 * for the template's model. The two collaborating services are fetched from Spring on first use
 * and kept in static fields shared by all instances.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.google.common.base.Joiner;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.lbpm.engine.builder.AbstractHandlerNode;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionInfo;
import com.selnotix.kmss.sys.lbpm.engine.support.def.InternalProcessDefinitionService;
import com.selnotix.kmss.sys.lbpm.engine.support.def.XMLUtils;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmTemplateService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmToolsService;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmTemplateUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.IUserUpdateOper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * @see 工作流工具服务实现类
 * 
 */
public class LbpmToolsServiceImp extends BaseServiceImp
		implements
		ILbpmToolsService {
	private final static Logger logger = LoggerFactory
			.getLogger(LbpmToolsServiceImp.class);

	/**
	 * Template service, filled by getLbpmTemplateService on first call from the Spring bean
	 * "lbpmTemplateTarget" and shared by every instance. Read it through that getter, since the
	 * field stays null until the getter has run once.
	 */
	private static ILbpmTemplateService templateService;

	/**
	 * Definition service used to deploy edited XML. It is filled lazily by
	 * getInternalProcessDefinitionService from the bean "lbpmProcessDefinitionService".
	 */
	private static InternalProcessDefinitionService internalProcessDefinitionService;

	/**
	 * Pages through node definitions of current process versions whose stored content holds both
	 * the matrix handler marker and the given matrix id. Each node is joined to its process and
	 * template. The page is then passed to setMatrixInfo, which turns it into request attributes
	 * for the view.
	 */
	@Override
	public void listMatrix(HttpServletRequest request, String matrixId)
			throws Exception {
		// Page number, row size and sort order come from the request parameters. See
		// buildPageHQLInfo for the defaults.
		HQLInfo hqlInfo = buildPageHQLInfo(request);
		hqlInfo.setModelName(LbpmNodeDefinition.class.getName());
		// The order of this select block fixes the layout of each result row as Object[]{node
		// definition, template}, and setMatrixInfo relies on that layout.
		hqlInfo.setSelectBlock("lbpmNodeDefinition,template");
		StringBuffer buff = new StringBuffer();
		if (StringUtil.isNotNull(hqlInfo.getJoinBlock())) {
			buff.append(hqlInfo.getJoinBlock());
		}
		// The text starts with a comma so it extends the FROM list with two theta-joined entities.
		// The real join conditions are in the where block below.
		buff.append(",LbpmProcessDefinition process,LbpmTemplate template");
		hqlInfo.setJoinBlock(buff.toString());
		// Both content tests are substring LIKE matches on the raw node content. Any node whose
		// content contains the matrix id text anywhere qualifies.
		String whereBlock = StringUtil.linkString(hqlInfo.getWhereBlock(),
				" and ",
				"lbpmNodeDefinition.fdContent like "
						+ ":isMatrix and lbpmNodeDefinition.fdContent like :matrixId and lbpmNodeDefinition.fdProcess.fdId=process.fdId and process.fdTemplateId=template.fdId and process.fdIsCurrentVersion= :fdIsCurrentVersion");
		// Only the current version of each process is listed, so earlier deployed versions of the
		// same process do not add rows.
		hqlInfo.setParameter("fdIsCurrentVersion", Boolean.TRUE);
		hqlInfo.setParameter("isMatrix","%handlerSelectType=\"matrix\"%");
		// The id is wrapped in wildcards. For example "abc" becomes "%abc%".
		hqlInfo.setParameter("matrixId", new StringBuilder("%").append(matrixId).append("%").toString());
		hqlInfo.setWhereBlock(whereBlock);
		setMatrixInfo(findPage(hqlInfo), request);
	}

	/**
	 * Turns each {node, template} row into a node-only list for the page. It fills six maps keyed
	 * by node definition id with the template model id and name, the matrix version, the display
	 * subject, and the creator name and creation time. It then puts the maps and the page on the
	 * request for the view.
	 */
	@SuppressWarnings("unchecked")
	private void setMatrixInfo(Page page, HttpServletRequest request)
			throws Exception {
		List list = page.getList();
		Map<String, String> subjectMap = new HashMap<String, String>();
		Map<String, String> modelIdMap = new HashMap<String, String>();
		Map<String, String> modelNameMap = new HashMap<String, String>();
		Map<String, String> alterorNameMap = new HashMap<String, String>();
		Map<String, String> alterTimeMap = new HashMap<String, String>();
		Map<String, String> versionMap = new HashMap<String, String>();
		List<LbpmNodeDefinition> lbpmNodeDefinitions = new ArrayList<LbpmNodeDefinition>();
		for (int i = 0; i < list.size(); i++) {
			Object[] object = (Object[]) list.get(i);
			LbpmNodeDefinition lbpmNodeDefinition = (LbpmNodeDefinition) object[0];
			LbpmProcessDefinition definition = lbpmNodeDefinition
					.getFdProcess();
			lbpmNodeDefinitions.add(lbpmNodeDefinition);
			//取值
			LbpmTemplate lbpmTemplate = (LbpmTemplate) object[1];
			modelIdMap.put(lbpmNodeDefinition.getFdId(),
					lbpmTemplate.getFdModelId());
			modelNameMap.put(lbpmNodeDefinition.getFdId(),
					lbpmTemplate.getFdModelName());
			// The matrix version comes from the template's latest definition, not from the process
			// row that matched. The node is found there by its fact id.
			ProcessDefinitionInfo lastDefinition = getLbpmTemplateService()
					.getLastDefinitionByTemplate(lbpmTemplate);
			// 获取流程定义
			ProcessDefinition defintion = lastDefinition.getDefinition();
			// 通过流程定义查找节点
			NodeDefinition node = defintion.findActivity(lbpmNodeDefinition
					.getFdFactId());
			// Only handler nodes get a version entry. handlerIds must parse as a JSON object with
			// a "version" key. If parsing fails or the key is missing, the error is logged and an
			// empty string is stored so the view still finds an entry.
			if (node instanceof AbstractHandlerNode) {
				AbstractHandlerNode handlerNode = (AbstractHandlerNode) node;
				String handlerIds = handlerNode.getHandlerIds();
				try {
					JSONObject json = JSONObject.fromObject(handlerIds);
					versionMap.put(lbpmNodeDefinition.getFdId(), json.getString("version"));
				}catch (Exception e){
					logger.error("解析矩阵信息失败或版本不存在！");
					versionMap.put(lbpmNodeDefinition.getFdId(),"");
				}

			}
			// Common templates show the template name. Other templates show the XML-escaped
			// subject of their owning document. If that document no longer exists, a "document
			// does not exist" message is shown. If no flow config is registered for the template
			// model name, the model name and a "module removed" text are added to that message.
			if (lbpmTemplate.getFdIsCommon()) {
				subjectMap.put(lbpmNodeDefinition.getFdId(),
						lbpmTemplate.getFdName());
			} else {
				IBaseModel model = getBaseDao().findByPrimaryKey(
						lbpmTemplate.getFdModelId(),
						lbpmTemplate.getFdModelName(), true);
				if (model != null) {
					String docSubject = LbpmTemplateUtil
							.getDocSubject(model);
					subjectMap.put(lbpmNodeDefinition.getFdId(),
							StringUtil.XMLEscape(docSubject));
				} else {
					SysCfgFlowDef sysCfgFlowDef = SysConfigs.getInstance()
							.getFlowDefByMain(
									definition.getFdTemplateModelName());
					if (sysCfgFlowDef == null) {
						subjectMap
								.put(
										lbpmNodeDefinition.getFdId(),
										new StringBuilder(String.valueOf(
												ResourceUtil
														.getString(
																"sysLbpmMonitor.flow.docSubject.docIsNotExist",
																"sys-lbpmmonitor"))).append("[").append(
												definition
														.getFdTemplateModelName())
												.append("]").append(
														ResourceUtil
																.getString(
																		"sysLbpmMonitor.flow.docSubject.moduleIsRemoved",
																		"sys-lbpmmonitor"))
												.toString());
						// This skips the creator and time entries for the node, so alterorNameMap
						// and alterTimeMap can hold fewer keys than subjectMap.
						continue;
					}
					subjectMap
							.put(
									lbpmNodeDefinition.getFdId(),
									ResourceUtil
											.getString(
													"sysLbpmMonitor.flow.docSubject.docIsNotExist",
													"sys-lbpmmonitor"));
				}
			}
			// Creator and creation time come from the process definition row. The time is
			// formatted as a datetime in the current user's locale.
			alterorNameMap.put(lbpmNodeDefinition.getFdId(), definition
					.getFdCreator().getFdName());
			alterTimeMap.put(lbpmNodeDefinition.getFdId(),
					DateUtil.convertDateToString(definition.getFdCreateTime(),
							"datetime", ResourceUtil
									.getLocaleByUser()));

		}
		// The page list is replaced by the node definitions alone, dropping the template half of
		// each row.
		page.setList(lbpmNodeDefinitions);
		request.setAttribute("subjectMap", subjectMap);
		request.setAttribute("modelIdMap", modelIdMap);
		request.setAttribute("modelNameMap", modelNameMap);
		request.setAttribute("alterorNameMap", alterorNameMap);
		request.setAttribute("alterTimeMap", alterTimeMap);
		request.setAttribute("versionMap", versionMap);
		request.setAttribute("queryPage", page);
		// When find logging is allowed, each listed node is recorded with its subject and template
		// model name.
		if (UserOperHelper.allowLogOper("Base_UrlParam", null)) {
			for (String key : subjectMap.keySet()) {
				if (modelNameMap.containsKey(key)) {
					UserOperContentHelper.putFind(key, subjectMap.get(key),
							modelNameMap.get(key));
				} else {
					UserOperContentHelper.putFind(key, subjectMap.get(key),
							null);
				}
			}
		}
	}

	/**
	 * Builds a paging HQLInfo from the pageno, rowsize, orderby and ordertype parameters. The page
	 * number defaults to 0 and the row size to the configured default. A non-numeric pageno or
	 * rowsize throws NumberFormatException from Integer.parseInt.
	 */
	private HQLInfo buildPageHQLInfo(HttpServletRequest request) {
		String s_pageno = request.getParameter("pageno");
		String s_rowsize = request.getParameter("rowsize");
		String orderby = request.getParameter("orderby");
		String ordertype = request.getParameter("ordertype");

		boolean isReserve = false;
		if (ordertype != null && "down".equalsIgnoreCase(ordertype)) {
			isReserve = true;
		}
		int pageno = 0;
		int rowsize = SysConfigParameters.getRowSize();
		if (s_pageno != null && s_pageno.length() > 0) {
			pageno = Integer.parseInt(s_pageno);
		}
		if (s_rowsize != null && s_rowsize.length() > 0) {
			rowsize = Integer.parseInt(s_rowsize);
		}
		// orderby is kept only if HQLUtil.isPropertyList accepts it. Otherwise the sort is dropped
		// entirely.
		if (orderby != null && !HQLUtil.isPropertyList(orderby)) {
			orderby = null;
		}
		// ordertype "down", in any letter case, adds a descending suffix. For example orderby
		// "fdName" becomes "fdName desc". Without a valid orderby the flag has no effect.
		if (isReserve && orderby != null)
			orderby = orderby + " desc";
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setOrderBy(orderby);
		hqlInfo.setPageNo(pageno);
		hqlInfo.setRowSize(rowsize);
		return hqlInfo;
	}

	/**
	 * Sets the "version" field inside the handlerIds JSON of one matrix node, then redeploys the
	 * template's latest definition with the change.
	 */
	@Override
	public void updateMatrixVersion(String id,String version) throws Exception {
		// id must be "processId;nodeId". Without a semicolon, reading idInfos[1] throws
		// ArrayIndexOutOfBoundsException.
		String[] idInfos = id.split(";");
		String processId = idInfos[0];
		String nodeId =idInfos[1];
		LbpmProcessDefinition lbpmProcessDefinition = (LbpmProcessDefinition) findByPrimaryKey(
				processId, LbpmProcessDefinition.class.getName(), false);
		// The process row only supplies the template id. The XML that is edited is the template's
		// latest definition, which may be newer than the process named in the id.
		LbpmTemplate lbpmTemplate = (LbpmTemplate) getLbpmTemplateService()
				.findByPrimaryKey(
						lbpmProcessDefinition.getFdTemplateId());
		ProcessDefinitionInfo lastDefinition = getLbpmTemplateService()
				.getLastDefinitionByTemplate(lbpmTemplate);
		String tempXML = lastDefinition.getDetailDefinitionXml();
		Document document = XMLUtils.parse(tempXML);
		// The document's first child is taken as the process root element, and its direct "nodes"
		// child holds the node elements searched below.
		Node root = document.getFirstChild();
		Node nodes = XMLUtils.findDirectNamedChild(root, "nodes");
		IUserUpdateOper updateOper = null;
		// The update-log entry is opened against the template's model before any edit, so each
		// per-node change can be recorded into it.
		if (UserOperHelper.allowLogOper("Base_UrlParam", null)) {
			updateOper = UserOperContentHelper
					.putUpdate(lbpmTemplate.getFdModelId(),
							lbpmTemplate.getFdModelName(), "");
		}
		for (Node node : XMLUtils.childrenIterable(nodes)) {
			if (nodeId.equals(XMLUtils.getIdValue(node))) {
				String handlerSelectType = XMLUtils.getAttrValue(node,"handlerSelectType");
				// This return leaves the whole method before deploying, so a node that does not
				// use a matrix changes nothing.
				if(!"matrix".equals(handlerSelectType)){
					return;
				}
				String handlerIds = XMLUtils.getAttrValue(node,"handlerIds");
				// If handlerIds does not parse, the error is logged and the loop goes on to the
				// remaining nodes. The XML is still deployed as a new definition afterward,
				// without the change.
				try {
					JSONObject json = JSONObject.fromObject(handlerIds);
					json.put("version", version);
					XMLUtils.setAttrValue(node, "handlerIds", json.toString());
					if(updateOper != null){
						updateOper.putSimple(
								XMLUtils.getAttrValue(node, "id"),
								"matrix version", version);
					}
					break;
				}catch (Exception e){
					logger.error("解析矩阵信息失败！");
				}
			}
		}
		// The XML is serialized and deployed as a new definition under the template's id, model
		// name and key. The other update methods finish the same way for each template they touch.
		String afterUpdateXml = XMLUtils.toString(document);
		getInternalProcessDefinitionService().deployNewDefinition(
				lbpmTemplate.getFdId(), lbpmTemplate.getFdModelName(),
				lbpmTemplate.getFdKey(), afterUpdateXml);
	}

	/**
	 * Renames every selected node to the request's updateName. Ids are "processId;nodeId" pairs,
	 * and each process group leads to one parse and one deploy of its template's latest
	 * definition.
	 */
	@Override
	public void updateNodeName(String[] ids, HttpServletRequest request)
			throws Exception {
		String updateName = request.getParameter("updateName");
		Map<String, Set<String>> processNodeIds = getProcessNodeIdMap(ids);
		// Iteration follows first-seen order from getProcessNodeIdMap. Two pairs whose processes
		// share a template cause two deployments, the second of which starts from the first's
		// result.
		for (String processId: processNodeIds.keySet()){
			LbpmProcessDefinition lbpmProcessDefinition = (LbpmProcessDefinition) findByPrimaryKey(
					processId, LbpmProcessDefinition.class.getName(), false);
			LbpmTemplate lbpmTemplate = (LbpmTemplate) getLbpmTemplateService()
					.findByPrimaryKey(
							lbpmProcessDefinition.getFdTemplateId());
			ProcessDefinitionInfo lastDefinition = getLbpmTemplateService()
					.getLastDefinitionByTemplate(lbpmTemplate);
			String tempXML = lastDefinition.getDetailDefinitionXml();
			Document document = XMLUtils.parse(tempXML);
			Node root = document.getFirstChild();
			Node nodes = XMLUtils.findDirectNamedChild(root, "nodes");
			IUserUpdateOper updateOper = null;
			if (UserOperHelper.allowLogOper("Base_UrlParam", null)) {
				updateOper = UserOperContentHelper
						.putUpdate(lbpmTemplate.getFdModelId(),
								lbpmTemplate.getFdModelName(), "");
			}
			for (Node node : XMLUtils.childrenIterable(nodes)) {
				if (processNodeIds.get(processId).contains(XMLUtils
						.getIdValue(node))) {
					String nodeName = XMLUtils.getAttrValue(node,"name");
					XMLUtils.setAttrValue(node,"name", updateName);
					String langs = XMLUtils.getAttrValue(node,"langs");
					if(StringUtil.isNotNull(langs)){
						// langs is updated by plain text replacement of the old name, so every
						// occurrence of that text inside langs changes.
						XMLUtils.setAttrValue(node,"langs", langs.replace(nodeName, updateName));
					}
					if(updateOper != null){
						// The log entry is keyed by the node id, with the old name as the before
						// value and updateName as the after value.
						updateOper.putSimple(
								XMLUtils.getAttrValue(node, "id"),
								nodeName, updateName);
					}
				}
			}
			String afterUpdateXml = XMLUtils.toString(document);
			getInternalProcessDefinitionService().deployNewDefinition(
					lbpmTemplate.getFdId(), lbpmTemplate.getFdModelName(),
					lbpmTemplate.getFdKey(), afterUpdateXml);
		}
	}

	/**
	 * Swaps one handler for another in the semicolon-separated handlerIds and handlerNames lists
	 * of each selected node. beforeId and beforeName identify the handler to replace, and updateId
	 * and updateName identify the new one.
	 */
	@Override
	public void updateHandlerName(String[] ids, HttpServletRequest request)
			throws Exception {
		String beforeName = request.getParameter("beforeName");
		String beforeId = request.getParameter("beforeId");
		String updateName = request.getParameter("updateName");
		String updateId = request.getParameter("updateId");
		Map<String, Set<String>> processNodeIds = getProcessNodeIdMap(ids);
		for (String processId: processNodeIds.keySet()){
			LbpmProcessDefinition lbpmProcessDefinition = (LbpmProcessDefinition) findByPrimaryKey(
					processId, LbpmProcessDefinition.class.getName(), false);
			LbpmTemplate lbpmTemplate = (LbpmTemplate) getLbpmTemplateService()
					.findByPrimaryKey(
							lbpmProcessDefinition.getFdTemplateId());
			ProcessDefinitionInfo lastDefinition = getLbpmTemplateService()
					.getLastDefinitionByTemplate(lbpmTemplate);
			String tempXML = lastDefinition.getDetailDefinitionXml();
			Document document = XMLUtils.parse(tempXML);
			Node root = document.getFirstChild();
			Node nodes = XMLUtils.findDirectNamedChild(root, "nodes");
			IUserUpdateOper updateOper = null;
			if (UserOperHelper.allowLogOper("Base_UrlParam", null)) {
				updateOper = UserOperContentHelper
						.putUpdate(lbpmTemplate.getFdModelId(),
								lbpmTemplate.getFdModelName(), "");
			}
			for (Node node : XMLUtils.childrenIterable(nodes)) {
				if (processNodeIds.get(processId).contains(XMLUtils
						.getIdValue(node))) {
					String handlerId = XMLUtils.getAttrValue(node,"handlerIds");
					String handlerName = XMLUtils.getAttrValue(node,"handlerNames");
					String[] handlerIds = handlerId.split(";");
					String[] handlerNames = handlerName.split(";");
					String newHandlerId = null;
					String newHandlerName = null;
					// A node whose whole handler list already equals updateId is left as it is.
					if (handlerId.equals(updateId)) {
						// 处理人已是目标处理人，跳过
						continue;
					}
					// If updateId already appears in the id text and the list has more than one
					// entry, the before entry is removed from both lists instead of being
					// replaced, so the target is not listed twice. For example "a;b" with before
					// "a" and update "b" becomes "b". Removal matches whole entries by equality.
					if (handlerId.contains(updateId) && handlerIds.length > 1) {
						List<String> list1 = Arrays.asList(handlerIds);
						List<String> arrList1 = new ArrayList<String>(list1);
						List<String> list2 = Arrays.asList(handlerNames);
						List<String> arrList2 = new ArrayList<String>(list2);
						arrList1.remove(beforeId);
						arrList2.remove(beforeName);
						newHandlerId = Joiner.on(";").join(arrList1);
						newHandlerName= Joiner.on(";").join(arrList2);
					}else {
						// Otherwise every occurrence of the before text is replaced. For example
						// "a;c" with before "a" and update "b" becomes "b;c".
						newHandlerId = handlerId.replace(beforeId,updateId);
						newHandlerName= handlerName.replace(beforeName,updateName);
					}
					XMLUtils.setAttrValue(node,"handlerIds", newHandlerId);
					XMLUtils.setAttrValue(node,"handlerNames", newHandlerName);
					String langs = XMLUtils.getAttrValue(node,"langs");
					if(StringUtil.isNotNull(langs)){
						// In langs, the id list and then the name list are replaced. The second
						// setAttrValue overwrites the first, so the final attribute carries both
						// replacements.
						langs = langs.replace(handlerId, newHandlerId);
						XMLUtils.setAttrValue(node,"langs", langs);
						XMLUtils.setAttrValue(node,"langs", langs.replace(handlerName, newHandlerName));
					}
					// Two log entries are written per node, one for the id list and one for the
					// name list, both keyed by the node id.
					if(updateOper != null){
						updateOper.putSimple(
								XMLUtils.getAttrValue(node, "id"),
								handlerId, newHandlerId);
						updateOper.putSimple(
								XMLUtils.getAttrValue(node, "id"),
								handlerName, newHandlerName);
					}
				}
			}
			String afterUpdateXml = XMLUtils.toString(document);
			getInternalProcessDefinitionService().deployNewDefinition(
					lbpmTemplate.getFdId(), lbpmTemplate.getFdModelName(),
					lbpmTemplate.getFdKey(), afterUpdateXml);
		}
	}

	/**
	 * Sets the fingerPrintReview extended attribute on the selected nodes from the
	 * isCanFingerPrint parameter. Turning it on sets an existing facePrintReview to "false", so
	 * the two reviews are not enabled together.
	 */
	@Override
	public void updateFingerPrint(String[] ids, HttpServletRequest request)
			throws Exception {
		String isCanFingerPrint = request.getParameter("isCanFingerPrint");
		Map<String, Set<String>> processNodeIds = getProcessNodeIdMap(ids);
		for (String processId: processNodeIds.keySet()){
			LbpmProcessDefinition lbpmProcessDefinition = (LbpmProcessDefinition) findByPrimaryKey(
					processId, LbpmProcessDefinition.class.getName(), false);
			LbpmTemplate lbpmTemplate = (LbpmTemplate) getLbpmTemplateService()
					.findByPrimaryKey(
							lbpmProcessDefinition.getFdTemplateId());
			ProcessDefinitionInfo lastDefinition = getLbpmTemplateService()
					.getLastDefinitionByTemplate(lbpmTemplate);
			String tempXML = lastDefinition.getDetailDefinitionXml();
			Document document = XMLUtils.parse(tempXML);
			Node root = document.getFirstChild();
			Node nodes = XMLUtils.findDirectNamedChild(root, "nodes");
			IUserUpdateOper updateOper = null;
			if (UserOperHelper.allowLogOper("Base_UrlParam", null)) {
				updateOper = UserOperContentHelper
						.putUpdate(lbpmTemplate.getFdModelId(),
								lbpmTemplate.getFdModelName(), "");
			}
			for (Node node : XMLUtils.childrenIterable(nodes)) {
				if (processNodeIds.get(processId).contains(XMLUtils
						.getIdValue(node))) {
					Node extAttributes = XMLUtils.findDirectNamedChild(node, "extAttributes");
					// A missing extAttributes container is created first so the lookup and append
					// below have a parent. It stays in the XML even if nothing is added to it.
					if(extAttributes == null){
						Node newnode = document.createElement("extAttributes");
						node.appendChild(newnode);
						extAttributes = newnode;
					}
					boolean isExit = false;
					// An existing fingerPrintReview entry is overwritten with the parameter as
					// given, whether that is true, false or anything else.
					for (Node attribute : XMLUtils.childrenIterable(extAttributes)) {
						if("fingerPrintReview".equals(XMLUtils.getAttrValue(attribute,"name"))){
							if(updateOper != null){
								updateOper.putSimple(
										XMLUtils.getAttrValue(node, "id") + "_fingerPrintReview",
										XMLUtils.getAttrValue(attribute,"value"), isCanFingerPrint);
							}
							XMLUtils.setAttrValue(attribute,"value", isCanFingerPrint);
							isExit = true;
							break;
						}
					}
					// A new entry is added only when Boolean.valueOf reads the parameter as true,
					// which means "true" in any letter case. A false or absent parameter leaves a
					// missing entry missing.
					if(!isExit) {
						if(Boolean.valueOf(isCanFingerPrint)){
							Node newNode = document.createElement("attribute");
							if(updateOper != null){
								updateOper.putSimple(
										XMLUtils.getAttrValue(node, "id") + "_fingerPrintReview",
										XMLUtils.getAttrValue(newNode,"name"), "fingerPrintReview");
								updateOper.putSimple(
										XMLUtils.getAttrValue(node, "id") + "_fingerPrintReview",
										XMLUtils.getAttrValue(newNode,"value"), isCanFingerPrint);
							}
							XMLUtils.setAttrValue(newNode, "name", "fingerPrintReview");
							XMLUtils.setAttrValue(newNode, "value", isCanFingerPrint);
							extAttributes.appendChild(newNode);
						}
					}
					// Only the first facePrintReview entry found is set to "false".
					if (Boolean.valueOf(isCanFingerPrint)){
						for(Node ext:XMLUtils.childrenIterable(extAttributes)){
							if("facePrintReview".equals(XMLUtils.getAttrValue(ext,"name"))){
								XMLUtils.setAttrValue(ext,"value","false");
								break;
							}
						}
					}
				}
			}
			String afterUpdateXml = XMLUtils.toString(document);
			getInternalProcessDefinitionService().deployNewDefinition(
					lbpmTemplate.getFdId(), lbpmTemplate.getFdModelName(),
					lbpmTemplate.getFdKey(), afterUpdateXml);
		}
	}

	/**
	 * Mirror of updateFingerPrint with the roles swapped. It sets facePrintReview from
	 * isCanFacePrint, and turning it on sets the first fingerPrintReview entry to "false".
	 */
	@Override
	public void updateFacePrint(String[] ids, HttpServletRequest request) throws Exception {
		String isCanFacePrint = request.getParameter("isCanFacePrint");
		Map<String, Set<String>> processNodeIds = getProcessNodeIdMap(ids);
		for (String processId: processNodeIds.keySet()){
			LbpmProcessDefinition lbpmProcessDefinition = (LbpmProcessDefinition) findByPrimaryKey(
					processId, LbpmProcessDefinition.class.getName(), false);
			LbpmTemplate lbpmTemplate = (LbpmTemplate) getLbpmTemplateService()
					.findByPrimaryKey(
							lbpmProcessDefinition.getFdTemplateId());
			ProcessDefinitionInfo lastDefinition = getLbpmTemplateService()
					.getLastDefinitionByTemplate(lbpmTemplate);
			String tempXML = lastDefinition.getDetailDefinitionXml();
			Document document = XMLUtils.parse(tempXML);
			Node root = document.getFirstChild();
			Node nodes = XMLUtils.findDirectNamedChild(root, "nodes");
			IUserUpdateOper updateOper = null;
			if (UserOperHelper.allowLogOper("Base_UrlParam", null)) {
				updateOper = UserOperContentHelper
						.putUpdate(lbpmTemplate.getFdModelId(),
								lbpmTemplate.getFdModelName(), "");
			}
			for (Node node : XMLUtils.childrenIterable(nodes)) {
				if (processNodeIds.get(processId).contains(XMLUtils
						.getIdValue(node))) {
					Node extAttributes = XMLUtils.findDirectNamedChild(node, "extAttributes");
					if(extAttributes == null){
						Node newnode = document.createElement("extAttributes");
						node.appendChild(newnode);
						extAttributes = newnode;
					}
					boolean isExit = false;
					for (Node attribute : XMLUtils.childrenIterable(extAttributes)) {
						if("facePrintReview".equals(XMLUtils.getAttrValue(attribute,"name"))){
							if(updateOper != null){
								updateOper.putSimple(
										XMLUtils.getAttrValue(node, "id") + "_facePrintReview",
										XMLUtils.getAttrValue(attribute,"value"), isCanFacePrint);
							}
							XMLUtils.setAttrValue(attribute,"value", isCanFacePrint);
							isExit = true;
							break;
						}
					}
					// As in the fingerprint case, a missing facePrintReview entry is created only
					// when the parameter reads as true.
					if(!isExit) {
						if(Boolean.valueOf(isCanFacePrint)){
							Node newNode = document.createElement("attribute");
							if(updateOper != null){
								updateOper.putSimple(
										XMLUtils.getAttrValue(node, "id") + "_facePrintReview",
										XMLUtils.getAttrValue(newNode,"name"), "facePrintReview");
								updateOper.putSimple(
										XMLUtils.getAttrValue(node, "id") + "_facePrintReview",
										XMLUtils.getAttrValue(newNode,"value"), isCanFacePrint);
							}
							XMLUtils.setAttrValue(newNode, "name", "facePrintReview");
							XMLUtils.setAttrValue(newNode, "value", isCanFacePrint);
							extAttributes.appendChild(newNode);
						}
					}
					if (Boolean.valueOf(isCanFacePrint)){
						for(Node ext:XMLUtils.childrenIterable(extAttributes)){
							if("fingerPrintReview".equals(XMLUtils.getAttrValue(ext,"name"))){
								XMLUtils.setAttrValue(ext,"value","false");
								break;
							}
						}
					}
				}
			}
			String afterUpdateXml = XMLUtils.toString(document);
			getInternalProcessDefinitionService().deployNewDefinition(
					lbpmTemplate.getFdId(), lbpmTemplate.getFdModelName(),
					lbpmTemplate.getFdKey(), afterUpdateXml);
		}
	}

	/**
	 * Writes the day, hour and minute parameters into the attribute set chosen by nodeTimeoutType.
	 * Types "8" and "9" treat ids as template ids and edit the process root. Every other type
	 * treats ids as "processId;nodeId" pairs and edits the selected nodes.
	 */
	@Override
	public void updateNodeTimeout(String[] ids, HttpServletRequest request) throws Exception {
		String nodeTimeoutType = request.getParameter("nodeTimeoutType");
		String dayOfUpdate = request.getParameter("dayOfUpdate");
		String hourOfUpdate = request.getParameter("hourOfUpdate");
		String minuteOfUpdate = request.getParameter("minuteOfUpdate");
		if("8".equals(nodeTimeoutType) || "9".equals(nodeTimeoutType)){
			for (int i = 0;i < ids.length; i++) {
				LbpmTemplate lbpmTemplate = (LbpmTemplate) getLbpmTemplateService()
						.findByPrimaryKey(
								ids[i]);
				ProcessDefinitionInfo lastDefinition = getLbpmTemplateService()
						.getLastDefinitionByTemplate(lbpmTemplate);
				String tempXML = lastDefinition.getDetailDefinitionXml();
				Document document = XMLUtils.parse(tempXML);
				Node root = document.getFirstChild();
				IUserUpdateOper updateOper = null;
				if (UserOperHelper.allowLogOper("Base_UrlParam", null)) {
					updateOper = UserOperContentHelper
							.putUpdate(lbpmTemplate.getFdModelId(),
									lbpmTemplate.getFdModelName(), "");
				}
				// Type "8" writes the NotifyDrafter day, hour and minute attributes on the root.
				// Type "9" writes the NotifyPrivileger ones.
				if ("8".equals(nodeTimeoutType)){
					if(updateOper != null){
						updateOper.putSimple(
								XMLUtils.getAttrValue(root, "id") + "_dayOfNotifyDrafter",
								XMLUtils.getAttrValue(root, "dayOfNotifyDrafter"),
								dayOfUpdate);
						updateOper.putSimple(
								XMLUtils.getAttrValue(root, "id") + "_hourOfNotifyDrafter",
								XMLUtils.getAttrValue(root, "hourOfNotifyDrafter"),
								hourOfUpdate);
						updateOper.putSimple(
								XMLUtils.getAttrValue(root, "id") + "_minuteOfNotifyDrafter",
								XMLUtils.getAttrValue(root, "minuteOfNotifyDrafter"),
								minuteOfUpdate);
					}
					XMLUtils.setAttrValue(root, "dayOfNotifyDrafter",dayOfUpdate);
					XMLUtils.setAttrValue(root, "hourOfNotifyDrafter",hourOfUpdate);
					XMLUtils.setAttrValue(root, "minuteOfNotifyDrafter",minuteOfUpdate);
				}else {
					if(updateOper != null){
						updateOper.putSimple(
								XMLUtils.getAttrValue(root, "id") + "_dayOfNotifyPrivileger",
								XMLUtils.getAttrValue(root, "dayOfNotifyPrivileger"),
								dayOfUpdate);
						updateOper.putSimple(
								XMLUtils.getAttrValue(root, "id") + "_hourOfNotifyPrivileger",
								XMLUtils.getAttrValue(root, "hourOfNotifyPrivileger"),
								hourOfUpdate);
						updateOper.putSimple(
								XMLUtils.getAttrValue(root, "id") + "_minuteOfNotifyPrivileger",
								XMLUtils.getAttrValue(root, "minuteOfNotifyPrivileger"),
								minuteOfUpdate);
					}
					XMLUtils.setAttrValue(root, "dayOfNotifyPrivileger",dayOfUpdate);
					XMLUtils.setAttrValue(root, "hourOfNotifyPrivileger",hourOfUpdate);
					XMLUtils.setAttrValue(root, "minuteOfNotifyPrivileger",minuteOfUpdate);
				}
				String afterUpdateXml = XMLUtils.toString(document);
				getInternalProcessDefinitionService().deployNewDefinition(
						lbpmTemplate.getFdId(), lbpmTemplate.getFdModelName(),
						lbpmTemplate.getFdKey(), afterUpdateXml);
			}
			// Returning here keeps template ids from being parsed as "processId;nodeId" pairs
			// below.
			return;
		}
		Map<String, Set<String>> processNodeIds = getProcessNodeIdMap(ids);
		for (String processId: processNodeIds.keySet()){
			LbpmProcessDefinition lbpmProcessDefinition = (LbpmProcessDefinition) findByPrimaryKey(
					processId, LbpmProcessDefinition.class.getName(), false);
			LbpmTemplate lbpmTemplate = (LbpmTemplate) getLbpmTemplateService()
					.findByPrimaryKey(
							lbpmProcessDefinition.getFdTemplateId());
			ProcessDefinitionInfo lastDefinition = getLbpmTemplateService()
					.getLastDefinitionByTemplate(lbpmTemplate);
			String tempXML = lastDefinition.getDetailDefinitionXml();
			Document document = XMLUtils.parse(tempXML);
			Node root = document.getFirstChild();
			Node nodes = XMLUtils.findDirectNamedChild(root, "nodes");
			IUserUpdateOper updateOper = null;
			if (UserOperHelper.allowLogOper("Base_UrlParam", null)) {
				updateOper = UserOperContentHelper
						.putUpdate(lbpmTemplate.getFdModelId(),
								lbpmTemplate.getFdModelName(), "");
			}
			for (Node node : XMLUtils.childrenIterable(nodes)) {
				if (processNodeIds.get(processId).contains(XMLUtils
						.getIdValue(node))) {
					// Type "1" also writes repeatDayOfNotify. Only when that value is exactly
					// "true" are the repeat count and interval day, hour and minute read and
					// written. Otherwise any earlier repeat values stay in the XML.
					if("1".equals(nodeTimeoutType)){
						String repeatDayOfNotify = request.getParameter("repeatDayOfNotify");
						if(updateOper != null){
							updateOper.putSimple(
									XMLUtils.getAttrValue(node, "id") + "_dayOfNotify",
									XMLUtils.getAttrValue(node,"dayOfNotify"), dayOfUpdate);
							updateOper.putSimple(
									XMLUtils.getAttrValue(node, "id") + "_hourOfNotify",
									XMLUtils.getAttrValue(node,"hourOfNotify"), hourOfUpdate);
							updateOper.putSimple(
									XMLUtils.getAttrValue(node, "id") + "_minuteOfNotify",
									XMLUtils.getAttrValue(node,"minuteOfNotify"), minuteOfUpdate);
							updateOper.putSimple(
									XMLUtils.getAttrValue(node, "id") + "_repeatDayOfNotify",
									XMLUtils.getAttrValue(node,"repeatDayOfNotify"), repeatDayOfNotify);
						}
						XMLUtils.setAttrValue(node,"dayOfNotify", dayOfUpdate);
						XMLUtils.setAttrValue(node,"hourOfNotify", hourOfUpdate);
						XMLUtils.setAttrValue(node,"minuteOfNotify", minuteOfUpdate);
						XMLUtils.setAttrValue(node,"repeatDayOfNotify", repeatDayOfNotify);
						if ("true".equals(repeatDayOfNotify)) {
							String repeatTimesDayOfNotify = request.getParameter("repeatTimesDayOfNotify");
							String intervalDayOfNotify = request.getParameter("intervalDayOfNotify");
							String intervalHourOfNotify = request.getParameter("intervalHourOfNotify");
							String intervalMinuteOfNotify = request.getParameter("intervalMinuteOfNotify");
							if(updateOper != null){
								updateOper.putSimple(
										XMLUtils.getAttrValue(node, "id") + "_repeatTimesDayOfNotify",
										XMLUtils.getAttrValue(node,"repeatTimesDayOfNotify"), repeatTimesDayOfNotify);
								updateOper.putSimple(
										XMLUtils.getAttrValue(node, "id") + "_intervalDayOfNotify",
										XMLUtils.getAttrValue(node,"intervalDayOfNotify"), intervalDayOfNotify);
								updateOper.putSimple(
										XMLUtils.getAttrValue(node, "id") + "_intervalHourOfNotify",
										XMLUtils.getAttrValue(node,"intervalHourOfNotify"), intervalHourOfNotify);
								updateOper.putSimple(
										XMLUtils.getAttrValue(node, "id") + "_intervalMinuteOfNotify",
										XMLUtils.getAttrValue(node,"intervalMinuteOfNotify"), intervalMinuteOfNotify);
							}
							XMLUtils.setAttrValue(node,"repeatTimesDayOfNotify", repeatTimesDayOfNotify);
							XMLUtils.setAttrValue(node,"intervalDayOfNotify", intervalDayOfNotify);
							XMLUtils.setAttrValue(node,"intervalHourOfNotify", intervalHourOfNotify);
							XMLUtils.setAttrValue(node,"intervalMinuteOfNotify", intervalMinuteOfNotify);
						}
					}else if("2".equals(nodeTimeoutType)){
						if(updateOper != null){
							updateOper.putSimple(
									XMLUtils.getAttrValue(node, "id") + "_tranNotifyDraft",
									XMLUtils.getAttrValue(node,"tranNotifyDraft"), dayOfUpdate);
							updateOper.putSimple(
									XMLUtils.getAttrValue(node, "id") + "_hourOfTranNotifyDraft",
									XMLUtils.getAttrValue(node,"hourOfTranNotifyDraft"), hourOfUpdate);
							updateOper.putSimple(
									XMLUtils.getAttrValue(node, "id") + "_minuteOfTranNotifyDraft",
									XMLUtils.getAttrValue(node,"minuteOfTranNotifyDraft"), minuteOfUpdate);
						}
						XMLUtils.setAttrValue(node,"tranNotifyDraft", dayOfUpdate);
						XMLUtils.setAttrValue(node,"hourOfTranNotifyDraft", hourOfUpdate);
						XMLUtils.setAttrValue(node,"minuteOfTranNotifyDraft", minuteOfUpdate);
					}else if("3".equals(nodeTimeoutType)){
						if(updateOper != null){
							updateOper.putSimple(
									XMLUtils.getAttrValue(node, "id") + "_tranNotifyPrivate",
									XMLUtils.getAttrValue(node,"tranNotifyPrivate"), dayOfUpdate);
							updateOper.putSimple(
									XMLUtils.getAttrValue(node, "id") + "_hourOfTranNotifyPrivate",
									XMLUtils.getAttrValue(node,"hourOfTranNotifyPrivate"), hourOfUpdate);
							updateOper.putSimple(
									XMLUtils.getAttrValue(node, "id") + "_minuteOfTranNotifyPrivate",
									XMLUtils.getAttrValue(node,"minuteOfTranNotifyPrivate"), minuteOfUpdate);
						}
						XMLUtils.setAttrValue(node,"tranNotifyPrivate", dayOfUpdate);
						XMLUtils.setAttrValue(node,"hourOfTranNotifyPrivate", hourOfUpdate);
						XMLUtils.setAttrValue(node,"minuteOfTranNotifyPrivate", minuteOfUpdate);
					}else if("4".equals(nodeTimeoutType) || "5".equals(nodeTimeoutType)
							|| "10".equals(nodeTimeoutType) || "11".equals(nodeTimeoutType)){
						if(updateOper != null){
							updateOper.putSimple(
									XMLUtils.getAttrValue(node, "id") + "_dayOfPass",
									XMLUtils.getAttrValue(node,"dayOfPass"), dayOfUpdate);
							updateOper.putSimple(
									XMLUtils.getAttrValue(node, "id") + "_hourOfPass",
									XMLUtils.getAttrValue(node,"hourOfPass"), hourOfUpdate);
							updateOper.putSimple(
									XMLUtils.getAttrValue(node, "id") + "_minuteOfPass",
									XMLUtils.getAttrValue(node,"minuteOfPass"), minuteOfUpdate);
						}
						XMLUtils.setAttrValue(node,"dayOfPass", dayOfUpdate);
						XMLUtils.setAttrValue(node,"hourOfPass", hourOfUpdate);
						XMLUtils.setAttrValue(node,"minuteOfPass", minuteOfUpdate);
					}else if("6".equals(nodeTimeoutType)){
						if(updateOper != null){
							updateOper.putSimple(
									XMLUtils.getAttrValue(node, "id") + "_dayOfCommission",
									XMLUtils.getAttrValue(node,"dayOfCommission"), dayOfUpdate);
							updateOper.putSimple(
									XMLUtils.getAttrValue(node, "id") + "_hourOfCommission",
									XMLUtils.getAttrValue(node,"hourOfCommission"), hourOfUpdate);
							updateOper.putSimple(
									XMLUtils.getAttrValue(node, "id") + "_minuteOfCommission",
									XMLUtils.getAttrValue(node,"minuteOfCommission"), minuteOfUpdate);
						}
						XMLUtils.setAttrValue(node,"dayOfCommission", dayOfUpdate);
						XMLUtils.setAttrValue(node,"hourOfCommission", hourOfUpdate);
						XMLUtils.setAttrValue(node,"minuteOfCommission", minuteOfUpdate);
					}else if("7".equals(nodeTimeoutType)){
						if(updateOper != null){
							updateOper.putSimple(
									XMLUtils.getAttrValue(node, "id") + "_rejectNotifyDraft",
									XMLUtils.getAttrValue(node,"rejectNotifyDraft"), dayOfUpdate);
							updateOper.putSimple(
									XMLUtils.getAttrValue(node, "id") + "_hourOfRejectNotifyDraft",
									XMLUtils.getAttrValue(node,"hourOfRejectNotifyDraft"), hourOfUpdate);
							updateOper.putSimple(
									XMLUtils.getAttrValue(node, "id") + "_minuteOfRejectNotifyDraft",
									XMLUtils.getAttrValue(node,"minuteOfRejectNotifyDraft"), minuteOfUpdate);
						}
						XMLUtils.setAttrValue(node,"rejectNotifyDraft", dayOfUpdate);
						XMLUtils.setAttrValue(node,"hourOfRejectNotifyDraft", hourOfUpdate);
						XMLUtils.setAttrValue(node,"minuteOfRejectNotifyDraft", minuteOfUpdate);
					}else if("12".equals(nodeTimeoutType)){
						if(updateOper != null){
							updateOper.putSimple(
									XMLUtils.getAttrValue(node, "id") + "_dayOfLimit",
									XMLUtils.getAttrValue(node,"dayOfLimit"), dayOfUpdate);
							updateOper.putSimple(
									XMLUtils.getAttrValue(node, "id") + "_hourOfLimit",
									XMLUtils.getAttrValue(node,"hourOfLimit"), hourOfUpdate);
							updateOper.putSimple(
									XMLUtils.getAttrValue(node, "id") + "_minuteOfLimit",
									XMLUtils.getAttrValue(node,"minuteOfLimit"), minuteOfUpdate);
						}
						XMLUtils.setAttrValue(node,"dayOfLimit", dayOfUpdate);
						XMLUtils.setAttrValue(node,"hourOfLimit", hourOfUpdate);
						XMLUtils.setAttrValue(node,"minuteOfLimit", minuteOfUpdate);
					}
				}
			}
			String afterUpdateXml = XMLUtils.toString(document);
			getInternalProcessDefinitionService().deployNewDefinition(
					lbpmTemplate.getFdId(), lbpmTemplate.getFdModelName(),
					lbpmTemplate.getFdKey(), afterUpdateXml);
		}
	}

	/**
	 * ids are template ids. For each template, the root notifyType of its latest definition is set
	 * from the request, and the result is deployed as a new definition.
	 */
	@Override
	public void updateNotifyType(String[] ids, HttpServletRequest request) throws Exception {
		String notifyType = request.getParameter("notifyType");
		for (String id:ids){
			LbpmTemplate lbpmTemplate = (LbpmTemplate) getLbpmTemplateService()
					.findByPrimaryKey(id);
			ProcessDefinitionInfo lastDefinition = getLbpmTemplateService()
					.getLastDefinitionByTemplate(lbpmTemplate);
			String tempXML = lastDefinition.getDetailDefinitionXml();
			Document document = XMLUtils.parse(tempXML);
			// notifyType lives on the process root element, so no node lookup is needed.
			Node process = document.getFirstChild();
			IUserUpdateOper updateOper = null;
			if (UserOperHelper.allowLogOper("Base_UrlParam", null)) {
				updateOper = UserOperContentHelper
						.putUpdate(lbpmTemplate.getFdModelId(),
								lbpmTemplate.getFdModelName(), "");
			}
			if(updateOper != null){
				updateOper.putSimple(
						XMLUtils.getAttrValue(process, "id") + "_notifyType",
						XMLUtils.getAttrValue(process,"notifyType"), notifyType);
			}
			XMLUtils.setAttrValue(process,"notifyType", notifyType);
			String afterUpdateXml = XMLUtils.toString(document);
			getInternalProcessDefinitionService().deployNewDefinition(
					lbpmTemplate.getFdId(), lbpmTemplate.getFdModelName(),
					lbpmTemplate.getFdKey(), afterUpdateXml);
		}
	}

	/**
	 * Groups "processId;nodeId" strings into a map from process id to a set of node ids.
	 * LinkedHashMap keeps processes in first-seen order, and HashSet drops duplicate node ids. For
	 * example ["p1;n1","p2;n3","p1;n2","p1;n1"] gives {p1=[n1,n2], p2=[n3]}. An entry without a
	 * semicolon throws ArrayIndexOutOfBoundsException.
	 */
	private Map<String, Set<String>> getProcessNodeIdMap(String[] ids) {
		Map<String, Set<String>> processNodeIds = new LinkedHashMap<>();
		for (int i =0;i<ids.length;i++){
			String[] idInfos = ids[i].split(";");
			if (processNodeIds.containsKey(idInfos[0])) {
				processNodeIds.get(idInfos[0]).add(idInfos[1]);
			} else {
				Set<String> nodeIdSet = new HashSet<String>();
				nodeIdSet.add(idInfos[1]);
				processNodeIds.put(idInfos[0], nodeIdSet);
			}
		}
		return processNodeIds;
	}

	/**
	 * Looks up the template service bean on first call and caches it in the static field. Later
	 * calls, from any instance, return the cached bean.
	 */
	public static ILbpmTemplateService getLbpmTemplateService() {
		if (templateService == null) {
			templateService = (ILbpmTemplateService) SpringBeanUtil
					.getBean("lbpmTemplateTarget");
		}
		return templateService;
	}

	/**
	 * Same lazy lookup and static caching for the definition service that every update method uses
	 * to deploy.
	 */
	public static InternalProcessDefinitionService getInternalProcessDefinitionService() {
		if (internalProcessDefinitionService == null) {
			internalProcessDefinitionService = (InternalProcessDefinitionService) SpringBeanUtil
					.getBean("lbpmProcessDefinitionService");
		}
		return internalProcessDefinitionService;
	}
}
