/*
 * Clears configured default values of address controls in an exported form template before import.
 * The net.sf JSON is copied into fastjson, and the modelingApp form under sysFormTemplateForms is
 * edited in place for both the address and new_address control types. The edits go first to its
 * designer HTML, then to its metadata XML, then to the HTML and XML of each sub form, and the
 * result is converted back. A shared static map, filled on first use, decides which selected
 * default values are removable; only select maps to true.
 */
package com.selnotix.kmss.sys.modeling.datainit.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseIterator;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseUtils;
import com.selnotix.kmss.util.StringUtil;

import java.io.StringReader;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.json.JSONObject;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.springframework.web.util.HtmlUtils;
import org.xml.sax.SAXException;

public class ImportAddressDefaultValUtil {
	
	/**
	 * Maps a control's selected default value to whether it must be cleared; values not in the map
	 * count as false.
	 */
	private static ConcurrentHashMap<String, Boolean> addrSelectValueDelMap = new ConcurrentHashMap<>();
	
	public static JSONObject deleteAddressDefaultValue(JSONObject netJson) throws DocumentException {
		// 针对地址控件，删除业务模型的配置的默认值
		com.alibaba.fastjson.JSONObject json = JSON.parseObject(netJson.toString());
		com.alibaba.fastjson.JSONObject sysFormTemplateForm = json.getJSONObject("sysFormTemplateForms");
		// Without sysFormTemplateForms, or without its modelingApp entry, the input object is
		// returned unchanged.
		if (sysFormTemplateForm == null) {
			return netJson;
		}
		com.alibaba.fastjson.JSONObject modelingAppForm = sysFormTemplateForm.getJSONObject("modelingApp");
		if (modelingAppForm == null) {
			return netJson;
		}
		// The map is filled lazily on the first call, and the select key serves as the marker that
		// it has been filled.
		if(!addrSelectValueDelMap.containsKey("select")) {
			initAddrSelectValueDelMap();
		}
		delSysFormTemplateFormsDefVal(modelingAppForm,"address");
		delSysFormTemplateFormsDefVal(modelingAppForm,"new_address");
		
		delFdMetadataXmlDefVal(modelingAppForm,"address");
		delFdMetadataXmlDefVal(modelingAppForm,"new_address");
		
		delFdSubFormsDefVal(modelingAppForm,"address");
		delFdSubFormsDefVal(modelingAppForm,"new_address");
		
		// Serializing json picks up the edits made in place on modelingAppForm and its sub forms,
		// since those are the objects held inside it.
		netJson = JSONObject.fromObject(json.toString());
		return netJson;
	}
	
	private static void initAddrSelectValueDelMap() {
		//true:需要删除默认值,false:不需要处理
		addrSelectValueDelMap.put("null", false);
		addrSelectValueDelMap.put("ORG_TYPE_PERSON", false);
		addrSelectValueDelMap.put("ORG_TYPE_ORG", false);
		addrSelectValueDelMap.put("ORG_TYPE_DEPT", false);
		addrSelectValueDelMap.put("ORG_TYPE_POST", false);
		addrSelectValueDelMap.put("select", true);
	}
	
	/**
	 * Returns true only for a non-empty value whose map entry is true: "select" gives true, while
	 * "ORG_TYPE_PERSON" and unknown values give false.
	 */
	private static boolean isDelDefVal(String selectDefaultValue) {
		if(StringUtil.isNull(selectDefaultValue)) {
			return false;
		}else if(Boolean.TRUE.equals(addrSelectValueDelMap.get(selectDefaultValue))) {
			return true;
		}else {
			return false;
		}
	}

	/**
	 * Rebuilds the designer HTML node by node. Only tags whose fd_type equals key, and
	 * addressDialog inputs, are rewritten; every other node is kept as it was. A form without
	 * fdDesignerHtml is given an empty one and is otherwise left alone.
	 */
	private static void delSysFormTemplateFormsDefVal(com.alibaba.fastjson.JSONObject modelingAppForm, String key) {
		if (!modelingAppForm.containsKey("fdDesignerHtml")) {
			// 存在 无fdDesignerHtml属性的json
			modelingAppForm.put("fdDesignerHtml", "");
			return;
		}
		Lexer lexer = ParseUtils.newLexer(modelingAppForm.getString("fdDesignerHtml"));
		StringBuilder sb = new StringBuilder();
		ParseIterator iterator = new ParseIterator(lexer);
		while (iterator.hasNext()) {
			ParseElement elem = iterator.nextNode();
			Node node = elem.getNode();
			if (node instanceof TagNode) {
				TagNode tagNode = ((TagNode) node);
				String tagName = tagNode.getTagName();
				String flagType = tagNode.getAttribute("fd_type");
				String businessType = tagNode.getAttribute("businesstype");
				if(key.equals(flagType)) {
					/*
					 * 需要删除默认值时：
					 * _selectValue --> ""
					 * _selectName --> ""
					 */
					String values = tagNode.getAttribute("fd_values");
					if (values != null) {
						// Encoded line breaks become escaped <br> and are then unescaped with the
						// rest, so "a&#13;&#10;b" becomes "a<br>b" before the value is parsed as
						// JSON.
						values = values.replaceAll("&#13;&#10;", HtmlUtils.htmlEscape("<br>")).replaceAll("&#10;", HtmlUtils.htmlEscape("<br>"));
						values = HtmlUtils.htmlUnescape(values);
					}
					if (StringUtil.isNotNull(values)) {
						com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(values);
						// Controls whose defaultValue is not removable are copied through
						// unchanged; continue skips the append at the end of the loop, so the node
						// is not written twice.
						if(Boolean.FALSE.equals(isDelDefVal(jsonObject.getString("defaultValue")))) {
							//不用进行处理
							sb.append(node.toHtml());
							continue;
						}
						
						// Example: fd_values with defaultValue "select", _selectName "X" and
						// _selectValue "1" is written back, escaped, with all three entries set to
						// empty.
						tagNode.setAttribute("defaultValue", "");
						//_selectName、_selectValue均置空
						jsonObject.put("_selectName", "");
						jsonObject.put("_selectValue", "");
						if("select".equals(jsonObject.getString("defaultValue"))) {
							//defaultValue为select时也置空
							jsonObject.put("defaultValue", "");
						}
						
						tagNode.setAttribute("fd_values", HtmlUtils.htmlEscape(jsonObject.toString()));
					}
				}else if ("addressDialog".equals(businessType)) {
					// Only input tags of addressDialog controls are changed; other addressDialog
					// tags fall through to the plain append.
					if ("input".equalsIgnoreCase(tagName)) {
						// defaultvalue "" /xxxx
						// selectedvalue selectedname value 均置空
						if(Boolean.FALSE.equals(isDelDefVal(tagNode.getAttribute("defaultvalue")))) {
							sb.append(node.toHtml());
							continue;
						}
						
						tagNode.setAttribute("selectedvalue", "");
						tagNode.setAttribute("selectedname", "");
						tagNode.setAttribute("value", "");
					}
				}
			} 
			sb.append(node.toHtml());
		}
		modelingAppForm.put("fdDesignerHtml", sb.toString());
	}
	
	/**
	 * Walks two levels of the metadata XML, the root's children and their children. It sets
	 * defaultValue to empty on elements whose businessType equals key, unless the default is one
	 * of the four current user, org, dept or post functions. A missing or empty fdMetadataXml is
	 * stored as an empty string.
	 */
	private static void delFdMetadataXmlDefVal(com.alibaba.fastjson.JSONObject modelingAppForm, String key) throws DocumentException {
		if (!modelingAppForm.containsKey("fdMetadataXml") || StringUtil.isNull(modelingAppForm.getString("fdMetadataXml"))) {
			modelingAppForm.put("fdMetadataXml", "");
			return;
		}
    
		Document mainDoc = parseXml(modelingAppForm.getString("fdMetadataXml"));
		Element rootElt = mainDoc.getRootElement();
		List<Element> parentElements = rootElt.elements();
		List<Element> subElements = null;
		String businessTypeVal = null;
		String defaultValue = null;
		Element element = null;

		for (int i = 0; i < parentElements.size(); i++) {
			element = parentElements.get(i);
			if(element.attribute("businessType") == null) {
				businessTypeVal = null;
			}else {
				businessTypeVal = element.attribute("businessType").getValue();
			}
			if(key.equals(businessTypeVal)) {
				//mainDoc中添加defaultValue=""的属性
				if(element.attribute("defaultValue") == null) {
					defaultValue = null;
				}else {
					defaultValue = element.attribute("defaultValue").getValue();
				}
				
				if ("OrgFunction.getCurrentUser()".equals(defaultValue) 
						|| "OrgFunction.getCurrentOrg()".equals(defaultValue) 
						|| "OrgFunction.getCurrentDept()".equals(defaultValue) 
						|| "OrgFunction.getCurrentPost()".equals(defaultValue)) {
					// This continue also skips the element's children, so a kept default on a
					// parent leaves its sub elements unscanned.
					continue;	
				}else {
					// addAttribute overwrites an existing defaultValue, or adds one when the
					// element had none.
					element.addAttribute("defaultValue", "");
				}
				
			}

			// Only direct children are visited; deeper descendants keep their defaults.
			subElements = element.elements();
			// 遍历当前节点的直接子节点
			for (int j = 0; j < subElements.size(); j++) {
				element = subElements.get(j);
				if(element.attribute("businessType") == null) {
					businessTypeVal = null;
				}else {
					businessTypeVal = element.attribute("businessType").getValue();
				}
				if(element.attribute("defaultValue") == null) {
					defaultValue = null;
				}else {
					defaultValue = element.attribute("defaultValue").getValue();
				}
				//mainDoc中添加defaultValue=""的属性
				if(key.equals(businessTypeVal)) {
					if ("OrgFunction.getCurrentUser()".equals(defaultValue) 
							|| "OrgFunction.getCurrentOrg()".equals(defaultValue) 
							|| "OrgFunction.getCurrentDept()".equals(defaultValue) 
							|| "OrgFunction.getCurrentPost()".equals(defaultValue)) {
						continue;	
					}else {
						element.addAttribute("defaultValue", "");
					}
				}
				
			}
		}
		
		// The edited document is written back in place of the original XML text.
		modelingAppForm.put("fdMetadataXml", mainDoc.asXML());
	}
	
	/**
	 * Reads XML from a string with external general entities, external parameter entities and
	 * external DTD loading switched off. A parser that rejects these settings raises
	 * DocumentException.
	 */
	private static Document parseXml(String text) throws DocumentException {
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			throw new DocumentException(e.getMessage(), e);
		}
		return reader.read(new StringReader(text));
	}
	
	private static void delFdSubFormsDefVal(com.alibaba.fastjson.JSONObject modelingAppForm, String key) throws DocumentException{
		// Forms without fdSubForms are skipped; each sub form runs through the same HTML and XML
		// passes as the main form.
		if(!modelingAppForm.containsKey("fdSubForms")) return; 
		JSONArray fdSubForms = modelingAppForm.getJSONArray("fdSubForms");
		for(int k=0;k<fdSubForms.size();k++) {
			delSysFormTemplateFormsDefVal(fdSubForms.getJSONObject(k),key);
			delFdMetadataXmlDefVal(fdSubForms.getJSONObject(k),key);
		}
	}
    
}
