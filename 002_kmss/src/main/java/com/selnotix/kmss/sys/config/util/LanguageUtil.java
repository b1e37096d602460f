/*
 * Builds the HTML for a language picker, either a select list or radio buttons, from the
 * "kmss.lang.support" setting, whose entries take the form label|code separated by semicolons.
 * getLangHtml picks the form, and the chosen builder marks the entry whose code equals the current
 * language.
 */
package com.selnotix.kmss.sys.config.util;

import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class LanguageUtil {

	private static final String TAGS_TYPE_RADIO = "radio";
	private static final String TAGS_TYPE_SELECT = "select";

	//获取语言框元素html
	public static String getLangHtml(HttpServletRequest request, String propertyName,String value){
	    Object multiscreen = request.getAttribute("kmss.lang.select.mode.multiscreen");
	    // A true multiscreen attribute on the request forces the select list whatever mode is
	    // configured.
	    if(multiscreen!=null && (Boolean)multiscreen){
	        return getLangSelectHtml(request,propertyName,value);
	    }else{
    		String tagsType = ResourceUtil.getKmssConfigString("kmss.lang.select.mode");
    		//设置radio
    		if(TAGS_TYPE_RADIO.equals(tagsType)){
    			return getLangRadioHtml(request, propertyName,value);
    		}
    		//设置select
    		return getLangSelectHtml(request,propertyName,value);
	    }
	}

	//构造select
	public static String getLangSelectHtml(HttpServletRequest request,String propertyName,String value){
		StringBuffer sb = new StringBuffer();
		//获取国际化
		Locale locale = ResourceUtil.getLocaleByUser();
		// With a value given and a user locale known, the locale replaces the value: zh_CN becomes
		// "zh-CN", en stays "en", and a three-part locale with a variant leaves the value as
		// passed.
		if(StringUtil.isNotNull(value) && locale!=null){
			String[] langArr = locale.toString().split("_");
			if(langArr.length ==1){
				value = langArr[0];
			}
			if(langArr.length==2){
				value=langArr[0]+"-"+langArr[1];
			}
		}else{
			// A request locale without a country yields a code ending in a dash, such as "en-",
			// which only matches an entry written that way.
			String localValue = request.getLocale().getLanguage()+"-"+request.getLocale().getCountry();
			value = localValue;
		}
		/*<select name="propertyName" onchange="changeLang(this.options[this.selectedIndex].value);">
			<option value="zh-CN" selected>...</option>
		  </select>*/
		sb.append("<select name=\"").append(StringUtil.escape(propertyName)).append("\" ");
		sb.append(" onchange=\"changeLang(this.options[this.selectedIndex].value);\">");
		String langStr = ResourceUtil.getKmssConfigString("kmss.lang.support");//中文|zh-CN;繁体|zh-TW
		if(StringUtil.isNotNull(langStr )){
			String[] langArr = langStr.trim().split(";");
			for(int i=0;i<langArr.length;i++){
				// Every entry needs a "|"; one without it makes langInfo[1] throw
				// ArrayIndexOutOfBoundsException. A trailing semicolon does no harm, since split
				// drops trailing empty strings.
				String[] langInfo = langArr[i].split("\\|");
				sb.append("<option value=\"").append(langInfo[1]).append("\"");
				if(langInfo[1].equals(value)){
					sb.append(" selected");
				}
				sb.append(">").append(langInfo[0]).append("</option>");
			}
		}

		sb.append("</select>");
		return sb.toString();
	}
	//构造radio
	private static String getLangRadioHtml(HttpServletRequest request,
			String propertyName, String value) {
		StringBuffer sb = new StringBuffer();
		//获取国际化
		Locale locale = (Locale)request.getSession().getAttribute("com.selnotix.kmss.web.action.LOCALE");
		if(StringUtil.isNotNull(value) && locale!=null){
			String[] langArr = locale.toString().split("_");
			if(langArr.length ==1){
				value = langArr[0];
			}
			if(langArr.length==2){
				value=langArr[0]+"-"+langArr[1];
			}
		}
		String localValue = request.getLocale().getLanguage()+"-"+request.getLocale().getCountry();
		// The browser locale is used only when the value is still empty, so a non-empty value with
		// no session locale is kept as passed.
		if(StringUtil.isNull(value)){
			value = localValue;
		}else{
			//值形如xxx|zh-CN时取竖线后的语言部分
			String[] valueInfo = value.split("\\|");
			if(valueInfo !=null && valueInfo.length>1){
				value = valueInfo[1];
			}
		}
		String langStr = ResourceUtil.getKmssConfigString("kmss.lang.support");//中文|zh-CN;繁体|zh-TW
		if(StringUtil.isNotNull(langStr )){
			String[] langArr = langStr.trim().split(";");
			for(int i=0;i<langArr.length;i++){
				String[] langInfo = langArr[i].split("\\|");
				sb.append("<input type=\"radio\" name=\"")
				.append(StringUtil.escape(propertyName))
				.append("\" value=\"").append(langInfo[1])
				.append("\" onclick=\"changeLang(this.value)\" ");
				// At most one button is checked, the one whose code equals value; if none matches,
				// none is checked.
				if(langInfo[1].equals(value)){
					sb.append(" checked ");
				}
				sb.append("><label>").append(langInfo[0]).append("</label>");
			}
		}
		return sb.toString();
	}

}
