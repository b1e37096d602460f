package com.selnotix.kmss.component.dbop.ds;

/**
 * DSAction
 * 
 * <p>
 * 实现IDsAction，并且提供了传参构造，执行时将参数一并传给操作方法。
 * 
 */
public abstract class DSAction<T> implements IDsAction {

	private T actionParam = null;

	/**
	 * 指定传参对象
	 * 
	 * @param param
	 */
	public DSAction(T param) {
		this.actionParam = param;
	}

	@Override
	public Object doAction(DataSet ds) throws Exception {
		return doAction(ds, actionParam);
	}

	/**
	 * 操作方法
	 * 
	 * @param ds
	 * @param param
	 * @return
	 * @throws Exception
	 */
	public abstract Object doAction(DataSet ds, T param) throws Exception;

}
