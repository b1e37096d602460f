/*
 * Filters a collection of link beans by a search key. evaluate accepts an element whose name or
 * url property contains the key, and from applies that test through Commons Collections.
 */
package com.selnotix.kmss.sys.person.util;

import java.util.Collection;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

/**
 * <pre>
 *  功能描述：为了实现字段输入框按Key筛选相应链接所写的筛选条件类
 *
 * @Class SelectPredicate.java
 * @Package com.selnotix.kmss.sys.person.util
 *
 * </pre>
 */
public class SelectPredicate implements Predicate {

    private final String key;

    public SelectPredicate(String key) {
        this.key = key;
    }

    @Override
    public boolean evaluate(Object link) {
        try {
            // 按分类名称（name属性值）筛选
            String tempKey = (String) PropertyUtils.getProperty(link, "name");
            // This is a case-sensitive substring test, so the key "doc" matches the name "My docs"
            // or the url "/km/doc/index.jsp".
            if (tempKey != null && tempKey.indexOf(key) > -1) {
                return true;
            }
            // 按链接地址（url属性值）筛选
            tempKey = (String) PropertyUtils.getProperty(link, "url");
            if (tempKey != null && tempKey.indexOf(key) > -1) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }


    @SuppressWarnings("unchecked")
    public <T extends Collection<?>> T from(final T list) {
        // A null or empty key returns the same collection instance; otherwise a new collection of
        // the matching elements is built.
        if (key == null || key.length() == 0) {
            return list;
        }
        return (T) CollectionUtils.select(list, this);
    }
}
