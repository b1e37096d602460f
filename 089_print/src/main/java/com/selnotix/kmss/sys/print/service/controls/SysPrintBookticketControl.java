/*
 * Handles bookticket tags. Unlike the sibling controls, start and end are empty, so all output
 * comes from filter. Within filter, an img tag is replaced by a module-guarded block: a script
 * flag, an import of the ticket template keyed by the image's fdimgid, and a script that strips
 * onclick handlers. Any other node is copied through as its HTML. parseDetailsTable applies
 * setDetailsTableId and then reuses parse.
 */
package com.selnotix.kmss.sys.print.service.controls;

import java.util.List;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;

/**
 * 订票控件
 */
public class SysPrintBookticketControl implements ISysPrintControl,
		FilterAction, ISysPrintDetailsTableSupport {

	public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
			List<ISysPrintControl> controls) throws Exception {
		if (node instanceof TagNode) { // 是否为标签节点
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("bookticket", tagNode)) { // 判断标签节点类型是否为bookticket
				TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
				return true;
			}
		}
		return false;
	}

	public void end(Node node, StringBuilder jsp) throws Exception {

	}

	public void filter(Node node, StringBuilder jsp) throws Exception {
		if (!(node instanceof TagNode)) {
			return;
		}
		TagNode tagNode = (TagNode) node;

		if("img".equalsIgnoreCase(tagNode.getTagName())){
			// fdimgid supplies the booking id, which is used both as the fdBookId parameter and as
			// the suffix of two element ids.
			String id = tagNode.getAttribute("fdimgid");

			jsp.append("\r\n").append("<kmss:ifModuleExist path=\"/third/kkcloud/\">");
			jsp.append("\r\n");
			
			String html = new StringBuilder()
					.append("<c:import url='/third/kkcloud/ctrip/xform/resource/jsp/thirdCtripXformMainTemplate.jsp' charEncoding='UTF-8'>")
					.append("<c:param name='formName' value='mainModelForm' />")
					.append("<c:param name='fdBookId' value='")
					.append(id)
					.append("' />")
					.append("</c:import>").toString();
			
            // The flag script sits inside xform:editShow, so it sets _thirdCtripXformShowUrl only
            // where that tag renders its body.
            String showUrl = "<xform:editShow><script>var _thirdCtripXformShowUrl = 'true';</script></xform:editShow>";

            // On DOM ready, jQuery removes onclick from the plane and hotel elements; for id "b1"
            // it targets #thirdCtripXformPlane_b1 and #thirdCtripXformHotel_b1.
            String js = new StringBuilder()
            		.append("<script>")
            		.append("$(function(){")
            		.append("$('#thirdCtripXformPlane_")
            		.append(id)
            		.append("').removeAttr('onclick');")
            		.append("$('#thirdCtripXformHotel_")
            		.append(id)
            		.append("').removeAttr('onclick');")
            		.append("});")
            		.append("</script>").toString();

            // The output order is flag, then import, then script, all inside the ifModuleExist
            // guard opened above.
            jsp.append(showUrl).append("\r\n");
            
			jsp.append(html).append("\r\n");
			jsp.append(js).append("\r\n");
			jsp.append("</kmss:ifModuleExist>").append("\r\n");
		}else {
			// Non-img nodes are reproduced verbatim through toHtml, each followed by a line break.
			jsp.append(node.toHtml()).append("\r\n");
        }
	}

	public void start(Node node, StringBuilder jsp) throws Exception {

	}

	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer, StringBuilder templateJsp, String idPrefix,
			List<ISysPrintControl> controls) throws Exception {
		if (node instanceof TagNode) { //是否为标签节点
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("bookticket", tagNode)) { //判断标签节点类型是否为bookticket
				TagNodeUtils.setDetailsTableId(tagNode);
				parse(tagNode, lexer, templateJsp, controls);
				return true;
			}
		}
		return false;
	}
}
