package com.selnotix.kmss.component.dbop.ds;

import com.selnotix.kmss.util.StringUtil;

/**
 * DataSet的Template方法
 * 
 * <p>
 * 主要把对DataSet的各种设置统一封装和管理，只需要关注IDsAction的实现。
 */
public class DSTemplate {

	/**
	 * 执行方法
	 * 
	 * @param action
	 * @return
	 */
	public static Object execute(IDsAction action) throws Exception {
		return execute((String) null, action);
	}

	/**
	 * 执行方法
	 * 
	 * @param dsName
	 * @param action
	 * @return
	 */
	public static Object execute(String dsName, IDsAction action)
			throws Exception {
		return execute(dsName, action, true);
	}

	/**
	 * 
	 * @param dsName
	 * @param action
	 * @param canRollback
	 * @return
	 */
	public static Object execute(String dsName, IDsAction action, boolean canRollback)
			throws Exception {
		DataSet ds = null;
		try {
			// 初次建立连接，主要用来验证数据库
			ds = new DataSet(dsName);
		} catch (Exception e) {
			throw new Exception("connect db error");
		}
		// 执行指定操作
		return execute(ds, action, canRollback);
	}

	/**
	 * 
	 * @param ds
	 * @param action
	 * @param canRollback
	 *            是否在出错后回滚事务
	 * @return
	 */
	public static Object execute(DataSet ds, IDsAction action,
			boolean canRollback) throws Exception {

		// 参数验证
		assertNotNull(ds, "DataSet is null !");
		assertNotNull(action, "DSAction is null !");
		try {
			return doTryAction(ds, action);
		} catch (Exception e) {
			doCatch(ds, canRollback);
			throw e;
		} finally {
			doFinally(ds);
		}
	}

	/**
	 * 测试传入的参数
	 * 
	 * @param obj
	 *            传入的参数
	 * @param msg
	 *            String异常提示信息
	 */
	private static void assertNotNull(Object obj, String msg) {
		if (obj == null) {
			throw new RuntimeException(msg != null ? msg : "Args is null");
		}
	}

	/**
	 * 测试传入的参数
	 * 
	 * @param obj
	 *            String传入的参数
	 * @param msg
	 *            String异常提示信息
	 */
	private static void assertNotEmpty(String obj, String msg) {
		if (StringUtil.isNull(obj)) {
			throw new RuntimeException(msg != null ? msg : "Args is Empty");
		}
	}

	/**
	 * Try部分执行，主要避免方法过于复杂
	 * 
	 * 
	 * @param ds
	 * @param action
	 */
	private static Object doTryAction(DataSet ds, IDsAction action)
			throws Exception {
		Object r = null;
		// 1.打开事务
		ds.beginTran();
		// 2.执行操作
		r = action.doAction(ds);
		// 3.提交操作
		ds.commit();
		return r;
	}

	/**
	 * catch部分执行（允许回滚时执行回滚），主要避免方法过于复杂
	 * 
	 * 
	 * @param ds
	 * @param canRollback
	 */
	private static void doCatch(DataSet ds, boolean canRollback)
			throws Exception {

		if (canRollback) {
			ds.rollback();
		}

	}

	/**
	 * final部分执行（关闭连接），主要避免方法过于复杂
	 * 
	 * 
	 * @param ds
	 */
	private static void doFinally(DataSet ds) throws Exception {

		if (ds != null) {
			ds.close();
		}
	}

}
