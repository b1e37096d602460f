/*
 * Turns a form-template div marked as a yworkcontrol into hidden xform:text tags. parse claims
 * matching tag nodes and hands them to TagNodeUtils.filterNode with this object as the
 * FilterAction. start, filter and end all run doParse. doParse reads the JSON in fd_values and
 * writes one hidden field for each of the share and callback id and name keys that has a value.
 * parseDetailsTable does the same check inside detail tables, prefixing select and input ids
 * before passing them to doParse.
 */
package com.selnotix.kmss.third.ywork.service.spring;

import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControl;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateDetailsTableControl;
import com.selnotix.kmss.sys.xform.base.service.controls.FilterAction;
import com.selnotix.kmss.sys.xform.base.service.controls.LoopAction;
import com.selnotix.kmss.sys.xform.base.service.controls.TagNodeUtils;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import net.sf.json.JSONObject;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.tags.Div;
import org.htmlparser.tags.InputTag;
import org.htmlparser.tags.SelectTag;
import org.htmlparser.util.ParserException;

/**
 * 悦工作表单模板解析类， <div mkcontrol="yworkcontrol" fd_local="true" fd_values=""></div>
 * fd_values含义：{yworkShareNames:'',yworkShareIds:'',yworkCallBackNames:'',yworkCallBackIds:''}
 * 
 */
public class YworkFormTemplateSynergyControlService
		implements ISysFormTemplateControl, FilterAction, ISysFormTemplateDetailsTableControl {

	/** 控件类型 */
	private static final String TYPE = "yworkcontrol";

	/**
	 * Returns true only for a TagNode that TagNodeUtils.isType matches against TYPE, after its
	 * content has been filtered; all other nodes give false.
	 */
	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp, List<ISysFormTemplateControl> controls)
			throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType(TYPE, tagNode)) {
				TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes output only for a Div whose fd_type equals TYPE; every other node is left without
	 * output.
	 */
	private void doParse(Node node, StringBuilder jsp) throws ParserException {
		if (node instanceof Div) {
			Div area = (Div) node;
			if (!TYPE.equals(area.getAttribute("fd_type"))) {
				return;
			}
			String fdValues = area.getAttribute("fd_values");
			// An empty fd_values leaves an empty object, so every optString below returns "" and
			// no tag is written.
			JSONObject json = new JSONObject();
			if (StringUtil.isNotNull(fdValues)) {
				json = JSONObject.fromObject(fdValues);
			}
			String yworkShareNames = json.optString("yworkShareNames");
			String yworkShareIds = json.optString("yworkShareIds");

			String yworkCallBackNames = json.optString("yworkCallBackNames");
			String yworkCallBackIds = json.optString("yworkCallBackIds");
			String nameField = null;
			// The four keys are checked independently in this order: share ids, share names,
			// callback ids, callback names. For example, fd_values {yworkShareIds:'u1;u2'} writes
			// only one tag, with property extendDataFormInfo.value(ywork_share_ids) and value
			// u1;u2.
			if (StringUtil.isNotNull(yworkShareIds)) {
				nameField = "extendDataFormInfo.value(ywork_share_ids)";

				// Each tag starts on a new element tab, is hidden by showStatus noShow, and ends
				// with "/>" and CRLF.
				jsp.append(TagNodeUtils.getElementTab());
				jsp.append("<xform:text");
				TagNodeUtils.setAttribute(jsp, "property", nameField);
				TagNodeUtils.setAttribute(jsp, "value", yworkShareIds);
				TagNodeUtils.setAttribute(jsp, "showStatus", "noShow");
				jsp.append("/>").append("\r\n");
			}

			if (StringUtil.isNotNull(yworkShareNames)) {
				nameField = "extendDataFormInfo.value(ywork_share_names)";
				jsp.append(TagNodeUtils.getElementTab());
				jsp.append("<xform:text");
				TagNodeUtils.setAttribute(jsp, "property", nameField);
				TagNodeUtils.setAttribute(jsp, "value", yworkShareNames);
				TagNodeUtils.setAttribute(jsp, "showStatus", "noShow");
				jsp.append("/>").append("\r\n");
			}

			if (StringUtil.isNotNull(yworkCallBackIds)) {
				nameField = "extendDataFormInfo.value(ywork_callback_ids)";
				jsp.append(TagNodeUtils.getElementTab());
				jsp.append("<xform:text");
				TagNodeUtils.setAttribute(jsp, "property", nameField);
				TagNodeUtils.setAttribute(jsp, "value", yworkCallBackIds);
				TagNodeUtils.setAttribute(jsp, "showStatus", "noShow");
				jsp.append("/>").append("\r\n");
			}

			if (StringUtil.isNotNull(yworkCallBackNames)) {
				nameField = "extendDataFormInfo.value(ywork_callback_names)";
				jsp.append(TagNodeUtils.getElementTab());
				jsp.append("<xform:text");
				TagNodeUtils.setAttribute(jsp, "property", nameField);
				TagNodeUtils.setAttribute(jsp, "value", yworkCallBackNames);
				TagNodeUtils.setAttribute(jsp, "showStatus", "noShow");
				jsp.append("/>").append("\r\n");
			}
		}
	}

	/**
	 * end, filter and start all delegate to doParse in the same way.
	 */
	@Override
	public void end(Node node, StringBuilder jsp) throws ParserException {
		doParse(node, jsp);
	}

	@Override
	public void filter(Node node, StringBuilder jsp) throws ParserException {
		doParse(node, jsp);
	}

	@Override
	public void start(Node node, StringBuilder jsp) throws ParserException {
		doParse(node, jsp);
	}

	/**
	 * Applies the same TYPE check as parse but walks the node with the detail-table loop; idPrefix
	 * is final so the anonymous action can use it.
	 */
	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer, StringBuilder templateJsp, final String idPrefix,
			List<ISysFormTemplateControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType(TYPE, tagNode)) {
				TagNodeUtils.loopForDetailsTable(this, tagNode, lexer, templateJsp, idPrefix, controls,
						new LoopAction() {
							@Override
							public boolean action(Node aTagNode, Lexer lexer, StringBuilder jsp,
									List<ISysFormTemplateControl> controls) throws Exception {
								// Only select and input nodes get the detail-table id prefix set
								// and go to doParse, and only they return true to the loop.
								if (aTagNode instanceof SelectTag || aTagNode instanceof InputTag) {
									TagNodeUtils.setDetailsTableId(idPrefix, (TagNode) aTagNode);
									doParse(aTagNode, jsp);
									return true;
								}
								return false;
							}
						});
				return true;
			}
		}
		return false;
	}
}
