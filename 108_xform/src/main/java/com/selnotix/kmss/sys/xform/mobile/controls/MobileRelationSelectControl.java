/*
 * Renders a "relationSelect" select tag as an xform:xselect tag for the mobile select widget,
 * inside the standard control wrapper. parse reads the control's alignment once and applies it to
 * each select element. It then passes every element to doParse, which ignores nodes that are not
 * select tags. doParse first writes tag attributes (bindDom when resetValue is set, subject,
 * textProperty). It then gathers the relation settings, placeholder and required flag into JSON,
 * which is emitted without its braces as htmlElementProperties.
 */
package com.selnotix.kmss.sys.xform.mobile.controls;

import com.selnotix.kmss.sys.xform.base.service.controls.TagNodeUtils;
import com.selnotix.kmss.sys.xform.base.service.parse.JSPBuilder;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseUtils;
import com.selnotix.kmss.util.StringUtil;

import java.util.Iterator;

import net.sf.json.JSONObject;

import org.htmlparser.Attribute;
import org.htmlparser.Node;
import org.htmlparser.tags.SelectTag;
import org.htmlparser.util.ParserException;

@ParseAnnotation(acceptType = "relationSelect")
public class MobileRelationSelectControl implements ParseHandler {

	@Override
	public boolean parse(ParseElement elem, ParseContext context) throws Exception {
		JSPBuilder jsp = context.newJSPBuilder();
		// The alignment is read from the whole control before iterating, so every select element
		// it contains gets the same value.
		String align = ParseUtils.getAlign(elem);
		for (ParseElement e : elem) {
			Node node = e.getNode();
			if (node instanceof SelectTag) {
				ParseUtils.setAlign(e, align);
			}
			doParse(node, jsp);
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	public void doParse(Node node, JSPBuilder jsp) throws ParserException {
		if (!(node instanceof SelectTag)) {
			return;
		}
		SelectTag select = (SelectTag) node;
		// lable
		jsp.html(ParseUtils.buildControlWrapHTMLBegin(select, getClass()));

		String id = select.getAttribute("id");
		String inputParams = select.getAttribute("inputParams");
		String outputParams = select.getAttribute("outputParams");
		String source = select.getAttribute("source");
		String funKey = select.getAttribute("funKey");
		String resetValue = select.getAttribute("resetValue");
		// <xform:xselect>
		// </xform:xselect>
		jsp.beginTag("xform:xselect").property(select).required(select);
		// bindDom is written only when resetValue is "true" in any letter case and inputParams is
		// non-empty.
		if (StringUtil.isNotNull(resetValue) && resetValue.equalsIgnoreCase("true")
	        	&& StringUtil.isNotNull(inputParams)) {
	        	JSONObject inputObject = JSONObject.fromObject(inputParams.replaceAll("quot;", "\""));
	        	StringBuffer bindDom = new StringBuffer();
	        	Iterator keyIterator = inputObject.keys();          	
	        	while(keyIterator.hasNext()){              
	        		String key = (String)keyIterator.next();               
	        		Object value = inputObject.get(key);//得到key的值                 
	        		// Only values that are JSON objects holding fieldIdForm contribute; any other
	        		// value is skipped without an error.
	        		if(value instanceof JSONObject && ((JSONObject)value).containsKey("fieldIdForm")){ 
	        			bindDom.append(((JSONObject)value).getString("fieldIdForm")+";");     
	        		}  
	        	}
	        	// Ids are not trimmed and each keeps its trailing ";". For example, fields f1 and
	        	// f2 give "f1;f2;", and if none match the attribute is an empty string.
	        	jsp.attr("bindDom", bindDom.toString());
	        }
		jsp.attr("subject", "${xform:subject('" + select.getAttribute("id") + "','label')}");
		jsp.attr("textProperty", TagNodeUtils.getFieldName(id + "_text"));
		jsp.attr("textShow", "true");
		jsp.attr("mobile", "true");
		// props
		JSONObject props = new JSONObject();
		props.accumulate("inputParams", inputParams);
		props.accumulate("outputParams", outputParams);
		props.accumulate("source", source);
		props.accumulate("funKey", funKey);
		props.accumulate("onValueChange", "__xformDispatch");

		/* placeholder */
		String tipInfo = select.getAttribute("tipInfo");
		if (StringUtil.isNotNull(tipInfo)) {
			// The placeholder is an EL expression looked up by control id and "tipInfo"; the raw
			// tipInfo text is only checked for presence.
			props.accumulate("placeholder", "${xform:subjectRep('" + select.getAttribute("id") + "','tipInfo')}");
		}

		TagNodeUtils.fixRequired(select);
		// An _required attribute, if present, overrides required; only the exact value "true"
		// makes the control required.
		Attribute req = select.getAttributeEx("_required");
		if(req!=null) {
			props.accumulate("required", "true".equals(req.getValue()));
		} else {
			props.accumulate("required", "true".equals(
					select.getAttribute("required")));
		}
		// validate=required is added only when the resolved flag is true.
		if(props.getBoolean("required")) {
			props.accumulate("validate", "required");
		}

		String jsonStr = props.toString();
		// 去{}
		if(StringUtil.isNotNull(jsonStr)) {
			// Strips the outer braces before the pairs are escaped into htmlElementProperties.
			jsonStr = jsonStr.substring(1, jsonStr.length() - 1);
		}
		if(StringUtil.isNotNull(jsonStr)) {
			jsp.html(" htmlElementProperties=" + "\"" 
					+ StringUtil.XMLEscape(jsonStr)
					+ "\"");
		}
		jsp.html(">");
		jsp.endTag("xform:xselect");
		
		//关掉
		jsp.html(ParseUtils.buildControlWrapHTMLEnd());

	}

}
