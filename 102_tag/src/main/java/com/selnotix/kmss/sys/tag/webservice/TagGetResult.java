/*
 * Plain holder returned by list calls: datas holds the strings found and returnState an int
 * status. Both stay unset until filled, so datas may be null.
 */
package com.selnotix.kmss.sys.tag.webservice;

import java.util.List;

/**
 * 标签服务的列表返回：数据与状态（见SysTagWebServiceConstant）。
 */
public class TagGetResult {

	private List<String> datas;

	private int returnState;

	public List<String> getDatas() {
		return datas;
	}

	public void setDatas(List<String> datas) {
		this.datas = datas;
	}

	public int getReturnState() {
		return returnState;
	}

	public void setReturnState(int returnState) {
		this.returnState = returnState;
	}
}
