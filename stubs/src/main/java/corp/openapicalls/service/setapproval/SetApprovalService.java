/*
 * Stand-in for the Ctrip corp open-API SDK (not on Maven Central): only the members this project calls.
 */
package corp.openapicalls.service.setapproval;

import corp.openapicalls.contract.ResponseStatus;
import corp.openapicalls.contract.setapproval.request.SetApprovalServiceRequest;
import corp.openapicalls.contract.setapproval.response.SetApprovalResponse;
import corp.openapicalls.service.CorpOpenApiClient;

/**
 * Sends one approval form (with its flight, hotel or train endorsements) to the open API.
 */
public class SetApprovalService {

	static final String PATH = "/SwitchAPI/Approval/SetApproval";

	/** A failed call gives a reply whose status carries the error, never null. */
	public SetApprovalResponse SetApproval(SetApprovalServiceRequest request) {
		try {
			return CorpOpenApiClient.post(PATH, request.getRequest(), SetApprovalResponse.class);
		} catch (Exception e) {
			ResponseStatus status = new ResponseStatus();
			status.setMessage("approval request failed: " + e);
			SetApprovalResponse reply = new SetApprovalResponse();
			reply.setStatus(status);
			return reply;
		}
	}
}
