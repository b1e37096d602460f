/*
 * Renders a JSP tag that shows one text value in several languages, as an edit widget, a read-only
 * view or a single list cell. doStartTag parses the langs attribute into a JSON array of {lang,
 * value} entries, picks the edit, view or list renderer from showStatus, writes the HTML, then
 * clears attributes through release(). Each renderer asks getValueByLang for a language's text,
 * which falls back to the plain value attribute. In edit mode an empty official value is looked up
 * on the request's form bean, either directly or inside a detail list row. The static helpers read
 * language lists from the kmss.lang.* configuration entries and the user's locale.
 */
package com.selnotix.kmss.sys.rule.taglib;

import com.alibaba.fastjson.JSON;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.taglib.xform.TagUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 规则模块多语言输入框
 */
public class RuleTextTag extends BodyTagSupport {
    private static Log logger = LogFactory.getLog(RuleTextTag.class);

	/**
	 * Form field path such as "name" or "list[2].name"; it names the inputs and, when no value is
	 * found, is used to look one up on the form bean.
	 */
	protected String property = null;

	/**
	 * Either a JSON array of {"lang","value"} objects or plain text that is copied to every
	 * supported language.
	 */
	protected String langs = null;

	/**
	 * Fallback text used wherever langs has no entry for a language.
	 */
	protected String value = null;

	protected String style = null;

	protected String showStatus = null;

	protected String className = null;

	protected String onkeydown = null;

	protected String onValueChange = null;

	/**
	 * When set, replaces property as the name and CSS class of the visible official input only;
	 * the hidden and per-language inputs still use property.
	 */
	protected String alias = null;

	protected String subject = null;

	protected String htmlElementProperties=null;

	/**
	 * Written as the validate attribute; if it contains "required" a required marker is also
	 * rendered.
	 */
	protected String validators = null;

	public String getValidators() {
		return validators;
	}

	public void setValidators(String validators) {
		this.validators = validators;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}
	
    public int doStartTag() throws JspException {

        StringBuffer sb = new StringBuffer();
			try {
				// With language support off, list mode prints the escaped plain value and every
				// other mode, edit included, prints nothing.
				if (!isLangSuportEnabled()) {
					if ("list".equals(showStatus)) {
						pageContext.getOut().write(StringUtil.isNull(value) ? "" : escapeHtml(value));
						return Tag.SKIP_BODY;
					} else {
						pageContext.getOut().write("");
						return Tag.SKIP_BODY;
					}
				}

				// An empty or missing langs leaves ja empty, so every lookup falls back to value.
				JSONArray ja = new JSONArray();
				if(StringUtil.isNotNull(this.langs) && isLangSuportEnabled()){
					// 非JSON格式的值作为所有支持语言的值
					if(!JSON.isValidArray(this.langs)){
						List<String> supportedLangs = SysLangUtil.getSupportedLangList();
						for(String supportedLang : supportedLangs){
							JSONObject langJson = new JSONObject();
							langJson.put("lang", supportedLang);
							langJson.put("value", this.langs);
							ja.add(langJson);
						}
					}else{
						ja = JSONArray.fromObject(this.langs);
					}
				}

				// A showStatus other than null, edit, view or list appends nothing, so an empty
				// string is written.
				if (StringUtil.isNull(showStatus) || "edit".equals(showStatus)) {
					sb.append(getEditHtml(ja));
				} else if ("view".equals(showStatus)) {
					sb.append(getViewHtml(ja));
					} else if("list".equals(showStatus)){
					sb.append(getListHtml(ja));
				}

			pageContext.getOut().write(sb.toString());

			} catch (Exception ex) {
				logger.error(ex);
				throw new JspException(ex);

		}finally {
			// Runs on success and failure alike; only property, value, langs, style and onkeydown
			// are cleared, and the other attributes keep their previous values.
			release();
		}

		return Tag.SKIP_BODY;

	}

	/**
	 * Builds the edit widget: a script declaring the official language and the other languages
	 * before loading multi_lang.js, a visible official input with language icons and a
	 * description, a hidden input carrying the official value under property_<official>, and one
	 * initially hidden span per other language holding its own text input named property_<lang>.
	 */
	protected String getEditHtml(JSONArray ja) throws Exception {
		StringBuffer results = new StringBuffer();
		String tip = ResourceUtil.getStringValue("rule.lang.multi.tip.name", "sys-rule", UserUtil.getKMSSUser().getLocale());
		// Lower-cased codes of every supported language except the official one, compared
		// case-sensitively here; they feed both the script's langs array and the icon row.
		List<String> otherLangs = new ArrayList();
		for(String lang : SysLangUtil.getSupportedLangs().keySet()){
			if(lang.equals(SysLangUtil.getOfficialLang())) {
				continue;
			}
			otherLangs.add(lang.toLowerCase());
		}
		results.append("<script>var official=\""+SysLangUtil.getOfficialLang().toLowerCase()+"\";var langs="+JSON.toJSON(otherLangs)+";Com_IncludeFile('multi_lang.js',Com_Parameter.ContextPath+'sys/rule/resources/js/',null,true);</script>");
		results.append("<span class=\"multiLang "+(alias == null?property:alias)+"\" onclick=\"changeEntryNameLang(event,this)\">");
		results.append("<span class=\"officalLang\">");
		results.append("<span class=\"multi_item_input\" style=\""+style+";position:relative;\">");
		String val = RuleTextTag.getValueByLang(this
						.getOfficialLang().get("value"), ja, this.value);
		// "&nbsp;" bypasses escaping and, being non-empty, also skips the form lookup in
		// acquireValue; it is turned into an empty value only afterwards.
		val = "&nbsp;".equals(val) ? val : escapeHtml(val);
		val = acquireValue(val);
		val = "&nbsp;".equals(val)?"":val;
		results.append("<input name=\"" + (alias == null?property:alias) + "\" " + "class=\"" + className + " multi_lang_input lang_input_official\" " + "value=\""
				+ (StringUtil.isNotNull(val) ? val : "") + "\" "
						+ "style=\""+style+";border-bottom: 1px solid #b4b4b4;width:100%;box-sizing:border-box;padding-right:25px;height:25px;line-height:25px;\" type=\"text\" lang=\""+SysLangUtil.getOfficialLang().toLowerCase()+"\" validate=\""+validators+"\" "
				);
		// The handler is called on blur with the current text and the input element.
		if(StringUtil.isNotNull(onValueChange)) {
			results.append(" onblur =\"" + onValueChange + "(this.value, this);\"");
		}

		if (StringUtil.isNotNull(onkeydown)) {
			results.append(" onkeydown=\"" + onkeydown + "\"");
		}

		if (StringUtil.isNotNull(subject)) {
			results.append(" subject=\"" + this.subject + "\"");
		}
		
		// Appended raw, so it must already be valid attribute markup.
		if (StringUtil.isNotNull(htmlElementProperties)) {
			results.append(" " + this.htmlElementProperties + "");
		}

		results.append("></input>");
		results.append("<span id=\"" + property + "_span\" name=\"" + property + "_span\" style=\"position:absolute;right:0;\">");
		results.append("<span class=\"multi_lang_icon "+SysLangUtil.getOfficialLang().toLowerCase()+"\" name=\"multi_lang_icon\" style=\"vertical-align: bottom;\">"+SysLangUtil.getOfficialLang()+"</span>");
		for(int i = 0; i < otherLangs.size(); i++){
			results.append("<span class=\"multi_lang_icon lang_icon_other "+otherLangs.get(i).toLowerCase()+"\" style=\"margin-left:5px;vertical-align: bottom;\" name=\"multi_lang_icon\">"+otherLangs.get(i).toUpperCase()+"</span>");
		}
		results.append("</span>");
		results.append("</span>");

		if(StringUtil.isNotNull(validators) && validators.contains("required")){
			results.append("<span class=\"txtstrong\">*</span>");
		}

		results.append("<span name=\"lang_desc\">"+SysLangUtil.getOfficialName()+ "("+tip+")</span>");
		results.append("</span>");

		// Repeats the official value lookup so the hidden copy matches the visible input; its name
		// and id are property plus "_" plus the configured official code.
		results.append("<span id=\"" + property + "_span\" name=\"" + property + "_span\" class=\"otherLangs\">");
		val =RuleTextTag.getValueByLang(this
				.getOfficialLang().get("value"), ja, this.value);
		val = "&nbsp;".equals(val) ? val : escapeHtml(val);
		val = acquireValue(val);
		val = "&nbsp;".equals(val)?"":val;
		results.append("<input name=\""+property + "_"+ this.getOfficialLang().get("value") + "\""
				+ " class=\"multi_lang_input\" "
				+ " id=\""+property + "_"+ this.getOfficialLang().get("value") + "\""
				+ " " + " value=\"" +(StringUtil.isNotNull(val) ? val : "") + "\" " + "type=\"hidden\" lang=\""+SysLangUtil.getOfficialLang().toLowerCase()+"\">"+"</input>");

		// i is advanced before the official language is skipped, so it stays the position of lang
		// within the key iteration and is used to index getSupportedLangList() for the input name
		// and value.
		int i = -1;
		for(String lang : SysLangUtil.getSupportedLangs().keySet()){
			i++;
			if(lang.toLowerCase().equals(SysLangUtil.getOfficialLang().toLowerCase())) {
				continue;
			}
			results.append("<span style=\"display:none;\" "+"class=\"lang_item "+lang.toLowerCase()+"\">");
			results.append("<br/>");

			results.append("<span class=\"multi_item_input\" style=\""+style+";position:relative;\">");
			val =RuleTextTag.getValueByLang(SysLangUtil.getSupportedLangList().get(i), ja, this.value);
			// For non-official languages, "&nbsp;" becomes empty directly and there is no form
			// lookup.
			val = "&nbsp;".equals(val)?"":escapeHtml(val);
			results.append("<input name=\""+property + "_"+ SysLangUtil.getSupportedLangList().get(i) + "\" "
					+ "class=\""+ className+ " multi_lang_input\" "
					+ " id=\""+property + "_"+ SysLangUtil.getSupportedLangList().get(i) + "\" "
					+ " " + "value=\"" +(StringUtil.isNotNull(val) ? val : "")+ "\" "
					+ "type=\"text\" lang_pull=\""+lang.toLowerCase()+"\" "
					+ "style=\""+style+";border-bottom: 1px solid #b4b4b4;width:100%;box-sizing:border-box;padding-right:25px;height:25px;line-height:25px;\""
					+ "></input>");
			results.append("<span class=\"multi_lang_icon "+lang.toLowerCase()+"\" style=\"position:absolute;\">"+lang.toUpperCase()+"</span>");
			results.append("</span>");

			results.append("<span name=\"lang_desc\">"+SysLangUtil.getLangDisplayName(lang)+"</span>");
			results.append("</span>");
		}
		results.append("</span>");
		results.append("</span>");
		return results.toString();
	}

	/**
	 * True for the template form "x[!{index}].y" or for exactly "prefix[digits].field" with no "["
	 * in prefix and no "." after the field; "list[3].name" is a detail field, while "name" and
	 * "a.b[1].c.d" are not.
	 */
	protected boolean isDetailField(String property)
	{
		if(property.contains("[!{index}].") || property.matches("[^\\[]*\\[\\d+\\]\\.[^\\.]*")) return true;
		return false;
	}

	/**
	 * Only an empty val triggers a lookup. "list[3].name" splits into "list", 3 and "name" for the
	 * detail lookup; the "[!{index}]." template counts as a detail field but fails the digits
	 * pattern, so val is returned unchanged.
	 */
	protected String acquireValue(String val)
	{
		if(StringUtil.isNull(val))
		{
			if(isDetailField(property))
			{
				Pattern pattern = Pattern.compile("^([^\\[]*)\\[(\\d+)\\]\\.([^\\.]*)$");
				Matcher matcher = pattern.matcher(property);
				if(matcher.find())
					val = acquireDetailLangValue(matcher.group(1), Integer.valueOf(matcher.group(2)), matcher.group(3));
			}
			else
			{
				val = acquireLangValue(property);
			}
		}
		return val;
	}

	/**
	 * Reads the form bean's dynamicMap first, XML-escaping a hit; an empty or missing entry falls
	 * back to the bean property of the same name. No form bean, no map, or any exception during
	 * lookup yields null.
	 */
	protected String acquireLangValue(String name){
		if(StringUtil.isNull(name)) return null;
		Object form = TagUtils.getFormBean((HttpServletRequest) pageContext.getRequest());
		if(form == null) return null;
		try {
			Object obj = PropertyUtils.getProperty(form, "dynamicMap");
			if (obj == null || !(obj instanceof Map)) return null;
			Map<String, String> dynamicMap = (Map) obj;
			String value = dynamicMap.get(name);
			if (StringUtil.isNotNull(value)) {
				value = StringUtil.XMLEscape(value);
			}
			if(StringUtil.isNull(value)) {
				value = escapeHtml((String) PropertyUtils.getProperty(form, name));
			}
			return value;
		} catch (Exception ex)
		{
		}
		return null;
	}

	/**
	 * Same lookup applied to element index of the list property detailObj on the form bean; a
	 * non-list property, or an index outside the list whose exception is caught, makes it return
	 * null.
	 */
	protected String acquireDetailLangValue(String detailObj, int index, String name){
		Object form = TagUtils.getFormBean((HttpServletRequest) pageContext.getRequest());
		if(form == null) return null;
		try {
			Object obj = PropertyUtils.getProperty(form, detailObj);
			if (obj == null || !(obj instanceof List)) return null;
			List detail = (List) obj;
			Object subobj = PropertyUtils.getProperty(detail.get(index), "dynamicMap");
			if (subobj == null || !(subobj instanceof Map)) return null;
			Map<String, String> dynamicMap = (Map) subobj;
			String value = dynamicMap.get(name);
			if (StringUtil.isNotNull(value)) {
				value = StringUtil.XMLEscape(value);
			}else{
				value = escapeHtml((String) PropertyUtils.getProperty(detail.get(index), name));
			}
			return value;
		} catch (Exception ex)
		{
		}
		return null;
	}

	/**
	 * Shows the official language's display name and tip, then for each other supported language a
	 * line break, its value and the language name. An empty per-language value falls back to
	 * value, then to an empty string, before escaping.
	 */
	protected String getViewHtml(JSONArray ja) throws Exception {
		StringBuffer sb = new StringBuffer();
		String tip = ResourceUtil.getStringValue("rule.lang.multi.tip.name", "sys-rule", UserUtil.getKMSSUser().getLocale());
		Map<String, String> official = this.getOfficialLang();
		sb.append("<span id=\""+this.property+"_span\">");
		sb.append("&nbsp;&nbsp;");
		sb.append(official.get("text") +  "(" + tip + ")");

		List<Map<String, String>> supportLangs = this.getSupportLangs();
		for (Map<String, String> support : supportLangs) {
			if (official.get("value")
					.equals(support.get("value"))) {
				continue;
			}
			sb.append("<"+"br"+">");
			String val =RuleTextTag.getValueByLang(support.get("value"), ja, this.value);
			sb.append(escapeHtml(StringUtil.isNull(val) ? (StringUtil.isNull(value) ? ""
					: value) : val));
			sb.append("&nbsp;&nbsp;");
			sb.append(support.get("text"));
		}
		sb.append("</span>");
		return sb.toString();
	}

	/**
	 * Shows the text for the user's locale key when it appears among the configured supported
	 * languages, otherwise the plain value; an empty result also falls back to value. For a user
	 * key "en-US" found in the list, ja's "en-US" entry is used.
	 */
	protected String getListHtml(JSONArray ja) throws Exception {
		String val = "";
		boolean findLang = false;
		List<Map<String, String>> supportLangs = this.getSupportLangs();
		String userLang = getUserLangKey();
		for (Map<String, String> support : supportLangs) {
			if (!userLang.equals(support.get("value"))) {
				continue;
			}
			val = RuleTextTag.getValueByLang(support.get("value"), ja, this.value);
			findLang = true;
			break;
		}

		if (!findLang) {
			val = (StringUtil.isNull(this.value) ? "" : this.value);
		}
		return escapeHtml((StringUtil.isNull(val)) ? (StringUtil.isNull(this.value) ? "" : this.value) : val);
	}

	public void release() {
		property = null;
		value = null;
		langs = null;
		style = null;
		onkeydown = null;
		super.release();
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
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

	public String getOnkeydown() {
		return onkeydown;
	}

	public void setOnkeydown(String onkeydown) {
		this.onkeydown = onkeydown;
	}

	public String getOnValueChange() {
		return onValueChange;
	}

	public void setOnValueChange(String onValueChange) {
		this.onValueChange = onValueChange;
	}
	
	public String getHtmlElementProperties() {
		return htmlElementProperties;
	}

	public void setHtmlElementProperties(String htmlElementProperties) {
		this.htmlElementProperties = htmlElementProperties;
		}

	/**
	 * Null and empty strings are returned unchanged, so callers can still test them with
	 * StringUtil.isNull afterwards.
	 */
	private static String escapeHtml(String text) {
		return StringUtil.isNull(text) ? text : StringUtil.XMLEscape(text);
	}

	/**
	 * Only the exact config string "true" enables multi-language rendering.
	 */
	public static boolean isLangSuportEnabled() {

		return "true".equals(ResourceUtil.getKmssConfigString("kmss.lang.suportEnabled"));
	}

	/**
	 * Returns the value of the first entry whose "lang" equals lang exactly; a matching entry
	 * without "value" gives "", and no match gives value, or "" if that is empty. With ja
	 * [{"lang":"fr-FR","value":"Bonjour"}], lang "de-DE" and value "Hi", the result is "Hi".
	 */
	public static String getValueByLang(String lang, JSONArray ja, String value) {
		for (int i = 0; i < ja.size(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			if (lang.equals(jo.getString("lang"))) {
				if (jo.containsKey("value")) {
					return jo.getString("value");
				} else {
					return "";
				}
			}
		}
		return StringUtil.isNull(value) ? "" : value;
	}

	/**
	 * The config format is "text|value"; "Display|xx-YY" gives text "Display" and value "xx-YY".
	 * An empty setting gives an empty map, and a setting without "|" throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static Map<String, String> getOfficialLang() {
		Map<String, String> lang = new HashMap<String, String>();
		String langStr = ResourceUtil.getKmssConfigString("kmss.lang.official");
		if (StringUtil.isNotNull(langStr)) {
			String[] langInfo = langStr.split("\\|");
			lang.put("value", langInfo[1]);
			lang.put("text", langInfo[0]);
		}
		return lang;
	}

	/**
	 * The config holds "text|value" pairs separated by ";" after trimming; the list keeps config
	 * order and is empty when the setting is missing.
	 */
	public static List<Map<String, String>> getSupportLangs() {
		List<Map<String, String>> langs = new ArrayList<Map<String, String>>();
		String langStr = ResourceUtil.getKmssConfigString("kmss.lang.support");
		if (StringUtil.isNotNull(langStr)) {
			String[] langArr = langStr.trim().split(";");
			for (String lang : langArr) {
				Map<String, String> kl = new HashMap<String, String>();
				String[] langInfo = lang.split("\\|");
				kl.put("value", langInfo[1]);
				kl.put("text", langInfo[0]);
				langs.add(kl);
			}
		} else {
			return langs;
		}
		return langs;
	}

	/**
	 * Pretty-printed with an indent of two spaces, holding the "official" map and the "support"
	 * list.
	 */
	public static String getLangsJsonStr() {
		JSONObject jo = new JSONObject();
		jo.put("official", getOfficialLang());
		jo.put("support", getSupportLangs());
		return jo.toString(2);
	}

	/**
	 * A locale string "zh_CN" becomes "zh-CN", the hyphenated form compared against lang keys.
	 */
	public static String getUserLangKey() {
		String userLang = UserUtil.getKMSSUser().getLocale().toString();
		userLang = userLang.replace("_", "-");
		return userLang;
	}

	/**
	 * Without langs the value is returned as is, possibly null, unlike getValueByLang, which turns
	 * an empty fallback into "".
	 */
	public static String getValueByUserLang(String langs, String value) {
		if(StringUtil.isNull(langs)) {
			return value;
		}
		String userLang = getUserLangKey();
		return getValueByLang(userLang, JSONArray.fromObject(langs), value);
	}

}
