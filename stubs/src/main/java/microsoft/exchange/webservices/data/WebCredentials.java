/*
 * Stand-in for the Exchange Web Services Java API 1.x (flat package, not on Maven Central): only the
 * members this project calls. No EWS client is bundled: items are built and read locally, and every
 * call that needs the Exchange server fails as a connection failure would (see ExchangeService).
 */
package microsoft.exchange.webservices.data;

/**
 * User name and password of a mailbox.
 */
public class WebCredentials extends ExchangeCredentials {

	private final String user;
	private final String password;

	public WebCredentials(String user, String password) {
		this.user = user;
		this.password = password;
	}
}
