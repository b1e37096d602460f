/*
 * Converts a multi-tab control into mobile markup: a MutiTab header div whose props list the tabs,
 * followed by one TabView div per tab that holds the tab's rendered content. parse picks one of
 * two layouts. A div marked mobile="true" goes to buildJsp4Mobile, which pairs li label elements
 * with div panels by id. Anything else goes to buildJsp, which opens a new view at each labelled
 * tr row and fills it with the form-design elements that follow. Both builders append their result
 * straight to the context's JSP buffer and use getProps for the header's name and initial label.
 */
package com.selnotix.kmss.sys.xform.mobile.controls;

import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseIterator;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseUtils;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.htmlparser.nodes.TagNode;
import org.htmlparser.tags.TableTag;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ParseAnnotation(acceptType = "mutiTab")
public class MobileTabControl implements ParseHandler {
	private static final Logger logger = LoggerFactory.getLogger(MobileTabControl.class);

	@Override
	public boolean parse(ParseElement elem, ParseContext context) throws Exception {
		TableTag tabNode = null;
		String isMobile = elem.getTagNode().getAttribute("mobile");
		// The tag name is lowercased before the comparison, so DIV and div both take the mobile
		// path, provided mobile is also "true".
		if ("true".equals(isMobile) && "div".equals(elem.getTagNode().getTagName().toLowerCase())) {
			buildJsp4Mobile(elem, context);
		} else {
			// 只处理第一个开始元素
			for (ParseElement e : elem) {
				if (!e.isBegin())
					continue;
				// Only the first begin element is checked. If it is a table, "muiNormal" is put in
				// front of its class, so "grid" becomes "muiNormal grid", or the class is just
				// "muiNormal" when none is set.
				if (e.getNode() instanceof TableTag) {
					tabNode = (TableTag) e.getNode();
					String styleClass = tabNode.getAttribute("class");
					if (StringUtil.isNotNull(styleClass))
						styleClass = "muiNormal " + styleClass;
					else
						styleClass = "muiNormal";
					tabNode.setAttribute("class", styleClass);
				}
				// The loop breaks whether or not the first begin element was a table.
				break;
			}
			buildJsp(elem, context);
		}
		return true;
	}

	private void buildJsp4Mobile(ParseElement elem, ParseContext context) throws Exception {
		StringBuffer jsp = new StringBuffer();
		StringBuffer tabViewJsp = new StringBuffer();//保存标签标签页
		Map<String, String> tabViewStartJspMap = new HashMap<String, String>(); //保存开始标签
		Map<String, String> tabViewEndJspMap = new HashMap<String, String>(); //保存结束标签

		// Holds full li ids such as "label_fd_a". A div panel is taken only when its labelid is
		// already in this list, so a label has to come before its panel in document order.
		List tabIds = new ArrayList();//保存liId在模板里，用于判断在此之间内容属于哪个标签页里
		
		TagNode node = elem.getTagNode();
		String mutiTabId = node.getAttribute("id");
		String currentLable = node.getAttribute("lks_currentlabel");

		JSONArray datas = new JSONArray();// tabView的数据
		ParseIterator iter = elem.newParseIteratorAdapter();
		while (iter.hasNext()) {
			ParseElement childElem = iter.nextTagNode();
			TagNode childNode = childElem.getTagNode();
			String labelName = childNode.getAttribute("lks_labelname");
			String labelIndex = childNode.getAttribute("lks_labelindex");
			String className = null;
			if ("li".equalsIgnoreCase(childNode.getTagName()) && StringUtil.isNotNull(labelName)
					&& StringUtil.isNotNull(labelIndex)) {// 标签
				// Removes the "label_fd_" prefix, so "label_fd_a" gives "a", and the panel name,
				// moveTo and key all become "fd_a".
				String id = childNode.getAttribute("id").replace("label_fd_", "");
				JSONObject data = new JSONObject();
				data.accumulate("text", labelName);
				data.accumulate("moveTo", "fd_" + id);
				data.accumulate("mutiTabId", mutiTabId);
				data.accumulate("key", "fd_" + id);
				// The match against lks_currentlabel ignores case. Only the matching tab gets
				// selected=true and the visible class; every other tab starts hidden.
				if (labelIndex.equalsIgnoreCase(currentLable)) {
					data.accumulate("selected", true);
					className = "muiFormTabViewBlock";
				} else {
					className = "muiFormTabViewNone";
				}
				datas.add(data);
				
				String startJsp = new StringBuilder("<div class=\"muiFormTabView ").append(className)
						.append("\" mutiTabId=\"").append(mutiTabId)
						.append("\" data-dojo-type=\"sys/xform/mobile/controls/mutiTab/TabView\" name=\"fd_").append(id)
						.append("\"><div class=\"muiFormContent\">").toString();
				String endJsp = "</div></div>";
				String tabId = childNode.getAttribute("id");
				// Start and end fragments are keyed by the full li id, which is the value that
				// panels carry in labelid.
				tabViewStartJspMap.put(tabId, startJsp);
				tabViewEndJspMap.put(tabId, endJsp);
				tabIds.add(tabId);
			}

			String labelId = childNode.getAttribute("labelid");
			if (childElem != null && "div".equalsIgnoreCase(childNode.getTagName()) 
					&& StringUtil.isNotNull(labelId)
						&& tabIds.contains(labelId)) {
				// Style, class and name are removed from the panel div before rendering, so the
				// TabView wrapper's class and name apply instead.
				childNode.removeAttribute("style");
				childNode.removeAttribute("class");
				childNode.removeAttribute("name");
				
				// The registered handlers render the panel's whole subtree, and tbody tags are
				// then stripped from the result.
				String templateJsp = ParseUtils.parse2Html(childElem.newParseIterator(), context.getLexer(), context.getHandlers());
				String viewJsp = templateJsp.replace("<tbody>", "").replace("</tbody>", "");
				viewJsp = tabViewStartJspMap.get(labelId) + viewJsp + tabViewEndJspMap.get(labelId);
				tabViewJsp.append(viewJsp);
				tabViewStartJspMap.remove(labelId);
				tabViewEndJspMap.remove(labelId);
			}
		}

		jsp.append(ParseUtils.buildControlWrapHTMLBegin(node, getClass()));
		jsp.append("<div class=\"muiFormMutiTabContainer\" id=\"" + mutiTabId + "\">");
		jsp.append("<div class=\"muiFormMutiTab\" data-dojo-type=\"sys/xform/mobile/controls/mutiTab/MutiTab\"");
		JSONObject props = getProps(node);
		// memory is added only when at least one tab was found.
		if (!datas.isEmpty()) {
			props.accumulate("memory", datas);
		}
		String propsStr = ParseUtils.getPropsJsp(props);
		if (StringUtil.isNotNull(propsStr)) {
			jsp.append(" " + propsStr);
		}
		jsp.append("></div>");
		jsp.append(tabViewJsp);
		jsp.append("</div>");
		jsp.append(ParseUtils.buildControlWrapHTMLEnd());
		context.getJsp().append(jsp.toString());
	}



	private void buildJsp(ParseElement elem, ParseContext context) throws Exception {
		StringBuffer jsp = new StringBuffer();
		StringBuffer tabViewJsp = new StringBuffer();

		TagNode node = elem.getTagNode();
		String mutiTabId = node.getAttribute("id");
		String currentLable = node.getAttribute("lks_currentlabel");

		JSONArray datas = new JSONArray();// tabView的数据
		int tabCount = 0;
		ParseIterator iter = elem.newParseIteratorAdapter();
		while (iter.hasNext()) {
			ParseElement childElem = iter.nextTagNode();
			TagNode childNode = childElem.getTagNode();
			System.out.println(childNode.toHtml());
			if ("tr".equalsIgnoreCase(childNode.getTagName())
					&& StringUtil.isNotNull(childNode.getAttribute("lks_labelname"))
					&& StringUtil.isNotNull(childNode.getAttribute("lks_labelindex"))) {
				tabCount++;
				String labelName = childNode.getAttribute("lks_labelname");
				String labelIndex = childNode.getAttribute("lks_labelindex");
				String id = childNode.getAttribute("id").replace("label_fd_", "");
				String className = "muiFormTabViewNone";
				JSONObject data = new JSONObject();
				data.accumulate("text", labelName);
				data.accumulate("moveTo", "fd_" + id);
				data.accumulate("mutiTabId", mutiTabId);
				data.accumulate("key", "fd_" + id);
				if (labelIndex.equalsIgnoreCase(currentLable)) {
					data.accumulate("selected", true);
					className = "muiFormTabViewBlock";
				}
				datas.add(data);
				if (tabCount > 1) {
					tabViewJsp.append("</div></div>");
				}
				tabViewJsp.append(
						new StringBuilder("<div class=\"muiFormTabView ").append(className).append("\" mutiTabId=\"")
								.append(mutiTabId).append("\" data-dojo-type=\"sys/xform/mobile/controls/mutiTab/TabView\" name=\"fd_")
								.append(id).append("\">").toString());
				tabViewJsp.append("<div class=\"muiFormContent\">");
			}
			// Form-design elements are rendered and appended to whichever view is open at that
			// point.
			if (childElem.isFormDesign()) {
				String templateJsp = ParseUtils.parse2Html(childElem.newParseIterator(),
						context.getLexer(), context.getHandlers());
				String viewJsp = templateJsp.replace("<tbody>", "").replace("</tbody>", "");
				tabViewJsp.append(viewJsp);
			}
		}
		// Closes the last view. When there were no labelled rows, nothing was opened, so nothing
		// is closed.
		if (tabCount > 0) {
			tabViewJsp.append("</div></div>");
		}

		jsp.append(ParseUtils.buildControlWrapHTMLBegin(node, getClass()));
		jsp.append("<div class=\"muiFormMutiTabContainer\" id=\"" + mutiTabId + "\">");
		jsp.append("<div class=\"muiFormMutiTab\" data-dojo-type=\"sys/xform/mobile/controls/mutiTab/MutiTab\"");
		JSONObject props = getProps(node);
		if (!datas.isEmpty()) {
			props.accumulate("memory", datas);
		}
		String propsStr = ParseUtils.getPropsJsp(props);
		if (StringUtil.isNotNull(propsStr)) {
			jsp.append(" " + propsStr);
		}
		jsp.append("></div>");
		jsp.append(tabViewJsp);
		jsp.append("</div>");
		jsp.append(ParseUtils.buildControlWrapHTMLEnd());
		context.getJsp().append(jsp.toString());
	}

	private JSONObject getProps(TagNode node) {
		String id = node.getAttribute("id");
		String currentLable = node.getAttribute("lks_currentlabel");
		JSONObject props = new JSONObject();
		// name takes the control id, and initLable takes lks_currentlabel, the value that the tab
		// data is compared with against lks_labelindex.
		props.accumulate("name", id);
		props.accumulate("initLable", currentLable);
		return props;
	}

	/**
	 * 去掉第一个tr，并把标签行上的style样式清除
	 */
	private StringBuilder filter(TableTag tabNode, StringBuilder templateJsp) {
		StringBuilder sb = new StringBuilder();
		if (templateJsp.length() > 0) {
			// The search runs on a lowercased copy so that "<TR" also matches, and the positions
			// it finds are applied to the original builder. The deleted span runs from the first
			// "<tr" to the end of the first "</tr>".
			String tmpStr = templateJsp.toString().toLowerCase();
			if (tmpStr.indexOf("<tr") > -1) {
				templateJsp.delete(tmpStr.indexOf("<tr"),
						tmpStr.indexOf("</tr>") + "</tr>".length());
			}

			// 需要把style样式清除
			Pattern p = Pattern.compile("<tr[^<>]*?\\slks_labelname=['\"]?(.*?)['\"]?\\s.*?>", Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(templateJsp);
			while (m.find()) {
				String mStr = m.group(0);
				// Every "style" inside a matched label-row tag becomes "_style", so style="x"
				// turns into _style="x".
				String newStr = mStr.replace("style", "_style");
				templateJsp.replace(templateJsp.indexOf(mStr), templateJsp.indexOf(mStr) + mStr.length(), newStr);
			}
			sb.append(templateJsp);
		}
		// With empty input the method returns the builder it was given, not a new one.
		if(sb.length() == 0) sb = templateJsp;
		return sb;
	}

}
