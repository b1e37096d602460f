/*
 * Stand-in for the Exchange Web Services Java API 1.x (flat package, not on Maven Central): only the
 * members this project calls. No EWS client is bundled: items are built and read locally, and every
 * call that needs the Exchange server fails as a connection failure would (see ExchangeService).
 */
package microsoft.exchange.webservices.data;

public class AppointmentSchema {

	public static final PropertyDefinition Id = new PropertyDefinition("item:ItemId");
	public static final PropertyDefinition DateTimeCreated = new PropertyDefinition("item:DateTimeCreated");
	public static final PropertyDefinition LastModifiedTime = new PropertyDefinition("item:LastModifiedTime");
	public static final PropertyDefinition UniqueBody = new PropertyDefinition("item:UniqueBody");
	public static final PropertyDefinition Start = new PropertyDefinition("calendar:Start");
	public static final PropertyDefinition ICalUid = new PropertyDefinition("calendar:UID");
	public static final PropertyDefinition Organizer = new PropertyDefinition("calendar:Organizer");
	public static final PropertyDefinition MeetingRequestWasSent = new PropertyDefinition("calendar:MeetingRequestWasSent");
}
