/*
 * Implemented by a criteria container so nested criterion tags can report their keys through
 * regsiterKey.
 */
package com.selnotix.kmss.sys.ui.taglib.criteria;

/**
 * 筛选器标签: 其中的筛选项标签向它登记各自的条件key
 */
public interface CriterionRegister {

	public void regsiterKey(String key);
}
