/*
 * Turns a stored Chinese operation-type name into localized text. operTypeMap gives the message
 * key, which is resolved in the km-asset bundle with the current user's locale.
 */
package com.selnotix.kmss.km.asset.util;

import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KmAssetCardUtil {
	private static Map<String, String> operTypeMap = new HashMap<String, String>();
	static{
		operTypeMap.put("入库", "kmAsset.in");
		operTypeMap.put("领用", "kmAsset.get");
		operTypeMap.put("调拨", "kmAsset.divert");
		operTypeMap.put("维修", "kmAsset.weixiu");
		operTypeMap.put("处置", "kmAsset.deal");
		operTypeMap.put("变更", "kmAsset.change");
		operTypeMap.put("借用", "kmAsset.jieyong");
		operTypeMap.put("归还", "kmAsset.return");
		operTypeMap.put("盘点", "kmAsset.pandian");
		operTypeMap.put("盘盈", "kmAsset.panying");
	}
	
	public static String getOperType(String fdOperType){
		return ResourceUtil.getString(operTypeMap.get(fdOperType), "km-asset", UserUtil.getKMSSUser().getLocale());
	}
	
	public static String getOperContent(String fdOperType, List<String> operContentList){
		String[] operContents = new String[operContentList.size()];
		operContentList.toArray(operContents);
		// The content key is the type key plus ".content", and the list items fill its arguments
		// in order. For example, "入库" uses "kmAsset.in.content". A name missing from the map gives
		// the key "null.content".
		return ResourceUtil.getString(operTypeMap.get(fdOperType) + ".content", "km-asset", UserUtil.getKMSSUser().getLocale(), operContents);
	}
}
