/*
 * Stand-in for the Exchange Web Services Java API 1.x (flat package, not on Maven Central): only the
 * members this project calls. No EWS client is bundled: items are built and read locally, and every
 * call that needs the Exchange server fails as a connection failure would (see ExchangeService).
 */
package microsoft.exchange.webservices.data;

/**
 * A mailbox folder on the server.
 */
public class Folder {

	protected final ExchangeService service;
	private final FolderId id;

	protected Folder(ExchangeService service, FolderId id) {
		this.service = service;
		this.id = id;
	}

	/** Opens a well-known folder of the mailbox; needs the server. */
	public static Folder bind(ExchangeService service, WellKnownFolderName name) throws Exception {
		throw service.notConnected("GetFolder " + name);
	}

	public FindItemsResults<Item> findItems(SearchFilter filter, ItemView view) throws Exception {
		return service.findItems(id, filter, view);
	}
}
