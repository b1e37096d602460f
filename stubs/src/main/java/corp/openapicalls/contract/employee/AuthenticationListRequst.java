/*
 * Stand-in for the Ctrip corp open-API SDK (not on Maven Central): only the members this project calls.
 */
package corp.openapicalls.contract.employee;

import java.util.List;

public class AuthenticationListRequst {

	private String ticket;
	private String corporationID;
	private String appkey;
	private List<AuthenticationInfoList> authenticationInfoList;

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public String getCorporationID() {
		return corporationID;
	}

	public void setCorporationID(String corporationID) {
		this.corporationID = corporationID;
	}

	public String getAppkey() {
		return appkey;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public List<AuthenticationInfoList> getAuthenticationInfoList() {
		return authenticationInfoList;
	}

	public void setAuthenticationInfoList(List<AuthenticationInfoList> authenticationInfoList) {
		this.authenticationInfoList = authenticationInfoList;
	}
}
