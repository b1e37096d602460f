/*
 * Stand-in for the Ctrip corp open-API SDK (not on Maven Central): only the members this project calls.
 */
package corp.openapicalls.contract.employee;

import java.util.List;

public class AuthenticationInfoListResponse {

	private String result;
	private List<ErrorMessage> errorMessageList;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public List<ErrorMessage> getErrorMessageList() {
		return errorMessageList;
	}

	public void setErrorMessageList(List<ErrorMessage> errorMessageList) {
		this.errorMessageList = errorMessageList;
	}
}
