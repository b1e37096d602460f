package com.selnotix.kmss.sys.person.interfaces;

import com.selnotix.kmss.sys.person.service.plugin.FavoriteCategoryInfo;

/**
 * 我的收藏的分类转换器
 *
 * 
 */
public interface FavoriteCategoryDialogSupportHandler extends
		FavoriteCategoryDialogHandler {
	/**
	 * 判断是否支持此类的处理逻辑
	 * 
	 * @return true/false 支持/不支持
	 */
	public boolean support(FavoriteCategoryInfo category);
}
