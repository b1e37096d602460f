/*
 * Stand-in for the Ctrip corp open-API SDK (not on Maven Central): only the members this project calls.
 */
package corp.openapicalls.contract.ssologin;

public class SSOLoginModel {

	private String appKey;
	private String appSecurity;
	private String ticket;
	private String employeeID;
	private String TA;
	private String signature;
	private String backurl;

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getAppSecurity() {
		return appSecurity;
	}

	public void setAppSecurity(String appSecurity) {
		this.appSecurity = appSecurity;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public String getEmployeeID() {
		return employeeID;
	}

	public void setEmployeeID(String employeeID) {
		this.employeeID = employeeID;
	}

	public String getTA() {
		return TA;
	}

	public void setTA(String TA) {
		this.TA = TA;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getBackurl() {
		return backurl;
	}

	public void setBackurl(String backurl) {
		this.backurl = backurl;
	}
}
