/*
 * Holds what an upstream query passes back: count and firstRow strings, plus four MetaData control
 * lists, one each for sum, maximum, minimum and average. It only stores values; every field starts
 * null and no list is created on demand, so readers must check for null.
 */
package com.selnotix.kmss.sys.modeling.base.util.jmodel.config;

import com.selnotix.kmss.sys.modeling.base.util.jmodel.abst.ActionJson;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.MetaData;

import java.util.List;

/**
 * PreQuery下游字段值
 */
public class PreQueryBackValue extends ActionJson {
	/**
	 * 计算
	 */
	private String count;
	/**
	 * 第一条
	 */
	private String firstRow;
	/**
	 * 汇总
	 */
	private List<MetaData> sum;
	/**
	 * 取最大
	 */
	private List<MetaData> max;
	/**
	 * 取最小 
	 */
	private List<MetaData> min;
	/**
	 * 平均
	 */
	private List<MetaData> avg;

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getFirstRow() {
		return firstRow;
	}

	public void setFirstRow(String firstRow) {
		this.firstRow = firstRow;
	}

	/**
	 * Returns null until set, since no empty default is provided; the same holds for max, min and
	 * avg.
	 */
	public List<MetaData> getSum() {
		return sum;
	}

	public void setSum(List<MetaData> sum) {
		this.sum = sum;
	}

	public List<MetaData> getMax() {
		return max;
	}

	public void setMax(List<MetaData> max) {
		this.max = max;
	}

	public List<MetaData> getMin() {
		return min;
	}

	public void setMin(List<MetaData> min) {
		this.min = min;
	}

	public List<MetaData> getAvg() {
		return avg;
	}

	public void setAvg(List<MetaData> avg) {
		this.avg = avg;
	}
}
