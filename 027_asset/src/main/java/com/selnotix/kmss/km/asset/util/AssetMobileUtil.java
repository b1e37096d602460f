package com.selnotix.kmss.km.asset.util;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * FORMNAME and the four arrays above it are parallel. getViewInfo reads the same index from each,
 * so all five must keep the same length and order.
 */
public class AssetMobileUtil {

	/**
	 * 表单中基本信息的显示标题
	 */
	private final static String[] BASEINFOTITLE = { ResourceUtil.getString("table.kmAssetApplyBuy", "km-asset", new RequestContext().getLocale()),
			ResourceUtil.getString("table.kmAssetApplyStock", "km-asset", new RequestContext().getLocale()),
			ResourceUtil.getString("table.kmAssetApplyIn", "km-asset", new RequestContext().getLocale()),
			ResourceUtil.getString("table.kmAssetApplyGet", "km-asset", new RequestContext().getLocale()),
			ResourceUtil.getString("table.kmAssetApplyDivertDoc", "km-asset", new RequestContext().getLocale()),
			ResourceUtil.getString("table.kmAssetApplyRepair", "km-asset", new RequestContext().getLocale()),
			ResourceUtil.getString("table.kmAssetApplyDeal", "km-asset", new RequestContext().getLocale()),
			ResourceUtil.getString("table.kmAssetApplyChange", "km-asset", new RequestContext().getLocale()),
			ResourceUtil.getString("table.kmAssetApplyRent", "km-asset", new RequestContext().getLocale()),
			ResourceUtil.getString("table.kmAssetApplyReturn", "km-asset", new RequestContext().getLocale()),
			ResourceUtil.getString("table.kmAssetApplyInventoryForm", "km-asset", new RequestContext().getLocale()) };

	/**
	 * 表单中明细信息的显示标题
	 */
	private final static String[] BILLTITLE = { ResourceUtil.getString("table.kmAssetApplyBuyList", "km-asset", new RequestContext().getLocale()),
			ResourceUtil.getString("table.kmAssetApplyStockList", "km-asset", new RequestContext().getLocale()),
			ResourceUtil.getString("table.kmAssetApplyInList", "km-asset", new RequestContext().getLocale()),
			ResourceUtil.getString("table.kmAssetApplyGetList", "km-asset", new RequestContext().getLocale()),
			ResourceUtil.getString("table.kmAssetApplyDivertDocList", "km-asset", new RequestContext().getLocale()),
			ResourceUtil.getString("table.kmAssetApplyRepairList", "km-asset", new RequestContext().getLocale()),
			ResourceUtil.getString("table.kmAssetApplyDealList", "km-asset", new RequestContext().getLocale()),
			ResourceUtil.getString("table.kmAssetApplyChangeList", "km-asset", new RequestContext().getLocale()),
			ResourceUtil.getString("table.kmAssetApplyRentList", "km-asset", new RequestContext().getLocale()),
			ResourceUtil.getString("table.kmAssetApplyReturnList", "km-asset", new RequestContext().getLocale()),
			ResourceUtil.getString("kmAssetApplyTask.fdTaskDetail", "km-asset", new RequestContext().getLocale()) };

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
	 * Lookup keys for getViewInfo; the position of a name here selects the entry at that position
	 * in every other array.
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
		// A null or unknown formName matches nothing and returns an empty map, not null.
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < AssetMobileUtil.FORMNAME.length; i++) {
			if (AssetMobileUtil.FORMNAME[i].equals(formName)) {
				m.put("baseInfoTitle", AssetMobileUtil.BASEINFOTITLE[i]);
				m.put("billTitle", AssetMobileUtil.BILLTITLE[i]);
				m.put("attaFdKey", AssetMobileUtil.ATTAFDKEY[i]);
				m.put("lbpmFdKey", AssetMobileUtil.LBPMFDKEY[i]);
				break;
			}
		}
		return m;
	}
}
