/*
 * Connects the meeting module to an Exchange server through the EWS client. It pushes meetings out
 * as appointments, and it updates, cancels and deletes them. It also reads back attendee
 * responses, changed meetings and deleted meetings. Each person's Exchange login comes from an
 * EcalendarBindData record, found through a Spring bean that is fetched on first use, and most
 * operations open a fresh ExchangeService with that person's credentials. getMeetings and
 * getDeletedMeetings instead use the service held by the instance, which only getNewInstance fills
 * in, so they must be called on an instance it returned. Times are shifted back eight hours when
 * written and forward by the configured offset when read, and binding the calendar folder can go
 * through one shared circuit breaker.
 */
package com.selnotix.kmss.third.emeeting;

import com.selnotix.kmss.km.imeeting.synchro.interfaces.IMeetingResponseType;
import com.selnotix.kmss.km.imeeting.synchro.interfaces.IMeetingSynchroProvider;
import com.selnotix.kmss.km.imeeting.synchro.interfaces.SynchroCommonMetting;
import com.selnotix.kmss.km.imeeting.synchro.interfaces.SynchroMeetingResponse;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.third.ecalendar.EcalendarConfig;
import com.selnotix.kmss.third.ecalendar.model.EcalendarBindData;
import com.selnotix.kmss.third.ecalendar.service.IEcalendarBindDataService;
import com.selnotix.kmss.third.ecalendar.utils.ExchangeUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.breaker.CircuitBreaker;
import com.selnotix.kmss.util.breaker.CircuitBreakerConfig;
import com.selnotix.kmss.util.breaker.OpenCircuitException;
import com.selnotix.kmss.util.breaker.ProtectedAction;

import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.rpc.ServiceException;

import microsoft.exchange.webservices.data.Appointment;
import microsoft.exchange.webservices.data.AppointmentSchema;
import microsoft.exchange.webservices.data.Attendee;
import microsoft.exchange.webservices.data.AttendeeCollection;
import microsoft.exchange.webservices.data.BodyType;
import microsoft.exchange.webservices.data.CalendarFolder;
import microsoft.exchange.webservices.data.ConflictResolutionMode;
import microsoft.exchange.webservices.data.DeleteMode;
import microsoft.exchange.webservices.data.ExchangeCredentials;
import microsoft.exchange.webservices.data.ExchangeService;
import microsoft.exchange.webservices.data.ExchangeVersion;
import microsoft.exchange.webservices.data.FindItemsResults;
import microsoft.exchange.webservices.data.Folder;
import microsoft.exchange.webservices.data.FolderId;
import microsoft.exchange.webservices.data.Item;
import microsoft.exchange.webservices.data.ItemId;
import microsoft.exchange.webservices.data.ItemView;
import microsoft.exchange.webservices.data.LogicalOperator;
import microsoft.exchange.webservices.data.MeetingResponseType;
import microsoft.exchange.webservices.data.MessageBody;
import microsoft.exchange.webservices.data.SearchFilter;
import microsoft.exchange.webservices.data.SendCancellationsMode;
import microsoft.exchange.webservices.data.SendInvitationsMode;
import microsoft.exchange.webservices.data.SendInvitationsOrCancellationsMode;
import microsoft.exchange.webservices.data.TimeZoneDefinition;
import microsoft.exchange.webservices.data.WebCredentials;
import microsoft.exchange.webservices.data.WellKnownFolderName;

import org.apache.log4j.Logger;

/**
 * 同步日程 操作类
 * 
 */
public class ExchangeMeetingProvider implements IMeetingSynchroProvider {

	/**
	 * 设置SysOrg核心服务
	 * 
	 * @param sysOrgCoreService
	 */
	public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}

	protected ISysOrgCoreService sysOrgCoreService;

	/**
	 * 设置sysOrgPerson的service
	 * 
	 * @param sysOrgPersonService
	 */
	public void setSysOrgPersonService(ISysOrgPersonService sysOrgPersonService) {
		this.sysOrgPersonService = sysOrgPersonService;
	}

	protected ISysOrgPersonService sysOrgPersonService;

	/**
	 * Cached bind-data service, shared by all instances and looked up from Spring the first time
	 * getEcalendarBindDataService is called.
	 */
	private static IEcalendarBindDataService ecalendarBindDataService;

	/**
	 * Returns the cached bean, fetching it by the name ecalendarBindDataService only while the
	 * field is still null.
	 */
	public static IEcalendarBindDataService getEcalendarBindDataService() {
		if (ecalendarBindDataService == null) {
			ecalendarBindDataService = (IEcalendarBindDataService) SpringBeanUtil.getBean("ecalendarBindDataService");
		}
		return ecalendarBindDataService;
	}

	/**
	 * 3,600,000 ms; genSyncroCommonMetting multiplies it by the configured hour offset.
	 */
	private final static long millisecondOfOneHour = 60 * 60 * 1000;

	/**
	 * 28,800,000 ms; getDeletedMeetings subtracts it, plus 15 minutes, from the caller's date to
	 * set the start of its search window.
	 */
	private final static long millisecondOf8hour = 60 * 60 * 1000 * 8;

	/**
	 * 86,400,000 ms; getMeetings looks back this far from the given date.
	 */
	private final static long millisecondOfOneDay = 24 * 60 * 60 * 1000;

	/**
	 * Key stamped on every meeting that genSyncroCommonMetting reads back from Exchange.
	 */
	private final static String appKey = "exchangeMeeting";

	private final static Logger logger = Logger.getLogger(ExchangeMeetingProvider.class);

	/**
	 * Process-wide cache, filled on the first call to
	 * getDefaultTimeZoneDefinition(ExchangeService) or by the setter.
	 */
	private static TimeZoneDefinition defaultTimeZoneDefinition;

	/**
	 * Resolves a person to the mailbox used as an attendee address: the bound account, with '@'
	 * and the Exchange domain added when it has no '@'. Returns null when the lookup throws, when
	 * no binding exists or when the account is null. If reading the domain fails, the bare account
	 * is returned. Example: an account "name" with domain "example" gives "name@example".
	 */
	public static String getExchangeAccount(String personId) {
		EcalendarBindData ecalendarBindData = null;
		try {
			ecalendarBindData = getEcalendarBindDataService().findByPerson(personId);
		} catch (Exception e1) {
			e1.printStackTrace();
			return null;
		}
		if (ecalendarBindData == null) {
			return null;
		}

		String account = ecalendarBindData.getFdAccount();
		if (account == null) {
			return null;
		}

		// 绑定账号可不带域名
		if (!account.contains("@")) {
			try {
				account = account + "@" + ExchangeUtil.getEXCHANGE_DOMAIN();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return account;
	}

	/**
	 * 获取Exchange Service
	 * 
	 * @param personId
	 * @return
	 */
	public ExchangeService getExchangeService(String personId) {
		// Builds a new, unshared EWS client on every call for the given person; nothing is cached,
		// so each call costs one binding lookup.
		ExchangeService service = null;
		EcalendarBindData ecalendarBindData = null;

		// Building the service and looking up the binding share one try, so a failure in either
		// makes the method return null.
		try {
			service = new ExchangeService(ExchangeUtil.getExchangeVersion(), ExchangeUtil.getDefaultTimeZone());
			ecalendarBindData = getEcalendarBindDataService().findByPerson(personId);// 暂时使用创建者的Exchange验证，可以考虑使用非创建者验证

		} catch (Exception e1) {
			e1.printStackTrace();
			return null;
		}

		if (ecalendarBindData == null) {
			return null;
		}

		// Credentials use the stored account exactly as bound, without the domain suffix that
		// getExchangeAccount adds, together with the password from getOriPassword.
		ExchangeCredentials credentials = new WebCredentials(ecalendarBindData.getFdAccount(), ecalendarBindData.getOriPassword());

		service.setCredentials(credentials);
		// Requests time out after 15,000 ms, and tracing is turned on for every service built
		// here.
		service.setTimeout(15000);
		service.setTraceEnabled(true);
		// exchange server url
		try {
			// The endpoint comes from ExchangeUtil configuration; a bad URI or a config failure
			// returns null, so callers never get a service with no URL set.
			service.setUrl(new URI(ExchangeUtil.getEXCHANGE_WEBSERVICE_URL()));
		} catch (Exception e1) {
			e1.printStackTrace();
			return null;
		}

		return service;
	}

	/**
	 * 会议同步，需要做Exchange服务不可用的异常处理 此处先简单处理
	 * 
	 * @return 
	 * @throws Exception
	 */
	@Override
	public String sendMeeting(SynchroCommonMetting synchroCommonMetting) throws Exception {

		logger.info("同步Appointment到Exchange之前");
		// A null uuid makes buildAppointment create a new appointment under the creator's service
		// and fill in subject, body, attendees, reminder and the shifted times.
		Appointment appointment = buildAppointment(null, synchroCommonMetting);
		// SendToAllAndSaveCopy mails invitations to all attendees and keeps a copy in the
		// organizer's mailbox; the item id exists only after this save.
		appointment.save(SendInvitationsMode.SendToAllAndSaveCopy);
		logger.info("同步Appointment到Exchange之后返回appointmentID为" + appointment.getId());
		logger.info("同步Appointment到Exchange之后返回结果为" + appointment.getId().toString());
		appointment.load(); // 为了获取uid.
		// The result joins the item id and the iCal UID with ###, so callers must split on that
		// separator; e.g. id X and UID Y give "X###Y".
		return appointment.getId().toString() + "###" + appointment.getICalUid();
	}

	public void updateMeeting(String uuid, SynchroCommonMetting synchroCommonMetting) throws Exception { // uuid只在更新时传入.
																											// 主要是可同步填报人及参会人中人员的变更
		logger.info("更新Appointment到Exchange开始");

		// The non-blank uuid makes buildAppointment bind the stored appointment, then overwrite
		// its fields and replace all three attendee lists.
		Appointment appointment = buildAppointment(uuid, synchroCommonMetting);
		// AlwaysOverwrite makes these local values win over changes made on the server, and
		// SendOnlyToAll sends the update to attendees without saving a sent copy.
		appointment.update(ConflictResolutionMode.AlwaysOverwrite, SendInvitationsOrCancellationsMode.SendOnlyToAll);

		logger.info("更新Appointment到Exchange结束");
	}
	
	public void updateMeeting(String uuid, SynchroCommonMetting synchroCommonMetting,
            SysOrgPerson sysOrgPerson) throws Exception {
		// Binds with the given person's credentials rather than the creator's, then writes the
		// current subject back unchanged; SendToNone means no attendee is notified.
		Appointment appointment = Appointment.bind(getExchangeService(sysOrgPerson.getFdId()), new ItemId(uuid));
		String subject = appointment.getSubject();
		appointment.setSubject(subject);
		appointment.update(ConflictResolutionMode.AlwaysOverwrite, SendInvitationsOrCancellationsMode.SendToNone);
	}

	@Override
	public void cancelMeeting(String uuid, SynchroCommonMetting synchroCommonMetting, String cancellationMessageText) throws Exception {
		// Binds with the creator's credentials; cancelMeeting sends the cancellation text to the
		// attendees.
		Appointment appointment = Appointment.bind(getExchangeService(synchroCommonMetting.getCreatorId()), new ItemId(uuid));
		appointment.cancelMeeting(cancellationMessageText);
	}

	@Override
	public void deleteMeeting(String uuid, SynchroCommonMetting synchroCommonMetting) throws Exception {
		Appointment appointment = Appointment.bind(getExchangeService(synchroCommonMetting.getCreatorId()), new ItemId(uuid));
		// HardDelete removes the item permanently instead of moving it to Deleted Items, and
		// SendToNone sends no cancellation, so attendees keep their copies.
		appointment.delete(DeleteMode.HardDelete, SendCancellationsMode.SendToNone);
	}

	/**
	 * 获取人员尚未开始的会议中接受和拒绝的反馈
	 * 
	 * @param personIds
	 *            要查询的人员
	 */
	@Override
	public List<Map<String, Object>> getMeetingsResponse(Set<String> personIds) throws Exception {
		List<Map<String, Object>> listAppointment = new ArrayList<Map<String, Object>>();
		// Each person is queried as an organizer; the accepted and declined entries for all
		// persons are gathered into one list through ArrayUtil.concatTwoList.
		for (String organizerId : personIds) {
			List<Map<String, Object>> listSpecialAppointment = findAppointmentResponseType(organizerId);
			ArrayUtil.concatTwoList(listSpecialAppointment, listAppointment);
		}
		// An empty result comes back as null, so callers must check for null rather than for an
		// empty list.
		return listAppointment.size() > 0 ? listAppointment : null;
	}

	/**
	 * 通过exchange邮箱账号获取personId
	 */
	private String getPersonId(String address) {
		EcalendarBindData ecalendarBindData = null;
		try {
			// First looks for a binding by the full address. If none matches and the address
			// contains '@', it tries again with only the part before '@', because bindings may
			// store the account without a domain. Example: "name@example" misses, then "name" is
			// tried. A lookup exception or a null address gives null.
			ecalendarBindData = getEcalendarBindDataService().findByAccount(address);
			if (ecalendarBindData != null) {
				return ecalendarBindData.getFdOwner().getFdId();
			}
			if (address != null && address.contains("@")) {
				address = address.substring(0, address.indexOf("@"));
				ecalendarBindData = getEcalendarBindDataService().findByAccount(address);
				if (ecalendarBindData == null)
					return null;
				return ecalendarBindData.getFdOwner().getFdId();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			return null;
		}
		return null;
	}

	private String getAddress(String personId) {
		EcalendarBindData ecalendarBindData = null;
		try {
			ecalendarBindData = getEcalendarBindDataService().findByPerson(personId);
			if (ecalendarBindData == null)
				return null;
			String address = ecalendarBindData.getFdAccount();
			// A bare account gets the domain from the EcalendarConfig key
			// calendar.integrate.ecalendar.domain, not from ExchangeUtil as in getExchangeAccount;
			// getMeetings uses the result as the Organizer filter value.
			if (address != null && !address.contains("@")) {
				EcalendarConfig config = new EcalendarConfig();
				String addDomain = config.getValue("calendar.integrate.ecalendar.domain");
				address += "@" + addDomain;
			}
			return address;
		} catch (Exception e1) {
			e1.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the stored account as it is, with no domain added; null when there is no binding or
	 * the lookup fails.
	 */
	private String getAccount(String personId) {
		EcalendarBindData ecalendarBindData = null;
		try {
			ecalendarBindData = getEcalendarBindDataService().findByPerson(personId);
			if (ecalendarBindData == null)
				return null;
			return ecalendarBindData.getFdAccount();
		} catch (Exception e1) {
			e1.printStackTrace();
			return null;
		}
	}

	/**
	 * Maps the EWS response to the module's type. Accept, Decline and Tentative map directly; null
	 * and every other value become UNKNOW.
	 */
	private static IMeetingResponseType getMeetingResponseType(MeetingResponseType type) {
		if (type == null)
			return IMeetingResponseType.UNKNOW;
		if (type == MeetingResponseType.Accept)
			return IMeetingResponseType.ACCEPT;
		if (type == MeetingResponseType.Decline)
			return IMeetingResponseType.DECLINE;
		if (type == MeetingResponseType.Tentative)
			return IMeetingResponseType.TENTATIVE;
		return IMeetingResponseType.UNKNOW;
	}

	/**
	 * 获取同步事件被邀请人的反馈
	 */
	public Map<String, IMeetingResponseType> getMeetingResponse(String creatorId, String uuid) {
		// Uses the creator's mailbox, whose copy of the meeting holds each attendee's response.
		ExchangeService exchangeService = getExchangeService(creatorId);
		Map<String, IMeetingResponseType> response = new HashMap<String, IMeetingResponseType>();
		try {
			Appointment appt = Appointment.bind(exchangeService, new ItemId(uuid));
			// load() fetches the item's first-class properties, which include the attendee lists
			// and their response types.
			appt.load();

			AttendeeCollection collection = appt.getRequiredAttendees();
			// Only required attendees are read; optional and resource attendees are not reported.
			for (Iterator i = collection.iterator(); i.hasNext();) {
				Attendee a = (Attendee) i.next();
				String personId = getPersonId(a.getAddress());
				// Attendees whose address maps to no binding are left out of the map; if two
				// attendees map to the same personId, the last response seen is kept.
				if (StringUtil.isNotNull(personId)) {
					response.put(personId, getMeetingResponseType(a.getResponseType()));
				}
				System.out.println(a.getMailboxType() + " : " + a.getResponseType());
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure in binding, loading or lookup returns null instead of a partial map.
			return null;
		}
		return response;
	}

	/**
	 * 获取同步事件被邀请人的反馈
	 */
	public List<SynchroMeetingResponse> getMeetingResponseList(String creatorId, String uuid) {
		logger.info(creatorId + "---" + uuid);
		ExchangeService exchangeService = getExchangeService(creatorId);
		List<SynchroMeetingResponse> responses = new ArrayList<SynchroMeetingResponse>();
		try {
			Appointment appt = Appointment.bind(exchangeService, new ItemId(uuid));
			appt.load();
			AttendeeCollection collection = appt.getRequiredAttendees();
			// Unlike getMeetingResponse, every required attendee produces an entry, with a null
			// personId when the address has no binding, plus the time of the last response.
			for (Iterator i = collection.iterator(); i.hasNext();) {
				Attendee attendee = (Attendee) i.next();
				SynchroMeetingResponse response = new SynchroMeetingResponse();
				response.setPersonId(getPersonId(attendee.getAddress()));
				response.setResponseType(getMeetingResponseType(attendee.getResponseType()));
				response.setLastResponseTime(attendee.getLastResponseTime());
				responses.add(response);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return responses;
	}

	/**
	 * 查询特定约会与会者的反馈信息
	 * 
	 * @return response type <Map<String, Object>>
	 * @throws Exception
	 */
	private List<Map<String, Object>> findAppointmentResponseType(String organizerId) throws Exception {

		// Returns null for a blank id. Otherwise the accepted matches from the calendar come
		// first, followed by the declined matches from Deleted Items.
		if (StringUtil.isNull(organizerId))
			return null;

		List<Map<String, Object>> listAppointment = new ArrayList<Map<String, Object>>();
		// 接受的约会
		List<Map<String, Object>> listAcceptedAppointment = findAcceptedAppointments(organizerId);
		ArrayUtil.concatTwoList(listAcceptedAppointment, listAppointment);
		// 拒绝的约会
		List<Map<String, Object>> listDeclinedAppointment = findDeclinedAppointments(organizerId);
		ArrayUtil.concatTwoList(listDeclinedAppointment, listAppointment);
		return listAppointment;

	}

	private List<Map<String, Object>> findAcceptedAppointments(String organizerId) throws Exception {

		if (StringUtil.isNull(organizerId))
			return null;

		ExchangeService exchangeService = getExchangeService(organizerId);
		if (exchangeService == null) {
			return null;
		}

		List<Map<String, Object>> listAcceptedAppointment = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = null;

		// 1，开始时间不早于当前 2，已发送会议请求
		SearchFilter searchFilter1 = new SearchFilter.IsGreaterThanOrEqualTo(AppointmentSchema.Start, new Date());

		// Combined with the start filter through And, the search returns only appointments that
		// start now or later and have the MeetingRequestWasSent property set.
		SearchFilter searchFilter2 = new SearchFilter.Exists(AppointmentSchema.MeetingRequestWasSent);

		SearchFilter searchFilter = new SearchFilter.SearchFilterCollection(LogicalOperator.And, searchFilter1, searchFilter2);

		ItemView itemView = new ItemView(1000);// 设置最大返回个数
		FindItemsResults<Item> findItemResults = null;

		try {
			// Only the first page, of up to 1,000 items, is read; a failed search returns null
			// rather than an empty list.
			findItemResults = exchangeService.findItems(WellKnownFolderName.Calendar, searchFilter, itemView);
		} catch (Exception e) {
			return null;
		}

		List<Item> listItem = findItemResults.getItems();
		Appointment appointment = null;
		for (Item item : listItem) {
			appointment = (Appointment) item;

			// 已接受的会议添加到列表中
			if (MeetingResponseType.Accept.equals(appointment.getMyResponseType())) {
				// Only items whose own response type is Accept are kept; MEETING_ID carries the
				// meeting key that buildAppointment stored in MeetingWorkspaceUrl.
				map = new HashMap<String, Object>();
				map.put(ExchangeResultMapKey.APPOINTMENT_ID.name(), appointment.getId().toString());
				map.put(ExchangeResultMapKey.MEETING_ID.name(), appointment.getMeetingWorkspaceUrl());
				map.put(ExchangeResultMapKey.ORG_PERSON.name(), organizerId);
				listAcceptedAppointment.add(map);
			}
		}

		return listAcceptedAppointment;
	}

	private List<Map<String, Object>> findDeclinedAppointments(String organizerId) throws Exception {

		if (StringUtil.isNull(organizerId))
			return null;

		ExchangeService exchangeService = getExchangeService(organizerId);
		if (exchangeService == null) {
			return null;
		}

		List<Map<String, Object>> listDeclinedAppointment = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = null;

		// Declined requests are looked for in Deleted Items, using the same start and request
		// filters as the accepted search.
		FolderId folderId = new FolderId(WellKnownFolderName.DeletedItems);
		// 1，开始时间不早于当前 2，已发送会议请求
		SearchFilter searchFilter1 = new SearchFilter.IsGreaterThanOrEqualTo(AppointmentSchema.Start, new Date());

		SearchFilter searchFilter2 = new SearchFilter.Exists(AppointmentSchema.MeetingRequestWasSent);

		SearchFilter searchFilter = new SearchFilter.SearchFilterCollection(LogicalOperator.And, searchFilter1, searchFilter2);

		ItemView itemView = new ItemView(1000);// 设置最大返回个数
		FindItemsResults<Item> findItemResults = null;

		try {
			findItemResults = exchangeService.findItems(folderId, searchFilter, itemView);
		} catch (Exception e) {
			return null;
		}

		List<Item> listItem = findItemResults.getItems();
		Appointment appointment = null;
		for (Item item : listItem) {
			appointment = (Appointment) item;

			// 已拒绝的会议添加到列表中
			if (MeetingResponseType.Decline.equals(appointment.getMyResponseType())) {
				// The entries use the same three keys as accepted ones, so the combined list
				// carries no marker telling accepted from declined.
				map = new HashMap<String, Object>();
				map.put(ExchangeResultMapKey.APPOINTMENT_ID.name(), appointment.getId().toString());
				map.put(ExchangeResultMapKey.MEETING_ID.name(), appointment.getMeetingWorkspaceUrl());
				map.put(ExchangeResultMapKey.ORG_PERSON.name(), organizerId);
				listDeclinedAppointment.add(map);
			}
		}

		return listDeclinedAppointment;
	}

	/**
	 * 根据会议信息构建exchange中Appointment对象
	 * 
	 * @param uuid
	 *            为空时新建，否则绑定已有的Appointment
	 * @param synchroCommonMetting
	 * @return
	 */
	private Appointment buildAppointment(String uuid, SynchroCommonMetting synchroCommonMetting) throws Exception {
		Appointment appointment = null;

		// The creator's service is used both to create and to bind, so the appointment lives in
		// the creator's mailbox; a new one is made when StringUtil.isNull(uuid) holds.
		ExchangeService exchangeService = getExchangeService(synchroCommonMetting.getCreatorId());//使用creator的exchange service

		if (StringUtil.isNull(uuid)) {
			appointment = new Appointment(exchangeService);
		} else {
			appointment = Appointment.bind(exchangeService, new ItemId(uuid));
		}

		appointment.setSubject(synchroCommonMetting.getSubject());
		appointment.setLocation(synchroCommonMetting.getLocation());
		// Set the body of the request.
		MessageBody body = new MessageBody();
		// The body is sent as plain text, so any markup in the meeting body shows up literally.
		body.setBodyType(BodyType.Text);
		body.setText(synchroCommonMetting.getBody());

		appointment.setBody(body);
		AttendeeCollection requiredAttendees = appointment.getRequiredAttendees();
		// Each attendee list is cleared before refilling, so on update it is replaced.
		requiredAttendees.clear();
		String exchangeAccount = null;
		// Blank person ids and persons with no Exchange binding are skipped without notice, so the
		// attendee list can end up shorter than the input.
		for (String personId : synchroCommonMetting.getRequiredAttendees()) {
			if (StringUtil.isNotNull(personId)) {
				exchangeAccount = getExchangeAccount(personId);
				if (StringUtil.isNotNull(exchangeAccount)) {
					requiredAttendees.add(new Attendee(exchangeAccount));
				}
			}
		}

		// 处理可选参会人
		AttendeeCollection optionalAttendees = appointment.getOptionalAttendees();
		optionalAttendees.clear();
		// Optional attendees follow the same skipping rules as required ones.
		for (String personId : synchroCommonMetting.getOptionalAttendees()) {
			if (StringUtil.isNotNull(personId)) {
				exchangeAccount = getExchangeAccount(personId);

				if (StringUtil.isNotNull(exchangeAccount)) {
					optionalAttendees.add(new Attendee(exchangeAccount));
				}
			}
		}

		// 处理会议资源
		AttendeeCollection resourceAttendees = appointment.getResources();
		resourceAttendees.clear();
		// Resources are resolved through person bindings like the other lists, so an id without a
		// binding is left out.
		for (String personId : synchroCommonMetting.getResourceAttendees()) {
			if (StringUtil.isNotNull(personId)) {
				exchangeAccount = getExchangeAccount(personId);
				if (StringUtil.isNotNull(exchangeAccount)) {
					resourceAttendees.add(new Attendee(exchangeAccount));
				}
			}
		}

		appointment.setIsReminderSet(synchroCommonMetting.getIsReminderSet());
		// The two setters below move start and end back by 28,800,000 ms. For example, a meeting
		// given as 09:00 is stored as 01:00, which genSyncroCommonMetting turns back into 09:00
		// when the configured offset is 8.
		appointment.setReminderMinutesBeforeStart(synchroCommonMetting.getReminderMinutesBeforeStart());
		// 开始时间减去8小时
		appointment.setStart(new Date(synchroCommonMetting.getStart().getTime() - 28800000l));
		// 结束时间减去8小时
		appointment.setEnd(new Date(synchroCommonMetting.getEnd().getTime() - 28800000l));
		// 存放会议的key
		appointment.setMeetingWorkspaceUrl(synchroCommonMetting.getKey());

		// The appointment is returned unsaved; sendMeeting saves it and updateMeeting updates it.
		return appointment;
	}

	/**
	 * GMT缺省时区定义
	 * 
	 * @return
	 */
	public static TimeZoneDefinition getDefaultTimeZoneDefinition() {
		// Returns the cache without contacting the server, so it stays null until the overload
		// that takes a service, or the setter, fills it.
		return defaultTimeZoneDefinition;
	}

	/**
	 * 设置缺省时区定义
	 * 
	 * @param defaultTimeZoneDefinition
	 */
	public static void setDefaultTimeZoneDefinition(TimeZoneDefinition defaultTimeZoneDefinition) {
		ExchangeMeetingProvider.defaultTimeZoneDefinition = defaultTimeZoneDefinition;
	}

	/**
	 * 获取缺省时区定义 注意:因缺省时区定义无变化,所以使用缓存，提供性能
	 * 
	 * @return
	 * @throws ServiceException
	 */
	public static TimeZoneDefinition getDefaultTimeZoneDefinition(ExchangeService service) throws ServiceException {
		// Only the first call reaches the server. It finds the zone with id Etc/GMT, relabels its
		// id and display name, and stores it, so later calls get that same object whatever service
		// is passed.
		if (defaultTimeZoneDefinition == null) {
			TimeZoneDefinition timeZone = getTimeZoneDefinition(service, "Etc/GMT");
			timeZone.setId("China Standard Time");
			timeZone.setName("(GMT+08:00)\u200e北京，重庆，香港特别行政区，乌鲁木齐");
			setDefaultTimeZoneDefinition(timeZone);
		}
		return defaultTimeZoneDefinition;
	}

	/**
	 * 获取时区标识的时区定义
	 * 
	 * @param service
	 *            WebService接口
	 * @param name
	 *            时区标识
	 * @return
	 * @throws ServiceException
	 */
	private static TimeZoneDefinition getTimeZoneDefinition(ExchangeService service, String name) throws ServiceException {
		// 获得所有时区定义
		Collection<TimeZoneDefinition> response = service.getServerTimeZones();
		// Scans every zone the server reports, printing each id and name to standard output, and
		// returns the first exact id match, or null when none matches.
		for (TimeZoneDefinition timeZone : response) {
			System.out.println(timeZone.getId() + " " + timeZone.getName());
			if (timeZone.getId().equals(name)) {
				return timeZone;
			}
		}
		return null;
	}

	/**
	 * 是否同步
	 */
	@Override
	public boolean isSynchroEnable() throws Exception {
		// Both keys must hold exactly the string "true"; any other value, including a missing one,
		// turns sync off.
		EcalendarConfig config = new EcalendarConfig();
		String ecalendarEnable = config.getValue("calendar.integrate.ecalendar.enabled");
		String mettingSynchroEnable = config.getValue("calendar.integrate.meeting.synchro");
		if ("true".equals(ecalendarEnable) && "true".equals(mettingSynchroEnable)) {
			return true;
		}
		return false;
	}

	/**
	 * 获取日程
	 */
	@Override
	public List<SynchroCommonMetting> getMeetings(String personId, Date date) throws Exception {

		List<SynchroCommonMetting> syncroCommonCals = new ArrayList<SynchroCommonMetting>();
		// Binds the calendar with the instance's service field, which only getNewInstance sets;
		// the bind may pass through the shared circuit breaker.
		CalendarFolder cf = getCalendarFolderByCircuitBreaker(service, WellKnownFolderName.Calendar);

		// Matches items modified after date minus one day and organized by this person's address;
		// e.g. a date of 12:00 selects changes made after 12:00 the previous day.
		SearchFilter[] options = new SearchFilter[] { new SearchFilter.IsGreaterThan(AppointmentSchema.LastModifiedTime, new Date(date.getTime() - millisecondOfOneDay)),
				new SearchFilter.IsEqualTo(AppointmentSchema.Organizer, getAddress(personId)) };
		SearchFilter itemFilter = new SearchFilter.SearchFilterCollection(LogicalOperator.And, options);
		ItemView view = new ItemView(50);
		FindItemsResults<Item> findResults;
		do {
			findResults = cf.findItems(itemFilter, view);
			// Only appointments flagged as meetings are converted, and each conversion loads the
			// item again, costing one more request per meeting.
			for (Item appt : findResults.getItems()) {
				if (appt instanceof Appointment) {
					Appointment appointment = (Appointment) appt;
					if (appointment.getIsMeeting()) {
						syncroCommonCals.add(genSyncroCommonMetting(appointment, personId));
					}
				}

			}
			// Moves forward by the page size of 50 so the next request fetches the following page;
			// the loop ends when the server reports no more items.
			view.setOffset(view.getOffset() + 50);
		} while (findResults.isMoreAvailable());
		return syncroCommonCals;
	}

	private SynchroCommonMetting genSyncroCommonMetting(Appointment appointment, String personId) throws Exception {
		// load() is needed because search results carry only some properties; the attendees, body
		// and iCal UID come from the full item.
		appointment.load();
		Long startTimeInMillis = appointment.getStart().getTime();
		Long endTimeInMillis = appointment.getEnd().getTime();
		// exchange中都是GMT+00:00时间，同步时根据实际时差转换时间
		endTimeInMillis += ExchangeUtil.getOFFSET_INT() * millisecondOfOneHour;
		// Start and end are both moved forward by the configured hour offset; e.g. an offset of 8
		// turns a stored 01:00 into 09:00.
		startTimeInMillis += ExchangeUtil.getOFFSET_INT() * millisecondOfOneHour;
		String subject = appointment.getSubject();
		AttendeeCollection collection = appointment.getRequiredAttendees();
		Set<String> requireds = new HashSet<String>();
		// Attendees without a binding are logged and left out, so they never reach the meeting's
		// attendee sets.
		for (Iterator i = collection.iterator(); i.hasNext();) {
			Attendee a = (Attendee) i.next();
			String userId = getPersonId(a.getAddress());
			if (StringUtil.isNotNull(userId)) {
				requireds.add(userId);
			} else {
				logger.error("找不到exchange账号绑定信息：" + a.getAddress());
			}
		}
		SynchroCommonMetting metting = new SynchroCommonMetting(subject, new Date(startTimeInMillis), new Date(endTimeInMillis), requireds, personId);

		collection = appointment.getOptionalAttendees();
		Set<String> optionals = new HashSet<String>();
		for (Iterator i = collection.iterator(); i.hasNext();) {
			Attendee a = (Attendee) i.next();
			String userId = getPersonId(a.getAddress());
			if (StringUtil.isNotNull(userId)) {
				optionals.add(userId);
			} else {
				logger.error("找不到exchange账号绑定信息：" + a.getAddress());
			}
		}
		metting.setOptionalAttendees(optionals);
		metting.setLocation(appointment.getLocation());
		metting.setBody(MessageBody.getStringFromMessageBody(appointment.getBody()));
		// Every meeting read back gets the fixed key exchangeMeeting, while uuid and iCal id come
		// from the Exchange item.
		metting.setKey(appKey);
		metting.setUuid(appointment.getId().toString());
		metting.setFdAppIcalId(appointment.getICalUid());
		List<SynchroMeetingResponse> responses = new ArrayList<SynchroMeetingResponse>();
		// Required attendees are walked a second time to collect responses. Here unbound attendees
		// stay in with a null personId, and any failure makes the method return null in place of
		// the meeting.
		try {
			collection = appointment.getRequiredAttendees();
			for (Iterator i = collection.iterator(); i.hasNext();) {
				Attendee attendee = (Attendee) i.next();
				SynchroMeetingResponse response = new SynchroMeetingResponse();
				response.setPersonId(getPersonId(attendee.getAddress()));
				response.setResponseType(getMeetingResponseType(attendee.getResponseType()));
				response.setLastResponseTime(attendee.getLastResponseTime());
				responses.add(response);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		metting.setMeetingResponseList(responses);

		logger.info("获取到会议：" + appointment.getSubject() + "  " + appointment.getIsDraft() + "  " + appointment.getAppointmentState() + "  " + appointment.getIsCancelled() + "  "
				+ appointment.getStart() + "  " + appointment.getEnd() + "  ");
		return metting;
	}

	/**
	 * When the breaker setting is off, the folder is bound directly. Otherwise the bind runs
	 * inside the shared breaker, which rethrows OpenCircuitException while open, and any other
	 * failure is logged and rethrown.
	 */
	public static CalendarFolder getCalendarFolderByCircuitBreaker(final ExchangeService service, final WellKnownFolderName name) throws Exception {
		boolean circuitBreakerEnable = ExchangeUtil.isCalendarBreakerEnable();
		if (!circuitBreakerEnable) {
			return CalendarFolder.bind(service, name);
		}
		try {
			Object result = getCircuitBreaker().execute(new ProtectedAction() {

				@Override
				public Object execute() throws Exception {
					return CalendarFolder.bind(service, name);
				}

				@Override
				public boolean isBreakException(Exception e) {
					// Only failures whose direct cause is NoRouteToHost, UnknownHost, Connect or
					// SocketTimeout count toward opening the breaker; every other exception is
					// passed on without counting.
					Throwable cause = e.getCause();
					if (cause != null && (cause instanceof NoRouteToHostException || cause instanceof UnknownHostException || cause instanceof ConnectException
							|| cause instanceof SocketTimeoutException)) {
						return true;
					}
					return false;
				}
			});
			return (CalendarFolder) result;
		} catch (OpenCircuitException e) {
			logger.error("熔断器处于打开状态", e);
			throw e;
		} catch (Exception e) {
			logger.error(e);
			throw e;
		}
	}

	/**
	 * One breaker shared by every instance and thread, created when first needed with a default
	 * CircuitBreakerConfig.
	 */
	private static CircuitBreaker breaker = null;

	/**
	 * synchronized so that concurrent first calls create only one breaker.
	 */
	public static synchronized CircuitBreaker getCircuitBreaker() {
		if (breaker == null) {
			CircuitBreakerConfig config = new CircuitBreakerConfig();
			breaker = new CircuitBreaker("ExchangeMeetingBreaker", config);
		}
		return breaker;
	}

	@Override
	public List<String> getPersonIdsToSyncro() {
		// 从数据库中获取所有需要同步的personId
		try {
			// Returns null when the query fails, so callers must handle null as well as an empty
			// list.
			return getEcalendarBindDataService().findPersonIdsNeedSynchro();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 是否需要同步, 增加同步开关设置
	 * 
	 * @param personId
	 * @return
	 */
	public boolean isNeedSyncro(String personId) {

		EcalendarBindData ecalendarBindData = null;
		try {
			// Sync is needed only when a binding exists and its getFdEnableSynchro flag is true; a
			// lookup failure counts as not needed.
			ecalendarBindData = getEcalendarBindDataService().findByPerson(personId);
			if (ecalendarBindData == null) {
				return false;
			}
			if (!ecalendarBindData.getFdEnableSynchro()) {
				return false;
			}

		} catch (Exception e1) {
			e1.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public List<String> getDeletedMeetings(String personId, Date date) throws Exception {

		/* 数据一致性保证，时间误差冗余15分钟 */
		List<String> mettings_deleted = new ArrayList<String>();

		// Uses the instance's service from getNewInstance and searches Deleted Items instead of
		// the calendar.
		Folder cf = Folder.bind(service, WellKnownFolderName.DeletedItems);
		// The window starts 8 hours and 15 minutes before date; e.g. a date of 10:00 searches
		// items modified after 01:45. Unlike getMeetings, no organizer filter is applied.
		Date lastUpdate = new Date(date.getTime() - millisecondOf8hour - 15 * 60 * 1000);

		SearchFilter[] options = new SearchFilter[] { new SearchFilter.IsGreaterThan(AppointmentSchema.LastModifiedTime, lastUpdate), };

		SearchFilter itemFilter = new SearchFilter.SearchFilterCollection(LogicalOperator.And, options);

		ItemView view = new ItemView(50);
		FindItemsResults<Item> findResults;
		do {
			findResults = cf.findItems(itemFilter, view);
			// Each deleted meeting adds its iCal UID, not its item id, which corresponds to the
			// fdAppIcalId that genSyncroCommonMetting stores.
			for (Item appt : findResults.getItems()) {
				if (appt instanceof Appointment) {
					Appointment appointment = (Appointment) appt;
					if (!appointment.getIsMeeting())
						continue;
					/* 需要查看一致性 */
					mettings_deleted.add(appointment.getICalUid().toString());
				}

			}
			view.setOffset(view.getOffset() + 50);

		} while (findResults.isMoreAvailable());
		return mettings_deleted;

	}

	@Override
	public IMeetingSynchroProvider getNewInstance(String personId) {
		// Builds a fresh provider for one person; only instances built here have the service field
		// that getMeetings and getDeletedMeetings rely on.
		ExchangeMeetingProvider provider = new ExchangeMeetingProvider();

		EcalendarBindData ecalendarBindData = null;
		ExchangeService service = null;
		try {
			// Unlike getExchangeService, no default time zone is passed, and tracing is on only
			// when debug logging is enabled.
			service = new ExchangeService(ExchangeUtil.getExchangeVersion());
			service.setTimeout(30 * 1000);
			if (logger.isDebugEnabled()) {
				service.setTraceEnabled(true);
			}
			ecalendarBindData = getEcalendarBindDataService().findByPerson(personId);
		} catch (Exception e1) {
			e1.printStackTrace();
			return null;
		}
		// A missing binding or a null account yields null instead of a provider.
		if (ecalendarBindData == null || ecalendarBindData.getFdAccount() == null) {
			return null;
		}
		String account = ecalendarBindData.getFdAccount();
		// 绑定账号可不带域名
		if (!account.contains("@")) {
			try {
				account += "@" + ExchangeUtil.getEXCHANGE_DOMAIN();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		ExchangeCredentials credentials = new WebCredentials(ecalendarBindData.getFdAccount(), ecalendarBindData.getOriPassword());
		service.setCredentials(credentials);
		// This replaces the 30-second timeout set above, so requests time out after 20,000 ms.
		service.setTimeout(20000);
		try {
			// A bad endpoint URI is logged and yields null.
			service.setUrl(new URI(ExchangeUtil.getEXCHANGE_WEBSERVICE_URL()));
		} catch (Exception e) {
			logger.error(e);
			return null;
		}
		provider.personId = personId;
		provider.service = service;
		return provider;
	}

	/**
	 * Assigned only by getNewInstance; null on any instance made with the plain constructor.
	 */
	private ExchangeService service;

	/**
	 * The person this instance was built for, assigned in getNewInstance.
	 */
	private String personId;

	/**
	 * Standalone check that lists meetings modified in the last two months for one fixed mailbox,
	 * printing them instead of syncing.
	 */
	public static void main(String... args) throws Exception {
		ExchangeService service = new ExchangeService(ExchangeVersion.Exchange2013);
		ExchangeCredentials credentials = new WebCredentials("user@mail.example", "<password>");
		service.setCredentials(credentials);
		// exchange server url
		service.setUrl(new URI("https://partner.outlook.cn/EWS/Exchange.asmx"));
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -2);
		testGetMeetings(service, c.getTime(), "user@mail.example");
	}

	/**
	 * Same search as getMeetings, but it uses the caller's date and address directly, with no
	 * one-day lookback, and prints each meeting; the returned list is always empty.
	 */
	public static List<SynchroCommonMetting> testGetMeetings(ExchangeService service, Date date, String address) throws Exception {

		List<SynchroCommonMetting> syncroCommonCals = new ArrayList<SynchroCommonMetting>();

		CalendarFolder cf = getCalendarFolderByCircuitBreaker(service, WellKnownFolderName.Calendar);
		SearchFilter[] options = new SearchFilter[] {
		new SearchFilter.IsGreaterThan(AppointmentSchema.LastModifiedTime, date),
		new SearchFilter.IsEqualTo(AppointmentSchema.Organizer, address) };
		SearchFilter itemFilter = new SearchFilter.SearchFilterCollection(LogicalOperator.And, options);
		SimpleDateFormat fromat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ItemView view = new ItemView(50);
		FindItemsResults<Item> findResults;
		do {
			findResults = cf.findItems(itemFilter, view);
			for (Item appt : findResults.getItems()) {
				if (appt instanceof Appointment) {
					Appointment appointment = (Appointment) appt;
					if (appointment.getIsMeeting()) {
						appointment.load();

						System.out.println(appointment.getSubject() + "---" + fromat.format(appointment.getStart()) + "---" + fromat.format(appointment.getEnd()) + "---"
								+ fromat.format(appointment.getLastModifiedTime()) + "---" + appointment.getBody() + "---" + MessageBody.getStringFromMessageBody(appointment.getBody()));
					}

				}

			}
			view.setOffset(view.getOffset() + 50);
		} while (findResults.isMoreAvailable());
		return syncroCommonCals;
	}

	/**
	 * Uses the same window as getDeletedMeetings, 8 h 15 min before date, but loads every
	 * appointment and prints its subject and id instead of collecting UIDs.
	 */
	public static void testGetDeletedMeetings(ExchangeService service, Date date, String addr) throws Exception {

		Folder cf = Folder.bind(service, WellKnownFolderName.DeletedItems);
		Date lastUpdate = new Date(date.getTime() - millisecondOf8hour - 15 * 60 * 1000);

		SearchFilter[] options = new SearchFilter[] { new SearchFilter.IsGreaterThan(AppointmentSchema.LastModifiedTime, lastUpdate), };

		SearchFilter itemFilter = new SearchFilter.SearchFilterCollection(LogicalOperator.And, options);

		ItemView view = new ItemView(50);
		FindItemsResults<Item> findResults;
		do {
			findResults = cf.findItems(itemFilter, view);
			for (Item appt : findResults.getItems()) {
				if (appt instanceof Appointment) {
					Appointment appointment = (Appointment) appt;
					appointment.load();
					/* 需要查看一致性 */
					System.out.println(appointment.getSubject() + "---" + appointment.getId().toString());
					if (!appointment.getIsMeeting())
						continue;

				}

			}
			view.setOffset(view.getOffset() + 50);

		} while (findResults.isMoreAvailable());
	}

	/**
	 * Removes every tag-shaped run from '<' to the next '>', ignoring case, and trims the result;
	 * e.g. " <p>Hi</p> " becomes "Hi". Text between tags is kept.
	 */
	public static String delHtml(String htmlStr) {

		String regEx_script = "<script[^>]*?>[\\s\\S]*?<\\/script>"; // 定义script的正则表达式
		String regEx_style = "<style[^>]*?>[\\s\\S]*?<\\/style>"; // 定义style的正则表达式
		String regEx_html = "<[^>]+>"; // 定义HTML标签的正则表达式

		Pattern p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
		Matcher m_html = p_html.matcher(htmlStr);
		htmlStr = m_html.replaceAll(""); // 过滤html标签

		return htmlStr.trim(); // 返回文本字符串
	}
}
