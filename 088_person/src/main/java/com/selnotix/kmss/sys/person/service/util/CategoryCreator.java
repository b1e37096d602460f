/*
 * Callback that LinksCategoryPushStrategy uses to build a new personal category for a pushed
 * system category.
 */
package com.selnotix.kmss.sys.person.service.util;

import com.selnotix.kmss.sys.person.model.AuthNavCategory;

public interface CategoryCreator<T, C extends AuthNavCategory<?>> {
    /**
     * 创建目录分类
     *
     * @param category 系统分类
     * @return
     */
    T create(C category);
}
