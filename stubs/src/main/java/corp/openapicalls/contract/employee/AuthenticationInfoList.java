/*
 * Stand-in for the Ctrip corp open-API SDK (not on Maven Central): only the members this project calls.
 */
package corp.openapicalls.contract.employee;

public class AuthenticationInfoList {

	private String sequence;
	private Authentication authentication;

	public String getSequence() {
		return sequence;
	}

	public void setSequence(String sequence) {
		this.sequence = sequence;
	}

	public Authentication getAuthentication() {
		return authentication;
	}

	public void setAuthentication(Authentication authentication) {
		this.authentication = authentication;
	}
}
