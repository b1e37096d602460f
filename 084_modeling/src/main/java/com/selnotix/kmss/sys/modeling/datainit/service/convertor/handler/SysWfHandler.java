/*
 * During data import, rebuilds the workflow templates attached to an imported form and strips out
 * references to organization elements that do not exist in the target database.
 * handleISysWfTemplateForm walks the form's template map and passes each raw JSON bean to
 * handleMorphDynaBean. That method turns the bean into a SysWfTemplateForm, binds it to the new
 * form id and the importing creator, and then calls replaceNodeOrg. replaceNodeOrg parses the flow
 * XML, gathers candidate ids from the root privilegerIds attribute and from each node through
 * extract, and removes every missing id from the XML text.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.convertor.handler;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.authentication.ssoclient.Logger;
import com.selnotix.kmss.sys.lbpm.engine.support.def.OrgNamed;
import com.selnotix.kmss.sys.lbpm.engine.support.def.ParserUtils;
import com.selnotix.kmss.sys.lbpm.engine.support.def.XMLUtils;
import com.selnotix.kmss.sys.modeling.datainit.model.ImportContext;
import com.selnotix.kmss.sys.modeling.datainit.util.DatainitFileUtil;
import com.selnotix.kmss.sys.modeling.datainit.util.DatainitRelationUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.workflow.base.forms.SysWfTemplateForm;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfTemplateForm;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.ezmorph.bean.MorphDynaBean;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class SysWfHandler implements OrgNamed {

	/**
	 * 处理导入表单中的流程模板内容
	 */
	public static void handleISysWfTemplateForm(ImportContext importContext)
			throws Exception {
		IExtendForm form = importContext.getForm();
		// Forms that carry no workflow templates are left unchanged.
		if (!(form instanceof ISysWfTemplateForm)) {
			return;
		}
		String newFdId = form.getFdId();
		AutoHashMap linkAffixFilesMap = ((ISysWfTemplateForm) form)
				.getSysWfTemplateForms();
		if (linkAffixFilesMap == null || linkAffixFilesMap.isEmpty()) {
			return;
		}
		Set<Map.Entry<String, Object>> entrySet = linkAffixFilesMap
				.entrySet();
		for (Map.Entry<String, Object> entry : entrySet) {
			Object value = entry.getValue();
			// Only MorphDynaBean values, the shape left by JSON decoding, are converted; entries
			// of any other type stay as they are.
			if (value instanceof MorphDynaBean) {
				SysWfTemplateForm templateForm = handleMorphDynaBean(
						(MorphDynaBean) value, newFdId, importContext);
				// The typed form is written back under the same key, so later steps see
				// SysWfTemplateForm objects instead of raw beans.
				linkAffixFilesMap.put(entry.getKey(), templateForm);
			}
		}
	}


	private static SysWfTemplateForm handleMorphDynaBean(MorphDynaBean value,
			String newFdId, ImportContext importContext) throws Exception {
		Set<String> ignoreFileds = importContext.getConvertor()
				.buildExportIgnoreFileds();
		// modelClass is excluded from the JSON-to-bean mapping, in addition to the convertor's own
		// ignore set.
		ignoreFileds.add("modelClass");
		JsonConfig jc = DatainitFileUtil.buildImportJsonConfig(
				SysWfTemplateForm.class, null, ignoreFileds);
		SysWfTemplateForm templateForm = (SysWfTemplateForm) JSONObject
				.toBean(JSONObject.fromObject(value), jc);
		DatainitRelationUtil.replaceFormFdId(templateForm, null, false);
		templateForm.setFdModelId(newFdId);
		templateForm.setFdCreatorId(
				importContext.getProcessRuntime().getDocCreatorId());
		templateForm.setFdIsModified("true");
		replaceNodeOrg(importContext, templateForm);
		return templateForm;
	}

	private static void replaceNodeOrg(ImportContext importContext,
			SysWfTemplateForm templateForm) throws Exception {
		List<String> replaceOrgId = new ArrayList<>();
		String xml = templateForm.getFdFlowContent();
		Document document = XMLUtils.parse(xml);
		Node root = document.getFirstChild();
		IBaseService service = importContext.getConvertor().getService();
		String adminIds = XMLUtils.getAttrValue(root, "privilegerIds");
		if (!StringUtil.isNull(adminIds)) {
			// Ids are split on a comma or semicolon, with any whitespace around it, so "a; b,c"
			// gives [a, b, c].
			String[] orgIds = adminIds.split("\\s*[,;]\\s*");
			for (String id : orgIds) {
				// Ids with no SysOrgElement row are queued for removal; blank ids never are.
				if (isOrgNotExist(service, id)) {
					replaceOrgId.add(id);
				}
			}
		}
		Node nodes = XMLUtils.findDirectNamedChild(root, "nodes");
		// Each direct child of the nodes element is one flow node; extract returns the org ids it
		// references, which may include duplicates.
		for (Node node : XMLUtils.childrenIterable(nodes)) {
			List<String> orgIds = extract(node);
			for (String id : orgIds) {
				if (isOrgNotExist(service, id)) {
					replaceOrgId.add(id);
				}
			}
		}
		// Removal works on the raw XML text. "id;" is removed first so the separator goes with the
		// id, then any bare occurrence is removed; for "a;b;c" with b missing the result is "a;c".
		// An id queued twice finds nothing to remove on its second pass.
		for (String orgId : replaceOrgId) {
			xml = xml.replaceAll(orgId + ";", "");
			xml = xml.replaceAll(orgId, "");
		}
		templateForm.setFdFlowContent(xml);
	}


	private static boolean isOrgNotExist(IBaseService service, String id)
			throws Exception {
		// A null or empty id counts as existing, so it is never queued for removal.
		if(StringUtil.isNull(id)) {
			return false;
		}
		return !service.getBaseDao().isExist(SysOrgElement.class.getName(),
				id);
	}

	/**
	 * Collects the org ids referenced by one flow node. The handler, optional handler and node
	 * privilege ids are read only when their select type is "org", or when the type is unset and
	 * ids are present. The loops that follow add attributes and extAttributes entries whose names
	 * are keys of ParserUtils.getOrgAttrsMap. Values are split by getOrgs, and the result is not
	 * deduplicated.
	 */
	public static List<String> extract(Node node) {
		List<String> result = new ArrayList<String>();

		// 本节点上的元素属性
		Map<String, String> attrMap = ParserUtils.getOrgAttrsMap(node);

		// 本节点上的处理人配置
		String handlerSelectType = XMLUtils.getAttrValue(node,
				"handlerSelectType");
		String handlerIds = XMLUtils.getAttrValue(node, "handlerIds");
		if ("org".equals(handlerSelectType)
				|| (StringUtil.isNull(handlerSelectType)
						&& StringUtil.isNotNull(handlerIds))) {
			if (Logger.isDebugEnabled()) {
				Logger.debug("解析处理人：" + handlerIds);
			}
			result.addAll(getOrgs(handlerIds));
		}

		// 本节点上的备选人配置
		String optHandlerCalType = XMLUtils.getAttrValue(node,
				"optHandlerSelectType");
		String optHandlerIds = XMLUtils.getAttrValue(node, "optHandlerIds");
		if ("org".equals(optHandlerCalType)
				|| (StringUtil.isNull(optHandlerCalType)
						&& StringUtil.isNotNull(optHandlerIds))) {
			if (Logger.isDebugEnabled()) {
				Logger.debug("解析备选处理人：" + optHandlerIds);
			}
			result.addAll(getOrgs(optHandlerIds));
		}

		// 本节点上的节点特权人配置
		String nodePrivilegeSelectType = XMLUtils.getAttrValue(node,
				"nodePrivilegeSelectType");
		String nodePrivilegeIds = XMLUtils.getAttrValue(node,
				"nodePrivilegeIds");
		if ("org".equals(nodePrivilegeSelectType)
				|| (StringUtil.isNull(nodePrivilegeSelectType)
						&& StringUtil.isNotNull(nodePrivilegeIds))) {
			if (Logger.isDebugEnabled()) {
				Logger.debug("解析节点特权人处理人：" + nodePrivilegeIds);
			}
			result.addAll(getOrgs(nodePrivilegeIds));
		}

		// 本节点上的元素属性
		for (Node attr : XMLUtils.attributesIterable(node)) {
			// Attributes named in the inherited HANDLER_RELATION_ATTRIBUTES are skipped by this
			// loop; of the rest, only names present in attrMap are read.
			if (HANDLER_RELATION_ATTRIBUTES.contains(attr.getNodeName())) {
				continue;
			}
			if (!attrMap.containsKey(attr.getNodeName())) {
				continue;
			}
			if (Logger.isDebugEnabled()) {
				Logger.debug("解析节点属性：" + attr.getNodeValue());
			}
			result.addAll(getOrgs(attr.getNodeValue()));
		}

		// 处理扩展组织属性
		Node extOrgAttrNodes = XMLUtils.findDirectNamedChild(node,
				"extAttributes");
		// Each extAttributes child is a name/value pair, and only names listed in attrMap
		// contribute ids.
		for (Node extOrgAttr : XMLUtils.childrenIterable(extOrgAttrNodes)) {
			// 每个扩展属性
			String extAttrName = XMLUtils.getAttrValue(extOrgAttr, "name");
			if (!attrMap.containsKey(extAttrName)) {
				continue;
			}
			String extAttrValue = XMLUtils.getAttrValue(extOrgAttr, "value");
			if (Logger.isDebugEnabled()) {
				Logger.debug("解析扩展属性：" + extAttrValue);
			}
			result.addAll(getOrgs(extAttrValue));
		}

		return result;
	}

	/**
	 * 解析组织id列表
	 */
	private static List<String> getOrgs(String ids) {
		// Null or empty input yields an empty list, which callers only pass to addAll.
		if (StringUtil.isNull(ids)) {
			return Collections.emptyList();
		}

		// Same separator rule as privilegerIds: "x , y;z" gives [x, y, z].
		String[] orgIds = ids.split("\\s*[,;]\\s*");
		return new ArrayList<String>(Arrays.asList(orgIds));
	}

}
