/*
 * Registers each bean that SpringBeanUtil.getBeansForType finds for KmssWebDataConverter as a
 * converter, before the base class builds the formatting conversion service.
 */
package com.selnotix.kmss.web.springmvc.convert;

import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.HashSet;
import java.util.List;

import org.springframework.format.support.FormattingConversionServiceFactoryBean;

public class KmssWebDataConversionServiceFactoryBean
		extends FormattingConversionServiceFactoryBean {

	@Override
	public final void afterPropertiesSet() {
		List<?> beans = SpringBeanUtil.getBeansForType(KmssWebDataConverter.class);
		// With no beans found, any converters configured earlier stay; otherwise this set replaces
		// them.
		if (beans != null && !beans.isEmpty()) {
			this.isValid(beans);
			super.setConverters(new HashSet<>(beans));
		}
		super.afterPropertiesSet();
	}

	protected boolean isValid(List<?> beans) {
		return true;
	}
}
