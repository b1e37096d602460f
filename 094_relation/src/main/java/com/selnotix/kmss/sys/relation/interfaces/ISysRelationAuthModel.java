/*
 * Exposes a model's reader lists: other readers, readable and settable, and all readers,
 * read-only.
 */
package com.selnotix.kmss.sys.relation.interfaces;

import java.util.List;

/**
 * 定义获得访问列表的接口
 * 
 */
public interface ISysRelationAuthModel {

	public List getAuthOtherReaders();

	public void setAuthOtherReaders(List readers);

	public List getAuthAllReaders();
}
