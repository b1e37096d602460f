/*
 * Contract for writing Hibernate mapping files for custom forms, rebuilding the session factory,
 * and reporting the mapped properties of an entity.
 */
package com.selnotix.kmss.sys.xform.service;

/**
 * 自定义表单配置文件写入
 *
 */
public interface HbmFileService {
	
	public final static String MODEL_NAME_PREFIX="com.selnotix.kmss.";
	/**
	 * @param fdModelName
	 * @param fdOutHbmXml
	 */
	public String writeFile(String fdModelName, String fdOutHbmXml) throws Exception;
	
	public void rebuildSession() throws Exception ;
	
	/**
	 * 打印实体映射的属性及字段信息
	 * @throws Exception
	 */
	public String getConfigInfo(String fdModelName) throws Exception;
}
