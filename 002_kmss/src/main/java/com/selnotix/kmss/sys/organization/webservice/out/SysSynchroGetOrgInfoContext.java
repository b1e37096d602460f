package com.selnotix.kmss.sys.organization.webservice.out;

/**
 * Asks for the elements changed after beginTimeStamp ("yyyy-MM-dd HH:mm:ss.SSS"; empty: all),
 * at most count of them (0 or less: no limit) but for the rest of those changed at the time of
 * the last one, which come too.
 */
public class SysSynchroGetOrgInfoContext {

	private String beginTimeStamp;

	private int count;

	public String getBeginTimeStamp() {
		return beginTimeStamp;
	}

	public void setBeginTimeStamp(String beginTimeStamp) {
		this.beginTimeStamp = beginTimeStamp;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
