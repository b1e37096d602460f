/*
 * Serializable pair of optional bounds for a length or a count. The boxed Integer fields keep an
 * unset bound distinct from zero.
 */
package com.selnotix.kmss.sys.config.dict.models;

import java.io.Serializable;

/**
 * 长度或个数的下限和上限，未设置时为null
 */
public class DictSize implements Serializable {

	private static final long serialVersionUID = -4021335842370385590L;

	private Integer min = null;

	private Integer max = null;

	public Integer getMin() {
		return min;
	}

	public void setMin(Integer min) {
		this.min = min;
	}

	public Integer getMax() {
		return max;
	}

	public void setMax(Integer max) {
		this.max = max;
	}
}
