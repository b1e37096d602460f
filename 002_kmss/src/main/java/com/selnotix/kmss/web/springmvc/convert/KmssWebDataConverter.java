package com.selnotix.kmss.web.springmvc.convert;

import org.springframework.core.convert.converter.Converter;

/**
 * 由KmssWebDataConversionServiceFactoryBean自动注册的Converter，将S类型转为T类型
 *
 */
public interface KmssWebDataConverter<S, T> extends Converter<S, T> {
}
