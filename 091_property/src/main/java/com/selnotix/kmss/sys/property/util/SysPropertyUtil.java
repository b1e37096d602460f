/*
 * Static helpers for the extended-property module: they read parameters from property definitions,
 * write JSP tag attribute text into a caller's StringBuilder, fill placeholders in dialog
 * JavaScript, parse option text into ordered text-to-value maps, and turn stored strings into
 * typed values. getOptionMap is the core parser; getPropertyDefineDataByChild runs it for every
 * child definition and option to flag options that have dependent choices, and getValue picks a
 * conversion from the reference's control type. The class keeps no state beyond the logger and its
 * two constants.
 */
package com.selnotix.kmss.sys.property.util;

import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.property.forms.SysPropertyDefineForm;
import com.selnotix.kmss.sys.property.interfaces.ISysPropertyTemplate;
import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.model.SysPropertyReference;
import com.selnotix.kmss.sys.property.model.SysPropertyTree;
import com.selnotix.kmss.sys.property.service.ISysPropertyTreeService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysPropertyUtil {
	private static final Logger logger = LoggerFactory.getLogger(SysPropertyUtil.class);
	
	/**
	 * Line separator that getOptionMap splits option text on, so lines separated only by a bare
	 * newline stay one option line.
	 */
	public static final String ENTER="\r\n";
	
	public static final String TAB="\t";
	
	/**
	 * The buffer already starts with one tab, so size 3 gives three tabs, while size 0 or a
	 * negative size still gives one.
	 */
	public static final String setTab(int size){
		StringBuffer sb = new StringBuffer(TAB);
		for(int i=1;i<size;i++)
			sb.append(TAB);
		return sb.toString();
	}
	
	public static String getExtendFilePath(
	        ISysPropertyTemplate sysPropertyTemplate) throws Exception {
	    // Returns null, not an error, when either the template holder or its inner template is
	    // missing.
	    if (sysPropertyTemplate == null
	            || sysPropertyTemplate.getSysPropertyTemplate() == null)
	        return null;
	    return sysPropertyTemplate.getSysPropertyTemplate()
	            .getFdExtendFilePath();
	}
	
	/**
	 * Returns null when the definition has no parameter map, and otherwise whatever the map holds
	 * for key, which may itself be null.
	 */
	public static Object getParam(SysPropertyDefine sysPropertyDefine, String key) {
		if (sysPropertyDefine.getFdParamMap() == null) {
			return null;
		}
		return sysPropertyDefine.getFdParamMap().get(key);
	}

	public static String getParamString(SysPropertyDefine sysPropertyDefine,
			String key) {
		// The cast throws ClassCastException if the stored parameter is not a String.
		return (String) getParam(sysPropertyDefine, key);
	}
	
	

	public static Object getParam(SysPropertyDefineForm sysPropertyDefineForm, String key) {
		if (sysPropertyDefineForm.getFdParamMap() == null) {
			return null;
		}
		return sysPropertyDefineForm.getFdParamMap().get(key);
	}

	public static String getParamString(SysPropertyDefineForm sysPropertyDefineForm,
			String key) {
		return (String) getParam(sysPropertyDefineForm, key);
	}
    public static String getPropertyText(String fdPropertyName, String fdModelName) {
    	// Yields the localized label of a model property via its data dictionary message key, and
    	// an empty string when either name is empty, the model is unknown or the property is not
    	// in its map.
    	if (StringUtil.isNotNull(fdPropertyName) && StringUtil.isNotNull(fdModelName)) {
    		SysDictModel sysDictModel = SysDataDict.getInstance().getModel(
    				fdModelName);
    		if (sysDictModel != null
    				&& sysDictModel.getPropertyMap().containsKey(fdPropertyName)) {
    			SysDictCommonProperty sysDictCommonProperty = sysDictModel
    					.getPropertyMap().get(fdPropertyName);
    			return ResourceUtil.getString(sysDictCommonProperty
    					.getMessageKey());
    		}
		}
		return "";
    }
    
    /**
     * Writes ` name="value"` with a leading space so calls can be chained; nothing is written for
     * a null or empty value.
     */
    public static final void setAttribute(StringBuilder jsp,String name,String value){
    	if(StringUtil.isNotNull(value))
    		jsp.append(" ").append(name).append("=\"").append(value).append("\"");
    }
    
    public static final void setProperty(StringBuilder jsp,String value){
    	setAttribute(jsp,"property",getFieldName(value));
    }
    
    /**
     * For example "fdAge" becomes "extendDataFormInfo.value(fdAge)", the form path used as the
     * property attribute.
     */
    public static final String getFieldName(String value){
    	return new StringBuilder("extendDataFormInfo.value(")
    		.append(value).append(")").toString();
    }
    
    public static final void setStyle(StringBuilder jsp,String value){
    	if(StringUtil.isNotNull(value))
    		jsp.append(" style=\"").append(value).append("\"");
    }
    
    public static final void setTitleAndSubject(StringBuilder jsp,String value){
    	setAttribute(jsp,"subject",value);
    	setAttribute(jsp,"title",value);
    }
    
    /**
     * Unlike setAttribute this always writes, so a false value appears explicitly in the tag.
     */
    public static final void setRequired(StringBuilder jsp,boolean value){
		jsp.append(" required=\"").append(value).append("\"");
    }
    
    public static final void setLoadDataDict(StringBuilder jsp,boolean value){
		jsp.append(" isLoadDataDict=\"").append(value).append("\"");
    }

	public static String getDialogJs(String jsCode,String idField,String nameField,boolean mulSelect){
		// The three fixed placeholders are replaced first; the loop below then handles the
		// variable !{message(key)} placeholders.
		jsCode = jsCode.replaceAll("!\\{idField\\}", idField);
		jsCode = jsCode.replaceAll("!\\{nameField\\}", nameField);
		jsCode = jsCode.replaceAll("!\\{mulSelect\\}", mulSelect ? "true" : "false");
		Pattern pattern = Pattern.compile("!\\{message\\(([^\\}]+)\\)}");
		Matcher matcher = pattern.matcher(jsCode);
		while(matcher.find()){
			String message = ResourceUtil.getString(matcher.group(1));
			// Every occurrence of the same key is replaced at once, a missing resource becomes
			// empty text, and quoteReplacement keeps any $ or \ in the message literal.
			jsCode = jsCode.replaceAll("!\\{message\\(" + matcher.group(1) + "\\)\\}", Matcher.quoteReplacement(message == null ? "" : message));
			// The matcher is rebuilt because jsCode is now a new string; the loop ends when no
			// message placeholder is left.
			matcher = pattern.matcher(jsCode);
		}
		return jsCode;
	}

    public static Map<String,String> getOptionMap(String options){
    	return getOptionMap(options,null);
    }
    
    /**
     * 返回值为一个map，value|value为0作为key和显示值
     * value|value@name,value为1的作为key和显示值(字典使用)
     * @param options
     * @return Key:文本 Value:值
     */
    public static Map<String,String> getOptionMap(String options,String parentValue){
    	if (logger.isDebugEnabled()) {
    		logger.debug("选项："+options);
    	}
    	Map<String,String> rtnMap = new LinkedHashMap<String,String>();
    	if(StringUtil.isNotNull(options)){
        	// Each option is one line of the form "text", "text|value" or "text|value@p1,p2",
        	// where the part after @ lists the parent values the option belongs to.
        	String[] optionArr = options.trim().split(ENTER);
        	List listPv = null;
        	if(parentValue != null){
        		// Several parent values can be given separated by semicolons, e.g. "a;b".
        		listPv = Arrays.asList(parentValue.split(";"));
        	}
        	for(int i=0;i<optionArr.length;i++){
        		if(StringUtil.isNull(optionArr[i]))
        			continue;
	        	String[] values = optionArr[i].trim().split("\\|");
	        	if(parentValue != null){
	        		if(values.length>1){
	        			String[] val = values[1].trim().split("@");
	        			// With a parent filter, only lines that have both "|" and "@" can match:
	        			// for parent "a;b", "Red|r@b,c" adds Red to r, while "Blue|u" is skipped.
	        			if(isInclude(listPv, val))
	        				rtnMap.put(values[0].trim(),val[0].trim());
	        		}
	        	}else{
		        	if(values.length>1){
		        		String[] val = values[1].trim().split("@");
		        		// Without a parent the @ part is dropped, so "Red|r@b" gives Red to r; the
		        		// LinkedHashMap keeps line order, and a repeated text keeps its first
		        		// position but takes the later value.
		        		rtnMap.put(values[0].trim(),val[0]);
		        	}else{
			        	// A line without "|" uses its text as both key and value.
			        	rtnMap.put(values[0].trim(),values[0].trim());
		        	}
	        	}
	        }
        }
    	
    	return rtnMap;
    }

	/**
	 * 
	 * @param list 父值列表
	 * @param vals 选项列表
	 * @return 是否存在 
	 */
	private static boolean isInclude(List list, String[] vals) {
		if(vals.length <= 1)
			return false;
		// The parent list after @ is split on commas without trimming each entry, so "b, c" yields
		// " c", which does not match "c".
		String[] pv = vals[1].trim().split(",");
		String value = null;
		for (String s : pv) {
			value = s;
			if(list.contains(value))
				return true;
		}
		return false;
	}

	/**
	 * 根据ChildDefine判断是否存在下级字段
	 * @param sysPropertyDefine
	 * @param optionData
	 * @return
	 * @throws Exception
	 */
	public static Map<String, Object> getPropertyDefineDataByChild(SysPropertyDefine sysPropertyDefine,
																   JSONArray optionData)
			throws Exception {

		// 获取所有的子模板ChildDefine
		List<SysPropertyDefine> listChilds = sysPropertyDefine.getFdChildDefines();
		// 返回结果
		Map<String, Object> hasChildMap = new HashMap<>();
		// Counts options found to have children; -1 means none yet, and the first hit sets it to 0
		// and then 1.
		Integer hasNum = -1;
		for (SysPropertyDefine listChild : listChilds) {
			String optionsString = SysPropertyUtil.getParamString(listChild, "fd_options");
			// Stops checking further child definitions once the count reaches the number of
			// options.
			if(hasNum ==  optionData.size()){
				break;
			}
			for(Object o:optionData){
				JSONObject jsonObject=(JSONObject)o;
				if(jsonObject.containsKey("value")){
					String key = jsonObject.getString("value");
					// The flag is reset only while the first child definition is processed, so a
					// true set by any child is never cleared afterwards.
					if(listChild == listChilds.get(0)){
						jsonObject.put("hasChild",false);
					}
					// Filters this child's options by the current option's value; any match means
					// the option has dependent choices, and the result is written into
					// optionData's objects as hasChild.
					Map<String,String> optionMap = SysPropertyUtil.getOptionMap(optionsString,key);
					if(optionMap.size()>0){
						jsonObject.put("hasChild",true);
						if(hasNum.intValue() == -1){
							hasNum = 0;
						}
						hasNum = hasNum + 1;
					}
				}
			}
		}

		return hasChildMap;
	}
    
    public static Object getValue(SysPropertyReference reference,String propValue) throws Exception{
    	Object value = null;
    	// Picks the conversion from the reference's control type first, and falls back to the
    	// definition's data type only for other controls.
    	if("calendar".equals(reference.getFdType())){//日期控件
    		try{
    			value = DateUtil.convertStringToDate(propValue,"date",UserUtil.getKMSSUser().getLocale());
	    	}catch(Exception e){
	    		// Any parse failure keeps the raw string instead of raising.
	    		value = propValue;
    		}
    	}else if("address".equals(reference.getFdType())){//地址本控件
    		ISysOrgCoreService sysOrgCoreService 
				= (ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService");
    		Map addressMap = new HashMap();
			// 31：所有组织类型
			List<SysOrgElement> list = sysOrgCoreService.findByName(propValue, 31);
			// Only the first element found by name is used; with no match the result is an empty
			// map rather than null.
			if (list != null && !list.isEmpty()) {
				SysOrgElement rtEle = list.get(0);
				addressMap.put("id", rtEle.getFdId());
				addressMap.put("name", rtEle.getFdName());
			}
			value = addressMap;
    	}else if("tree".equals(reference.getFdType())){
    		ISysPropertyTreeService sysPropertyTreeService 
				= (ISysPropertyTreeService) SpringBeanUtil.getBean("sysPropertyTreeService");
    		Map treeMap = new HashMap();
			List<SysPropertyTree> list = sysPropertyTreeService.getTreeByName(propValue);
			if (list != null && !list.isEmpty()) {
				SysPropertyTree rtTree = list.get(0);
				treeMap.put("id", rtTree.getFdId());
				treeMap.put("name", rtTree.getFdName());
			}
			value = treeMap;
    	} else {
    		// Long and Double parsing throws NumberFormatException on text that is not a number;
    		// any other data type keeps the string as it is.
    		String fdType = reference.getFdDefine().getFdType();
    		if("Long".equals(fdType)) {
    			value = Long.valueOf(propValue);
    		} else if("Double".equals(fdType)) {
    			value = Double.valueOf(propValue);
    		} else {
    			value = propValue;
    		}
    	}
    	return value;
    }

}
