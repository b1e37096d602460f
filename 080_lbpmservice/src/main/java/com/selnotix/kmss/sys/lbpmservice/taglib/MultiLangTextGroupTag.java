/*
 * Renders a multi-language text control whose per-language values come from a JSON array of {lang,
 * value} entries in langs. Configuration supplies the official language and the supported
 * languages, each as a "text|value" pair. doStartTag picks edit, view or list markup from
 * showStatus. When language support is off, it writes the plain value in list mode and nothing in
 * the other modes. Missing translations fall back to the XML-escaped value, and the static helpers
 * offer the same lookups, unescaped, to other callers.
 */
package com.selnotix.kmss.sys.lbpmservice.taglib;

import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 渲染多语言文本框
 */
public class MultiLangTextGroupTag extends BodyTagSupport {

	private static Logger logger = org.slf4j.LoggerFactory.getLogger(MultiLangTextGroupTag.class);

	/**
	 * Prefix for generated element ids and names, followed by "_" and a language key.
	 */
	protected String property = null;

	protected String langs = null;

	protected String value = null;

	protected String style = null;

	protected String showStatus = null; // 操作状态标记(view、edit、list)

	protected String className = null;

	// 标签开始
	@Override
	public int doStartTag() throws JspException {
		String rawValue = this.value;
		// value stays XML-escaped for the whole render, so every fallback writes escaped text.
		this.value = StringUtil.XMLEscape(this.value);
		this.pageContext.getOut();
		StringBuffer sb = new StringBuffer();
		try {

			// With support off, list mode writes the escaped value, and edit or view write an
			// empty string.
			if(!MultiLangTextGroupTag.isLangSuportEnabled()) { // 关闭支持后多语言文本框 需要根据状态来显示对应的值
				if("list".equals(showStatus)) {
					pageContext.getOut().write(StringUtil.isNull(value) ? "" : value);
				} else {
					// 编辑和查看状态下多语言控件不可见
					pageContext.getOut().write("");
				}
				// 0 is SKIP_BODY, so the tag body is never evaluated.
				return 0;
			}

			JSONArray ja = new JSONArray();
			// Without langs the array stays empty, so every language falls back to value.
			if (StringUtil.isNotNull(this.langs))
				ja = JSONArray.fromObject(this.langs);

			// A null or "edit" status gives edit markup; an unrecognised status writes an empty
			// string.
			if (StringUtil.isNull(this.showStatus)
					|| "edit".equals(this.showStatus)) {
				sb.append(getEditHtml(ja));
			} else if ("view".equals(this.showStatus)) {
				sb.append(getViewHtml(ja));
			} else if ("list".equals(this.showStatus)) {
				sb.append(getListHtml(ja));
			}

			this.pageContext.getOut().write(sb.toString());

		} catch (Exception ex) {
			logger.error("", ex);
			throw new JspException(ex);
		} finally {
			// Runs after the early return too. The unescaped value is restored so a reused
			// instance keeps its attributes.
			this.value = rawValue;
		}

		return 0;
	}

	protected String getEditHtml(JSONArray ja) throws Exception {
		StringBuffer sb = new StringBuffer();

		String tip = ResourceUtil.getStringValue("lbpm.lang.multi.tip.name","sys-lbpmservice",
				UserUtil.getKMSSUser().getLocale());
		Map<String, String> official = getOfficialLang();

		sb.append("<span id=\""+this.property+"_span\" name=\""+this.property+"_span\">");
		sb.append(official.get("text") + "(" + tip + ")");
		// The official language gets a hidden input, so it is submitted but not editable; with
		// property "fdName" and official config "Chinese|zh-CN" the input is named fdName_zh-CN.
		String on = this.property+"_"+official.get("value");

		sb.append("<input name=\""+on+"\" id=\""+on+"\" value=\"" +
				getEscapedValueByLang(official.get("value"), ja) + "\" type=\"hidden\" />");

		List<Map<String, String>> supportLangs = getSupportLangs();

		for(Map<String,String> support : supportLangs) {
			// The official language is skipped here because it already has the hidden input.
			if(official.get("value").equals(support.get("value"))) {
				continue;
			}
			String tn = this.property+"_"+support.get("value");
			sb.append("<br>");
			// Without className or style, the input gets class inputsgl and a width of 85%.
			sb.append("<input name=\""+tn+"\" id=\""+tn+"\" "+
					(StringUtil.isNull(this.className) ? "class=\"inputsgl\"" : "class=\""+this.className+"\"")+" value=\"" +
					getEscapedValueByLang(support.get("value"), ja) + "\" type=\"text\" " +
					(StringUtil.isNull(this.style) ? " style=\"width:85%\"" :" style=\""+this.style+"\"")+" />");
			sb.append(support.get("text"));
		}
		sb.append("</span>");

		return sb.toString();
	}

	protected String getViewHtml(JSONArray ja) throws Exception {
		StringBuffer sb = new StringBuffer();

		String tip = ResourceUtil.getStringValue("lbpm.lang.multi.tip.name","sys-lbpmservice",
				UserUtil.getKMSSUser().getLocale());
		Map<String, String> official = getOfficialLang();
		sb.append("<span id=\""+this.property+"_span\">");
		sb.append("&nbsp;&nbsp;");
		sb.append(official.get("text") + "(" + tip + ")");

		List<Map<String, String>> supportLangs = getSupportLangs();

		for(Map<String,String> support : supportLangs) {
			if(official.get("value").equals(support.get("value"))) {
				continue;
			}
			String tn = this.property+"_"+support.get("value");
			sb.append("<br>");
			String val = getEscapedValueByLang(support.get("value"), ja);
			// An empty entry falls back to value, or to "" when value is empty too.
			sb.append(StringUtil.isNull(val) ? (StringUtil.isNull(this.value) ? "" : this.value) : val);
			sb.append("&nbsp;&nbsp;");
			sb.append(support.get("text"));
		}
		sb.append("</span>");

		return sb.toString();
	}

	protected String getListHtml(JSONArray ja) throws Exception {

		List<Map<String, String>> supportLangs = getSupportLangs();
		// The user's locale with "_" replaced by "-", so zh_CN matches a configured key zh-CN.
		String userLang = MultiLangTextGroupTag.getUserLangKey();

		for(Map<String,String> support : supportLangs) {
			if(userLang.equals(support.get("value"))) {
				String val = getEscapedValueByLang(support.get("value"), ja);
				return StringUtil.isNull(val) ? (StringUtil.isNull(this.value) ? "" : this.value) : val;
			}
		}
		// Used when the user's locale is not among the supported languages.
		return StringUtil.isNull(this.value) ? "" : this.value;
	}

	private String getEscapedValueByLang(String lang, JSONArray ja) {
		// The first entry whose lang equals the key wins, and its value is escaped here; the
		// fallback value was already escaped in doStartTag.
		for (int i = 0; i < ja.size(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			if (lang.equals(jo.optString("lang"))) {
				return StringUtil.XMLEscape(jo.optString("value"));
			}
		}
		return StringUtil.isNull(this.value) ? "" : this.value;
	}

	// 释放资源
	@Override
	public void release() {
		// showStatus and className are not reset here.
		this.property = null;
		this.value = null;
		this.langs = null;
		this.style = null;
		super.release();
	}

	public String getShowStatus() {
		return showStatus;
	}

	public void setShowStatus(String showStatus) {
		this.showStatus = showStatus;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getLangs() {
		return langs;
	}

	public void setLangs(String langs) {
		this.langs = langs;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public static boolean isLangSuportEnabled() {
		// Support is on only when the config value is exactly "true".
		return "true".equals(ResourceUtil.getKmssConfigString("kmss.lang.suportEnabled"));
	}

	public static String getValueByLang(String lang, JSONArray ja, String value) {
		// Same lookup as getEscapedValueByLang but unescaped, falling back to the value argument
		// or "".
		for(int i=0; i<ja.size(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			if(lang.equals(jo.optString("lang"))) {
				return jo.optString("value");
			}
		}
		return StringUtil.isNull(value) ? "" : value;
	}

	public static Map<String, String> getOfficialLang() {
		Map<String, String> lang = new HashMap<String, String>();
		String langStr = ResourceUtil.getKmssConfigString("kmss.lang.official");
		if(StringUtil.isNotNull(langStr)) {
			// The text is the part before "|" and the value the part after it; when the key is not
			// configured the map stays empty.
			String[] langInfo = langStr.split("\\|");
			lang.put("value", langInfo[1]);
			lang.put("text", langInfo[0]);
		}
		return lang;
	}

	public static List<Map<String, String>> getSupportLangs() {
		List<Map<String, String>> langs = new ArrayList<Map<String, String>>();
		String langStr = ResourceUtil.getKmssConfigString("kmss.lang.support");
		if(StringUtil.isNotNull(langStr)) {
			// Entries are separated by ";", keep their configured order, and are each split like
			// the official language.
			String[] langArr = langStr.trim().split(";");
			for(String lang : langArr) {
				Map<String, String> kl = new HashMap<String, String>();
				String[] langInfo = lang.split("\\|");
				kl.put("value", langInfo[1]);
				kl.put("text", langInfo[0]);
				langs.add(kl);
			}
		}
		return langs;
	}

	public static String getLangsJsonStr() {
		JSONObject jo = new JSONObject();
		jo.put("official", getOfficialLang());
		jo.put("support", getSupportLangs());
		// Indented by two spaces, with "official" holding one map and "support" holding the list.
		return jo.toString(2);
	}

	public static String getUserLangKey() {
		String userLang = UserUtil.getKMSSUser().getLocale().toString();
		userLang = userLang.replace("_", "-");
		return userLang;
	}

	public static String getValueByUserLang(String langs, String value) {
		// Without langs, value is returned as given, without the "" fallback.
		if(StringUtil.isNull(langs)) return value;

		String userLang = MultiLangTextGroupTag.getUserLangKey();
		return MultiLangTextGroupTag.getValueByLang(userLang, JSONArray.fromObject(langs), value);
	}
}
