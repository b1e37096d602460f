/*
 * Stand-in for the Ctrip corp open-API SDK (not on Maven Central): only the members this project calls.
 */
package corp.openapicalls.contract.setapproval.request;

public class SetApprovalServiceRequest {

	private SetApprovalRequest request;

	public SetApprovalRequest getRequest() {
		return request;
	}

	public void setRequest(SetApprovalRequest request) {
		this.request = request;
	}
}
