/*
 * Base class for favourite-category dialog handlers. It resolves a category's model name to a
 * Class and tests that class against a parent type, which a subclass can use in its support check.
 */
package com.selnotix.kmss.sys.person.interfaces;

import com.selnotix.kmss.sys.person.service.plugin.FavoriteCategoryInfo;
import com.selnotix.kmss.util.ClassUtils;

/**
 * 抽象我的收藏的分类转换器<br/>
 * 提供常用方法
 * 
 */
public abstract class AbstractFavoriteCategoryDialogSupportHandler implements
		FavoriteCategoryDialogSupportHandler {

	protected Class<?> getModelClass(FavoriteCategoryInfo category) {
		try {
			return ClassUtils.forName(category.getModelName());
		} catch (Exception e) {
			// Any lookup failure, such as an unknown class name, is rethrown unchecked, so
			// isAssignableFrom can also throw instead of returning false.
			throw new RuntimeException(e);
		}
	}

	protected boolean isAssignableFrom(Class<?> parent,
			FavoriteCategoryInfo category) {
		return parent.isAssignableFrom(getModelClass(category));
	}
}
