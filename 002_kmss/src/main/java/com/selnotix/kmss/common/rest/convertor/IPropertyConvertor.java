package com.selnotix.kmss.common.rest.convertor;

/**
 * 请求响应内容转换器接口
 *
 */
public interface IPropertyConvertor {

    /**
     * Separates settings, each written key:value, e.g. "a:1;b:2".
     */
    String PROPERTY_DELEMITER = ";";

	String KEY_VALUE_DELEMITER = ":";

    /**
     * 进行转换
     * @param propValue 需要处理的属性值
     * @param context 属性转换上下文环境
     * @return 处理后的属性值
     */
    Object convert(Object propValue, PropertyConvertorContext context);

}
