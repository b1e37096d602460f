/*
 * Stand-in for the Exchange Web Services Java API 1.x (flat package, not on Maven Central): only the
 * members this project calls. No EWS client is bundled: items are built and read locally, and every
 * call that needs the Exchange server fails as a connection failure would (see ExchangeService).
 */
package microsoft.exchange.webservices.data;

import java.util.Date;
import java.util.List;

/**
 * A calendar item or meeting. A new one is filled in locally and then saved to the server.
 */
public class Appointment extends Item {

	private Date start;
	private Date end;
	private String location;
	private Recurrence recurrence;
	private Boolean isReminderSet;
	private int reminderMinutesBeforeStart;
	private Boolean isResponseRequested;
	private String meetingWorkspaceUrl;
	private final AttendeeCollection requiredAttendees = new AttendeeCollection();
	private final AttendeeCollection optionalAttendees = new AttendeeCollection();
	private final AttendeeCollection resources = new AttendeeCollection();
	private String iCalUid;
	private Boolean isMeeting;
	private Boolean isAllDayEvent;
	private Boolean isCancelled;
	private Boolean isRecurring;
	private Boolean isUnmodified;
	private Integer appointmentState;
	private String appointmentType;
	private MeetingResponseType myResponseType;
	private List<Appointment> adjacentMeetings;
	private List<Appointment> conflictingMeetings;
	private TimeZoneDefinition startTimeZone;
	private TimeZoneDefinition endTimeZone;
	private String timeZone;

	public Appointment(ExchangeService service) {
		super(service);
	}

	/** Fetches an appointment by id; needs the server. */
	public static Appointment bind(ExchangeService service, ItemId id) throws Exception {
		throw service.notConnected("GetItem " + id);
	}

	/** Creates the appointment on the server and sends the invitations as asked. */
	public void save(SendInvitationsMode mode) throws Exception {
		throw service.notConnected("CreateItem (" + mode + ") " + getSubject());
	}

	public void update(ConflictResolutionMode mode) throws Exception {
		throw service.notConnected("UpdateItem (" + mode + ") " + id);
	}

	public void update(ConflictResolutionMode mode, SendInvitationsOrCancellationsMode sendMode) throws Exception {
		throw service.notConnected("UpdateItem (" + mode + ", " + sendMode + ") " + id);
	}

	public void delete(DeleteMode mode) throws Exception {
		throw service.notConnected("DeleteItem (" + mode + ") " + id);
	}

	public void delete(DeleteMode mode, SendCancellationsMode sendMode) throws Exception {
		throw service.notConnected("DeleteItem (" + mode + ", " + sendMode + ") " + id);
	}

	/** Cancels the meeting and sends attendees a cancellation with this text. */
	public void cancelMeeting(String message) throws Exception {
		throw service.notConnected("CancelCalendarItem " + id);
	}

	public Date getStart() {
		return start;
	}

	public void setStart(Date start) {
		this.start = start;
	}

	public Date getEnd() {
		return end;
	}

	public void setEnd(Date end) {
		this.end = end;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public Recurrence getRecurrence() {
		return recurrence;
	}

	public void setRecurrence(Recurrence recurrence) {
		this.recurrence = recurrence;
	}

	public void setIsReminderSet(Boolean isReminderSet) {
		this.isReminderSet = isReminderSet;
	}

	public void setReminderMinutesBeforeStart(int reminderMinutesBeforeStart) {
		this.reminderMinutesBeforeStart = reminderMinutesBeforeStart;
	}

	public void setIsResponseRequested(Boolean isResponseRequested) {
		this.isResponseRequested = isResponseRequested;
	}

	public String getMeetingWorkspaceUrl() {
		return meetingWorkspaceUrl;
	}

	public void setMeetingWorkspaceUrl(String meetingWorkspaceUrl) {
		this.meetingWorkspaceUrl = meetingWorkspaceUrl;
	}

	public AttendeeCollection getRequiredAttendees() {
		return requiredAttendees;
	}

	public AttendeeCollection getOptionalAttendees() {
		return optionalAttendees;
	}

	public AttendeeCollection getResources() {
		return resources;
	}

	public String getICalUid() {
		return iCalUid;
	}

	public Boolean getIsMeeting() {
		return isMeeting;
	}

	public Boolean getIsAllDayEvent() {
		return isAllDayEvent;
	}

	public Boolean getIsCancelled() {
		return isCancelled;
	}

	public Boolean getIsRecurring() {
		return isRecurring;
	}

	public Boolean getIsUnmodified() {
		return isUnmodified;
	}

	public Integer getAppointmentState() {
		return appointmentState;
	}

	public String getAppointmentType() {
		return appointmentType;
	}

	public MeetingResponseType getMyResponseType() {
		return myResponseType;
	}

	public List<Appointment> getAdjacentMeetings() {
		return adjacentMeetings;
	}

	public List<Appointment> getConflictingMeetings() {
		return conflictingMeetings;
	}

	public TimeZoneDefinition getStartTimeZone() {
		return startTimeZone;
	}

	public TimeZoneDefinition getEndTimeZone() {
		return endTimeZone;
	}

	public String getTimeZone() {
		return timeZone;
	}
}
