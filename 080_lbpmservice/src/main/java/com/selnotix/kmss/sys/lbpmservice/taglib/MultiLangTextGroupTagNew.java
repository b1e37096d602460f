/*
 * Renders a JSP tag for a field that holds one text per language, stored as a JSON array of {lang,
 * value} objects. doStartTag turns the langs attribute into that array, then picks edit, view or
 * list output by showStatus. Edit output is a visible input for the official language plus hidden
 * inputs and panels for the others; view lists each other language with its label; list prints
 * only the current user's language. When the array has no text for a language, value is used, and
 * in edit mode an empty official text is read back from the request's form bean. Language lists
 * come from kmss configuration strings and SysLangUtil on each call.
 */
package com.selnotix.kmss.sys.lbpmservice.taglib;

import com.alibaba.fastjson.JSON;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.taglib.xform.TagUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MultiLangTextGroupTagNew extends BodyTagSupport {
    private static Logger logger = LoggerFactory.getLogger(MultiLangTextGroupTagNew.class);

    /**
     * Form field name; per-language inputs are named property + "_" + language code, and it also
     * drives the form-bean lookup in acquireValue.
     */
    protected String property = null;

    /**
     * Stored texts: either a JSON array of {lang, value} objects or a plain string that doStartTag
     * copies to every supported language.
     */
    protected String langs = null;

    /**
     * Fallback text used whenever langs has no entry for a language.
     */
    protected String value = null;

    protected String style = null;

    /**
     * Selects the output: null or "edit", "view" or "list"; any other value writes nothing.
     */
    protected String showStatus = null;

    protected String className = null;

    protected String onkeydown = null;

    /**
     * When set, replaces property as the name and CSS class of the visible official-language input
     * only; the hidden inputs still use property.
     */
    protected String alias = null;

    protected String subject = null;
    public String getValidators() {
        return validators;
    }

    public void setValidators(String validators) {
        this.validators = validators;
    }

    /**
     * Written to the validate attribute of the official input; if it contains "required" a star
     * marker is added after it.
     */
    protected String validators = null;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    @Override
    public int doStartTag() throws JspException {
        pageContext.getOut();
        StringBuffer sb = new StringBuffer();
        try {
            // With language support off, only list mode prints anything: the escaped value, or
            // empty text when value is empty.
            if (!isLangSuportEnabled()) {
                if ("list".equals(showStatus)) {
                    pageContext.getOut().write(StringUtil.isNull(value) ? "":escapeLangValue(value));
                    return SKIP_BODY;
                }
                pageContext.getOut().write("");
                return SKIP_BODY;
            }
            JSONArray ja = new JSONArray();
            // An empty langs leaves ja empty, so every later lookup falls back to value.
            if (StringUtil.isNotNull(langs) && isLangSuportEnabled()) {
                // a plain (non-JSON) text is used as the value for every supported language
                if (!JSON.isValidArray(langs)) {
                    List<String> supportedLangs = SysLangUtil.getSupportedLangList();
                    for (String supportedLang : supportedLangs) {
                        JSONObject langJson = new JSONObject();
                        langJson.put("lang", supportedLang);
                        langJson.put("value",langs);
                        ja.add(langJson);
                    }
                }else{
                    ja = JSONArray.fromObject(langs);
                }
            }
            // Edit is the default when showStatus is unset.
            if (StringUtil.isNull(showStatus) || "edit".equals(showStatus)) {
                sb.append(getEditHtml(ja));
            } else if ("view".equals(showStatus)) {
                sb.append(getViewHtml(ja));
            } else if ("list".equals(showStatus)) {
                sb.append(getListHtml(ja));
            }
            pageContext.getOut().write(sb.toString());
        } catch (Exception ex) {
            // Any failure is logged and rethrown as JspException so the page rendering sees it.
            logger.error("", ex);
            throw new JspException(ex);
        }
        // The tag never evaluates its body.
        return SKIP_BODY;
    }

    /**
     * Builds a script block exposing the official and other language codes and loading
     * lbpm_multilingual.js, a visible official input with a code badge per language, a hidden
     * input property_<official code> with the same text, and one hidden panel per other language
     * with its own text input.
     */
    protected String getEditHtml(JSONArray ja) throws Exception{
        StringBuffer results = new StringBuffer();

        String tip = ResourceUtil.getStringValue(
                "lbpm.lang.multi.tip.name",
                "sys-lbpmservice",
                UserUtil.getKMSSUser().getLocale());
        List<String> otherLangs = new ArrayList<String>();

        // otherLangs keeps the lowercased codes of every supported language except the official
        // one.
        for(String lang:SysLangUtil.getSupportedLangs().keySet()){
            if(lang.equals(SysLangUtil.getOfficialLang())){
                continue;
            }
            otherLangs.add(lang.toLowerCase());
        }

        results.append("<script>var official=\""+SysLangUtil.getOfficialLang().toLowerCase()+"\";" +
                "var langs="+ JSON.toJSON(otherLangs) +";" +
                "Com_IncludeFile('lbpm_multilingual.js');</script>");
        results.append("<span class=\"multiLang " + (alias == null ? property : alias) +
                "\" onclick=\"changeLang(event,this)\">");
        results.append("<span class=\"officalLang\">");
        results.append("<span class=\"multi_item_input\" style=\""+style+";position:relative;\">");

        // Official text is the JSON entry for the official code, else value; escapeLangValue
        // leaves "&nbsp;" unescaped so the next line can blank it.
        String val = escapeLangValue(getValueByLang(getOfficialLang().get("value"), ja, value));
        // acquireValue only acts when both the JSON entry and value are empty, reading the text
        // from the form bean instead.
        val = acquireValue(val);
        val = "&nbsp;".equals(val) ? "" : val;

        results.append("<input name=\"" + (alias == null ? property : alias) + "\" " +
                "class=\"" + className + " multi_lang_input lang_input_official\" " +
                "value=\""+(StringUtil.isNotNull(val) ? val : "")+"\"" +
                " style=\""+style+";border-bottom: 1px solid #b4b4b4;width:100%;box-sizing:border-box;padding-right:25px;height:25px;line-height:25px;\" " +
                "type=\"text\"" +
                " lang=\""+SysLangUtil.getOfficialLang().toLowerCase()+"\" " +
                "validate=\""+validators+"\" ");
        if (StringUtil.isNotNull(onkeydown)) { results.append(" onkeydown=\"" + onkeydown + "\""); }
        if (StringUtil.isNotNull(subject)) { results.append(" subject=\"" + subject + "\""); }
        results.append("></input>");

        results.append("<span id=\""+property+"_span\" name=\""+property+"_span\" style=\"position:absolute;right:0;\">");
        results.append("<span class=\"multi_lang_icon "+SysLangUtil.getOfficialLang().toLowerCase()+"\" name=\"multi_lang_icon\" style=\"vertical-align: bottom;\">"+
                SysLangUtil.getOfficialLang()+"</span>");
        for(int i=0;i<otherLangs.size();i++){
            results.append("<span class=\"multi_lang_icon lang_icon_other " +
                    otherLangs.get(i).toLowerCase()+"\" style=\"margin-left:5px;vertical-align: bottom;\" name=\"multi_lang_icon\">"+
                    otherLangs.get(i).toUpperCase()+"</span>");
        }
        results.append("</span>");

        results.append("</span>");
        // The star appears when validators mentions "required" anywhere, e.g. "required
        // maxLength(200)".
        if (StringUtil.isNotNull(validators)){
            if (validators.contains("required")){
                results.append("<span class=\"txtstrong\">*</span>");
            }
        }
        results.append("<span name=\"lang_desc\">"+SysLangUtil.getOfficialName()+"("+tip+")</span>");
        results.append("</span>");
        results.append("<span id=\""+property+"_span\" name=\""+property+"_span\" class=\"otherLangs\">");
         // Recomputed the same way so the hidden copy carries the same text as the visible
         // official input.
         val = escapeLangValue(getValueByLang(getOfficialLang().get("value"), ja, value));
         val = acquireValue(val);
        val = "&nbsp;".equals(val) ? "" : val;

        results.append("<input name=\""+property+"_"+getOfficialLang().get("value")
                +"\" class=\"multi_lang_input\" "
                +" id=\""+property+"_"+getOfficialLang().get("value")+"\" "
                +" value=\"" +(StringUtil.isNotNull(val) ? val : "")+"\"" +
                " type=\"hidden\"" +
                " lang=\""+SysLangUtil.getOfficialLang().toLowerCase()+"\""
                +"></input>");

        // i starts at -1 and is bumped before the official-language skip, so it always equals the
        // key's position; getSupportedLangList() must list languages in the same order as the
        // getSupportedLangs() keys for the right code to be read.
        int i=-1;
        for(String lang:SysLangUtil.getSupportedLangs().keySet()){
            i++;
            if(lang.toLowerCase().equals(SysLangUtil.getOfficialLang().toLowerCase()))
                continue;
            results.append("<span style=\"display:none;\" class=\"lang_item "+lang.toLowerCase()+"\">");
            results.append("<br/>");
            results.append("<span class=\"multi_item_input\" style=\""+style+";position:relative;\">");
            // Unlike the official input, other languages get no form-bean fallback when empty.
            val = escapeLangValue(getValueByLang(SysLangUtil.getSupportedLangList().get(i),ja,value));
            val = "&nbsp;".equals(val) ? "" : val;
            results.append("<input name=\""+property+"_"+SysLangUtil.getSupportedLangList().get(i)+"\" "
                    + "class=\""+className+" multi_lang_input\" "
                    +" id=\""+property+"_"+SysLangUtil.getSupportedLangList().get(i)+"\" "
                    +" value=\""+(StringUtil.isNotNull(val) ? val : "")+"\"" +
                    " type=\"text\"" +
                    " lang_pull=\""+lang.toLowerCase()+"\""
                    +" style=\""+style+";border-bottom: 1px solid #b4b4b4;width:100%;box-sizing:border-box;padding-right:25px;height:25px;line-height:25px;\""
                    +"></input>"
            );
            results.append("<span class=\"multi_lang_icon "+lang.toLowerCase()+"\" " +
                    "style=\"position:absolute;\">"+lang.toUpperCase()+"</span>");
            results.append("</span>");
            results.append("<span name=\"lang_desc\">"+SysLangUtil.getLangDisplayName(lang)+"</span>");


            results.append("</span>");

        }
        results.append("</span>");
        results.append("</span>");
        return results.toString();
    }

    /**
     * True for the "[!{index}]." template or the form name[n].field; e.g. "items[2].title" matches
     * but "items[2].sub.title" does not, since the last part may not contain a dot.
     */
    protected boolean isDetailField(String property){
        if(property.contains("[!{index}].")
                || property.matches("[^\\[]*\\[\\d+\\]\\.[^\\.]*")){
            return true;
        }else{
            return false;
        }
    }

    protected String acquireValue(String val) {
        if(StringUtil.isNull(val)){
            if(isDetailField(property)){
                // For "items[2].title" the groups are "items", 2 and "title"; a "[!{index}]"
                // template has no digits, fails the pattern and leaves val unchanged.
                Pattern pattern = Pattern.compile("^([^\\[]*)\\[(\\d+)\\]\\.([^\\.]*)$");
                Matcher matcher = pattern.matcher(property);
                if(matcher.find()){
                    val = acquireDetailLangValue(matcher.group(1),Integer.valueOf(matcher.group(2)),matcher.group(3));
                }
            }else{
                val = acquireLangValue(property);
            }
        }
        return val;
    }

    /**
     * Looks name up first in the form bean's dynamicMap, XML-escaping a non-empty hit, then in the
     * bean property of that name; no form, no map or any reflection error gives null.
     */
    protected String acquireLangValue(String name){
        if(StringUtil.isNull(name)){
            return null;
        }
        Object form = TagUtils.getFormBean((HttpServletRequest) pageContext.getRequest());
        if(form == null){
            return null;
        }
        try{
            Object obj = PropertyUtils.getProperty(form,"dynamicMap");
            if(obj == null || !(obj instanceof Map)){
                return null;
            }
            Map<String,String> dynamicMap = (Map)obj;
            String value = dynamicMap.get(name);
            if(StringUtil.isNotNull(value)){
                value = StringUtil.XMLEscape(value);
            }
            if(StringUtil.isNull(value)){
                value = escapeLangValue((String)PropertyUtils.getProperty(form,name));
            }
            return value;
        }catch(Exception ex){
        }
        return null;
    }

    /**
     * Same lookup as acquireLangValue but on element index of the list property detailObj; an
     * index out of range throws inside the try and yields null.
     */
    protected String acquireDetailLangValue(String detailObj,int index,String name){
        Object form = TagUtils.getFormBean((HttpServletRequest) pageContext.getRequest());
        if(form == null){
            return null;
        }
        try{
            Object obj = PropertyUtils.getProperty(form,detailObj);
            if(obj == null || !(obj instanceof List)){
                return null;
            }
            List detail = (List)obj;
            Object subobj = PropertyUtils.getProperty(detail.get(index),"dynamicMap");
            if(subobj==null || !(subobj instanceof Map)){
                return null;
            }
            Map<String,String> dynamicMap = (Map)subobj;
            String value = dynamicMap.get(name);
            if(StringUtil.isNotNull(value)){
                value = StringUtil.XMLEscape(value);
            }else{
                value = escapeLangValue((String)PropertyUtils.getProperty(detail.get(index),name));
            }
            return value;
        }catch(Exception ex){
        }
        return null;
    }

    /**
     * Prints the official language name with the tip, then for each other configured language a
     * line break, its text and its name.
     */
    protected String getViewHtml(JSONArray ja) throws Exception  {
        StringBuffer sb = new StringBuffer();
        String tip = ResourceUtil.getStringValue(
                "lbpm.lang.multi.tip.name",
                "sys-lbpmservice",
                UserUtil.getKMSSUser().getLocale());
        Map<String, String> official = getOfficialLang();
        sb.append("<span id=\"" + property + "_span\">");
        sb.append("&nbsp;&nbsp;");
        sb.append(official.get("text")+"("+tip+")");
        List<Map<String, String>> supportLangs = getSupportLangs();
        for (Map<String, String> support : supportLangs) {
            if(official.get("value").equals(support.get("value"))) {
                continue;
            }
            sb.append("<br>");
            String val = escapeLangValue(getValueByLang(support.get("value"), ja, value));

            // Empty text falls back to value, then to empty text; getValueByLang already covers
            // missing entries, so this catches entries whose stored value is empty.
            sb.append(StringUtil.isNull(val) ? StringUtil.isNull(value) ? "":value
                    : val);

            sb.append("&nbsp;&nbsp;");
            sb.append(support.get("text"));
        }
        sb.append("</span>");
        return sb.toString();
    }

    /**
     * Returns the text for the user's language when its code appears in kmss.lang.support, e.g. an
     * en_US locale matches code "en-US"; otherwise the escaped value.
     */
    protected String getListHtml(JSONArray ja) throws Exception {
        List<Map<String, String>> supportLangs = getSupportLangs();
        String userLang = getUserLangKey();
        for (Map<String, String> support : supportLangs) {
            if (userLang.equals(support.get("value"))) {
                String val = escapeLangValue(getValueByLang(support.get("value"), ja, value));
                return StringUtil.isNull(val) ? StringUtil.isNull(value) ? "":value : val;
            }
        }
        return StringUtil.isNull(value) ? "":escapeLangValue(value);
    }

    /**
     * Clears these attribute fields before the container discards or reuses the handler.
     */
    @Override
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

    /**
     * Leaves null, empty and "&nbsp;" as they are so callers can detect the placeholder; anything
     * else is XML-escaped.
     */
    private static String escapeLangValue(String val) {
        if (StringUtil.isNull(val) || "&nbsp;".equals(val)) {
            return val;
        }
        return StringUtil.XMLEscape(val);
    }

    /**
     * Language support counts as on only when kmss.lang.suportEnabled is exactly "true".
     */
    public static boolean isLangSuportEnabled() {
        return "true".equals(ResourceUtil.getKmssConfigString("kmss.lang.suportEnabled"));
    }

    /**
     * Returns the value of the first entry whose lang equals lang exactly, case included; with no
     * match, value, or empty text if value is empty. With [{"lang":"en-US","value":"Hi"}], "en-US"
     * gives "Hi" and "fr-FR" gives value.
     */
    public static String getValueByLang(String lang, JSONArray ja, String value) {
        for (int i = 0; i < ja.size(); i++) {
            JSONObject jo = ja.getJSONObject(i);
            if (lang.equals(jo.getString("lang"))) {
                return jo.getString("value");
            }
        }
        return StringUtil.isNull(value) ? "":value;
    }

    /**
     * kmss.lang.official holds "name|code": text gets the name and value the code, and the string
     * must contain "|". An empty setting yields an empty map, so get("value") returns null.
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
     * kmss.lang.support lists "name|code" entries separated by ";", e.g.
     * "English|en-US;French|fr-FR" gives two maps in that order; each entry must contain "|".
     */
    public static List<Map<String, String>> getSupportLangs(){
        List<Map<String, String>> langs = new ArrayList<Map<String, String>>();
        String langStr = ResourceUtil.getKmssConfigString("kmss.lang.support");
        if (StringUtil.isNotNull(langStr)) {
            for (String lang : langStr.trim().split(";")) {
                Map<String, String> kl = new HashMap<String, String>();
                String[] langInfo = lang.split("\\|");
                kl.put("value", langInfo[1]);
                kl.put("text", langInfo[0]);
                langs.add(kl);
            }
            return langs;
        }else {
            return langs;
        }
    }

    /**
     * Combines the official and supported languages into one JSON object, printed with a two-space
     * indent.
     */
    public static String getLangsJsonStr(){
        JSONObject jo = new JSONObject();
        jo.put("official", getOfficialLang());
        jo.put("support", getSupportLangs());
        return jo.toString(2);
    }

    /**
     * Locale strings use "_", so "en_US" becomes "en-US" for comparison with language codes.
     */
    public static String getUserLangKey(){
        String userLang = UserUtil.getKMSSUser().getLocale().toString();
        userLang = userLang.replace("_","-");
        return userLang;
    }

    /**
     * An empty langs returns value unchanged, even null; otherwise langs is parsed as a JSON array
     * and searched for the user's language.
     */
    public static String getValueByUserLang(String langs, String value){
        if(StringUtil.isNull(langs)){
            return value;
        }
        String userLang = getUserLangKey();
        return getValueByLang(userLang, JSONArray.fromObject(langs), value);
    }

}
