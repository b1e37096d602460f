/*
 * Stand-in for the Ctrip corp open-API SDK (not on Maven Central): only the members this project calls.
 */
package corp.openapicalls.service.employee;

import java.util.Collections;

import corp.openapicalls.contract.employee.AuthenticationInfoListResponse;
import corp.openapicalls.contract.employee.AuthenticationListRequst;
import corp.openapicalls.contract.employee.ErrorMessage;
import corp.openapicalls.service.CorpOpenApiClient;

/**
 * Sends a batch of employees to the open API.
 */
public class MultipleEmployeeSyncService {

	static final String PATH = "/SwitchAPI/Employee/MultipleEmployeeSync";

	/** A failed call gives the result "Failed" with the error as its one message, never null. */
	public AuthenticationInfoListResponse MultipleEmployeeSync(AuthenticationListRequst request) {
		try {
			return CorpOpenApiClient.post(PATH, request, AuthenticationInfoListResponse.class);
		} catch (Exception e) {
			ErrorMessage error = new ErrorMessage();
			error.setMessage("employee sync request failed: " + e);
			AuthenticationInfoListResponse reply = new AuthenticationInfoListResponse();
			reply.setResult("Failed");
			reply.setErrorMessageList(Collections.singletonList(error));
			return reply;
		}
	}
}
