/*
 * Helpers that turn form-designer HTML, read with an htmlparser Lexer, into JSP markup built up in
 * a StringBuilder. filterNode and loopDoParse walk the lexer's node stream, tracking nesting depth
 * of one tag name and handing each node to a FilterAction or LoopAction callback. A required-field
 * map, stored under the "required" key of the map from SysFormGenerateService.THREAD_CTX.get(),
 * lets fixRequired carry a required flag from a node's fd_values to later nodes that share its id.
 * The remaining methods append attributes, the xformflag wrapper tags, right EL expressions and
 * script snippets.
 */
package com.selnotix.kmss.sys.xform.base.service.controls;

import com.selnotix.kmss.sys.profile.util.ProfileMenuUtil;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControl;
import com.selnotix.kmss.sys.xform.base.service.spring.SysFormGenerateService;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.htmlparser.Attribute;
import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;

public class TagNodeUtils {
	private static final Log log = LogFactory.getLog(TagNodeUtils.class);

	public static final String ENTER = "\r\n";
	public static final String TAB = "\t";

	/**
	 * Builds n tab characters by starting with one and adding n-1 more, e.g. getTab(3) gives three
	 * tabs; any n of 1 or less still yields one tab.
	 */
	public static final String getTab(int n) {
		String tab = TAB;
		for (int i = 1; i < n; i++) {
			tab += TAB;
		}
		return tab;
	}

	public static final String getElementTab() {
		return getTab(3);
	}

	@SuppressWarnings("unchecked")
	public static void setRequiredInfoToCtx(String id, String req) {
		// The map is created on first write, so readers must handle it being absent.
		Map<String,String> reqMap = (Map<String,String>) SysFormGenerateService.THREAD_CTX.get().get("required");
		if (reqMap == null) {
			reqMap = new HashMap<String,String>();
			SysFormGenerateService.THREAD_CTX.get().put("required", reqMap);
		}
		reqMap.put(id, req);
	}

	@SuppressWarnings("unchecked")
	public static String getRequiredInfoFromCtx(String id) {
		// Only the part after the last dot is used as the key, e.g. "fd_detail.!{index}.fd_a"
		// looks up "fd_a", so detail-table copies find the flag stored for the plain id.
		if (id != null && id.indexOf(".") > -1) {
			id = id.substring(id.lastIndexOf(".") + 1);
		}
		Map<String,String> reqMap = (Map<String,String>) SysFormGenerateService.THREAD_CTX.get().get("required");
		if (reqMap == null) {
			return null;
		} else {
			return reqMap.get(id);
		}
	}

	/**
	 * Two passes, each skipped once _required exists: first read the id from fd_values and record
	 * it in the shared map, then look up the node's own id in that map.
	 */
	public static final void fixRequired(TagNode tagNode) {
		String values = tagNode.getAttribute("fd_values");
		if (values != null && tagNode.getAttributeEx("_required") == null) {
			if ((values.indexOf("required:\"true\"")) > -1) {
				// The id is the text between id:" and the next quote, e.g. fd_values
				// {id:"fd_a",required:"true"} gives "fd_a".
				int start = (values.indexOf("id:\"") + "id:\"".length());
				int end = values.indexOf("\"", start + 1);
				String id = values.substring(start, end);
				setRequiredInfoToCtx(id, "true");
				tagNode.setAttribute("_required", "true");
			}
		}
		String id = tagNode.getAttribute("id");
		if (id != null && tagNode.getAttributeEx("_required") == null) {
			String val = getRequiredInfoFromCtx(id);
			if ("true".equals(val)) {
				tagNode.setAttribute("_required", "true");
			}
		}
	}

	/**
	 * fixRequired must run before fd_values is removed, because it reads that attribute.
	 */
	public static final void removeDesignAttrs(TagNode tagNode) {
		fixRequired(tagNode);
		tagNode.removeAttribute("fd_values");
		tagNode.removeAttribute("formDesign");
	}

	public static final boolean isFormDesign(TagNode tagNode) {
		return "selnotix".equals(tagNode.getAttribute("formDesign"));
	}

	public static final boolean isFormDesign(Node node) {
		if (node instanceof TagNode) {
			if (isFormDesign((TagNode) node)) {
				return true;
			}
		}
		return false;
	}

	public static final boolean isType(String name, TagNode tagNode) {
		if (isFormDesign(tagNode)) {
			if (name.equals(tagNode.getAttribute("fd_type"))) {
				return true;
			}
		}
		return false;
	}

	public static final boolean isType(String name, Node node) {
		if (node instanceof TagNode) {
			if (isType(name, (TagNode) node)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sends starNode to filterAction.start, then every following node to filter until the matching
	 * closing tag, which goes to end.
	 */
	public static final void filterNode(TagNode starNode, Lexer lexer,
			StringBuilder jsp, FilterAction filterAction)
			throws ParserException {
		String tagName = starNode.getTagName().toUpperCase();
		String start = "<" + tagName;
		String end = "</" + tagName;
		// Depth starts at 1 for starNode; a nested tag of the same name raises it and a closing
		// tag lowers it, e.g. TABLE, inner <table> (2), </table> (1), </table> (0) ends the loop.
		int index = 1;
		Node node = null;
		log.debug("HTML解析 >> 执行开始节点");
		filterAction.start(starNode, jsp);
		while ((node = lexer.nextNode()) != null) {
			if (node instanceof TagNode) {
				String html = node.toHtml().toUpperCase();
				if (html.startsWith(start)) {
					index++;
				} else if (html.startsWith(end)) {
					index--;
				}
				if (index == 0) {
					log.debug("HTML解析 >> 执行结束节点");
					filterAction.end(node, jsp);
					break;
				} else {
					// 为节点加上 parent_style
					((TagNode) node).setAttribute("parent_style", starNode
							.getAttribute("style"));
					// 为节点加上 parent_class
					((TagNode) node).setAttribute("parent_class", starNode
							.getAttribute("class"));
					log.debug("HTML解析 >> 执行结束中间节点");
					filterAction.filter(node, jsp);
					continue;
				}
			} else {
				// Text and other non-tag nodes never change depth and are passed through to
				// filter.
				log.debug("HTML解析 >> 执行结束中间节点");
				filterAction.filter(node, jsp);
			}
		}
	}

	public static final String getFieldName(String fdId) {
		// For fdId "fd_a" this gives "extendDataFormInfo.value(fd_a)".
		return "extendDataFormInfo.value(" + fdId + ")";
	}

	public static final String getFieldName(TagNode tagNode) {
		return getFieldName(tagNode.getAttribute("id"));
	}

	public static final void setAttribute(StringBuilder jsp, String name,
			String value) {
		// Nothing is appended for an empty value; otherwise the value is XML-escaped and written
		// with a leading space.
		if (StringUtil.isNotNull(value)) {
			jsp.append(" " + name + "=\""
					+ StringUtil.XMLEscape(value) + "\"");
		}
	}
	
	public static final void setAttribute(StringBuilder jsp, String name,
			TagNode tagNode) {
		// For "required", the _required flag set by fixRequired takes precedence over a plain
		// required attribute.
		if("required".equalsIgnoreCase(name)){
			fixRequired(tagNode);
			Attribute req = tagNode.getAttributeEx("_required");
			if(req != null){
				setAttribute(jsp, name, req.getValue());
				return;
			}
		}
		setAttribute(jsp, name, tagNode.getAttribute(name));
	}

	public static final boolean setReadOnly(StringBuilder jsp, String readOnly) {
		if ("true".equals(readOnly)) {
			// Returns true only when it appended showStatus, so callers can tell whether read-only
			// handling was applied.
			setAttribute(jsp, "showStatus", "${requestScope['SysForm.showStatus']}");
			return true;
		} else {
			return false;
		}
	}
	
	public static final boolean setReadOnly(StringBuilder jsp, TagNode tagNode){
		return setReadOnly(jsp, tagNode.getAttribute("_readOnly"));
	}

	public static final void setProperty(StringBuilder jsp, TagNode tagNode) {
		setAttribute(jsp, "property", getFieldName(tagNode));
	}

	public static final void setStyle(StringBuilder jsp, String value) {
		if (StringUtil.isNotNull(value)) {
			// The style is appended as is, without the XML escaping that setAttribute applies.
			jsp.append(" style=\"" + value + "\"");
		}
	}

	public static final void setStyle(StringBuilder jsp, TagNode tagNode) {
		setStyle(jsp, tagNode.getAttribute("style"));
	}

	public static final void setTitleAndSubject(StringBuilder jsp, String vallue){
		setAttribute(jsp, "subject", vallue);
		setAttribute(jsp, "title", vallue);
	}
	
	/**
	 * 循环解析html
	 * @param tagName 解析的标签名
	 * @param tagNode 解析的节点
	 * @param lexer 剖析器
	 * @param jsp 解析结果
	 * @param action 动作
	 * @return
	 * @throws Exception 
	 */
	public static final Node loopDoParse(String tagName, Node tagNode, Lexer lexer, StringBuilder jsp, LoopAction action, List<ISysFormTemplateControl> controls) throws Exception {
		// Unlike filterNode, the first node processed is the given node itself, and any node the
		// action reports as handled is not counted toward depth. The return value is the node that
		// brought depth to 0, or null if the lexer ran out first.
		tagName = tagName.toUpperCase();
		String start = "<" + tagName;
		String end = "</" + tagName;
		int index = 1;
		boolean deal = false;
		Node node = tagNode;
		do{
			deal = action.action(node, lexer, jsp, controls);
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
			if (index == 0) {
				break;
			}
		}while((node = lexer.nextNode()) != null);
		return node;
	}
	
	/**
	 * The first node after tagNode starts loopDoParse, and the closing node it returns is given to
	 * filterAction.end.
	 */
	public static final void loopForDetailsTable(FilterAction filterAction, TagNode tagNode, Lexer lexer, 
			StringBuilder templateJsp, String idPrefix, List<ISysFormTemplateControl> controls, LoopAction action) throws Exception{
		// 移除公用属性
		removeDesignAttrs(tagNode);
		// 开始行
		filterAction.start(tagNode, templateJsp);
		// 递归调用模板解析进行模板复写
		Node node = loopDoParse(tagNode.getTagName(), lexer.nextNode(), lexer, templateJsp, action, controls);
		// 结束行
		filterAction.end(node, templateJsp);
	}
	
	/**
	 * 设置明细表解析id
	 * @param idPrefix
	 * @param tagNode
	 */
	public static final void setDetailsTableId(String idPrefix, TagNode tagNode){
		// For prefix "fd_detail" and id "fd_a" the id becomes "fd_detail.!{index}.fd_a".
		String id = idPrefix + ".!{index}." + tagNode.getAttribute("id");
		tagNode.setAttribute("id", id);
	}
	
	
	/**
	 * 构建单个控件的begin标签html
	 * @param flagId 控件的标识id
	 * @param flagType 控件的类型
	 * @param type 控件的被包含的type类型
	 * @return
	 */
	public static final String buildControlWrapHTMLBegin(String flagId, String flagType, String type){
		return buildControlWrapHTMLBegin(flagId, null, flagType, type, false);
	}

	public static final String getRightElHtml() {
		String html = "";
		// The EL yields 'edit' or 'view': with no _xformRight it is 'edit' for add or edit
		// requests, otherwise 'edit' only when _xformRight is 'edit'.
		html += "${empty _xformRight ? ((_xformMainForm.method_GET == 'add' || _xformMainForm.method_GET == 'edit')? 'edit' : 'view'): (_xformRight == 'edit' ? 'edit' : 'view')}";
		return html;
	}

	public static final String getXformRightElHtml() {
		return "${_xformRight}";
	}

	public static final String buildControlWrapHTMLBegin(String flagId, String xformId, String flagType, String type){
		return buildControlWrapHTMLBegin(flagId, xformId, flagType, type, false);
	}

	/**
	 * Must be paired with buildControlWrapHTMLEnd, which closes the same tags in reverse order and
	 * repeats the module check so the two always agree.
	 */
	public static final String buildControlWrapHTMLBegin(String flagId, String xformId, String flagType, String type, boolean showRight){
		StringBuffer html = new StringBuffer();
		if(ProfileMenuUtil.moduleExist("/sys/modeling")){
			String canApplyId = flagId;
			// 流水号带!{index}需去掉，否则权限无法匹配
			if(StringUtil.isNotNull(flagId) && flagId.indexOf(".!{index}.")>0){
				canApplyId = flagId.replace(".!{index}.", ".");
			}
			html.append("<modeling:mright refId=\""+canApplyId+"\">");
		}

		html.append("<xformflag");
		if(StringUtil.isNotNull(flagId)){
			html.append(" flagid='" + flagId + "'");
			String formId = "";
			// xformId, when given, replaces flagId only for the id and property attributes, not
			// for flagid.
			if(StringUtil.isNotNull(xformId)) {
				formId = xformId;
			} else {
				formId = flagId;
			}
			// For flagId "fd_a" this writes id='_xform_extendDataFormInfo.value(fd_a)' and a
			// matching property.
			html.append(" id='_xform_" + getFieldName(formId) + "'");
			html.append(" property='" + getFieldName(formId) + "'");
		}
		if(StringUtil.isNotNull(flagType)){
			html.append(" flagtype='" + flagType + "'");
		}
		if(StringUtil.isNotNull(type)){
			html.append(" _xform_type='" + type + "'");
		}
		if (showRight) {
			html.append(" data-right=\"" + getRightElHtml() + "\"");
		}
		html.append(">");
		return html.toString();
	}
	
	/**
	 * 构建控件的end标签html
	 * @return
	 */
	public static final String buildControlWrapHTMLEnd(){
		StringBuffer html = new StringBuffer();
		html.append("</xformflag>");
		if(ProfileMenuUtil.moduleExist("/sys/modeling")){
			html.append("</modeling:mright>");
		}
		return html.toString();
	}
	
	/**
	 * 是否记录更新控件
	 * @param node
	 * @return
	 */
	public static final String buildControlIsMarkHtml(TagNode node){
		String html = "";
		String ismark = node.getAttribute("isMark");
		// Falls back to the lowercase spelling when the camelCase attribute is not "true".
		if(!"true".equals( ismark ) ){
			ismark = node.getAttribute("ismark");
		}
		if("true".equals(ismark)){
			html = "<script>";
			html += "Com_IncludeFile('updateRecord_script.js',Com_Parameter.ContextPath + 'sys/xform/designer/resource/js/'"
					+ ", 'js', true);";
			html+="</script>";

			// After the update-record script is included, a window load listener initialises that
			// feature for this node's id.
			html+="<script>Com_AddEventListener(window,'load',function(){"
				+"\tControl_InitUpdateRecordDom('"+node.getAttribute("id")+"');"
				+"});";
			html+="</script>";
		}
		return html;
	}
	
	/**
	 * 通过解释fd_values属性获取属性值
	 * @param tagNode
	 * @param attrName
	 * @return
	 */
	public static final Object getAttrValueByFdValues(TagNode tagNode, String attrName){
		String values = tagNode.getAttribute("fd_values");
		if(StringUtil.isNull(values)){
			return null;
		}else{
			// fd_values is parsed as JSON, and the raw value for the key is returned, so its type
			// depends on the JSON; null when fd_values is empty or lacks the key.
			JSONObject valuesJson = JSONObject.fromObject(values);
			if(valuesJson.containsKey(attrName)){
				return valuesJson.get(attrName);
			}
		}
		return null;
	}
	
	/**
	 * 构建校验类
	 * @param tagNode
	 * 
	 * @return
	 */
	public static final String buildValidators(TagNode tagNode){
		StringBuffer validators = new StringBuffer();
		String maxPersonNum = tagNode.getAttribute("maxPersonNum");
		if(StringUtil.isNotNull(maxPersonNum)){
			// For maxPersonNum 5 the result is "xform_addressMaxPersonNum(5) " with a trailing
			// space; otherwise an empty string.
			validators.append("xform_addressMaxPersonNum("+maxPersonNum+") ");
		}
		return validators.toString();
	}
}
