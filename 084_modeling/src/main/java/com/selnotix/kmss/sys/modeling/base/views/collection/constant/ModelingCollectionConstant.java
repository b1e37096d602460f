package com.selnotix.kmss.sys.modeling.base.views.collection.constant;

/**
* 收藏视图所需常量
*/
public class ModelingCollectionConstant  {

	/**
	 * 过滤条件统一设置
	 */
	public static final String WHERE_BLOCK_SETTING_TYPE_UNITE = "0";

	/**
	 * 过滤条件独立设置
	 */
	public static final String WHERE_BLOCK_SETTING_TYPE_INDEPENDENCE = "1";
}
