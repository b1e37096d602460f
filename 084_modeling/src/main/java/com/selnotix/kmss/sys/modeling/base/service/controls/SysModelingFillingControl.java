/*
 * Turns a design-time tag of type "filling" into JSP markup. Its settings come from the tag's
 * HTML-escaped fd_values JSON. doParse reads id, bindDom, bindCount and label from that JSON. It
 * writes a wrapper holding a hidden div that carries the binding settings, then an import of
 * filling.jsp with the same values and a fixed bind event of "change". Inside a details table, the
 * id is prefixed with the table's idPrefix and an index placeholder, so each row gets its own id.
 */
package com.selnotix.kmss.sys.modeling.base.service.controls;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControl;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateDetailsTableControl;
import com.selnotix.kmss.sys.xform.base.service.controls.FilterAction;
import com.selnotix.kmss.sys.xform.base.service.controls.TagNodeUtils;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;
import org.springframework.web.util.HtmlUtils;

/**
 * 填充控件
 *
 */
public class SysModelingFillingControl implements ISysFormTemplateControl,
		FilterAction, ISysFormTemplateDetailsTableControl {
	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
			List<ISysFormTemplateControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("filling", tagNode)) {
				doParse(tagNode, lexer, jsp,null);
				return true;
			}
		}
		return false;
	}

	private void doParse(TagNode tagNode, Lexer lexer, StringBuilder jsp,String idPrefix)
			throws ParserException {
		// fastjson parses the unescaped attribute; getString returns null for a missing key, so an
		// absent bindDom or bindCount is written out as the text "null".
		JSONObject fd_values = JSONObject.parseObject(HtmlUtils.htmlUnescape(tagNode.getAttribute("fd_values")));
		String fdId =  fd_values.getString("id");
		// A details-table row id is built from the prefix, for example idPrefix "fd_list" and id
		// "fd_a" give "fd_list.!{index}.fd_a"; parse passes null, so the plain id is kept.
		if(StringUtil.isNotNull(idPrefix)){
			fdId = idPrefix +".!{index}." + fdId;
		}
		String bindDom = fd_values.getString("bindDom");
		String bindCount = fd_values.getString("bindCount");
		String bingEvent = "change";
		// Each single quote is replaced with the text "quot;", so with bindDom "a" and bindCount
		// "2" params becomes {quot;_domquot;:quot;aquot;,quot;_countquot;:quot;2quot;}, which
		// holds no single quote that could end the params='...' attribute it is written into.
		String params="{'_dom':'"+bindDom+"','_count':'"+bindCount+"'}";
		params=params.replaceAll("\'", "quot;");
		// jsp添加控件包裹标签
		jsp.append(TagNodeUtils.buildControlWrapHTMLBegin(fdId, null, "filling", "filling", true));
		// The hidden div repeats the binding settings as attributes, while the import below passes
		// the same values as request parameters.
		jsp.append("\r\n").append("<div style='display:none'  bindDom='"+bindDom+"' bindCount='"+bindCount+"'");
		jsp.append("mytype='filling' myid='"+fdId+"' params='"+params+"'");
		jsp.append(" ></div>");
		jsp.append("<c:import url=\"/sys/modeling/main/xform/controls/filling/filling.jsp\">");
		jsp.append("\r\n").append("<c:param name=\"controlId\" value=\"" + fdId + "\" />");
		jsp.append("\r\n").append("<c:param name=\"bindDom\" value=\"" + bindDom + "\" />");
		jsp.append("\r\n").append("<c:param name=\"bindCount\" value=\"" + bindCount + "\" />");
		jsp.append("\r\n").append("<c:param name=\"bindEvent\" value=\"" + bingEvent + "\" />");
		jsp.append("\r\n").append("<c:param name=\"label\" value=\"" + fd_values.getString("label") + "\" />");
		jsp.append("\r\n").append("<c:param name=\"status\" value=\"" + TagNodeUtils.getRightElHtml() + "\" />");
		jsp.append("\r\n").append("</c:import>");

		// jsp追加控件包裹标签结尾
		jsp.append("\r\n")
				.append(TagNodeUtils.buildControlWrapHTMLEnd());
		// 过滤所有节点
		TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
	}


	@Override
	public void end(Node node, StringBuilder jsp) throws ParserException {

	}

	@Override
	public void filter(Node node, StringBuilder jsp) throws ParserException {

	}

	@Override
	public void start(Node node, StringBuilder jsp) throws ParserException {

	}

	/**
	 * Same as parse, except that the table's idPrefix is passed on so the control id gets the
	 * per-row prefix.
	 */
	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer,
			StringBuilder templateJsp, String idPrefix,
			List<ISysFormTemplateControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("filling", tagNode)) {
				doParse(tagNode, lexer, templateJsp,idPrefix);
				return true;
			}
		}
		return false;
	}

}
