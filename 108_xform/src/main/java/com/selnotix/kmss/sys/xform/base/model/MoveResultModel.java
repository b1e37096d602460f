/*
 * Counts of a history-data migration: total rows to move, successes and failures, each starting at
 * zero; nothing here keeps success plus error equal to total.
 */
package com.selnotix.kmss.sys.xform.base.model;

/**
 * 迁移历史数据的结果: 需迁移的总数、成功数和失败数
 */
public class MoveResultModel {

	private int total;

	private int success;

	private int error;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getSuccess() {
		return success;
	}

	public void setSuccess(int success) {
		this.success = success;
	}

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}
}
