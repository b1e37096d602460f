/*
 * Builds JSON array strings of per-language texts for workflow messages and logs, in the form
 * [{"lang":…,"value":…}]: organization names, node names, node operation names and resource-bundle
 * messages. Every public builder first checks isLangSuportEnabled and returns "[]" when it is off;
 * getOrgNameLangWithDefaultJsonArray is the one exception and still adds its "default" entry.
 * Organization and message builders loop over SysLangUtil.getSupportedLangList. Node and operation
 * builders instead return JSON already stored on the node or on a referenced operations
 * definition.
 */
package com.selnotix.kmss.sys.lbpmservice.support.util;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpmservice.node.support.AbstractManualNode;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 启用多语言是的工具类
 * 
 */
public abstract class LbpmLangUtil {
	/**
	 * 获取机构 “姓名”多语言 针对于消息新需求提供的通用方法
	 * 
	 * @param org 组织机构实体
	 * @return 部门名称拼接成员姓名
	 */
	public static String getOrgNameLangJsonArray4Notify(SysOrgElement org) {
		// Returns "[]" when multi-language support is off or org is null; otherwise one entry per
		// supported language, with the parent's name in brackets before the org's own name when a
		// parent exists.
		JSONArray array = new JSONArray();
		if (!isLangSuportEnabled()) {
			return array.toString();
		}
		List<String> langList = SysLangUtil.getSupportedLangList();
		if (org != null) {
			for (String lang : langList) {
				JSONObject o = new JSONObject();
				o.put("lang", lang);
				if (org.getFdParent() != null) {
					o.put("value", "[" + org.getFdParent().getFdName(lang)
							+ "]" + org.getFdName(lang));
				} else {
					o.put("value", org.getFdName(lang));
				}
				array.add(o);
			}
		}
		return array.toString();
	}

	/**
	 * 获取单个授权人信息(如果不进行授权，显示[部门]人员)
	 * 
	 * @param org
	 * @param identify
	 * @return
	 */
	public static String getOrgNameLangJsonArray4Notify(SysOrgElement org,
			SysOrgElement identify) {
		// The parent shown in brackets comes from identify when identify has a parent, and only
		// otherwise from org's own parent; identify's own name is never used.
		JSONArray array = new JSONArray();
		if (!isLangSuportEnabled()) {
			return array.toString();
		}
		List<String> langList = SysLangUtil.getSupportedLangList();
		if (org != null) {
			for (String lang : langList) {
				JSONObject o = new JSONObject();
				o.put("lang", lang);
				if ((identify != null) && (identify.getFdParent() != null)) {
					o.put("value", "[" + identify.getFdParent().getFdName(lang)
							+ "]" + org.getFdName(lang));
				} else {
					if (org.getFdParent() != null) {
						o.put("value", "[" + org.getFdParent().getFdName(lang)
								+ "]" + org.getFdName(lang));
					} else {
						o.put("value", org.getFdName(lang));
					}
				}
				array.add(o);
			}
		}
		return array.toString();
	}

	/**
	 * 获取机构名称 “姓名”多语言
	 * 
	 * @param org
	 * @return
	 */
	public static String getOrgNameLangJsonArray(SysOrgElement org) {
		JSONArray array = new JSONArray();
		if (!isLangSuportEnabled()) {
			return array.toString();
		}
		// Each value is only the element's name in that language, with no parent prefix.
		List<String> langList = SysLangUtil.getSupportedLangList();
		if (org != null) {
			for (String lang : langList) {
				JSONObject o = new JSONObject();
				o.put("lang", lang);
				o.put("value", org.getFdName(lang));
				array.add(o);
			}
		}
		return array.toString();
	}
	
	/**
	 * 获取机构名称 “姓名”多语言，需要补充默认语言
	 * @return
	 */
	public static String getOrgNameLangWithDefaultJsonArray(List<SysOrgElement> orgs) {
		// Unlike the other builders, null or empty orgs is checked before the language switch, and
		// both return "[]".
		JSONArray array = new JSONArray();
		if(orgs == null || orgs.isEmpty()){
			return array.toString();
		}
		if(isLangSuportEnabled()){
			List<String> langList = SysLangUtil.getSupportedLangList();
			for (String lang : langList) {
				JSONObject o = new JSONObject();
				o.put("lang", lang);
				String langName ="";
				for(SysOrgElement org: orgs){
					// Each element becomes "parents/name," and any "/" inside the name becomes
					// "&frasl;", so "/" only ever separates path levels. For example, parents
					// "HQ/IT" and name "a/b" give "HQ/IT/a&frasl;b,".
					langName=langName + org.getFdParentsName("/",lang)+"/"+org.getFdName(lang).replaceAll("/","&frasl;")+",";
				}
				// Drops the trailing comma left by the loop, so two elements give "p1/a,p2/b".
				if(StringUtil.isNotNull(langName)){
					langName=langName.substring(0,langName.length()-1);
				}
				o.put("value",langName);
				array.add(o);
			}
		}
		// This "default" entry, built from the language-less name getters, is appended even when
		// multi-language support is off, so the result then holds this single entry.
		JSONObject object = new JSONObject();
		object.put("lang", "default");
		String name ="";
		for(SysOrgElement org:orgs){
			name=name + org.getFdParentsName("/")+"/"+org.getFdName().replaceAll("/","&frasl;")+",";
		}
		if(StringUtil.isNotNull(name)){
			name=name.substring(0,name.length()-1);
		}
		object.put("value",name);
		array.add(object);
		return array.toString();
	}

	/**
	 * 获取机构名称 “姓名”多语言
	 * 
	 * @param orgs
	 * @return
	 */
	public static String getOrgNamesLangJsonArray(List<SysOrgElement> orgs) {
		JSONArray array = new JSONArray();
		if (!isLangSuportEnabled()) {
			return array.toString();
		}
		List<String> langList = SysLangUtil.getSupportedLangList();
		for (String lang : langList) {
			JSONObject o = new JSONObject();
			o.put("lang", lang);
			// Names are joined with commas in list order. An empty list leaves "" as the value for
			// every language.
			String langName = "";
			for (SysOrgElement org : orgs) {
				langName = langName + org.getFdName(lang) + ",";
			}
			if (StringUtil.isNotNull(langName)) {
				langName = langName.substring(0, langName.length() - 1);
			}
			o.put("value", langName);
			array.add(o);
		}
		return array.toString();
	}

	/**
	 * 获取节点名 “节点名称”多语言
	 * 
	 * @param nodeDefinition
	 * @return
	 */
	public static String getNodeNameLangJsonArray(NodeDefinition nodeDefinition) {
		JSONArray array = new JSONArray();
		if (!isLangSuportEnabled()) {
			return array.toString();
		}
		// Returns the "nodeName" value from the node's langs JSON text as it is stored; there is
		// no per-language loop here.
		if (nodeDefinition != null
				&& StringUtil.isNotNull(nodeDefinition.getLangs())) {
			JSONObject langs = JSONObject.fromObject(nodeDefinition.getLangs());
			if (langs.has("nodeName")) {
				return langs.getString("nodeName");
			}
		}
		return array.toString();
	}

	/**
	 * 获取节点操作的多语言字符串
	 * 
	 * @param node
	 * @param oprType
	 * @return
	 */
	public static String getOprNameLangJsonArray(NodeDefinition node,
			String oprType) {
		// Looks up an operation's language JSON in one of two places. If the node's operations
		// definition has a refId, the operation list comes from the referenced definition.
		// Otherwise it comes from the "nodeOpr" object in the node's own langs. Nodes that are not
		// AbstractManualNode always get "[]".
		JSONArray array = new JSONArray();
		if (!isLangSuportEnabled()) {
			return array.toString();
		}
		if (node != null && StringUtil.isNotNull(oprType)
				&& node instanceof AbstractManualNode) {
			AbstractManualNode anode = (AbstractManualNode) node;
			if (StringUtil
					.isNotNull(anode.getOperationsDefinition().getRefId())) {
				// 引用节点操作
				IXMLDataBean bean = (IXMLDataBean) SpringBeanUtil
						.getBean("getOperationsByDefinitionService");
				// The referenced definition is fetched through the XML data bean, with its id
				// passed as the "fdId" request parameter.
				RequestContext rc = new RequestContext();
				rc.setParameter("fdId", anode.getOperationsDefinition()
						.getRefId());
				List<?> list = null;
				try {
					list = bean.getDataList(rc);
				} catch (Exception e) {
					e.printStackTrace();
					return array.toString();
				}
				if (!list.isEmpty()) {
					// Only the first returned row is read; its "operation" field holds a JSON
					// array of operations.
					Map<String, String> operation = (Map<String, String>) list
							.get(0);
					if (StringUtil.isNotNull(operation.get("operation"))) {
						JSONArray allOprs = JSONArray.fromObject(operation
								.get("operation"));
						for (int i = 0; i < allOprs.size(); i++) {
							JSONObject opr = allOprs.getJSONObject(i);
							// The first operation whose "type" equals oprType and that has "langs"
							// wins, and its langs text is returned unchanged.
							if (opr.containsKey("langs")
									&& oprType.equals(opr.getString("type"))) {
								return opr.getString("langs");
							}
						}
					}
				}
			} else if (StringUtil.isNotNull(anode.getLangs())) {
				JSONObject langs = JSONObject.fromObject(anode.getLangs());
				if (langs.get("nodeOpr") != null) {
					JSONObject allOprs = JSONObject.fromObject(langs
							.get("nodeOpr"));
					Iterator it = allOprs.keys();
					while (it.hasNext()) {
						String key = (String) it.next();
						// This is a substring match on oprType followed by "-", e.g. key "pass-0"
						// matches oprType "pass". The first key the iterator yields that matches
						// is returned.
						if (key.contains(oprType + "-")) {
							return allOprs.getString(key);
						}
					}
				}

			}
		}
		return array.toString();
	}

	/**
	 * 根据oprName获取节点对应的多语言信息
	 * 
	 * @param node
	 * @param oprType 操作Type
	 * @param oprName 操作值
	 * @return
	 */
	public static String getOprNameLangJsonArray(NodeDefinition node,
			String oprType, String oprName) {
		// Same two lookup sources as the two-argument overload, but a candidate operation only
		// counts when one of its language entries has a "value" equal to oprName.
		JSONArray array = new JSONArray();
		if (!isLangSuportEnabled()) {
			return array.toString();
		}
		// 当oprName为空的时候，获取type下面所有的多语言信息
		if (StringUtil.isNull(oprName)) {
			return getOprNameLangJsonArray(node, oprType);
		}
		if (node != null && StringUtil.isNotNull(oprType)
				&& node instanceof AbstractManualNode) {
			AbstractManualNode anode = (AbstractManualNode) node;
			if (StringUtil
					.isNotNull(anode.getOperationsDefinition().getRefId())) {
				// 引用节点操作
				IXMLDataBean bean = (IXMLDataBean) SpringBeanUtil
						.getBean("getOperationsByDefinitionService");
				RequestContext rc = new RequestContext();
				rc.setParameter("fdId", anode.getOperationsDefinition()
						.getRefId());
				List<?> list = null;
				try {
					list = bean.getDataList(rc);
				} catch (Exception e) {
					e.printStackTrace();
					return array.toString();
				}
				if (!list.isEmpty()) {
					Map<String, String> operation = (Map<String, String>) list
							.get(0);
					if (StringUtil.isNotNull(operation.get("operation"))) {
						JSONArray allOprs = JSONArray.fromObject(operation
								.get("operation"));
						for (int i = 0; i < allOprs.size(); i++) {
							JSONObject opr = allOprs.getJSONObject(i);
							if (opr.containsKey("langs")
									&& oprType.equals(opr.getString("type"))) {
								String oprLangs = opr.getString("langs");
								if (StringUtil.isNotNull(oprLangs)) {
									JSONArray ja = JSONArray.fromObject(oprLangs);
									for (int j = 0; j < ja.size(); j++) {
										JSONObject jo = ja.getJSONObject(j);
										// On a match the whole langs array of that operation is
										// returned, not just the matching entry.
										if (oprName.equals(jo
												.getString("value"))) {
											return oprLangs;
										}
									}
								}
							}
						}
					}
				}
			} else if (StringUtil.isNotNull(anode.getLangs())) {
				JSONObject langs = JSONObject.fromObject(anode.getLangs());
				if (langs.get("nodeOpr") != null) {
					JSONObject allOprs = JSONObject.fromObject(langs
							.get("nodeOpr"));
					Iterator it = allOprs.keys();
					while (it.hasNext()) {
						String key = (String) it.next();
						// A matching key whose entries don't contain oprName is skipped, and the
						// search moves on to later keys.
						if (key.contains(oprType + "-")) {
							String oprLangs = allOprs.getString(key);
							if (StringUtil.isNotNull(oprLangs)) {
								JSONArray ja = JSONArray.fromObject(oprLangs);
								for (int i = 0; i < ja.size(); i++) {
									JSONObject jo = ja.getJSONObject(i);
									if (oprName.equals(jo.getString("value"))) {
										return oprLangs;
									}
								}
							}
						}
					}
				}

			}
		}
		return array.toString();
	}

	/**
	 * For each supported language, resolves the locale and looks msgKey up in the resource
	 * bundles; a null msgKey gives "[]".
	 */
	public static String getMsgKeyLangJsonArray(String msgKey) {
		JSONArray array = new JSONArray();
		if (!isLangSuportEnabled()) {
			return array.toString();
		}
		List<String> langList = SysLangUtil.getSupportedLangList();
		if (msgKey != null) {
			for (String lang : langList) {
				JSONObject o = new JSONObject();
				o.put("lang", lang);
				Locale locale = ResourceUtil.getLocale(lang);
				o.put("value",
						ResourceUtil.getStringValue(msgKey, null, locale));
				array.add(o);
			}
		}
		return array.toString();
	}

	/**
	 * 判断启用多语言
	 * 
	 * @return
	 */
	public static boolean isLangSuportEnabled() {
		// Only the exact config string "true" enables the feature; a missing value or any other
		// text counts as disabled.
		return "true".equals(ResourceUtil
				.getKmssConfigString("kmss.lang.suportEnabled"));
	}

}
