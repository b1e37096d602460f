/*
 * Stand-in for the Exchange Web Services Java API 1.x (flat package, not on Maven Central): only the
 * members this project calls. No EWS client is bundled: items are built and read locally, and every
 * call that needs the Exchange server fails as a connection failure would (see ExchangeService).
 */
package microsoft.exchange.webservices.data;

/**
 * A property of an item that searches and property sets name.
 */
public class PropertyDefinition {

	private final String uri;

	PropertyDefinition(String uri) {
		this.uri = uri;
	}

	@Override
	public String toString() {
		return uri;
	}
}
