/*
 * Orders dictionary properties by their display names, using Chinese pinyin order. The display
 * name comes from the resource bundle when a message key is present, and otherwise from the label
 * of an extend property. A property whose name cannot be resolved makes the comparison throw
 * instead of sorting it anywhere. One shared instance is exposed.
 */
package com.selnotix.kmss.sys.modeling.base.util;

import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.comparator.ChinesePinyinComparator;

import java.util.Comparator;

/**
 * 字段属性比较器，基于名称
 */
public class SysDictPropertyComparator
        implements Comparator<SysDictCommonProperty> {
    private static final SysDictPropertyComparator instance = new SysDictPropertyComparator();

    public static SysDictPropertyComparator getInstance() {
        return instance;
    }

    /**
     * 基于名称对字段进行排序
     */
    @Override
    public int compare(SysDictCommonProperty prop1,
            SysDictCommonProperty prop2) {
        // Null arguments are rejected rather than ordered first or last.
        if (prop1 == null || prop2 == null) {
            throw new IllegalArgumentException("两个参数都不能为空");
        }
        //获取比较的对象
        String name1 = getCompareName(prop1);
        String name2 = getCompareName(prop2);
        if (name1 == null) {
            // A missing name aborts the whole sort; the message shows the key, which may be null
            // or empty when a label-only property had no label.
            throw new RuntimeException("无法获取资源："
                    + prop1.getMessageKey());
        }
        if (name2 == null) {
            throw new RuntimeException("无法获取资源："
                    + prop2.getMessageKey());
        }

        return ChinesePinyinComparator.compare(name1, name2);
    }

    private String getCompareName(SysDictCommonProperty prop) {
        String name = null;
        // The message key takes precedence; a property with no key that is not an extend property
        // yields null.
        if (StringUtil.isNotNull(prop.getMessageKey())) {
            name = ResourceUtil.getString(prop.getMessageKey());
        } else if (prop instanceof SysDictExtendProperty) {
            name = ((SysDictExtendProperty) prop).getLabel();
        }
        return name;
    }

}
