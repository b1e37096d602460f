package com.selnotix.kmss.sys.person.interfaces;

import com.selnotix.kmss.sys.person.service.plugin.FavoriteCategoryInfo;

/**
 * 我的收藏的分类转换器
 *
 */
public interface FavoriteCategoryDialogHandler {

	/**
	 * 动态扩展我的收藏时得到打开的弹出框的对话框JS
	 *
	 * @return 动态弹出单选框js代码
	 */
	public String getDialogJS(FavoriteCategoryInfo category);

}
