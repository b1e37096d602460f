/*
 * Finds ParseHandler implementations under a package by scanning class files with Spring's
 * candidate-component scanner, then loads each match with the default class loader and returns
 * them in scan order, with no duplicates.
 */
package com.selnotix.kmss.sys.xform.mobile;

import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;

import java.util.LinkedHashSet;
import java.util.Set;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AssignableTypeFilter;
import org.springframework.util.ClassUtils;

/**
 * 在类路径的指定包下查找控件解析器(ParseHandler 的可实例化实现类)
 */
public class ClassPathScanningExecutor {

	@SuppressWarnings("unchecked")
	public Set<Class<ParseHandler>> findParseHandlers(String basePackage) {
		// Passing false turns off Spring's default annotation filters, so only the ParseHandler
		// type filter below decides which classes match, whether annotated or not.
		ClassPathScanningCandidateComponentProvider provider = new ClassPathScanningCandidateComponentProvider(
				false);
		provider.addIncludeFilter(new AssignableTypeFilter(ParseHandler.class));
		Set<Class<ParseHandler>> classes = new LinkedHashSet<Class<ParseHandler>>();
		ClassLoader loader = ClassUtils.getDefaultClassLoader();
		for (BeanDefinition definition : provider
				.findCandidateComponents(basePackage)) {
			classes.add((Class<ParseHandler>) ClassUtils.resolveClassName(
					definition.getBeanClassName(), loader));
		}
		return classes;
	}
}
