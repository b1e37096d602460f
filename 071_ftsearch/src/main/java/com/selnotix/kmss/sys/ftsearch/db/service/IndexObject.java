/*
 * Index operations on one object at a time: create, update or delete its entry.
 */
package com.selnotix.kmss.sys.ftsearch.db.service;

/**
 * 对单个对象操作接口
 * 
 */
public interface IndexObject {

	public void createIndex(Object obj) throws Exception;

	public void updateIndex(Object obj) throws Exception;

	public void deleteIndex(Object obj) throws Exception;
}
