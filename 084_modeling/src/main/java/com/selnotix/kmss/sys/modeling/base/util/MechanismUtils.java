/*
 * Reads on/off switches from a mechanism configuration JSON string; a null or blank config, or a
 * missing key, gives false.
 */
package com.selnotix.kmss.sys.modeling.base.util;

import com.selnotix.kmss.util.StringUtil;

import net.sf.json.JSONObject;

public class MechanismUtils {
	
	//支持自定义打印
	public static boolean printEnable(String config) {
		if(StringUtil.isNotNull(config)){
			JSONObject mechanismConfig = JSONObject.fromObject(config);
			// print is a nested object whose enable value must read as the string "true"; a value
			// that is not an object makes getJSONObject throw.
			if(mechanismConfig.get("print") != null){
				if("true".equals(mechanismConfig.getJSONObject("print").getString("enable"))) {
					return true;
				}
			}
		}
		return false;
	}
	
	//支持外部导入
	public static boolean importEnable(String config) {
		if(StringUtil.isNotNull(config)){
			JSONObject mechanismConfig = JSONObject.fromObject(config);
			if(mechanismConfig.get("import") != null){
				// import, like payment, is a flat value rather than an object with an enable flag.
				if("true".equals(mechanismConfig.getString("import"))) {
					return true;
				}
			}
		}
		return false;
	}
	
	
	//是否支持归档关联
	public static boolean archivesEnable(String config) {
		if(StringUtil.isNotNull(config)){
			JSONObject mechanismConfig = JSONObject.fromObject(config);
			if(mechanismConfig.get("archives") != null){
				// archives follows the same nested enable layout as print.
				if("true".equals(mechanismConfig.getJSONObject("archives").getString("enable"))) {
					return true;
				}
			}
		}
		return false;
	}
	
	//是否开启支付
		public static boolean paymentEnable(String config) {
			if(StringUtil.isNotNull(config)){
				JSONObject mechanismConfig = JSONObject.fromObject(config);
				if(mechanismConfig.get("payment") != null){
					if("true".equals(mechanismConfig.getString("payment"))) {
						return true;
					}
				}
			}
			return false;
		}
}
