/*
 * Runs calendar operations against an Exchange server through the EWS Java API. Each operation
 * method builds its own ExchangeService: it uses the Exchange2010 schema and the GMT+8 zone,
 * derives web credentials from the user name, turns on tracing and points at a fixed endpoint URL.
 * It then binds, creates, cancels, deletes or searches appointments. main runs only deleteMeeting
 * and prints the stack trace of any exception. listMeetings finds upcoming calendar items and
 * hands each one to log, which loads the appointment and prints its properties to standard output.
 * The methods share no state, so each call opens and configures a fresh service.
 */
package com.selnotix.kmss.third.emeeting;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import microsoft.exchange.webservices.data.Appointment;
import microsoft.exchange.webservices.data.AppointmentSchema;
import microsoft.exchange.webservices.data.Attendee;
import microsoft.exchange.webservices.data.AttendeeCollection;
import microsoft.exchange.webservices.data.CalendarFolder;
import microsoft.exchange.webservices.data.DeleteMode;
import microsoft.exchange.webservices.data.ExchangeCredentials;
import microsoft.exchange.webservices.data.ExchangeService;
import microsoft.exchange.webservices.data.ExchangeVersion;
import microsoft.exchange.webservices.data.FindItemsResults;
import microsoft.exchange.webservices.data.Item;
import microsoft.exchange.webservices.data.ItemId;
import microsoft.exchange.webservices.data.ItemView;
import microsoft.exchange.webservices.data.LogicalOperator;
import microsoft.exchange.webservices.data.MessageBody;
import microsoft.exchange.webservices.data.SearchFilter;
import microsoft.exchange.webservices.data.SendCancellationsMode;
import microsoft.exchange.webservices.data.SendInvitationsMode;
import microsoft.exchange.webservices.data.StringList;
import microsoft.exchange.webservices.data.WebCredentials;
import microsoft.exchange.webservices.data.WellKnownFolderName;

public class TestMain {
     /**
      * Configures a service with the library's default schema version and a different endpoint,
      * then only prints the user agent, so no request is sent to the server.
      */
     public static void main2(String[] args) throws URISyntaxException {

				ExchangeService service=new ExchangeService();
				URI url = new URI("https://exchange01.customer.example/EWS/Exchange.asmx");
				service.setUrl(url);
				service.setCredentials(new WebCredentials("testuser", "PASSWORD"));
				System.out.println(service.getUserAgent()+"Created ExchangeService");
			 
}
     
     public static void main(String[] args) {
				try {
					String icalId="";
					
					// Only this helper runs; reaching the other operations means editing this
					// call, and any failure ends up in the catch below.
					deleteMeeting("test2");
				} catch(Exception e){
					e.printStackTrace();
				}
			 }
     
     
         /**
          * Binds an existing appointment by its EWS item id and cancels it, passing the Chinese
          * text as the cancellation message.
          */
         private static void cancelMeeting(String userName) throws Exception {
				String uuid="AAMkADc4NGM4ZjY2LTljMjQtNDIyNi1hNDVjLTc0YWQzODY1MDQ5ZQBGAAAAAAAbDfNUvDY/QJB2ZeBcYkypBwA3KZDBdvp6TqeHaVrDNwKuAAAAAAAdAAA3KZDBdvp6TqeHaVrDNwKuAAD3MKFOAAA=";
				
				
				// The time zone given here is the one the library uses when it turns Date values
				// into request times and server times back into Date values.
				ExchangeService exchangeService = new ExchangeService(ExchangeVersion.Exchange2010, TimeZone.getTimeZone("GMT+8:00"));

				ExchangeCredentials credentials = new WebCredentials(userName+"@mail.example", "PASSWORD");

				exchangeService.setCredentials(credentials);

				// Tracing makes the library log the SOAP requests and responses, which shows what
				// is sent for each call below.
				exchangeService.setTraceEnabled(true);

				// The URL is a fixed literal, so this handler runs only if that literal is
				// malformed; execution then continues with the URL not set.
				try {
				     exchangeService.setUrl(new URI("https://mail.example/EWS/Exchange.asmx"));
				} catch (URISyntaxException e) {
				     e.printStackTrace();
				}


				// bind fetches the item from the server at once and throws if the id does not
				// resolve for this mailbox.
				Appointment appointment = Appointment.bind(exchangeService, new ItemId(uuid));
				appointment.cancelMeeting("临时取消");
				
     }

         private static void deleteMeeting(String userName) throws Exception {
 			String uuid="AAMkADc4NGM4ZjY2LTljMjQtNDIyNi1hNDVjLTc0YWQzODY1MDQ5ZQBGAAAAAAAbDfNUvDY/QJB2ZeBcYkypBwA3KZDBdvp6TqeHaVrDNwKuAAAAAAAdAAA3KZDBdvp6TqeHaVrDNwKuAAD3MKFQAAA=";
 			
 			
 			ExchangeService exchangeService = new ExchangeService(ExchangeVersion.Exchange2010, TimeZone.getTimeZone("GMT+8:00"));

 			ExchangeCredentials credentials = new WebCredentials(userName+"@mail.example", "PASSWORD");

 			exchangeService.setCredentials(credentials);

 			exchangeService.setTraceEnabled(true);

 			try {
 			     exchangeService.setUrl(new URI("https://mail.example/EWS/Exchange.asmx"));
 			} catch (URISyntaxException e) {
 			     e.printStackTrace();
 			}


 			Appointment appointment = Appointment.bind(exchangeService, new ItemId(uuid));
 			// HardDelete removes the item outright instead of moving it to Deleted Items.
 			DeleteMode deleteMode = DeleteMode.HardDelete;
 			// SendToNone deletes the item without sending any cancellation notice to attendees.
 			SendCancellationsMode sendCancellationsMode = SendCancellationsMode.SendToNone;
 			
 			appointment.delete(deleteMode, sendCancellationsMode);
 			
 				
      }

         /**
          * Creates a meeting that starts at the current moment, has one required attendee, and
          * sends the invitation.
          */
         private static void sendMeeting(String userName) throws Exception {
     			
     			ExchangeService exchangeService = new ExchangeService(ExchangeVersion.Exchange2010, TimeZone.getTimeZone("GMT+8:00"));

     			ExchangeCredentials credentials = new WebCredentials(userName+"@mail.example", "PASSWORD");

     			exchangeService.setCredentials(credentials);

     			exchangeService.setTraceEnabled(true);

     			try {
     			     exchangeService.setUrl(new URI("https://mail.example/EWS/Exchange.asmx"));
     			} catch (URISyntaxException e) {
     			     e.printStackTrace();
     			}

     			Appointment appointment = new Appointment(exchangeService);

     			appointment.setSubject("ekp会议");
     			// Only the start time is set here, and no end time is given before save.
     			appointment.setStart(new Date());
     			
     			// Asks attendees to send a response, which later shows up as each attendee's
     			// response type.
     			appointment.setIsResponseRequested(true);
     			
     			AttendeeCollection requiredAttendees = appointment.getRequiredAttendees();
     			requiredAttendees.add(new Attendee("test10@mail.example"));
     			
     			// SendToAllAndSaveCopy sends the invitation to the attendees and keeps a copy of
     			// the request; saving also gives the item its server id.
     			appointment.save(SendInvitationsMode.SendToAllAndSaveCopy);
     			
     			// The id exists only after save, so this print must stay after the save call.
     			System.out.println(appointment.getId());
     			
    }
	 
	  /**
	   * Lists the upcoming meetings in the user's Calendar folder and prints the details of each
	   * one through log.
	   */
	  private static void listMeetings(String userName) throws Exception {
			ExchangeService exchangeService = new ExchangeService(ExchangeVersion.Exchange2010, TimeZone.getTimeZone("GMT+8:00"));

			ExchangeCredentials credentials = new WebCredentials(userName+"@mail.example", "PASSWORD");

			exchangeService.setCredentials(credentials);

			exchangeService.setTraceEnabled(true);

			try {
			     exchangeService.setUrl(new URI("https://mail.example/EWS/Exchange.asmx"));
			} catch (URISyntaxException e) {
			     e.printStackTrace();
			}
			
			
			CalendarFolder cf = CalendarFolder.bind(exchangeService, WellKnownFolderName.Calendar);
	      
			
			 Calendar c = Calendar.getInstance();
		     c.set(Calendar.HOUR_OF_DAY, 1);
		     c.set(Calendar.DAY_OF_MONTH,13);
		     c.set(Calendar.MONTH, 1);
		     
		     // Matches appointments whose start is at or after the moment this line runs.
		     SearchFilter searchFilter1 = new SearchFilter.IsGreaterThanOrEqualTo(AppointmentSchema.Start, new Date());
		     // Requires the MeetingRequestWasSent property to exist, so the search is narrowed to
		     // meeting items.
		     SearchFilter searchFilter2 = new SearchFilter.Exists(AppointmentSchema.MeetingRequestWasSent);
		     // The And collection keeps only items that pass both filters above.
		     SearchFilter searchFilter = new SearchFilter.SearchFilterCollection(LogicalOperator.And, searchFilter1, searchFilter2);
		     SearchFilter s3 = new SearchFilter.IsEqualTo(AppointmentSchema.UniqueBody, "040000008200E00074C5B7101A82E00800000000EC22FAB67E76D0010000000000000000100000009DC39B0E60CBFB4CA69173F70DD24ED2");
		     SearchFilter s = new SearchFilter.IsGreaterThan(AppointmentSchema.LastModifiedTime, c.getTime());
             
		     
		     // The view returns at most 20 matches, and no further pages are requested.
		     ItemView itemView = new ItemView( 20 );
			
		     FindItemsResults<Item> findItemResults = null;
		     
		     try{
		    	 findItemResults= cf.findItems(searchFilter,itemView);
		    }catch(Exception e){
		    	 e.printStackTrace();
		    	 // The exception is printed and then rethrown, so the caller still sees the
		    	 // failure, and findItemResults is never read as null.
		    	 throw e;
		     }
		     
		     List<Item> listItem=findItemResults.getItems();
		     
		     for(Item  i : listItem){
		    		// The cast expects every found item to be an Appointment; any other item type
		    		// would throw ClassCastException here.
		    		Appointment appointment=(Appointment)i;
		    		log(exchangeService, appointment);
		     }
		     
	  }
	
	  /**
	   * Binds the item with the given id in the user's mailbox and prints its subject.
	   */
	  public static void find(String userName , String id) throws Exception{
		    	ExchangeService exchangeService = new ExchangeService(ExchangeVersion.Exchange2010, TimeZone.getTimeZone("GMT+8:00"));

				ExchangeCredentials credentials = new WebCredentials(userName+"@mail.example", "PASSWORD");

				exchangeService.setCredentials(credentials);

				exchangeService.setTraceEnabled(true);

				try {
				     exchangeService.setUrl(new URI("https://mail.example/EWS/Exchange.asmx"));
				} catch (URISyntaxException e) {
				     e.printStackTrace();
				}
				
			Appointment a=Appointment.bind(exchangeService, new ItemId(id));	
				
				if(a!=null){
					System.out.println(a.getSubject());
				}
		  
	  }
	
		// 得到会议信息
		public static void log(ExchangeService service, Appointment appt) throws Exception {
            
			// load fetches the appointment's first-class properties from the server, so the
			// getters below have values to return.
			appt.load();
			
			appt.getAdjacentMeetings();
			appt.getConflictingMeetings();
			
            // Prints each required attendee's name with the response type, such as accepted or no
            // response yet.
            AttendeeCollection collection=appt.getRequiredAttendees();
            Iterator i=collection.iterator();
            while(i.hasNext()){
            	Attendee a=(Attendee)i.next();
            	System.out.println(a.getName()+" : "+a.getResponseType());
            }
			
			
			System.out.println("SUBJECT====="+appt.getSubject());
			System.out.println("appt.getAppointmentType():"+appt.getAppointmentType());
            System.out.println("appt.getIsMeeting():"+appt.getIsMeeting());
			
			MessageBody body = appt.getBody();
			String bodyString = MessageBody.getStringFromMessageBody(body);
			

			
			StringList list = appt.getCategories();
			// Only the first category is printed, and the size check skips this step when there
			// are no categories.
			if (list.getSize() > 0) {
				System.out.println("Categories=====" + list.getString(0));
			}

			System.out.println("DateTimeCreated====="+ appt.getDateTimeCreated());
			System.out.println("End====="+ appt.getEnd());
			System.out.println("EndTimeZone====="+ appt.getEndTimeZone());
			System.out.println("id=====" + appt.getId());
			System.out.println("ICalUid====="+ appt.getICalUid());
			System.out.println("IsAllDayEvent====="+ appt.getIsAllDayEvent());
			System.out.println("IsCancelled====="+ appt.getIsCancelled());
			System.out.println("IsMeeting====="+ appt.getIsMeeting());
			System.out.println("IsRecurring====="+ appt.getIsRecurring());
			System.out.println("IsUnmodified====="+ appt.getIsUnmodified());
			System.out.println("LastModifiedTime====="+ appt.getLastModifiedTime());
			System.out.println("DateTimeCreated====="+ appt.getDateTimeCreated());
			System.out.println("Location====="+ appt.getLocation());
			System.out.println("ParentFolderId====="+ appt.getParentFolderId());
			appt.getRecurrence();
			Calendar c = Calendar.getInstance();
			// 设置时区(GMT+8:00)北京，乌鲁木齐......（UTC+08:00）
			c.setTimeZone(TimeZone.getTimeZone("UTC+08:00"));
			c.setTime(appt.getStart());
			// The pattern ends in Z and the formatter uses GMT+8, so a start at 01:00 UTC prints
			// as 09:00 with the offset +0800.
			SimpleDateFormat sd1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.ITALY);
            sd1.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
			System.out.println("Start====="+ sd1.format(appt.getStart()));
			System.out.println("StartTimeZone====="+ appt.getStartTimeZone());
			System.out.println("TimeZone=====" + appt.getTimeZone());

			// The blank line separates one appointment's output from the next when log is called
			// in a loop.
			System.out.println();

		}
}
