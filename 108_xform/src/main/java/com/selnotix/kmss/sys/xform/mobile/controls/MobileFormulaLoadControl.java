/*
 * Renders a mobile formula-calculation div as JSP through a new JSPBuilder and acts only on begin
 * elements. Any returnType other than "address" leads to an xform:relationCommon tag bound to the
 * mobile FormulaLoad dojo widget. That branch packs the required state, formula control id, label
 * and load settings into a JSON map, which becomes the htmlElementProperties attribute. An
 * "address" return type instead produces an xform:address tag wrapped as a new-address control.
 * Its otherProperties string marks it as formula-loaded.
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

import net.sf.json.JSONObject;

import org.htmlparser.Attribute;
import org.htmlparser.Node;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.tags.Div;
import org.htmlparser.util.ParserException;

/**
 * 计算自动装载
 */
@ParseAnnotation(acceptType = "formula_calculation")
public class MobileFormulaLoadControl implements ParseHandler {
	@Override
	public boolean parse(ParseElement elem, ParseContext context) throws Exception {
		JSPBuilder jsp = context.newJSPBuilder();
		for (ParseElement e : elem) {
			if (e.isBegin()) {
				Node node = e.getNode();
				doParse(node, jsp);
			}
		}
		return true;
	}

	public void doParse(Node node, JSPBuilder jsp) throws ParserException {
		if (!(node instanceof Div)) {
			return;
		}
		Div div = (Div) node;
		String returnType = div.getAttribute("returnType");
		// The comparison is made on the literal, so a missing returnType also takes the
		// relationCommon branch.
		if (!"address".equalsIgnoreCase(returnType)) {
			jsp.html(ParseUtils.buildControlWrapHTMLBegin(div, getClass()));
			String id = div.getAttribute("id");
			jsp.beginTag("xform:relationCommon").property(div).required(div);
			jsp.attr("dojoType", "sys/xform/mobile/controls/FormulaLoad"); // 设置移动端dojo
			jsp.attr("textProperty", TagNodeUtils.getFieldName(id + "_text"));
			jsp.attr("mobile", "true");

			JSONObject props = new JSONObject();

			String formula = div.getAttribute("formula");

			String controlIds = div.getAttribute("controlIds");

			formula = formula == null ? "" : formula;

			formula = formula.replaceAll("&amp;", "&");
			String mode = div.getAttribute("expression_mode");
			// isRow is true only for the exact value "isRow"; any other or missing expression_mode
			// gives false.
			boolean isRow = "isRow".equals(mode) ? true : false;

			String loadType = div.getAttribute("loadType");

			TagNodeUtils.fixRequired(div);

			// 判断校验类型
			Attribute req = div.getAttributeEx("_required"); // 如果表单设计器中对控件的校验类型进行了修改，修改内容会保存在_required中
			if (req != null) {
				// The _required attribute wins over required whenever it exists, even if it holds
				// something other than "true", which then counts as not required.
				props.accumulate("required", "true".equals(req.getValue()));// 必填
			} else {// 从未修改过校验类型
				props.accumulate("required", "true".equals(div.getAttribute("required")));
			}
			// 必填要主动执行校验，否则 RequiredMixin的validate不执行
			if (props.getBoolean("required")) {
				props.accumulate("validate", "required");
			}
			props.accumulate("formulaControlId", id);
			props.accumulate("subject", parseSubject("${xform:subject('" + div.getAttribute("id") + "','label')}"));
			props.accumulate("formulaLoad", "true");
			props.accumulate("isRow", isRow);
			props.accumulate("loadType", loadType);
			props.accumulate("returnType", returnType);
			props.accumulate("controlIds", controlIds);

			String jsonStr = props.toString();

			// The braces of the JSON object are cut off, so the attribute holds bare pairs:
			// {"required":false,"isRow":false} becomes "required":false,"isRow":false.
			if (StringUtil.isNotNull(jsonStr)) {
				jsonStr = jsonStr.substring(1, jsonStr.length() - 1);
				jsp.attr("htmlElementProperties", jsonStr);
			}
			jsp.html(">");
			jsp.endTag("xform:relationCommon");
			jsp.html(ParseUtils.buildControlWrapHTMLEnd());
		} else { // 地址本控件
			processAddress(div, jsp);
		}
	}
	
	/**
	 * Only the encoded carriage-return and line-feed entities are removed; literal line break
	 * characters pass through unchanged.
	 */
	private String parseSubject(String originalStr) {
		String subject = originalStr.replaceAll("&#13;", "").replaceAll("&#10;", "");//去掉换行符的实体编码
		return subject;
	}

	private void processAddress(TagNode tagNode, JSPBuilder builder) {
		builder.html(ParseUtils.buildControlWrapHTMLBegin(tagNode, MobileNewAddressControl.class));
		String id = tagNode.getAttribute("id");
		String controlIds = tagNode.getAttribute("controlIds");
		// The selected ids and names are stored under the control id, so for id fd_a they go to
		// extendDataFormInfo.value(fd_a.id) and extendDataFormInfo.value(fd_a.name).
		String idField = "extendDataFormInfo.value(" + id + ".id" + ")";
		String nameField = "extendDataFormInfo.value(" + id + ".name" + ")";
		builder.beginTag("xform:address");
		builder.attr("propertyId", idField);
		builder.attr("propertyName", nameField);
		builder.attr("mulSelect", "true");
		builder.attr("orgType", "ORG_TYPE_ALL");
		// subject属性
		builder.subject("${xform:subject('" + tagNode.getAttribute("id") + "','label')}");
		builder.required(tagNode);

		builder.attr("mobile", "true");// 移动端
		builder.attr("otherProperties", setOtherProperties(id, "44", controlIds, "formula", false));// 公式赋值44

		builder.onValueChange("__xformDispatch");

		builder.disableLoadDataDict();

		builder.closeTag().endTag("xform:address");
		builder.html(ParseUtils.buildControlWrapHTMLEnd());
	}

	/**
	 * Builds a JSON fragment without braces: each non-empty argument adds a "key":"value", pair,
	 * then isFormulaLoad:true is appended. For arguments f1, 44, c1, formula and false the result
	 * is "controlId":"f1","scope":"44","scope_id":"c1","scopeType":"formula","isFormulaLoad":true.
	 */
	private String setOtherProperties(String id, String scope, String scope_id, String scopeType, boolean autoload) {
		String otherProperties = "";

		if (StringUtil.isNotNull(id)) {
			otherProperties += "\"controlId\":\"" + id + "\",";
		}
		if (StringUtil.isNotNull(scope)) {
			otherProperties += "\"scope\":\"" + scope + "\",";
		}
		if (StringUtil.isNotNull(scope_id)) {
			otherProperties += "\"scope_id\":\"" + scope_id + "\",";
		}
		if (StringUtil.isNotNull(scopeType)) {
			otherProperties += "\"scopeType\":\"" + scopeType + "\",";
		}
		if (autoload) {
			// autoload is written only when true, and then as the quoted string "true" rather than
			// a JSON boolean.
			otherProperties += "\"autoload\":\"" + autoload + "\",";
		}
		otherProperties += "\"isFormulaLoad\":true,";
		// Because isFormulaLoad is always appended, the string is never empty here, and dropping
		// the last character removes exactly the trailing comma.
		otherProperties = otherProperties.substring(0, otherProperties.length() - 1);
		return otherProperties;
	}
}
