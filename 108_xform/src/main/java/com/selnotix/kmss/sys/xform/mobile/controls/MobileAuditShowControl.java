/*
 * Turns an audit-note display control into a mobile AuditShow div that wraps an
 * xform:showAuditNote tag. parse calls doParse for each opening tag element. doParse maps the
 * mould attribute to a data class name and writes the widget div with its subject as
 * data-dojo-props. For node-based moulds it splits the stored value so that only node ids go into
 * the value attribute and the workflow ids go into an info JSON.
 */
package com.selnotix.kmss.sys.xform.mobile.controls;

import com.selnotix.kmss.sys.xform.base.service.parse.JSPBuilder;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseUtils;
import com.selnotix.kmss.util.StringUtil;

import net.sf.json.JSONObject;

import org.htmlparser.Node;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;

@ParseAnnotation(acceptType = "auditShow")
public class MobileAuditShowControl implements ParseHandler {
	@Override
	public boolean parse(ParseElement elem, ParseContext context) throws Exception {
		JSPBuilder builder = context.newJSPBuilder();
		for (ParseElement e : elem) {
			if (e.isBegin()) {
				Node node = e.getNode();
				if (node instanceof TagNode) {
					doParse((TagNode) node, builder);
				}
			}
		}
		return true;
	}

	private void doParse(TagNode tagNode, JSPBuilder builder) throws ParserException {
		builder.html(ParseUtils.buildControlWrapHTMLBegin(tagNode, getClass()));
		String mould = tagNode.getAttribute("mould");
		// 根据用户选择对应的显示方式
		String exhibitionDataClass = "";
		if ("11".equals(mould)) {// 按人显示
			exhibitionDataClass = "auditNoteDataShowByHandler";// 根据处理人显示数据
		} else if ("12".equals(mould)) {// 按公式显示
			exhibitionDataClass = "auditNoteDataShowByHandlerFormula";// 根据处理人公式
																					// 显示数据
		} else if ("21".equals(mould)) {// 按节点显示
			exhibitionDataClass = "auditNoteDataShowByNode";// 根据节点显示数据
		} else if ("22".equals(mould)) {
			exhibitionDataClass = "auditNoteDataShowByNodeTable";// 根据节点表格显示数据
		} else if ("31".equals(mould)) {
			exhibitionDataClass = "auditNoteDataShowByHandlerAndNote";// 根据人&节点显示数据
		} else if ("91".equals(mould)) {
			exhibitionDataClass = tagNode.getAttribute("attr_name");// 自定义显示数据
		}
		builder.html("<div data-dojo-type=\"sys/xform/mobile/controls/AuditShow\" ");
		JSONObject props = new JSONObject();
		props.accumulate("subject", new StringBuilder("${xform:subject('")
				.append(tagNode.getAttribute("id")).append("','label')}").toString());
		String jsonStr = props.toString();
		if (StringUtil.isNotNull(jsonStr)) {
			// Cutting the outer braces leaves only the key/value pairs, so {"subject":"x"} becomes
			// "subject":"x".
			jsonStr = jsonStr.substring(1, jsonStr.length() - 1);
		}
		if (StringUtil.isNotNull(jsonStr)) {
			// The pairs are XML-escaped because they sit inside a double-quoted attribute.
			builder.html(new StringBuilder(" data-dojo-props=\"")
					.append(StringUtil.XMLEscape(jsonStr)).append("\"")
					.toString());
		}
		builder.html(" style=\"display:block;\"");
		builder.html(">");
		builder.html("<div class=\"muiFormEleAuditShowWrap\">");
		builder.beginTag("xform:showAuditNote");
		builder.attr("id", tagNode.getAttribute("id"));
		String nodeIdStr = tagNode.getAttribute("value");
		String handlerStr = "";
		String wfIds = "";
		String attrName = tagNode.getAttribute("attr_name");
		// Since && binds tighter than ||, this holds for moulds 21, 22 and 31, for mould 91 with
		// one of the two node signature names, and for any mould whose attr_name is
		// auditNoteDataByHandlerAndNoteSignature.
		if ("21".equals(tagNode.getAttribute("mould"))
				|| "22".equals(tagNode.getAttribute("mould"))
				|| "31".equals(tagNode.getAttribute("mould"))
				|| "91".equals(tagNode.getAttribute("mould"))
				&& ("auditNoteDataByNodeSignature".equals(attrName) ||
						"auditNoteDataByNodeTableSignature".equals(attrName)) ||
				"auditNoteDataByHandlerAndNoteSignature".equals(attrName)) {
			// 由于查询节点数据时 节点id是拼接的家具wfs原始编号，所有要做相关处理，去除供查询的其他数据
			if (StringUtil.isNotNull(nodeIdStr)) {
				String oNodeIdStr = nodeIdStr;
				// This holds for mould 31, or for mould 91 with the handler-and-note signature
				// name; only these carry a handler after "~".
				if ("31".equals(tagNode.getAttribute("mould"))
						|| "91".equals(tagNode.getAttribute("mould"))
								&& "auditNoteDataByHandlerAndNoteSignature".equals(attrName)) {
					// A value without "~" has no handler part. For example,
					// "A##w1;B##w2~h" splits into handler "h" and nodes "A##w1;B##w2".
					String[] valueParts = nodeIdStr.split("~", -1);
					handlerStr = valueParts.length > 1 ? valueParts[1] : "";
					nodeIdStr = valueParts[0];
				}
				// Each ";"-separated entry of the form node##wf gives one node id and one workflow
				// id, and entries without ## are dropped. For example, "A##w1;B##w2" gives nodes
				// "A;B;" and wfIds "w1;w2;".
				String[] nodeIds = nodeIdStr.split(";");
				nodeIdStr = "";
				for (String nodeId : nodeIds) {
					if (nodeId.contains("##")) {
						nodeIdStr += nodeId.split("##")[0] + ";";
						wfIds += nodeId.split("##")[1] + ";";
					}

				}
				// If no entry had ##, the original value is kept whole, including any ~handler
				// part.
				if (StringUtil.isNull(nodeIdStr)) {
					nodeIdStr = oNodeIdStr;
				} else {
					if ("31".equals(tagNode.getAttribute("mould"))
							|| "91".equals(tagNode.getAttribute("mould"))
									&& "auditNoteDataByHandlerAndNoteSignature".equals(attrName)) {
						// The trailing ";" is cut and the handler is added back, so "A;B;" with
						// handler "h" becomes "A;B~h".
						nodeIdStr = nodeIdStr.substring(0, nodeIdStr.length() - 1) + "~" + handlerStr;
					} else {
						nodeIdStr = nodeIdStr.substring(0, nodeIdStr.length() - 1);
					}
				}
				if (StringUtil.isNotNull(wfIds)) {
					// This drops the trailing ";", turning "w1;w2;" into "w1;w2".
					wfIds = wfIds.substring(0, wfIds.length() - 1);
				}
			}
		}
		JSONObject infoJson = new JSONObject();

        if (StringUtil.isNotNull(wfIds)) {
            infoJson.put("wfIds", wfIds);
        }
		// The info attribute is written only when workflow ids were found.
		if (!infoJson.isEmpty()) {
			builder.attr("info", infoJson.toString());
		}
		builder.attr("value", nodeIdStr);
		builder.attr("label", tagNode.getAttribute("label"));
		String filterNote = tagNode.getAttribute("filterNote");
		String noteFilter = tagNode.getAttribute("noteFilter");
		if (StringUtil.isNotNull(noteFilter)) {
			if (StringUtil.isNotNull(filterNote)) {
				// The char ',' plus a String gives string concatenation, so filters "a" and "b"
				// become "a,b".
				filterNote += ',' + noteFilter;
			} else {
				filterNote = noteFilter;
			}
		}
		builder.attr("filterNote", filterNote);
		builder.attr("sortNote", tagNode.getAttribute("sortNote"));
		builder.attr("exhibitionDataClass", exhibitionDataClass);
		builder.attr("exhibitionStyleClass", tagNode.getAttribute("exhibitionStyleClass"));
		builder.attr("mobile", "true");
		builder.endTag();// xform:showAuditNote
		builder.html("</div>");
		builder.html("</div>");
		builder.html(ParseUtils.buildControlWrapHTMLEnd());
	}
}
