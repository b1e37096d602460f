/*
 * Builds the HTML for a multi-language textarea group. A visible textarea holds the official
 * language, and hidden spans hold one textarea for each other supported language. A leading script
 * block passes the language codes to lbpm_multilingual.js. getEditHtml reads each language's
 * stored value from the JSON array through the parent's getValueByLang and appends all markup to
 * one buffer. The official value is written twice: once into the visible textarea and once into a
 * hidden input named property_<official value>.
 */
package com.selnotix.kmss.sys.lbpmservice.taglib;

import com.alibaba.fastjson.JSON;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 多语言textarea上封装隐藏input，用于记录多语言数据的值
 */
public class MultiLangTextareaGroupTagNew extends MultiLangTextGroupTagNew {

	private static Logger logger = LoggerFactory.getLogger(MultiLangTextareaGroupTagNew.class);
	
	/**
	 * When non-empty, this becomes the id attribute of the official-language textarea only; the
	 * other textareas get ids built from property and language.
	 */
	private String id = null;
	
	public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

	/**
	 * ja carries the stored per-language values. The result is one HTML string, and the parent tag
	 * decides where it is written.
	 */
	protected  String getEditHtml(net.sf.json.JSONArray ja) throws Exception {
		
		StringBuffer results = new StringBuffer();
		String tip = ResourceUtil.getStringValue("lbpm.lang.multi.tip.name", "sys-lbpmservice", UserUtil.getKMSSUser().getLocale());
		// Lowercased codes of every supported language except the official one, compared
		// case-sensitively here. The list feeds both the script's langs array and the icon row.
		List<String> otherLangs =new ArrayList<>();
		for(String lang:SysLangUtil.getSupportedLangs().keySet()) {
			if(lang.equals(SysLangUtil.getOfficialLang())) {
				continue;
			}
			otherLangs.add(lang.toLowerCase());
		}
		// For example, official "zh-CN" and one other language "en-US" yield var
		// official="zh-cn";var langs=["en-us"].
		results.append("<script>var official=\""+SysLangUtil.getOfficialLang().toLowerCase()+"\";var langs="+JSON.toJSON(otherLangs)
				+ ";Com_IncludeFile('lbpm_multilingual.js');</script>");
		// Uses alias when set, otherwise property; the same choice names the official textarea, so
		// the posted field name follows alias.
		results.append("<span class=\"multiLang "+(alias==null?property:alias)+"\" onclick=\"changeLang(event,this)\">");
		results.append("<span class=\"officalLang\">"); 
		results.append("<span class=\"multi_item_textarea\" style=\""+style+";position:relative;\">");
		//创建主语言input
		String val = getValueByLang(getOfficialLang().get("value"), ja, value);
		val = acquireValue(val);
		// The "&nbsp;" placeholder is treated as empty so it never shows as literal text inside
		// the textarea.
		val= "&nbsp;".equals(val)?"":val;
		results.append("<textarea name=\""+(alias==null?property:alias)+"\" "+"class=\""
						+ className +" multi_lang_textarea lang_textarea_official\" style=\""+ style + ";width:100%;box-sizing:border-box;padding-right:25px;\" lang=\""
						+ SysLangUtil.getOfficialLang().toLowerCase()+"\" "+"subject=\""+(subject==null?SysLangUtil.getOfficialName():subject)+"\" ");

		if(StringUtil.isNotNull(validators))
			results.append("validate=\""+validators+"\" ");
		if(StringUtil.isNotNull(id))
            results.append("id=\""+id+"\" ");
		results.append(">"+(StringUtil.isNotNull(val)?StringUtil.XMLEscape(val) : "")+"</textarea>");
		results.append("<span id=\""+property+"_span\" name=\""+property+"_span\" style=\"position:absolute;right:5px;bottom:0px;\">");
		results.append("<span class=\"multi_lang_icon "+SysLangUtil.getOfficialLang().toLowerCase()+"\" name=\"multi_lang_icon\" style=\"vertical-align: bottom;\">"+SysLangUtil.getOfficialLang()+"</span>");
		for(int i=0;i<otherLangs.size();i++){
			results.append("<span class=\"multi_lang_icon lang_icon_other "+otherLangs.get(i).toLowerCase()+"\" style=\"margin-left:5px;vertical-align: bottom;\" name=\"multi_lang_icon\">"+otherLangs.get(i).toUpperCase()+"</span>");
		}
		results.append("</span>");
		results.append("</span>");
		// The asterisk appears only when the validators string contains "required" anywhere in it.
		if(StringUtil.isNotNull(validators)&&validators.contains("required")){
			results.append("<span class=\"txtstrong\">*</span>");
		}
		results.append("<span name=\"lang_desc\" class=\"lang_desc_"+getOfficialLang().get("value")+"\">"+SysLangUtil.getOfficialName()+"("+tip+")"+"</span>");
		results.append("</span>");
		//创建多语言input
		results.append("<span id=\""+property+"_span\" name=\""+property+"_span\" class=\"otherLangs\">");
		// Repeats the official lookup so that a hidden input named property_<official value> is
		// always posted, even when alias renames the textarea.
		val = getValueByLang(getOfficialLang().get("value"), ja, value);
		val = acquireValue(val);
		val = "&nbsp;".equals(val)?"":val;
		results.append("<input name=\""+property+"_"+getOfficialLang().get("value")+"\"  id=\""+property+"_"+getOfficialLang().get("value")+"\" "+" value=\""+
						(StringUtil.isNotNull(val)?StringUtil.XMLEscape(val):"")+"\" type=\"hidden\" lang=\""
						+ SysLangUtil.getOfficialLang().toLowerCase()+"\">"+ "</input>");
		// i is increased before the official language is skipped, so it stays equal to the key's
		// position in getSupportedLangs. The code relies on getSupportedLangList().get(i) giving
		// the matching entry in the same order.
		int i=-1;
		for (String lang : SysLangUtil.getSupportedLangs().keySet()) {
			i++;
			if(lang.toLowerCase().equals(SysLangUtil.getOfficialLang().toLowerCase())){
				continue;
			}
			// Each non-official language starts hidden with display:none.
			results.append("<span style=\"display:none;\" class=\"lang_item "+lang.toLowerCase()+"\">");
			results.append("<br/>");
			results.append("<br/>");
            results.append("<span class=\"multi_item_textarea\" style=\""+style+";position:relative;\">");
		    // Unlike the official value, this value is not passed through acquireValue.
		    val = getValueByLang(SysLangUtil.getSupportedLangList().get(i), ja, value);
		    val = "&nbsp;".equals(val)?"":val;
			results.append("<textarea name=\""+property+"_"+SysLangUtil.getSupportedLangList().get(i)+"\" class=\""
							+ className + " multi_lang_textarea\"  id=\""+property+"_"+SysLangUtil.getSupportedLangList().get(i)+"\" "
							+ " lang_pull=\""+lang.toLowerCase()+"\" style=\""
                            + style	+ ";width:100%;box-sizing:border-box;padding-right:25px;\" "
							+ "subject=\""+SysLangUtil.getLangDisplayName(lang)+"\" ");
			if(StringUtil.isNotNull(validators))
				results.append("validate=\""+validators+"\" ");
			results.append(">"+(StringUtil.isNotNull(val)?StringUtil.XMLEscape(val):"")+"</textarea>");
			results.append("<span class=\"multi_lang_icon "+lang.toLowerCase()+"\" style=\"position:absolute;right:10px;\">"+lang.toUpperCase()+"</span>");
			results.append("</span>");
			results.append("<span name=\"lang_desc\" class=\"lang_desc_"+SysLangUtil.getSupportedLangList().get(i)+"\">"+SysLangUtil.getLangDisplayName(lang)+"</span>");
			results.append("</span>");
		}
		results.append("</span>");
		results.append("</span>");
		return results.toString();
	}
	
}
