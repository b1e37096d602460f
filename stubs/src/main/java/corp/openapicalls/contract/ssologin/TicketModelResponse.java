/*
 * Stand-in for the Ctrip corp open-API SDK (not on Maven Central): only the members this project calls.
 */
package corp.openapicalls.contract.ssologin;

public class TicketModelResponse {

	private boolean success;
	private String token;
	private String message;

	public boolean getSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
