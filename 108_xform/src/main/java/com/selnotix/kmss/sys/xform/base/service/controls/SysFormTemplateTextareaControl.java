/*
 * Turns a designer textarea element into generated JSP. In the main form, parse strips the design
 * attributes and passes the node on with this object as the FilterAction. There, start rewrites
 * the opening tag's inline style for word wrapping and for edit/view display, and end copies the
 * node's HTML. In detail tables, parseDetailsTable instead copies the outer element's class and
 * style onto each inner textarea and prefixes its id. It then reuses filter, which emits an
 * xform:textarea tag inside control wrapper markup.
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
import org.htmlparser.tags.TextareaTag;
import org.htmlparser.util.ParserException;

public class SysFormTemplateTextareaControl implements
		ISysFormTemplateControl, FilterAction,
		ISysFormTemplateDetailsTableControl {

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
			List<ISysFormTemplateControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			// Only nodes of type textarea are claimed; returning false means this control did not
			// handle the node.
			if (TagNodeUtils.isType("textarea", tagNode)) {
				TagNodeUtils.removeDesignAttrs(tagNode);
				TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
				return true;
			}
		}
		return false;
	}

	@Override
	public void end(Node node, StringBuilder jsp)
			throws ParserException {
		jsp.append(node.toHtml()).append("\r\n");
	}

	@Override
	public void filter(Node node, StringBuilder jsp)
			throws ParserException {
		if (node instanceof TextareaTag) {
			TextareaTag textarea = (TextareaTag) node;
			String textAreaStyle = textarea.getAttribute("parent_style");
			// Example: "width: 215px; white-space: nowrap" first loses all whitespace to give
			// "width:215px;white-space:nowrap", then the nowrap declaration, case-insensitively,
			// to leave "width:215px;".
			if (StringUtil.isNotNull(textAreaStyle)) {
				// 去掉空白及不换行方式
				textAreaStyle = textAreaStyle.replaceAll("\\s", "").replaceAll("(?i)white-space:nowrap", "");
			}
			if (StringUtil.isNotNull(textAreaStyle)) {
				// 样式中的宽度减去15px
				Pattern p = Pattern.compile("\\w*((?i)width\\s*:\\s*(\\d+)px\\s*)\\w*");
				Matcher m = p.matcher(textAreaStyle);
	            while (m.find()) {
	            	// The whole matched text is replaced wherever it occurs, with only its digits
	            	// changed, so "width:215px;" becomes "width:200px;".
	            	textAreaStyle = textAreaStyle.replace(m.group(), m.group().replace(m.group(2), ((Integer.parseInt(m.group(2)) - 15) + "")));
	            }
			}		
			// The style attribute is overwritten with the cleaned parent style, even when that is
			// null or empty, before any attributes are written out.
			textarea.setAttribute("style", textAreaStyle);
			// Output order is wrapper begin keyed by the textarea id, then xform:textarea with its
			// attributes, then " />", then wrapper end, then the mark HTML.
			jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(
					TagNodeUtils.buildControlWrapHTMLBegin(textarea
							.getAttribute("id"), "xform_textarea",
							"textarea"));
			jsp.append("<xform:textarea");
			TagNodeUtils.setProperty(jsp, textarea);
			TagNodeUtils.setStyle(jsp, textarea);
			TagNodeUtils.setAttribute(jsp, "className", textarea
					.getAttribute("parent_class"));
			TagNodeUtils.setAttribute(jsp, "required", textarea);
			String _readOnly = textarea.getAttribute("_readOnly");
			// Read-only is set only when _readOnly equals "true" ignoring case; any other value,
			// or none, leaves showStatus unset.
			if ("true".equalsIgnoreCase(_readOnly)) {
				TagNodeUtils.setAttribute(jsp, "showStatus", "readOnly");
			}
			// title 属性，取值自label
			TagNodeUtils.setTitleAndSubject(jsp,
					("${xform:subject('"
							+ textarea.getAttribute("id") + "','label')}"));
			//placeholder属性取值 tipInfo
			String tipInfo = textarea.getAttribute("tipInfo");
			// The placeholder is an EL lookup of the tipInfo subject by id, not the raw tipInfo
			// text, and it is written only when tipInfo is present.
			if(StringUtil.isNotNull(tipInfo)){
				TagNodeUtils.setAttribute(jsp, "placeholder",
						("${xform:subject('"
								+ textarea.getAttribute("id") + "','tipInfo')}"));
			}
			//validators 
			String maxlength = textarea.getAttribute("maxlength");
			// Example: maxlength "200" gives validators="maxLength(200)", while "0" or a negative
			// number writes nothing. The strings "undefined" and "null" are skipped, but other
			// non-numeric text makes Integer.valueOf throw NumberFormatException out of filter.
			if(StringUtil.isNotNull(maxlength) && !"undefined".equalsIgnoreCase(maxlength) &&
					!"null".equalsIgnoreCase(maxlength)){
				int max = Integer.valueOf(maxlength);
				if(max >0){
					TagNodeUtils.setAttribute(jsp, 
						"validators","maxLength(" + max + ")");
				}
			}			
			//关联数据联动赋值
			TagNodeUtils.setAttribute(jsp, "onValueChange", "__xformDispatch");
			jsp.append(" />");
			jsp.append("\r\n").append(TagNodeUtils.buildControlWrapHTMLEnd());
			jsp.append(TagNodeUtils.buildControlIsMarkHtml(textarea));
		}
	}

	@Override
	public void start(Node node, StringBuilder jsp)
			throws ParserException {
		String nodeHtml = node.toHtml();
		/**
		 * textarea自适应高度(部分自适应,不完全自适应)
		 * 设置 textarea 样式为 word-wrap:break-word; 避免按格式编排的文章不能完整显示
		 */
		String styleKey = "style=";
		// Only an opening tag that carries a style attribute is rewritten; otherwise its HTML is
		// emitted unchanged.
		int index = nodeHtml.indexOf(styleKey);
		if(index >-1){
			StringBuilder html=new StringBuilder(nodeHtml.length() + 40);
			html.append(nodeHtml);
			// The +1 skips the character right after style=, normally the opening quote, so the
			// wrap rules become the first declarations in the value.
			html.insert(index + styleKey.length() + 1, "word-wrap:break-word;word-break:break-all;");
			nodeHtml = html.toString();
			// An inline-block display becomes inline when editing and stays inline-block when
			// viewing.
			nodeHtml = nodeHtml.replace("inline-block","<xform:editShow>inline</xform:editShow><xform:viewShow>inline-block</xform:viewShow>");
			// These replacements are case-sensitive and match only all-upper or all-lower
			// spellings; for example, "white-space:nowrap;" ends as ";".
			nodeHtml = nodeHtml.replace("WHITE-SPACE:", "");
			nodeHtml = nodeHtml.replace("white-space:", "");
			nodeHtml = nodeHtml.replace("NOWRAP", "");
			nodeHtml = nodeHtml.replace("nowrap", "");
			Pattern p = Pattern.compile("\\w*((?i)height\\s*:\\s*(\\d+px)\\s*)\\w*");
			Matcher m = p.matcher(nodeHtml);
            while (m.find()) {
            	// Example: "height:60px" becomes
            	// "height:<xform:editShow>60px</xform:editShow><xform:viewShow>auto</xform:viewShow>",
            	// so the height is fixed when editing and automatic when viewing.
            	nodeHtml = nodeHtml.replace(m.group(), m.group().replace(m.group(2), "<xform:editShow>" + m.group(2)+"</xform:editShow><xform:viewShow>auto</xform:viewShow>"));
            }
		}
		jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(nodeHtml);
	}

	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer, StringBuilder templateJsp, String idPrefix,
			final List<ISysFormTemplateControl> controls) throws Exception {
			if (node instanceof TagNode) {
				final TagNode tagNode = (TagNode) node;
				// Class and style are read from the outer detail-table node before the loop,
				// because each inner textarea receives them as parent_class and parent_style.
				String parent_class = tagNode.getAttribute("class");
			    final String parent_style = tagNode.getAttribute("style");
				if (TagNodeUtils.isType("textarea", tagNode)) {
					TagNodeUtils.loopForDetailsTable(this, tagNode, lexer, templateJsp, idPrefix,
							controls, new LoopAction(){
								@Override
								public boolean action(Node aTagNode, Lexer lexer, StringBuilder jsp,
										List<ISysFormTemplateControl> controls) throws Exception {
									if (aTagNode instanceof TextareaTag) {
										TextareaTag textareaTag = (TextareaTag) aTagNode;
										// The id is prefixed for the detail-table row before
										// filter builds the wrapper, title and placeholder
										// expressions from it.
										TagNodeUtils.setDetailsTableId(idPrefix, textareaTag);
										textareaTag.setAttribute("parent_style", parent_style);
										textareaTag.setAttribute("parent_class", parent_class);
										SysFormTemplateTextareaControl.this.filter(aTagNode, jsp);
										return true;
									}
									return false;
								}
								
							});
					// Returns true once the textarea type matches, whether or not the loop met a
					// TextareaTag.
					return true;
				}
			}
		return false;
	}

}
