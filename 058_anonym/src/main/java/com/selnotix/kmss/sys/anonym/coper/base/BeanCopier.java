package com.selnotix.kmss.sys.anonym.coper.base;

/**
 * 描述：转化器：为了做异同类型的bean copy
 */
public interface BeanCopier<F, T> {

    /**
     * 将 source 对象里所有属性值复制给 destinationClass 类型的对象
     */
    T copy(F source, Class<T> destinationClass, String... ignoreProperties);

    /**
     * source 和 target 对象里同名的属性值复制给 target 对象
     */
    void copy(F source, T target, String... ignoreProperties);

}
