/*
 * Stand-in for the Exchange Web Services Java API 1.x (flat package, not on Maven Central): only the
 * members this project calls. No EWS client is bundled: items are built and read locally, and every
 * call that needs the Exchange server fails as a connection failure would (see ExchangeService).
 */
package microsoft.exchange.webservices.data;

import java.util.ArrayList;
import java.util.List;

public class StringList {

	private final List<String> items = new ArrayList<String>();

	public int getSize() {
		return items.size();
	}

	public String getString(int index) {
		return items.get(index);
	}
}
