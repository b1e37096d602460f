/*
 * Stand-in for the Exchange Web Services Java API 1.x (flat package, not on Maven Central): only the
 * members this project calls. No EWS client is bundled: items are built and read locally, and every
 * call that needs the Exchange server fails as a connection failure would (see ExchangeService).
 */
package microsoft.exchange.webservices.data;

import java.util.Date;

/**
 * A person invited to a meeting, and the answer the server recorded for them.
 */
public class Attendee extends EmailAddress {

	private MeetingResponseType responseType;
	private Date lastResponseTime;
	private String mailboxType;

	public Attendee(String address) {
		super(address);
	}

	public MeetingResponseType getResponseType() {
		return responseType;
	}

	public Date getLastResponseTime() {
		return lastResponseTime;
	}

	public String getMailboxType() {
		return mailboxType;
	}
}
