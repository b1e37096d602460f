/*
 * Reads the control types that plugins register under this module's extension point and turns each
 * one into a JSON record of name, value, field type and scale length. The lookup helpers rebuild
 * that list on every call. They return a field of the entry whose value equals the given type, or
 * a fixed default when nothing matches. A separate helper formats numeric text to a set number of
 * decimals.
 */
package com.selnotix.kmss.sys.lbpmext.businessauth.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class LbpmExtBusinessAuthUtil {
	
	public final static int  CONTROL_TYPE_MONEY = 1; //金额
	public final static int  CONTROL_TYPE_NUMBER = 2; //数值
	public final static int  CONTROL_TYPE_QUALITATIVE = 3;//定性
	public final static int  CONTROL_TYPE_DETERMINED = 4;//确定
	public final static int  CONTROL_TYPE_NONE = 0;  //无扩展
	
	public static final String EXTENSIONID = "com.selnotix.kmss.sys.lbpmext.businessauth";
	public static final String BUSINESSAUTH_TYPE = "controlType";
	/**
	 * 读取扩展点配置
	 */
	public static IExtension[] getLbpmExtBusinessAuthExtensions(String extensionName) {
		return Plugin.getExtensions(EXTENSIONID, "*", extensionName);
	}
	
	
	/**
	 * The array is built afresh on each call; with no extensions it is empty, never null.
	 */
	public static JSONArray getAuthControlTypeJsonArray(){
		JSONArray array = new JSONArray();
		IExtension[] extensions = getLbpmExtBusinessAuthExtensions(BUSINESSAUTH_TYPE);
		if (extensions != null) {
			for (int i = 0; i < extensions.length; i++) {
				JSONObject  jo = new JSONObject();
				IExtension extension = extensions[i];
				String name = Plugin.getParamValueString(extension, "name");
				jo.put("name", name);
				String value = Plugin.getParamValueString(extension, "value");
				jo.put("value", value);
				String fieldType = Plugin.getParamValueString(extension, "fieldType");
				jo.put("fieldType", fieldType);
				String scaleLength = Plugin.getParamValueString(extension, "scaleLength");
				jo.put("scaleLength", scaleLength);
				array.add(jo);
			}
			return array;
		}else {
			return array;
		}
	}
	
	public static String getAuthControlTypeJsonStr(){
		return getAuthControlTypeJsonArray().toString();
	}
	
	/**
	 * fdType must be non-null because equals is called on it; an unmatched type yields BigDecimal.
	 */
	public static String getAuthControlTypeFieldTypeByType(String fdType){
		JSONArray array = getAuthControlTypeJsonArray();
		for (int i = 0; i < array.size();i++) {
			JSONObject jo = (JSONObject)array.get(i);
			if(fdType.equals(jo.get("value"))){
				return jo.get("fieldType").toString();
			}
		}
		return "BigDecimal";
	}
	
	
	/**
	 * An unmatched type yields "0", which getForMatValue formats with no decimals.
	 */
	public static String getAuthControlTypeScaleLengthByType(String fdType){
		JSONArray array = getAuthControlTypeJsonArray();
		for (int i = 0; i < array.size();i++) {
			JSONObject jo = (JSONObject)array.get(i);
			if(fdType.equals(jo.get("value"))){
				return jo.get("scaleLength").toString();
			}
		}
		return "0";
	}
	
	
	public static String getAuthControlTypeNameByType(String fdType){
		JSONArray array = getAuthControlTypeJsonArray();
		for (int i = 0; i < array.size();i++) {
			JSONObject jo = (JSONObject)array.get(i);
			if(fdType.equals(jo.get("value"))){
				return jo.get("name").toString();
			}
		}
		return ResourceUtil.getString("sys-lbpmext-businessauth:lbpmext.businessAuth.fdType.money");
	}
	
	
	
	  /**
	   * scale may be at most 33, the count of hashes, or substring throws. Commas are stripped,
	   * and a null or empty value comes back unchanged. Example: scale "2" and value "1,234.5"
	   * give pattern "###.##" and result "1234.50".
	   */
	  public static String getForMatValue(String scale, String value) {
	        String pattern = "#################################";
	        if (StringUtil.isNotNull(scale)) {
	            if (Integer.parseInt(scale) > 0) {
	                pattern = "###." + pattern.substring(0, Integer.parseInt(scale));
	            } else {
	                pattern = "###";
	            }
	        }
	        DecimalFormat decimalFormat = new DecimalFormat(pattern);
	        // For "###.##" this is 6 - 3 - 1 = 2. With no dot, indexOf gives -1 and the sum
	        // becomes the whole pattern length, so the reset below is needed.
	        int decimalLength = pattern.trim().length() - pattern.trim().indexOf(".") - 1;
	        if (!pattern.contains(".")) {
	            decimalLength = 0;
	        }
	        // This pads short fractions with zeros, while the pattern caps the maximum and rounds
	        // any extra digits.
	        decimalFormat.setMinimumFractionDigits(decimalLength);
	        if (StringUtil.isNotNull(value)) {
	            value = decimalFormat.format(new BigDecimal(value.trim().replaceAll(",","")));
	        }
	        return value;
	    }
	
}
