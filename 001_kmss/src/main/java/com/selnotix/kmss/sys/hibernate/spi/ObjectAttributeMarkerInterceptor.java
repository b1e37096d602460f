/*
 * A lazy-attribute loading interceptor that keeps the lazy-loading behaviour of its Hibernate
 * parent but overrides the uninitialized-attribute check; toString shows the entity name.
 */
package com.selnotix.kmss.sys.hibernate.spi;

import java.util.Set;

import org.hibernate.bytecode.enhance.spi.interceptor.BytecodeLazyAttributeInterceptor;
import org.hibernate.bytecode.enhance.spi.interceptor.LazyAttributeLoadingInterceptor;
import org.hibernate.engine.spi.SharedSessionContractImplementor;

/**
 * 懒加载拦截器，始终报告没有未初始化的属性
 *
 */
@Deprecated
public class ObjectAttributeMarkerInterceptor extends LazyAttributeLoadingInterceptor implements BytecodeLazyAttributeInterceptor {

	public ObjectAttributeMarkerInterceptor(String entityName, Object identifier,Set<String> lazyFields,
			SharedSessionContractImplementor session) {
		super(entityName, identifier, lazyFields, session);
	}

	/**
	 * Ignores lazyFields entirely: even when {"body"} is passed to the constructor, the answer is
	 * still false.
	 */
	public boolean hasAnyUninitializedAttributes() {
		return false;
	}

	@Override
	public String toString() {
		return "ObjectAttributeMarkerInterceptor(" +
				"entityName=" + this.getEntityName()+
				")";
	}
}
