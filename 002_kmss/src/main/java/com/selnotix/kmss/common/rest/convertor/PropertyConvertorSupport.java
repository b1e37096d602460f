/*
 * Base for property convertors that parses the convertor's settings string from the context into a
 * key-value map for subclasses to read.
 */
package com.selnotix.kmss.common.rest.convertor;

import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 属性转换处理器抽象类
 */
public abstract class PropertyConvertorSupport implements IPropertyConvertor{

    /**
     * 解析处理器配置参数
     *
     * @param context
     * @return
     */
    public Map<String, String> getProps(PropertyConvertorContext context){
        String convertorProps = context.getConvertorProps();
        HashMap<String, String> props = new HashMap<>();
        if (StringUtil.isNull(convertorProps)){
            return props;
        }
        // "a:1;b:2" splits into the items a:1 and b:2, giving {a=1, b=2}. A repeated key keeps its
        // last value because put overwrites.
        String[] propItems = convertorProps.split(PROPERTY_DELEMITER);
        for (int i = 0; i < propItems.length; i++) {
            String propItem = propItems[i];
            // [0]参数key [1]参数value
            String[] item = propItem.split(KEY_VALUE_DELEMITER);
            // An item with no colon, such as "c", yields one part and is dropped, while "d:1:2"
            // stores only d=1.
            if (item.length < 2) {
                continue;
            }
            // 忽略参数个数问题
            props.put(item[0], item[1]);
        }
        return props;
    }
}
