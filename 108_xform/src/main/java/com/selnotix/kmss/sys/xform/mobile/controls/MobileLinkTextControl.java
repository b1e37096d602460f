/*
 * Renders a mobile hyperlink label as an empty div for the Hyperlink dojo widget. parse gathers
 * settings into the fd_values field. Each label tag's fd_values attribute is parsed as JSON and
 * merged in, a link tag adds _url and _target, and a text node turns on multi-language labels.
 * doParse then turns these settings into data-dojo-props: subject, link URL, target, and an inline
 * style built from font, size, color, wrapping and bold, italic and underline flags. The field
 * lives on the handler instance, so values from one call remain for the next call on the same
 * instance.
 */
package com.selnotix.kmss.sys.xform.mobile.controls;

import com.selnotix.kmss.sys.xform.base.service.parse.JSPBuilder;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;
import com.selnotix.kmss.util.StringUtil;

import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.htmlparser.Node;
import org.htmlparser.nodes.TextNode;
import org.htmlparser.tags.LabelTag;
import org.htmlparser.tags.LinkTag;
import org.htmlparser.util.ParserException;
import org.springframework.web.util.HtmlUtils;

/**
 * 超链接
 */
@ParseAnnotation(acceptType = "linkLabel", removeDesignAttrs = false)
public class MobileLinkTextControl implements ParseHandler {
	/**
	 * Shared between parse and doParse; it starts empty and is only replaced or merged into, never
	 * cleared here.
	 */
	private JSONObject fd_values = new JSONObject();

	@Override
	public boolean parse(ParseElement elem, ParseContext context)
			throws Exception {
		JSPBuilder builder = context.newJSPBuilder();
		for (ParseElement e : elem) {
			Node node = e.getNode();
			if (node instanceof LabelTag) {
				LabelTag linkControl = (LabelTag) node;
				// Every label must carry fd_values, because replaceAll is called on it directly.
				// Encoded CR LF pairs become an escaped <br> before the whole value is unescaped,
				// so line breaks reach the JSON as <br>.
				String tem_value = linkControl.getAttribute("fd_values").replaceAll("&#13;&#10;", HtmlUtils.htmlEscape("<br>"));
				String fdValue = HtmlUtils.htmlUnescape(tem_value);
				// The first label replaces the empty object; later labels are merged in, and their
				// keys override existing ones.
				if ( fd_values.isEmpty()) {
					fd_values = JSONObject.fromObject(fdValue);
				}else {
					fd_values = deepMerge(JSONObject.fromObject(fdValue), fd_values);
				}
			} else if (node instanceof LinkTag) {
				LinkTag link = (LinkTag) node;
				String url = link.getAttribute("href");
				String escapeUrl = url == null ? null : StringUtil.XMLUnEscape(url);
				String target = link.getAttribute("target");
				// A non-empty _href takes precedence: _href and _target then replace href and
				// target.
				if (StringUtil.isNotNull(link.getAttribute("_href"))) {
					url = link.getAttribute("_href");
					target = link.getAttribute("_target");
					escapeUrl = StringUtil.XMLUnEscape(url);
				}
				fd_values.put("_url", escapeUrl);
				fd_values.put("_target", target);
			} else if(node instanceof TextNode) {
				// Any text node, even whitespace, turns on the multi-language subject used in
				// doParse.
				fd_values.put("_isEnableMultiLanguage", "true");
			}
		}
		doParse(builder);
		return true;
	}

	public void doParse(JSPBuilder builder ) throws ParserException {
		builder.beginTag("div");
		builder.attr("data-dojo-type", "sys/xform/mobile/controls/Hyperlink");
		JSONObject props = new JSONObject();
		if (fd_values.get("isHiddenInMobile") != null && fd_values.get("isHiddenInMobile").toString().equals("true")) {
			props.accumulate("hidden", true);
		}
		// With multi-language on, the subject is looked up when the page runs, using the control
		// id and the content key; otherwise the literal content is used with its single quotes
		// escaped.
		if (fd_values.get("_isEnableMultiLanguage") != null && fd_values.get("_isEnableMultiLanguage").toString().equals("true")) {
			props.accumulate("subject", "${xform:subject('" + fd_values.optString("id","") + "','content')}");
		}else {
			props.accumulate("subject", escapeQuote(fd_values.optString("content","")));
		}
		props.accumulate("linkUrl", escapeQuote(fd_values.optString("_url","")));
		props.accumulate("linkTarget", escapeQuote(fd_values.optString("_target","")));
		
		StringBuffer linkStyleSb = new StringBuffer();
		// Missing keys and empty strings are both skipped; font Arial, size 14px and color red
		// give font-family:Arial;font-size:14px;color:red; .
		if (fd_values.get("font") != null && !fd_values.get("font").equals("")) {
			linkStyleSb.append("font-family:").append(fd_values.get("font")).append(";");
		}
		if (fd_values.get("size") != null && !fd_values.get("size").equals("")) {
			linkStyleSb.append("font-size:").append(fd_values.get("size")).append(";");
		}
		
		if (fd_values.get("color") != null && !fd_values.get("color").equals("")) {
			linkStyleSb.append("color:").append(fd_values.get("color")).append(";");
		}
		
		// Only the values breakWord and nowrap add wrapping rules; any other line value adds
		// nothing.
		if (fd_values.get("line") != null) {
			if (fd_values.get("line").equals("breakWord")) {
				linkStyleSb.append("word-wrap:break-word;word-break:break-all;");
			}
			if (fd_values.get("line").equals("nowrap")) {
				linkStyleSb.append("white-space:nowrap;");
			}
		}
		if (fd_values.get("b") != null && fd_values.get("b").equals("true")) {
			linkStyleSb.append("font-weight:bold;");
		}
		if (fd_values.get("i") != null && fd_values.get("i").equals("true")) {
			linkStyleSb.append("font-style:italic;");
		}
		if (fd_values.get("underline") != null && fd_values.get("underline").equals("true")) {
			linkStyleSb.append("text-decoration:underline;");
		}
		
		props.accumulate("linkStyle", escapeQuote(linkStyleSb.toString()));
		
		String propsJsonStr = props.toString();
		if (StringUtil.isNotNull(propsJsonStr)) {
			// The JSON braces are stripped, so the attribute holds bare pairs such as
			// "subject":"Go","linkUrl":"/a".
			propsJsonStr = propsJsonStr.substring(1, propsJsonStr.length() - 1);
			builder.html(" data-dojo-props='" + propsJsonStr + "'");
		}
		builder.html(">");
		builder.html("</div>");
	}

	/**
	 * Single quotes become &#39; because the props are written inside a single-quoted attribute;
	 * null is returned unchanged.
	 */
	private static String escapeQuote(String s) {
		return s == null ? null : s.replace("'", "&#39;");
	}
	
	/**
	 * 将 source 的数据深度合并到 target 中
	 * @param source
	 * @param target
	 * @throws JSONException
	 */
	private static JSONObject deepMerge(JSONObject source, JSONObject target) throws JSONException {
	    // Keys found only in source are added to target. For shared keys, a JSONObject value
	    // merges recursively into target's entry, and any other value overwrites it. Source
	    // {a:{x:1}} into target {a:{y:2},b:3} gives {a:{y:2,x:1},b:3}. target's entry must itself
	    // be an object wherever source's is, or getJSONObject throws.
	    for (Object _key : source.keySet()) {
	    	String key = String.valueOf(_key);
	        Object value = source.get(key);
	        if (!target.containsKey(key)) {
	            // new value for "key":
	        	target.put(key, value);
	        } else {
	            // existing value for "key" - recursively deep merge:
	            if (value instanceof JSONObject) {
	                JSONObject valueJson = (JSONObject)value;
	                deepMerge(valueJson, target.getJSONObject(key));
	            } else {
	            	target.put(key, value);
	            }
	        }
	    }
	    // target is changed in place and returned, so the caller's reassignment points at the same
	    // object.
	    return target;
	}

}
