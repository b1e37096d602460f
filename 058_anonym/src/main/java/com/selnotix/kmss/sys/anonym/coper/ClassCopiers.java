/*
 * Copies one model object into another in two passes. Spring's BeanUtils first copies all
 * same-named properties. Then each entry of a per-instance property map copies a source property,
 * optionally one level nested, into a differently named target property. Instances come from
 * create, which takes the source class, the target class and the map from an IBaseMapper. Map
 * entries that cannot be resolved or applied are skipped silently, so one bad mapping never aborts
 * the copy.
 */
package com.selnotix.kmss.sys.anonym.coper;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.anonym.base.mapper.IBaseMapper;
import com.selnotix.kmss.sys.anonym.constants.SysAnonymConstant;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.BeanUtils;
import org.springframework.util.ClassUtils;

public class ClassCopiers {
    /**
     * Held per instance. Each create call with a non-null map sets the mappings for the
     * ClassCopiers it returns only.
     */
    private Map<?, ?> properties = new ConcurrentHashMap<>();

    // 发出类型
    private Class<?> source;

    // 目标类型
    private Class<?> target;

    public Class<?> getSource() {
        return source;
    }

    public Class<?> getTarget() {
        return target;
    }

    /**
     * Package-private, so code outside this package gets instances through create.
     */
    ClassCopiers(Class<?> source, Class<?> target) {
        this.source = source;
        this.target = target;
    }

    /**
     * 构造器创建
     */
    public static ClassCopiers create(IBaseMapper baseMaper) {
        ClassCopiers copiers = new ClassCopiers(baseMaper.getSource(), baseMaper.getTarget());
        // A null map keeps the empty default mappings.
        if (baseMaper.getPropertyMap() != null) {
            copiers.properties = baseMaper.getPropertyMap();
        }
        return copiers;
    }

    /**
     * The target class needs an accessible no-arg constructor. If instantiation fails, this
     * throws IllegalStateException.
     */
    public IBaseModel copy(IBaseModel source, String... ignoreProperties) {
        try {
            IBaseModel newTarget = (IBaseModel) (getTarget()).newInstance();
            copy(source, newTarget, ignoreProperties);
            return newTarget;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("Cannot instantiate " + getTarget().getName(), e);
        }
    }


    /**
     * The ignoreProperties names only affect the BeanUtils pass. Map entries run afterwards and
     * can write any property, ignored ones included, overwriting values from the first pass.
     */
    public void copy(IBaseModel source, IBaseModel target, String... ignoreProperties) {
        BeanUtils.copyProperties(source, target, ignoreProperties);
        if (properties != null) {
            // Each map key is a source property name and its value is the target property name;
            // both are cast to String.
            Iterator<?> iter = properties.keySet().iterator();
            while (iter.hasNext()) {
                // An unknown property makes getPropertyDescriptor return null, so the next call
                // throws NullPointerException. That, like access or invocation failures, is caught
                // below and the loop moves on to the next entry.
                try {
                    String property = (String) iter.next();
                    String value = (String) properties.get(property);
                    PropertyDescriptor tp;
                    PropertyDescriptor sp;
                    // When the target name is one of the default file keys, the target receives
                    // the key string itself rather than a value read from the source. For example,
                    // an entry x -> k sets target.k to "x".
                    if (SysAnonymConstant.getDefaultFileKeys().contains(value)) {

                        tp = BeanUtils.getPropertyDescriptor(target.getClass(), value);
                        Method setMethod = tp.getWriteMethod();
                        //单独处理set方法
                        setMethod.invoke(target, property);
                    } else {
                        tp = BeanUtils.getPropertyDescriptor(target.getClass(), value);
                        Method setMethod = tp.getWriteMethod();
                        // Opens setters declared on non-public classes so that invoke does not
                        // throw IllegalAccessException.
                        if (!Modifier.isPublic(setMethod.getDeclaringClass().getModifiers())) {
                            setMethod.setAccessible(true);
                        }
                        // 处理嵌套情况
                        if (property.indexOf(".") != -1) {
                            // Splits at the first dot only, so "teacher.fdName" reads
                            // source.getTeacher() and then getFdName() on the result. There is no
                            // type check on this path; a mismatch surfaces as
                            // IllegalArgumentException and the entry is skipped.
                            String parent = property.substring(0, property.indexOf("."));
                            String child = property.substring(property.indexOf(".") + 1);
                            sp = BeanUtils.getPropertyDescriptor(source.getClass(), parent);
                            Method getMethod = sp.getReadMethod();
                            Object parentObj = getMethod.invoke(source);
                            sp = BeanUtils.getPropertyDescriptor(parentObj.getClass(), child);
                            getMethod = sp.getReadMethod();
                            setMethod.invoke(target, getMethod.invoke(parentObj));
                        } else {

                            sp = BeanUtils.getPropertyDescriptor(source.getClass(), property);
                            Method getMethod = sp.getReadMethod();
                            if (!Modifier.isPublic(getMethod.getDeclaringClass().getModifiers())) {
                                getMethod.setAccessible(true);
                            }
                            // isAssignable accepts primitive and wrapper pairs, so an int getter
                            // can feed an Integer setter. Any other mismatch drops the entry
                            // without error.
                            if (ClassUtils.isAssignable(setMethod.getParameterTypes()[0], getMethod.getReturnType())) {
                                setMethod.invoke(target, getMethod.invoke(source));
                            }
                        }

                    }

                } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | NullPointerException e) {
                    // 无法映射的属性直接跳过
                }
            }
        }
    }

}
