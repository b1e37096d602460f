/*
 * Stand-in for the Ctrip corp open-API SDK (not on Maven Central): only the members this project calls.
 */
package corp.openapicalls.contract;

/**
 * App key and ticket that authorise one open-API request.
 */
public class Authentification {

	private final String appKey;
	private final String ticket;

	public Authentification(String appKey, String ticket) {
		this.appKey = appKey;
		this.ticket = ticket;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getTicket() {
		return ticket;
	}
}
