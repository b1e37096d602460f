/*
 * Emits the runtime markup for a form validator control. That markup is a wrapper, an include of
 * the validator script, a view-mode tag listing the fields in varIds, and a hidden input carrying
 * the escaped parameter and its row scope. parse handles the main form, and parseDetailsTable
 * handles a detail table, whose wrapper id gets an index segment. Both then pass the node on with
 * this object as the FilterAction, whose start, filter and end add nothing. fdId and isRow are
 * instance state overwritten on every match.
 */
package com.selnotix.kmss.sys.xform.base.service.controls;

import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControl;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateDetailsTableControl;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;
import org.springframework.web.util.HtmlUtils;

public class SysFormTemplateValidatorControl implements
		ISysFormTemplateControl, FilterAction,
		ISysFormTemplateDetailsTableControl {

	/**
	 * Id of the most recently matched validator node.
	 */
	private String fdId;

	/**
	 * The string "true" or "false", written into the hidden input's isRow attribute.
	 */
	private String isRow;

	@Override
    public boolean parseDetailsTable(Node node, Lexer lexer,
                                     StringBuilder jsp, String idPrefix,
                                     List<ISysFormTemplateControl> controls) throws Exception {
        if (node instanceof TagNode) {
            TagNode tagNode = (TagNode) node;
            if (TagNodeUtils.isType("validatorControl", tagNode)) {
                // Example: idPrefix "detail1" and id "fd_x" give the wrapper id
                // "detail1.!{index}.fd_x".
                String id = idPrefix + ".!{index}." + tagNode.getAttribute("id");
                jsp.append(TagNodeUtils.buildControlWrapHTMLBegin(id, "xform_validator", "validator"));
                // isRow becomes "true" only when expression_mode is exactly "isRow"; a missing or
                // any other value gives "false".
                fdId = tagNode.getAttribute("id");
                // 作用范围:true：当前行，false:所有行
                isRow = String.valueOf("isRow".equals(tagNode.getAttribute("expression_mode")));
				String param = "";
				if (StringUtil.isNotNull(tagNode.getAttribute("param"))) {
					// The param is unescaped once and then escaped again, so an already-encoded
					// "&lt;" comes out as "&lt;" rather than "&amp;lt;".
					param = escapeAttribute(StringEscapeUtils.unescapeHtml(tagNode.getAttribute("param")));
				}
				//显示行校验控制器引用文件
				jsp.append(getIncludeFileConditionStr());
				// 校验中使用得变量id
				String varIds = tagNode.getAttribute("varIds");
				// 添加校验脚本及通用条件
				jsp.append("<xform:viewShow>");
				// varIds is inserted unescaped; a missing attribute writes the text "null" through
				// string concatenation.
				jsp.append("<xform:viewValueTag fields=\"" + varIds + "\" />");
				jsp.append("</xform:viewShow>");
				// htmlEscape turns quote characters into entities, so the parameter stays within
				// the single-quoted param attribute.
				jsp.append("<input type='hidden' validator='true' name='param' param='" + param + "'" + " isRow = '" + isRow + "'" + "/>").append("\r\n");
				TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
                jsp.append("\r\n").append(TagNodeUtils.buildControlWrapHTMLEnd());
                return true;
            }
        }
        return false;
    }

	@Override
	public void start(Node node, StringBuilder jsp) throws ParserException {

	}

	@Override
	public void filter(Node node, StringBuilder jsp) throws ParserException {
		
	}

	@Override
	public void end(Node node, StringBuilder jsp) throws ParserException {
	}

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
			List<ISysFormTemplateControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("validatorControl", tagNode)) {
				jsp.append(
						TagNodeUtils.buildControlWrapHTMLBegin(tagNode
								.getAttribute("id"), "xform_validator",
								"validator"));
				fdId = tagNode.getAttribute("id");
				// 作用范围:true：当前行，false:所有行
				isRow = String
						.valueOf("isRow".equals(tagNode
								.getAttribute("expression_mode")));
				//显示行校验控制器引用文件
				jsp.append(getIncludeFileConditionStr());
				String param = "";
				if (StringUtil.isNotNull(tagNode.getAttribute("param"))) {
					param = escapeAttribute(StringEscapeUtils.unescapeHtml(tagNode
							.getAttribute("param")));
				}
				// 校验中使用得变量id
				String varIds = tagNode.getAttribute("varIds");
				// 添加校验脚本及通用条件
				jsp.append("<xform:viewShow>");
				jsp.append("<xform:viewValueTag fields=\"" + varIds + "\" />");
				jsp.append("</xform:viewShow>");
				jsp
						.append(
								"<input type='hidden' validator='true' name='param' param='"
										+ param
										+ "'"
										+ " isRow = '"
										+ isRow
										+ "'"
										+ "/>")
						.append("\r\n");
				TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
				jsp.append("\r\n").append(
						TagNodeUtils.buildControlWrapHTMLEnd());
				return true;
			}
		}
		return false;
	}

	
	/**
	 * Example: "{a}<" becomes "&#123;a}&lt;"; only the opening brace is encoded, which keeps "${"
	 * from appearing in the JSP text, where it would be read as EL.
	 */
	private static String escapeAttribute(String value) {
		return HtmlUtils.htmlEscape(value).replace("{", "&#123;");
	}

	/**
	 * A new string is built on each call, so every matched validator emits its own script include.
	 */
	private String getIncludeFileConditionStr() {
		StringBuilder condition = new StringBuilder();
		condition
				.append("\r\n\t")
				.append("\r\n\t\t\t")
				.append("<script>Com_IncludeFile('validatorControl_script.js','../sys/xform/designer/');</script>")
				.append("\r\n");
		return condition.toString();
	}
}
