/*
 * Stand-in for the Exchange Web Services Java API 1.x (flat package, not on Maven Central): only the
 * members this project calls. No EWS client is bundled: items are built and read locally, and every
 * call that needs the Exchange server fails as a connection failure would (see ExchangeService).
 */
package microsoft.exchange.webservices.data;

/**
 * The server answered the request with an error.
 */
public class ServiceResponseException extends Exception {

	private static final long serialVersionUID = 1L;

	private final ServiceResponse response;

	public ServiceResponseException(ServiceResponse response) {
		super(response.getErrorMessage());
		this.response = response;
	}

	public ServiceResponse getResponse() {
		return response;
	}
}
