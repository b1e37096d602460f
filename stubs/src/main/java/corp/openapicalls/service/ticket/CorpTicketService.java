/*
 * Stand-in for the Ctrip corp open-API SDK (not on Maven Central): only the members this project calls.
 */
package corp.openapicalls.service.ticket;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import corp.openapicalls.contract.ResponseStatus;
import corp.openapicalls.contract.ordercontroller.ticket.OrderSearchTicketResponse;
import corp.openapicalls.contract.ssologin.TicketModelResponse;
import corp.openapicalls.contract.ticket.TicketResponse;
import corp.openapicalls.service.CorpOpenApiClient;

/**
 * Fetches an access ticket for an app key and secret from the ticket address this project's own
 * code posts to. Every kind of ticket comes from that one address here; the version argument is not
 * sent. A failed call gives a reply whose status says so, never null.
 */
public class CorpTicketService {

	static final String TICKET_PATH = "/SwitchAPI/Order/Ticket";

	public static TicketResponse getApprovalTicket(String appKey, String appSecurity, String version) {
		return fetch(appKey, appSecurity);
	}

	public static TicketResponse getOrderAuditTicket(String appKey, String appSecurity, String version) {
		return fetch(appKey, appSecurity);
	}

	public static OrderSearchTicketResponse getEmployeeSyncTicket(String appKey, String appSecurity, String version) {
		TicketResponse ticket = fetch(appKey, appSecurity);
		OrderSearchTicketResponse reply = new OrderSearchTicketResponse();
		reply.setStatus(ticket.getStatus());
		reply.setTicket(ticket.getTicket());
		return reply;
	}

	/** The ticket comes back as the token of the single sign-on. */
	public static TicketModelResponse getSSOLoginTicket(String appKey, String appSecurity, String version,
			int ticketType, int ticketCount) {
		TicketResponse ticket = fetch(appKey, appSecurity);
		TicketModelResponse reply = new TicketModelResponse();
		reply.setSuccess(ticket.getStatus() != null && ticket.getStatus().getSuccess());
		reply.setToken(ticket.getTicket());
		reply.setMessage(ticket.getStatus() == null ? null : ticket.getStatus().getMessage());
		return reply;
	}

	private static TicketResponse fetch(String appKey, String appSecurity) {
		Map<String, String> body = new LinkedHashMap<String, String>();
		body.put("appKey", appKey);
		body.put("appSecurity", appSecurity);
		try {
			return CorpOpenApiClient.postJson(TICKET_PATH, JSON.toJSONString(body), TicketResponse.class);
		} catch (Exception e) {
			ResponseStatus status = new ResponseStatus();
			status.setMessage("ticket request failed: " + e);
			TicketResponse reply = new TicketResponse();
			reply.setStatus(status);
			return reply;
		}
	}
}
