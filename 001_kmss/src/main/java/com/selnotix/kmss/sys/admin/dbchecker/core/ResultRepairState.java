/*
 * Carries the outcome of one repair: a state string, which the SQL strategy sets to one of the
 * three constants, plus a Suggest that is filled in when the repair fails.
 */
package com.selnotix.kmss.sys.admin.dbchecker.core;

/**
 * <Description>修复结果状态
 */
public class ResultRepairState {
	
	/**
	 * 执行成功
	 */
	public static final String STATE_SUCCESS = "SUCCESS";

	/**
	 * 执行中
	 */
	public static final String STATE_RUNNING = "RUNNING";
	
	/**
	 * 执行失败
	 */
	public static final String STATE_FAILURE = "FAILURE";
	
	
	/**
	 * 是否修复成功
	 */
	private String state;

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
	
	/**
	 * 修复失败返回的建议
	 */
	private Suggest suggest;

	public Suggest getSuggest() {
		return suggest;
	}

	public void setSuggest(Suggest suggest) {
		this.suggest = suggest;
	}
	
	
}
