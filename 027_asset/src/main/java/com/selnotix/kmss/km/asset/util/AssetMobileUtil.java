/*
 * Looks up the mobile view settings of an asset form by its form name. The five arrays are
 * parallel: the index where formName sits in FORMNAME picks the base-info title key, detail title
 * key, attachment key and workflow key at that same index. Adding or reordering a form means
 * changing all five arrays the same way.
 */
package com.selnotix.kmss.km.asset.util;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

public class AssetMobileUtil {

	/**
	 * 表单中基本信息的显示标题的key
	 */
	private final static String[] BASEINFOTITLE = { "table.kmAssetApplyBuy",
			"table.kmAssetApplyStock",
			"table.kmAssetApplyIn",
			"table.kmAssetApplyGet",
			"table.kmAssetApplyDivertDoc",
			"table.kmAssetApplyRepair",
			"table.kmAssetApplyDeal",
			"table.kmAssetApplyChange",
			"table.kmAssetApplyRent",
			"table.kmAssetApplyReturn",
			"table.kmAssetApplyInventoryForm" };

	/**
	 * 表单中明细信息的显示标题的key
	 */
	private final static String[] BILLTITLE = { "table.kmAssetApplyBuyList",
			"table.kmAssetApplyStockList",
			"table.kmAssetApplyInList",
			"table.kmAssetApplyGetList",
			"table.kmAssetApplyDivertDocList",
			"table.kmAssetApplyRepairList",
			"table.kmAssetApplyDealList",
			"table.kmAssetApplyChangeList",
			"table.kmAssetApplyRentList",
			"table.kmAssetApplyReturnList",
			"kmAssetApplyTask.fdTaskDetail" };

	/**
	 * 附件的key
	 */
	private final static String[] ATTAFDKEY = { "kmAssetApplyBuy", "kmAssetApplyStock", "kmAssetApplyIn", "attachment", "attachment", "attachment", "attachment", "attachment", "attachment", "attachment", "attachment" };

	// 流程的key
	private final static String[] LBPMFDKEY = { "KmAssetApplyBuyDoc", "KmAssetApplyStockDoc", "KmAssetApplyInDoc", "KmAssetApplyGetDoc", "KmAssetApplyDivertDoc",

			"KmAssetApplyRepairDoc",

			"KmAssetApplyDealDoc",

			"KmAssetApplyChangeDoc", "KmAssetApplyRentDoc", "KmAssetApplyReturnDoc", "KmAssetApplyInventoryDoc" };

	/**
	 * Entry i here pairs with entry i of the other four arrays. For example, "kmAssetApplyGetForm"
	 * at index 3 yields "table.kmAssetApplyGet", "table.kmAssetApplyGetList", "attachment" and
	 * "KmAssetApplyGetDoc".
	 */
	private final static String[] FORMNAME = { "kmAssetApplyBuyForm", "kmAssetApplyStockForm", "kmAssetApplyInForm", "kmAssetApplyGetForm", "kmAssetApplyDivertForm",

			"kmAssetApplyRepairForm",

			"kmAssetApplyDealForm",

			"kmAssetApplyChangeForm", "kmAssetApplyRentForm", "kmAssetApplyReturnForm", "kmAssetApplyInventoryForm" };

	/**
	 * 根据表单名称获取视图信息
	 * 
	 * @param formName 表单名称
	 * @return 视图信息
	 */
	public static Map<String, String> getViewInfo(String formName) {
		// An unknown or null formName matches nothing and returns an empty map. On a match the
		// loop breaks, so the first matching name wins.
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < AssetMobileUtil.FORMNAME.length; i++) {
			if (AssetMobileUtil.FORMNAME[i].equals(formName)) {
				// Both titles are resolved in the km-asset bundle, using the locale of a
				// RequestContext created for each lookup.
				m.put("baseInfoTitle", ResourceUtil.getString(AssetMobileUtil.BASEINFOTITLE[i], "km-asset", new RequestContext().getLocale()));
				m.put("billTitle", ResourceUtil.getString(AssetMobileUtil.BILLTITLE[i], "km-asset", new RequestContext().getLocale()));
				// The attachment and workflow keys are put in the map as raw strings, without
				// localization.
				m.put("attaFdKey", AssetMobileUtil.ATTAFDKEY[i]);
				m.put("lbpmFdKey", AssetMobileUtil.LBPMFDKEY[i]);
				break;
			}
		}
		return m;
	}
}
