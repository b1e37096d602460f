/*
 * Renders the edit form for a multi-language text area. A hidden input carries the
 * official-language text, and each other configured language gets its own textarea, caption and
 * message span, all named property plus the language code. Texts come from the array passed in,
 * falling back to value, and are XML-escaped before being written.
 */
package com.selnotix.kmss.sys.lbpmservice.taglib;

import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MultiLangTextareaGroupTag extends MultiLangTextGroupTag{
	private static Logger logger = LoggerFactory.getLogger(MultiLangTextareaGroupTag.class);
   
	/**
	 * Each non-official textarea uses style if set, else 95% width and 200px height, carries
	 * validators and the language name as subject, and is followed by a span named
	 * property_messageSpan_<code>.
	 */
	@Override
	protected String getEditHtml(JSONArray ja)  throws Exception {
		 StringBuffer sb = new StringBuffer();
	        String tip = ResourceUtil.getStringValue(
	                "lbpm.lang.multi.tip.name",
	                "sys-lbpmservice",
	                UserUtil.getKMSSUser().getLocale());
	        Map<String, String> official = getOfficialLang();
	        sb.append("<span id=\"" + property+"_span" + "\" name=\"" + property+"_span" + "\">");
	        sb.append("<span name='" + property + "_messageSpan_" + official.get("value") + "'>" + official.get("text")+"("+tip+")"+"</span>");
	        // The official text goes only into this hidden input, never into a textarea.
	        String on = property + "_" + official.get("value");
	        sb.append("<input name=\"" + on + "\" id=\"" + on + "\" value=\"" + escapeLangValue(getValueByLang(official.get("value"), ja, value)) + "\" type=\"hidden\""+" />");
	        List<Map<String, String>> supportLangs = getSupportLangs();
	        for (Map<String, String> support : supportLangs) {
	            if(official.get("value").equals(support.get("value"))) {
	                continue;
	            }
	            String tn = property + "_" + support.get("value");
	            sb.append("<br>");
	            sb.append("<br>");
	            sb.append("<textarea name=\"" + tn + "\" id=\"" + tn + "\" "+(StringUtil.isNull(style)?" style=\"width:95%;height:200px\"":(" style=\""+style+"\"")));
	            if(StringUtil.isNotNull(validators)){
	            	sb.append(" validate=\"");
	            	sb.append(validators);
	            	sb.append("\"");
	            }
	            sb.append(" subject=\"" + support.get("text") + "\"");
	            
	            sb.append(">");
	            sb.append(escapeLangValue(getValueByLang(support.get("value"), ja, value)));
	            sb.append("</textarea>");
	            sb.append("<span name='" + property + "_messageSpan_" + support.get("value") + "'>" + support.get("text") + "</span>");
	            
	        }
	        sb.append("</span>");
	        return sb.toString();
	}
	/**
	 * Escapes every non-empty string, "&nbsp;" included.
	 */
	private static String escapeLangValue(String val) {
		if (StringUtil.isNull(val)) {
			return val;
		}
		return StringUtil.XMLEscape(val);
	}
	protected String validators = null;
	public String getValidators() {
		return validators;
	}
	public void setValidators(String validators) {
		this.validators = validators;
	}
    
}
