/*
 * Chooses which ISysTagDataMixService to use. After Spring sets its properties, init loads every
 * bean of that type once into a static list sorted by ascending getOrder. getBean returns the
 * first enabled bean, or the first in that order when none is enabled.
 */
package com.selnotix.kmss.sys.tag.service.spring;

import com.selnotix.kmss.sys.tag.service.ISysTagDataMixService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.springframework.beans.factory.InitializingBean;

public class SysTagDataMixFactory implements InitializingBean {

	/**
	 * Static, so all instances share it and it is filled only on the first init; getBean needs it
	 * filled.
	 */
	private static List<ISysTagDataMixService> beans;

	public void afterPropertiesSet() throws Exception {
		init();
	}

	private void init() {
		if (beans == null) {
			beans = SpringBeanUtil.getBeansForType(ISysTagDataMixService.class);
			Collections.sort(beans, new Comparator<ISysTagDataMixService>() {
				@Override
				public int compare(ISysTagDataMixService m1, ISysTagDataMixService m2) {
					if (m1.getOrder() < m2.getOrder())
						return -1;
					return 1;
				}
			});
		}
	}

	public ISysTagDataMixService getBean() throws Exception {
		Iterator<ISysTagDataMixService> iterator = beans.iterator();
		while (iterator.hasNext()) {
			ISysTagDataMixService bean = iterator.next();
			if (bean.enable()) {
				return bean;
			}
		}
		return beans.get(0);
	}
}
