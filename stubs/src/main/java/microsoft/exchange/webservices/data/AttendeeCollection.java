/*
 * Stand-in for the Exchange Web Services Java API 1.x (flat package, not on Maven Central): only the
 * members this project calls. No EWS client is bundled: items are built and read locally, and every
 * call that needs the Exchange server fails as a connection failure would (see ExchangeService).
 */
package microsoft.exchange.webservices.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AttendeeCollection implements Iterable<Attendee> {

	private final List<Attendee> attendees = new ArrayList<Attendee>();

	public void add(Attendee attendee) {
		attendees.add(attendee);
	}

	public void clear() {
		attendees.clear();
	}

	@Override
	public Iterator<Attendee> iterator() {
		return attendees.iterator();
	}
}
