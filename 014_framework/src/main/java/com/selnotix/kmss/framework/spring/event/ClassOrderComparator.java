package com.selnotix.kmss.framework.spring.event;

import java.util.Comparator;

import org.springframework.context.ApplicationEvent;

/**
 * 事件类型排序比较器
 * 
 */
public class ClassOrderComparator implements Comparator<Class<? extends ApplicationEvent>> {

    @Override
	public int compare(Class<? extends ApplicationEvent> o1,
			Class<? extends ApplicationEvent> o2) {
		// Never returns 0. A subtype, or the same class, sorts ahead of the other class.
		return o2.isAssignableFrom(o1) ? -1 : 1;
	}

}
