/*
 * Adds to IBaseAuthModel a list of temporary co-handling entries, a circulation flag and the class
 * name of those entries; TemporaryAuthModel treats the entries as TemporaryAuthMain objects.
 */
package com.selnotix.kmss.sys.right.interfaces;

import java.util.List;

/**
 * 多人协同接口
 * 
 */
public interface ITemporaryAuthModel extends IBaseAuthModel {

	/**
	 * 有权限协同处理，但流程流向不改变，阅读者绑定各个流程节点<br>
	 * 重写接口时必填
	 */
	boolean getNewCirculation();
	
	/**
	 * 返回多人协办类名<br>
	 */
	String getTemporaryAuthTMainClass();

	/**
	 * 临时有权阅读相关
	 */
	public List getAuthTemporary();
	public void setAuthTemporary(List authTemporary);
}
