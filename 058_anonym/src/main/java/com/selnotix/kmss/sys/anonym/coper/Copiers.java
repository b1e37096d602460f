/*
 * Generic counterpart of ClassCopiers: it copies source to target through BeanUtils, then applies
 * a map of source-to-target property names with one-level nesting. Unlike ClassCopiers, create
 * stores the mapper's map on this same instance and returns it. Every later copy call on that
 * instance therefore uses the last map set. The types come from the generic parameters or the
 * destination class argument, and there is no special branch for default file keys.
 */
package com.selnotix.kmss.sys.anonym.coper;

import com.selnotix.kmss.sys.anonym.base.mapper.IBaseMapper;
import com.selnotix.kmss.sys.anonym.coper.base.Copier;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.BeanUtils;
import org.springframework.util.ClassUtils;

public class Copiers<S, T> implements Copier<S, T> {

    /**
     * Empty until create supplies a non-null map; with the empty map only the BeanUtils pass runs.
     */
    private Map<?, ?> properties = new ConcurrentHashMap<>();

    @Override
    public T copy(S source, Class<T> destinationClass, String... ignoreProperties) {
        try {
            // 实例化泛型类
            T newTarget = destinationClass.newInstance();
            copy(source, newTarget, ignoreProperties);
            return newTarget;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("Cannot instantiate " + destinationClass.getName(), e);
        }
    }


    @Override
    public void copy(S source, T target, String... ignoreProperties) {
        BeanUtils.copyProperties(source, target, ignoreProperties);
        if (properties != null) {
            Iterator<?> iter = properties.keySet().iterator();
            while (iter.hasNext()) {
                try {
                    String property = (String) iter.next();
                    String value = (String) properties.get(property);

                    PropertyDescriptor tp;
                    PropertyDescriptor sp;
                    // The target descriptor is resolved before the source. An unknown target name
                    // yields null, and the NullPointerException caught below skips the entry.
                    tp = BeanUtils.getPropertyDescriptor(target.getClass(), value);

                    Method setMethod = tp.getWriteMethod();
                    if (!Modifier.isPublic(setMethod.getDeclaringClass().getModifiers())) {
                        setMethod.setAccessible(true);
                    }
                    // 处理嵌套情况
                    if (property.indexOf(".") != -1) {
                        // For a key such as "teacher.docSubject", parent is "teacher" and child is
                        // "docSubject". A null parent object also ends in a skipped entry.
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
                        if (ClassUtils.isAssignable(setMethod.getParameterTypes()[0], getMethod.getReturnType())) {
                            setMethod.invoke(target, getMethod.invoke(source));
                        }
                    }

                } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | NullPointerException e) {
                    // 无法映射的属性直接跳过
                }
            }
        }
    }


    /**
     * 构造器创建
     */
    @Override
    public Copier<S, T> create(IBaseMapper baseMapper) {
        // Assigns the mapper's map by reference, so later changes to that map affect this copier.
        // A null map leaves the previous one in place.
        if (baseMapper.getPropertyMap() != null) {
            properties = baseMapper.getPropertyMap();
        }
        return this;
    }
}
