/*
 * Shared helpers for print controls that read designer HTML through an htmlparser Lexer and write
 * JSP into a StringBuilder. filterNode and loopDoParse move the lexer forward from an opening tag
 * and count nested tags of the same name until the matching close, handing each node to a
 * FilterAction or LoopAction callback. loopForDetailsTable chains start, loopDoParse and end for a
 * detail table. The other helpers read designer attributes such as fd_type, data_type, id and
 * fd_extend, map ids to form field names, append attributes to the JSP and build the xformflag
 * wrapper around a control.
 */
package com.selnotix.kmss.sys.print.service.controls;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.StringUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TagNodeUtils {

	private static final Logger log = LoggerFactory.getLogger(TagNodeUtils.class);

	/**
	 * Line break written before each emitted element, as CRLF.
	 */
	public static final String ENTER = "\r\n";

	public static final String TAB = "\t";

	/**
	 * 获取指定个数的tab
	 * 
	 * @param size
	 * @return
	 */
	public final static String getTab(int size) {
		// The loop adds size-1 tabs to the first one, so getTab(3) is three tabs and any size of 1
		// or less still gives one tab.
		String tab = TAB;
		for (int i = 1; i < size; i++) {
			tab += TAB;
		}
		return tab;
	}

	/**
	 * 获取节点所在的JSP元素的起始tab对齐空格数
	 * 
	 * @return
	 */
	public final static String getElementTab() {
		return getTab(3);
	}

	/**
	 * 判断标签是否designer的标签
	 * 
	 * @param node
	 * @return
	 */
	public final static boolean hasType(Node node) {
		if (!(node instanceof TagNode)) {
			return false;
		}
		TagNode tagNode = (TagNode) node;
		// A tag counts as a designer tag only when fd_type is present and not empty as
		// StringUtil.isNull judges it.
		if (StringUtil.isNull(tagNode.getAttribute("fd_type"))) {
			return false;
		}
		return true;
	}

	/**
	 * 判断标签类型是否指定的类型
	 * 
	 * @param name
	 * @param tagNode
	 * @return
	 */
	public final static boolean isType(String name, TagNode tagNode) {
		// name must be non-null because equals is called on it; a missing fd_type simply gives
		// false.
		return name.equals(tagNode.getAttribute("fd_type"));
	}

	/**
	 * 判断标签类型是否指定的类型(Node类型下)
	 * 
	 * @param name
	 * @param node
	 * @return
	 */
	public final static boolean isType(String name, Node node) {
		if (node instanceof TagNode && isType(name, (TagNode) node)) {
			return true;
		}
		return false;
	}

	/**
	 * 判断是否数据类型
	 * 
	 * @param name
	 * @param tagNode
	 * @return
	 */
	public final static boolean isDataType(String name, TagNode tagNode) {
		return name.equals(tagNode.getAttribute("data_type"));
	}

	/**
	 * 判断标签是否打印设计器模板的标签
	 * 
	 * @param tagNode
	 * @return
	 */
	public final static boolean isPrintDesign(TagNode tagNode) {
		return "true".equals(tagNode.getAttribute("printcontrol"));
	}

	/**
	 * 过滤HTML节点
	 * 
	 * 将与starNode结束节点间的所有节点向jsp输出，并启动相关的生命事件
	 * 
	 * @param starNode
	 * @param lexer
	 * @param jsp
	 * @param filterAction
	 * @throws Exception
	 */
	public final static void filterNode(TagNode starNode, Lexer lexer,
			StringBuilder jsp, FilterAction filterAction) throws Exception {
		// Matching uses an upper-cased prefix of each tag's HTML, so <div and <DIV count alike,
		// and depth starts at 1 for starNode itself. For example, an inner <div> raises it to 2,
		// its </div> drops it to 1, and the outer </div> drops it to 0 and goes to end.
		String tagName = starNode.getTagName().toUpperCase();
		String start = "<" + tagName;
		String end = "</" + tagName;
		int index = 1;

		Node node = null;
		// 调用开始节点事件
		log.debug("HTML解析 >> 执行开始节点");
		// start always runs before any child is read from the lexer.
		filterAction.start(starNode, jsp);

		// 循环处理每一个子类
		while ((node = lexer.nextNode()) != null) {
			if (node instanceof TagNode) {
				String html = node.toHtml().toUpperCase();

				if (html.startsWith(start)) {
					index++;
				} else if (html.startsWith(end)) {
					index--;
				}

				// At depth zero the closing tag goes to end and the loop stops, leaving the lexer
				// just past it for the caller; if the input runs out first, end is never called.
				if (index == 0) {
					log.debug("HTML解析 >> 执行结束节点");
					filterAction.end(node, jsp);
					break;
				} else {
					log.debug("HTML解析 >> 执行结束中间节点");
					filterAction.filter(node, jsp);
				}
			} else {
				// Text and other non-tag nodes never change the depth and always go to filter.
				log.debug("HTML解析 >> 执行结束中间节点");
				filterAction.filter(node, jsp);
			}
		}
	}

	/**
	 * 转换ID为值id
	 * 
	 * @param fdId
	 * @return
	 */
	public final static String getFieldName(String fdId) {
        // For example, fdNo gives extendDataFormInfo.value(fdNo).
        return "extendDataFormInfo.value(" + fdId + ")";
    }

    /**
     * Extended fields use the value(...) form. Basic fields use the id, which may be replaced by a
     * form property name when isConvert is "true" and modelname is set.
     */
    public final static String getFieldName(TagNode tagNode) {
		String extend = tagNode.getAttribute("fd_extend");
		if ("true".equals(extend)) {// 扩展字段
            return getFieldName(tagNode.getAttribute("id"));
		} else {// 基本字段
			String property = tagNode.getAttribute("id");
			try {
                // 标识默认设计器属性包含isConvert表示property值需要在Form中获取，modelname属性默认在Js中设置，在后台逻辑判断Form是否是当前的Model实现接口
				String isConvert = tagNode.getAttribute("isConvert");
				if ("true".equals(isConvert)) {
					String modelname = tagNode.getAttribute("modelname");
					if (StringUtil.isNotNull(modelname)) {					
						// The model class is created with its no-argument constructor only to read
						// its toFormPropertyMap bean property.
						Object obj = PropertyUtils.getProperty(ClassUtils.forName(modelname).newInstance(), "toFormPropertyMap");
						if (obj instanceof ModelToFormPropertyMap) {
							ModelToFormPropertyMap propertyMap = (ModelToFormPropertyMap) obj;
							Map<String, Object> map = propertyMap.getPropertyMap();
							if (map != null && !map.isEmpty()) {
								Iterator iterator = map.keySet().iterator();
								while (iterator.hasNext()) {
									String key = (String) iterator.next();
									// 排除fdId的key值
									if (key.startsWith(property) && !key.endsWith(".fdId")) {
										property = map.get(key).toString();
										log.info("找到form对应的属性【key:" + key + ", value:" + property + "】");
										break;
									}
								}
							}

						}
						
					}
				}
			} catch (Exception e) {
				// Any failure keeps the plain id. This covers a class that cannot be loaded, a
				// missing bean property and a null map value.
				log.info("无法获取Form属性，使用原Model属性：" + property, e);
			}
			return property;
		}
	}

	/**
	 * 设置属性
	 * 
	 * @param jsp
	 * @param value
	 */
	public final static void setAttribute(StringBuilder jsp, String name,
			String value) {
		// A null or empty value adds nothing; otherwise the value is XML-escaped and written in
		// double quotes after a leading space.
		if (StringUtil.isNotNull(value)) {
            jsp.append(" ").append(name).append("=\"").append(StringUtil.XMLEscape(value)).append("\"");
		}
	}

	/**
	 * 设置属性
	 * 
	 * @param jsp
	 * @param tagNode
	 */
	public final static void setAttribute(StringBuilder jsp, String name,
			TagNode tagNode) {
		setAttribute(jsp, name, tagNode.getAttribute(name));
	}

	public final static boolean setReadOnly(StringBuilder jsp, String readOnly) {
		if ("true".equals(readOnly)) {
			// 当前节点标识为只读
			setAttribute(jsp, "showStatus", "${requestScope['SysForm.showStatus']}");
			return true;
		}
		return false;
	}
	/**
	 * 设置只读
	 * 
	 * @param jsp
	 * @param tagNode
	 */
	public final static boolean setReadOnly(StringBuilder jsp, TagNode tagNode) {
		return setReadOnly(jsp, tagNode.getAttribute("_readOnly"));
	}
	/**
	 * 设置属性名称
	 * 
	 * @param jsp
	 * @param tagNode
	 */
	public final static void setProperty(StringBuilder jsp, TagNode tagNode) {
		setAttribute(jsp, "property", getFieldName(tagNode));
	}

	public final static void setStyle(StringBuilder jsp, String value) {
		if (StringUtil.isNotNull(value)) {
			// Unlike setAttribute, the style text is appended without escaping.
			jsp.append(" style=\"").append(value).append("\"");
		}
	}

	/**
	 * 设置样式，如width,height的设置
	 * 
	 * @param jsp
	 * @param tagNode
	 */
	public final static void setStyle(StringBuilder jsp, TagNode tagNode) {
		setStyle(jsp, tagNode.getAttribute("style"));
	}

	public final static void setTitleAndSubject(StringBuilder jsp,
			String vallue) {
		// subject and title get the same text, and each is skipped when that text is empty.
		setAttribute(jsp, "subject", vallue);
		setAttribute(jsp, "title", vallue);
	}

	/**
	 * 循环处理标签内容
	 * 
	 * @param tagName
	 * @param tagNode
	 * @param lexer
	 * @param jsp
	 * @param action
	 * @return 遇到相应的结束标签时，返回该结束标签节点，否则返回NULL
	 * @throws Exception
	 */
	public final static Node loopDoParse(String tagName, Node tagNode,
			Lexer lexer, StringBuilder jsp, LoopAction action,
			List<ISysPrintControl> controls) throws Exception {
		// Unlike filterNode, the first node examined is the one passed in, not the next node from
		// the lexer, and depth is counted against the given tagName.
		tagName = tagName.toUpperCase();
		String start = "<" + tagName;
		String end = "</" + tagName;
		int index = 1;
		boolean deal = false;

		Node node = tagNode;
		do {
			// 调用处理器
			deal = action.action(node, lexer, jsp, controls);

			// A handled node leaves the depth unchanged. A handler such as
			// SysPrintWbsNumberControl.parse reads its own closing tag through filterNode, so
			// counting that tag here would unbalance the depth.
			if (deal) {
				deal = false;
			} else {
				String html = node.toHtml().toUpperCase();

				if (html.startsWith(start)) {
					index++;
					if (log.isDebugEnabled()) {
						log.debug("start '" + html + "' index = " + index);
					}
				} else if (html.startsWith(end)) {
					index--;
					if (log.isDebugEnabled()) {
						log.debug("end '" + html + "' index = " + index);
					}
				}
			}

			// 判断是否处理结束
			if (index == 0) {
				return node;
			}

		} while ((node = lexer.nextNode()) != null);

		// Reached only when the lexer is exhausted, so node is null here.
		return node;
	}

	/**
	 * 循环明细表
	 * 
	 * @param filterAction
	 * @param tagNode
	 * @param lexer
	 * @param templateJsp
	 * @param idPrefix
	 * @param controls
	 * @param action
	 * @throws Exception
	 */
	public static final void loopForDetailsTable(FilterAction filterAction,
			TagNode tagNode, Lexer lexer, StringBuilder templateJsp,
			String idPrefix, List<ISysPrintControl> controls, LoopAction action)
			throws Exception {

		filterAction.start(tagNode, templateJsp);

		// Parsing starts at the node after the opening tag, with depth 1 standing for that tag.
		// end then receives the matching close, or null if the input ran out.
		Node end = TagNodeUtils.loopDoParse(
				tagNode.getTagName(), lexer.nextNode(), lexer,
				templateJsp, action, controls);

		filterAction.end(end, templateJsp);

	}

	/**
	 * 设置明细表ID，如id="detail.name"转换为 id="detail.!{index}.name"
	 * 
	 * @param tagNode
	 */
	public final static void setDetailsTableId(TagNode tagNode) {
		// Only the first two dot-separated parts are used. detail.fdNo becomes
		// detail.!{index}.fdNo, a.b.c becomes a.!{index}.b, and an id without a dot is left as it
		// is.
		String idPrefix = tagNode.getAttribute("id").split("\\.")[0];
		String[] ids = tagNode.getAttribute("id").split("\\.");
		if (ids.length > 1) {
			String tagname = tagNode.getAttribute("id").split("\\.")[1];

			String id = idPrefix + ".!{index}." + tagname;
			tagNode.setAttribute("id", id);
		}
	}

	public static final String buildControlWrapHTMLBegin(String flagId, String flagType, String type){
		return buildControlWrapHTMLBegin(flagId, null, flagType, type);
	}

	/**
	 * Values go into single quotes as given, without escaping, and the id attribute uses xformId
	 * when set, else flagId. For example, flagId fdNo_name gives flagid='fdNo_name'
	 * id='_xform_extendDataFormInfo.value(fdNo_name)'; with an empty flagId neither attribute is
	 * written.
	 */
	public static final String buildControlWrapHTMLBegin(String flagId, String xformId, String flagType, String type){
		StringBuffer html = new StringBuffer();
		html.append("<xformflag");
		if(StringUtil.isNotNull(flagId)){
			html.append(" flagid='"+flagId+"'");
			String formId = "";
			if(StringUtil.isNotNull(xformId)) {
				formId = xformId;
			}else {
				formId = flagId;
			}
			html.append(" id='_xform_"+TagNodeUtils.getFieldName(formId)+"'");
		}
		if(StringUtil.isNotNull(flagType)){
			html.append(" flagtype='"+flagType+"'");
		}
		if(StringUtil.isNotNull(type)){
			html.append(" _xform_type='"+type+"'");
		}
		html.append(">");
		return html.toString();
	}

	public static final String buildControlWrapHTMLBegin(String flagId, String flagType, String type, String className, String any){
		return buildControlWrapHTMLBegin(flagId, null, flagType, type, className, null);
    }

	/**
	 * Same as the four-argument form plus a class attribute. The ui-draggable word is appended
	 * after the closing quote of class, so it stands as its own token in the tag.
	 */
	public static final String buildControlWrapHTMLBegin(String flagId, String xformId, String flagType, String type, String className, String any){
		StringBuffer html = new StringBuffer();
		html.append("<xformflag");
		if(StringUtil.isNotNull(flagId)){
			html.append(" flagid='"+flagId+"'");
			String formId = "";
			if(StringUtil.isNotNull(xformId)) {
				formId = xformId;
			}else {
				formId = flagId;
			}
			html.append(" id='_xform_"+TagNodeUtils.getFieldName(formId)+"'");
		}
		if(StringUtil.isNotNull(flagType)){
			html.append(" flagtype='"+flagType+"'");
		}
		if(StringUtil.isNotNull(type)){
			html.append(" _xform_type='"+type+"'");
		}
		if(StringUtil.isNotNull(className)){
			html.append(" class='"+className+"' ui-draggable");
		}
		html.append(">");
		return html.toString();
    }

	/**
	 * Closes the element opened by buildControlWrapHTMLBegin.
	 */
	public static final String buildControlWrapHTMLEnd(){
		StringBuffer html = new StringBuffer();
		html.append("</xformflag>");
		return html.toString();
	}
}
