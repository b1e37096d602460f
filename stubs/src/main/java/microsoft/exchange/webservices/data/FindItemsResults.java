/*
 * Stand-in for the Exchange Web Services Java API 1.x (flat package, not on Maven Central): only the
 * members this project calls. No EWS client is bundled: items are built and read locally, and every
 * call that needs the Exchange server fails as a connection failure would (see ExchangeService).
 */
package microsoft.exchange.webservices.data;

import java.util.ArrayList;

/**
 * One page of found items, and whether more pages follow.
 */
public class FindItemsResults<T extends Item> {

	private final ArrayList<T> items = new ArrayList<T>();
	private boolean moreAvailable;

	public ArrayList<T> getItems() {
		return items;
	}

	public boolean isMoreAvailable() {
		return moreAvailable;
	}
}
