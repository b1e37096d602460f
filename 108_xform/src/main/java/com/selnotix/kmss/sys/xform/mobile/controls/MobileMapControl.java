/*
 * Renders a map-location control for mobile forms as a map:location JSP tag. parse walks the
 * element's nodes in order. A Div begin node emits the map taglib directive and the control's
 * opening wrapper. Each InputTag becomes the tag itself, and any end node closes the wrapper. All
 * field names come from the input's myId plus a suffix, so one control binds the location,
 * coordinate, detail, province, city and district fields.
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

import org.htmlparser.Node;
import org.htmlparser.tags.Div;
import org.htmlparser.tags.InputTag;

@ParseAnnotation(acceptType = "map")
public class MobileMapControl implements ParseHandler {

	@Override
	public boolean parse(ParseElement elem, ParseContext context)
			throws Exception {
		JSPBuilder builder = context.newJSPBuilder();
		// The three checks are independent, so one node can take more than one branch; for
		// example, a begin node that is an input would open a wrapper and also emit the tag.
		for (ParseElement e : elem) {
			Node node = e.getNode();
			if (e.isBegin()) {
				doStart(node, builder);
			}
			if (e.isEnd()) {
				doEnd(node, builder);
			}
			if (node instanceof InputTag) {
				doParse((InputTag) node, builder);
			}
		}

		return true;
	}

	private void doStart(Node node, JSPBuilder builder) {
		// Only a Div begin node writes output, and the taglib directive is repeated for each such
		// Div.
		if (node instanceof Div) {
			builder.html("<%@ taglib uri=\"/WEB-INF/KmssConfig/sys/attend/map.tld\" prefix=\"map\" %>");
			builder.html(ParseUtils
					.buildControlWrapHTMLBegin((Div) node, getClass()));
		}
	}

	private void doParse(InputTag tagNode, JSPBuilder builder) {
		// Attributes are written between beginTag and closeTag; the html calls add raw attribute
		// text with no escaping.
		builder.beginTag("map:location");
		// 位置属性名称
		builder.attr("propertyName", TagNodeUtils.getFieldName(tagNode
				.getAttribute("myId")));
		// 坐标属性名称
		builder.attr("propertyCoordinate", TagNodeUtils.getFieldName(tagNode
				.getAttribute("myId") + "Coordinate"));
		// 宽度
		builder.html(" style='width:" + tagNode.getAttribute("_width")
				+ ";'");

		// 是否只读
		String readOnly = tagNode.getAttribute("_readOnly");
		// Read-only and required apply only when the flag is "true" in any case. Any other value
		// writes nothing.
		if (StringUtil.isNotNull(readOnly)
				&& readOnly.equalsIgnoreCase("true")) {
			builder.html(" showStatus='readOnly' ");
		}
		// 是否必填
		String required = tagNode.getAttribute("_required");
		if (StringUtil.isNotNull(required)
				&& required.equalsIgnoreCase("true")) {
			builder.html(" validators='required' ");
		}
		String radius = tagNode.getAttribute("radius");
		// The radius value is copied verbatim inside single quotes.
		if (StringUtil.isNotNull(radius)) {
			builder.html(" radius='" + radius + "' ");
		}
		String isModify = tagNode.getAttribute("ismodify");
		// The lowercase ismodify attribute is written out as isModify, and defaultvalue below as
		// defaultValue.
		if (StringUtil.isNotNull(isModify)) {
			builder.html(" isModify='" + isModify + "' ");
		}
		String defaultvalue = tagNode.getAttribute("defaultvalue");
		if (StringUtil.isNotNull(defaultvalue)) {
			builder.html(" defaultValue='" + defaultvalue + "' ");
		}
		// 详细地址属性名称
		builder.attr("propertyDetail", TagNodeUtils.getFieldName(tagNode
				.getAttribute("myId") + "Detail"));
		// 省属性名称
		builder.attr("propertyProvince", TagNodeUtils.getFieldName(tagNode
				.getAttribute("myId") + "Province"));
		// 市属性名称
		builder.attr("propertyCity", TagNodeUtils.getFieldName(tagNode
				.getAttribute("myId") + "City"));
		// 区县属性名称
		builder.attr("propertyDistrict", TagNodeUtils.getFieldName(tagNode
				.getAttribute("myId") + "District"));
		// label名称
		builder.attr("subject", "${xform:subject('"
				+ tagNode.getAttribute("myId") + "','label')}");
		// 提示设置
		String tipInfo = tagNode.getAttribute("tipInfo");
		// The placeholder is not the tipInfo text itself but an EL lookup keyed by myId and
		// 'tipInfo'. tipInfo only decides whether the attribute is written.
		if (StringUtil.isNotNull(tipInfo)) {
			builder.attr("placeholder", "${xform:subject('"
					+ tagNode.getAttribute("myId") + "','tipInfo')}");
		}
		// 设置移动端始终为true
		builder.attr("mobile", "true");
		// closeTag ends the start tag before endTag writes the closing map:location tag.
		builder.closeTag().endTag("map:location");
	}

	/**
	 * Ignores the node and writes the wrapper end for every end element, regardless of which node
	 * opened the wrapper.
	 */
	private void doEnd(Node node, JSPBuilder builder) {
		builder.html(ParseUtils.buildControlWrapHTMLEnd());
	}

}
