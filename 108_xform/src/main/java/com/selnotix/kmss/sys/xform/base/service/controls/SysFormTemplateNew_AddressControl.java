/*
 * Converts a design-time new_address input into JSP for an address picker, both in the main form
 * and inside detail-table rows. parse and parseDetailsTable claim new_address tag nodes, and
 * TagNodeUtils then drives start and end to copy the surrounding tags. filter handles the inner
 * nodes, and only InputTag nodes produce output, through doParse. For scopes other than 11, 22 and
 * 33, doParse builds its own edit and view markup, and a click opens Dialog_AddressList against
 * the newAddressDataBean source. For those three scopes it emits an xform:address tag, which
 * scopes 22 and 33 limit to the user's organisation or department.
 */
package com.selnotix.kmss.sys.xform.base.service.controls;

import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControl;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateDetailsTableControl;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.tags.InputTag;
import org.htmlparser.util.ParserException;

public class SysFormTemplateNew_AddressControl implements ISysFormTemplateControl,
		FilterAction,ISysFormTemplateDetailsTableControl {
	
	/**
	 * getDialogJs puts this bean name at the start of both the list URL and the keyword-search
	 * URL.
	 */
	private static final String SQL_QUERY_BEAN = "newAddressDataBean";

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
			List<ISysFormTemplateControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("new_address", tagNode)) {
				// Design-only attributes are removed before filtering, so the node HTML that start
				// copies no longer carries them.
				TagNodeUtils.removeDesignAttrs(tagNode);
				TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
				return true;
			} else
				return false;
		}
		return false;
	}
	

	private void doParse(Node node, StringBuilder jsp)
			throws ParserException {
		// A node that is not an InputTag writes nothing, so only the configured input becomes a
		// control.
		if (node instanceof InputTag) {
			InputTag input = (InputTag) node;
			String id = input.getAttribute("id");
			boolean multi = "true".equals(input.getAttribute("multiSelect"));
			String orgType = input.getAttribute("orgType");
			String scope = input.getAttribute("scope");
			String scope_id = input.getAttribute("scope_id");
			String scopeType = input.getAttribute("scopeType");
			String outputParams = input.getAttribute("outputParams");
			String defaultValue = input.getAttribute("defaultValue");
			// A missing _readOnly counts as "false". Any other value gives the read-only style and
			// leaves out the click handler.
			String showType = input.getAttribute("_readOnly") == null ? "false" : input.getAttribute("_readOnly");
			String required = input.getAttribute("_required");

			// Example: id "fd_a" gives extendDataFormInfo.value(fd_a.id) and
			// extendDataFormInfo.value(fd_a.name). These are the form properties that hold the
			// chosen ids and names.
			String idField = "extendDataFormInfo.value(" + id + ".id"
					+ ")";
			String nameField = "extendDataFormInfo.value(" + id
					+ ".name" + ")";
			jsp.append("\r\n").append(TagNodeUtils.getElementTab())
					.append(TagNodeUtils.buildControlWrapHTMLBegin(id, id
							+ ".id", "xform_new_address", "address", true));
			// The hidden marker is written only when outputParams is set and defaultValue is
			// neither empty nor the text "null". It carries the org type and output params for
			// client script that looks for new_address_autoload.
			if (StringUtil.isNotNull(outputParams)&&StringUtil.isNotNull(defaultValue) && !defaultValue.equals("null")) {
				jsp
						.append("<input type='hidden' new_address_autoload='true' orgtype='"
								+ orgType + "' params='" + outputParams + "'/>");
			}
			// Scopes 11, 22 and 33 use the built-in xform:address tag. Any other scope, including
			// a missing one, takes this custom dialog path.
			if(!"11".equals(scope) && !"22".equals(scope) && !"33".equals(scope)){
				jsp.append("<xform:editShow>");
				jsp.append("<script>Com_IncludeFile('dialog.js');</script>");
				jsp.append("<div class='" + (showType.equals("false") ? "inputselectsgl" : "inputselectsglreadonly") + "' ");
				if(showType.equals("false")){
					// set_new_address_setParams(this, scope_id) returns a query fragment.
					// getDialogJs appends it to both bean URLs as "&'+params".
					jsp.append("onclick=\"var params = set_new_address_setParams(this,'" + scope_id + "');"
							+getDialogJs(multi, orgType, idField, nameField, outputParams,input,scope,scopeType)+"\"");
				}
				TagNodeUtils.setAttribute(jsp, "style", input);
				jsp.append(">");
				jsp.append("<xform:text");
				TagNodeUtils.setAttribute(jsp, "property", idField);
				TagNodeUtils.setAttribute(jsp, "showStatus", "noShow");
				jsp.append("/>");
				jsp.append("<div class=\"input\">");
				if(StringUtil.isNotNull(showType) && showType.equals("true")){
					jsp.append("<xform:editShow>");
				}
				jsp.append("<xform:text");
				TagNodeUtils.setAttribute(jsp, "property", nameField);
				TagNodeUtils.setAttribute(jsp, "className", "new_address");
				TagNodeUtils.setTitleAndSubject(jsp, "${xform:subject('"
						+ id + "','label')}");
				if(showType.equals("false")){
					// The name input is read-only in both cases, so it is filled only through the
					// dialog. In edit mode "new_address" is joined directly to idField, giving a
					// marker such as new_addressextendDataFormInfo.value(fd_a.id).
					TagNodeUtils.setAttribute(jsp, "htmlElementProperties","_edit='true' readOnly='readOnly' new_address" + idField);
				}else{
					TagNodeUtils.setAttribute(jsp, "htmlElementProperties","readOnly='readOnly'");
				}
				TagNodeUtils.setAttribute(jsp, "required", input);
				jsp.append("/>");
				if(StringUtil.isNotNull(showType) && showType.equals("true")){
					jsp.append("</xform:editShow>");
				}
				jsp.append("</div><div ");
				jsp.append("class='orgelement'");
				jsp.append(" ></div>");
				jsp.append("</div>");
				if(StringUtil.isNotNull(required) && required.equals("true")){
					jsp.append("<span class=\"txtstrong\">*</span>");
				}
				jsp.append("</xform:editShow>");
				// View mode keeps the id and name as hidden text fields and shows the name once
				// more, with the same new_address marker as in edit mode.
				jsp.append("<xform:viewShow>");
				jsp.append("<xform:text");
				TagNodeUtils.setAttribute(jsp, "showStatus", "noShow");
				TagNodeUtils.setAttribute(jsp, "property", idField);
				jsp.append("/>");
				jsp.append("<xform:text");
				TagNodeUtils.setAttribute(jsp, "showStatus", "noShow");
				TagNodeUtils.setAttribute(jsp, "property", nameField);
				jsp.append("/>");
				jsp.append("<xform:text");
				TagNodeUtils.setAttribute(jsp, "property", nameField);
				TagNodeUtils.setAttribute(jsp, "htmlElementProperties","new_address" + idField);
				jsp.append("/>");
				jsp.append("</xform:viewShow>");
			}else{
				jsp.append("<xform:address");
				TagNodeUtils.setAttribute(jsp, "propertyId", idField);
				TagNodeUtils.setAttribute(jsp, "propertyName", nameField);
					TagNodeUtils.setAttribute(jsp, "mulSelect",
							String.valueOf(multi));
				TagNodeUtils.setAttribute(jsp, "orgType", orgType);
				TagNodeUtils.setTitleAndSubject(jsp, "${xform:subject('"
						+ id + "','label')}");
					TagNodeUtils.setAttribute(jsp, "style", input);
				TagNodeUtils.setAttribute(jsp, "required", input);
				TagNodeUtils.setAttribute(jsp, "validators",
						TagNodeUtils.buildValidators(input));
					TagNodeUtils.setReadOnly(jsp, input);
				// new_address回填动作
				if(appearNumber(orgType,"_")==2 && StringUtil.isNotNull(outputParams)) {
					TagNodeUtils
							.setAttribute(jsp, "onValueChange",
									"function(value, domElement){__xformDispatch.call(this,value,domElement);$(document).trigger($.Event('relation_event_setvalue'),Address_GetIdByInputField(this));setNewAddressOutputParams(value,'"
											+ outputParams
											+ "','"
											+ orgType
											+ "',domElement);}");
				}else {
				TagNodeUtils
						.setAttribute(
								jsp,
								"onValueChange",
								"function(value, domElement){__xformDispatch.call(this,value,domElement);$(document).trigger($.Event('relation_event_setvalue'),Address_GetIdByInputField(this));}");
				}
				// Scope 22 limits choices to the user's organisation and scope 33 to the user's
				// department. Scope 11 adds no limit.
				if ("22".equals(scope)) {
					TagNodeUtils.setAttribute(jsp, "deptLimit", "myOrg");
				}
				if ("33".equals(scope)) {
					TagNodeUtils.setAttribute(jsp, "deptLimit", "myDept");
				}
				jsp.append(" isLoadDataDict=\"false\" />");
			}
			// The run script is included on both paths, and only in edit mode.
			jsp.append("<xform:editShow>");
			jsp.append("\r\n").append("<script>Com_IncludeFile('new_address_run.js','../sys/xform/designer/address/');</script>");
			jsp.append("</xform:editShow>");
			jsp.append("\r\n").append(TagNodeUtils.buildControlWrapHTMLEnd());
			jsp.append("\r\n").append(TagNodeUtils.getElementTab());
			jsp.append(TagNodeUtils.buildControlIsMarkHtml(input));
		}
	}

	/**
	 * Returns the JavaScript for the onclick attribute, which is double-quoted, so the code uses
	 * only single quotes. Arguments in order: multi, id field, name field, the ";" separator, the
	 * list URL plus params, an after-select callback, and the search URL plus params. Example:
	 * orgType "X", scope "1" and scopeType "2" give
	 * newAddressDataBean&orgType='+encodeURIComponent('X')+'&scope=1&scopeType=2. The closing and
	 * reopening quotes make encodeURIComponent run in the browser.
	 */
	private String getDialogJs(boolean multi, String orgType, String idField,
			String nameField,String outputParams, InputTag input,String scope, String scopeType) {

		// 绑定新查询数据源
		String defaultBean =SQL_QUERY_BEAN + "&orgType='+encodeURIComponent('" 
				+ orgType + "')+'&scope="+ scope + "&scopeType=" + scopeType;
		String searchBean = defaultBean + "&keyword=!{keyword}";

		StringBuffer sb = new StringBuffer();
		sb.append("Dialog_AddressList").append(
				'(').append(multi).append(
				",'").append(idField).append("','").
				append(nameField).append("','").
				append(";").append("','").append(defaultBean).
				append("&'+params,");
		// This uses the same two-underscore test as the xform:address branch, so both paths fill
		// output params under the same rule.
		if(appearNumber(orgType,"_")==2 && StringUtil.isNotNull(outputParams)) {
			sb.append("function(){__CallXFormAddressOnValueChange(this.fieldList[0],this.fieldList[1],function(value, domElement){__xformDispatch.call(this,value,domElement);$(document).trigger($.Event('relation_event_setvalue'),Address_GetIdByInputField(this));setNewAddressOutputParams(value,'"+outputParams+"','"+orgType+"',domElement);})}");
		}else {

		sb.append("function(){__CallXFormAddressOnValueChange(this.fieldList[0],this.fieldList[1],function(value, domElement){__xformDispatch.call(this,value,domElement);$(document).trigger($.Event('relation_event_setvalue'),Address_GetIdByInputField(this));})}");
		}
		// The search URL differs from the list URL only by the "keyword=!{keyword}" part.
		sb.append(",'").append(searchBean);
		sb.append("&'+params);");
		return sb.toString();
	}

	/**
	 *
	 * @param srcText
	 * @param findText
	 * @return 出现次数
	 */
	private int appearNumber(String srcText, String findText)
	{
		// findText is compiled as a regular expression and non-overlapping matches are counted.
		// "_" has no special meaning, so "a_b_c" gives 2.
		int count = 0;
		Pattern p = Pattern.compile(findText);
		Matcher m = p.matcher(srcText);
		while (m.find())
		{
			count++;
		}
		return count;
	}

	@Override
	public void end(Node node, StringBuilder jsp) throws ParserException {
		// Copies the closing tag of the matched node after the generated control.
		jsp.append(node.toHtml()).append("\r\n");
	}

	@Override
	public void filter(Node node, StringBuilder jsp) throws ParserException {
		// Each inner node goes to doParse, which writes output only for the InputTag.
		doParse(node, jsp);
	}

	@Override
	public void start(Node node, StringBuilder jsp) throws ParserException {
		jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(
				node.toHtml());
	}


	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer,
			StringBuilder templateJsp, final String idPrefix,
			List<ISysFormTemplateControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("new_address", tagNode)) {
				// Inside a detail table, each InputTag gets idPrefix applied through
				// setDetailsTableId before doParse. idField and nameField are then built from that
				// adjusted id.
				TagNodeUtils.loopForDetailsTable(this,tagNode, lexer, templateJsp, idPrefix,
						controls,new LoopAction(){
							@Override
							public boolean action(Node aTagNode, Lexer lexer,
									StringBuilder jsp,
									List<ISysFormTemplateControl> controls)
									throws Exception {
								if (aTagNode instanceof InputTag) {
									InputTag input = (InputTag) aTagNode;
									TagNodeUtils.setDetailsTableId(idPrefix, input);
									doParse(input, jsp);
									return true;
								}
								return false;
							}
					
				});
				// The tag counts as handled once it matches, even if no InputTag was found inside
				// it.
				return true;
			}
		}
		return false;
	}

}
