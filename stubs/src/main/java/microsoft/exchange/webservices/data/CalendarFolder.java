/*
 * Stand-in for the Exchange Web Services Java API 1.x (flat package, not on Maven Central): only the
 * members this project calls. No EWS client is bundled: items are built and read locally, and every
 * call that needs the Exchange server fails as a connection failure would (see ExchangeService).
 */
package microsoft.exchange.webservices.data;

public class CalendarFolder extends Folder {

	protected CalendarFolder(ExchangeService service, FolderId id) {
		super(service, id);
	}

	/** Opens a well-known calendar folder of the mailbox; needs the server. */
	public static CalendarFolder bind(ExchangeService service, WellKnownFolderName name) throws Exception {
		throw service.notConnected("GetFolder " + name);
	}
}
