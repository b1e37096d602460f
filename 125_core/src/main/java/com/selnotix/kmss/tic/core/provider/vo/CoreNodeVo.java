/*
 * Value object pairing a TicCoreNode with an Integer index through plain getters and setters; it
 * holds no logic, accepts null for either field and checks nothing it is given.
 */
package com.selnotix.kmss.tic.core.provider.vo;

import com.selnotix.kmss.tic.core.provider.model.TicCoreNode;

public class CoreNodeVo {

	private Integer moreValueIndex;
	private TicCoreNode ticCoreNode;

	public Integer getMoreValueIndex() {
		return moreValueIndex;
	}

	public void setMoreValueIndex(Integer moreValueIndex) {
		this.moreValueIndex = moreValueIndex;
	}

	public TicCoreNode getTicCoreNode() {
		return ticCoreNode;
	}

	public void setTicCoreNode(TicCoreNode ticCoreNode) {
		this.ticCoreNode = ticCoreNode;
	}
}
