package com.selnotix.kmss.third.ecalendar;

import com.selnotix.kmss.km.calendar.cms.interfaces.ICMSProvider;
import com.selnotix.kmss.km.calendar.cms.interfaces.SyncroCommonCal;
import com.selnotix.kmss.km.calendar.util.Rfc2445Util;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyEmailService;
import com.selnotix.kmss.third.ecalendar.model.EcalendarBindData;
import com.selnotix.kmss.third.ecalendar.service.IEcalendarBindDataService;
import com.selnotix.kmss.third.ecalendar.utils.ExchangeUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.breaker.CircuitBreaker;
import com.selnotix.kmss.util.breaker.CircuitBreakerConfig;
import com.selnotix.kmss.util.breaker.OpenCircuitException;
import com.selnotix.kmss.util.breaker.ProtectedAction;

import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.rpc.ServiceException;

import microsoft.exchange.webservices.data.Appointment;
import microsoft.exchange.webservices.data.AppointmentSchema;
import microsoft.exchange.webservices.data.CalendarFolder;
import microsoft.exchange.webservices.data.ConflictResolutionMode;
import microsoft.exchange.webservices.data.DayOfTheWeek;
import microsoft.exchange.webservices.data.DayOfTheWeekIndex;
import microsoft.exchange.webservices.data.DeleteMode;
import microsoft.exchange.webservices.data.EmailMessage;
import microsoft.exchange.webservices.data.EmailMessageSchema;
import microsoft.exchange.webservices.data.ExchangeCredentials;
import microsoft.exchange.webservices.data.ExchangeService;
import microsoft.exchange.webservices.data.ExchangeVersion;
import microsoft.exchange.webservices.data.FindItemsResults;
import microsoft.exchange.webservices.data.Folder;
import microsoft.exchange.webservices.data.Item;
import microsoft.exchange.webservices.data.ItemId;
import microsoft.exchange.webservices.data.ItemView;
import microsoft.exchange.webservices.data.LogicalOperator;
import microsoft.exchange.webservices.data.MessageBody;
import microsoft.exchange.webservices.data.Month;
import microsoft.exchange.webservices.data.PropertySet;
import microsoft.exchange.webservices.data.Recurrence;
import microsoft.exchange.webservices.data.SearchFilter;
import microsoft.exchange.webservices.data.SendInvitationsMode;
import microsoft.exchange.webservices.data.ServiceResponseException;
import microsoft.exchange.webservices.data.TimeZoneDefinition;
import microsoft.exchange.webservices.data.WebCredentials;
import microsoft.exchange.webservices.data.WellKnownFolderName;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.util.HtmlUtils;

public class EcalendarProvider implements ICMSProvider, ISysNotifyEmailService {
    
    private static final Log logger = LogFactory.getLog(EcalendarProvider.class);
    
    /**
     * 日程所属应用的key
     */
    private static final String appKey = "ecalendar";

    /**
     * 日程类型
     */
    private static final String calType = "event";

    private static TimeZone defaultTimeZone = TimeZone.getTimeZone("GMT+8:00");

    private static TimeZoneDefinition defaultTimeZoneDefinition;
    
    /**
     * EXchange连接
     */
    private ExchangeService service;
    
    /**
     * 为其设置同步日程的个人ID
     */
    private String personId;
    private SimpleDateFormat rfc2445DateFormat = new SimpleDateFormat("yyyyMMdd");
    private String personTimeZoneId;
    
    private List<SyncroCommonCal> cals_added;
    private List<SyncroCommonCal> cals_updated;
    private List<SyncroCommonCal> cals_deleted;
    
    /**
     * 一个小时的毫秒数
     */
    private static final long millisecondOfOneHour = 1000 * 60 * 60;
    
    /**
     * 8个小时的毫秒数
     */
    private static final long millisecondOf8hour = millisecondOfOneHour * 8;

    /**
     * 一天的毫秒数
     */
    private static final long millisecondOfOneDay = millisecondOfOneHour * 24;

    private static IEcalendarBindDataService ecalendarBindDataService;

    public static void main2(String[] args) throws Exception {
        ExchangeService service = new ExchangeService(
                ExchangeVersion.Exchange2010,
                defaultTimeZone
        );
        ExchangeCredentials credentials = new WebCredentials(
                "user@mail.example", "your-password");
        service.setCredentials(credentials);
        service.setUrl(new URI(
                "https://mail.example/EWS/Exchange.asmx"));
        // 绑定到用户的日程
        CalendarFolder cf = CalendarFolder.bind(service,
                WellKnownFolderName.Calendar);
        
        // Set up the search filter and conditions.
        SearchFilter itemFilter = new SearchFilter.IsGreaterThan(AppointmentSchema.LastModifiedTime, new Date());
        ItemView view = new ItemView(5);
        cf.findItems(itemFilter, view);

        testGetNoReadMails("https://mail.example/EWS/Exchange.asmx", "Exchange2010", "user@mail.example", "your-password");
    }
    
    public static boolean testConnect(String account,String password) throws Exception {
        return testConnect(ExchangeUtil.getEXCHANGE_WEBSERVICE_URL(),
                ExchangeUtil.getEXCHANGE_VERSION(),
                account,
                password);
    }
    
    public static boolean testConnect(
            String webServiceUrl,
            String version,
            String account,
            String password) throws Exception {
        ExchangeService service = new ExchangeService(
                ExchangeUtil.getExchangeVersion(version),
                defaultTimeZone
        );
        ExchangeCredentials credentials = new WebCredentials(account,password);
        service.setCredentials(credentials);
        service.setTraceEnabled(true);
        service.setTimeout(20000);
        try {
            service.setUrl(new URI(webServiceUrl));
        }catch(URISyntaxException e) {
            logger.error(e.getMessage(),e);
        }
        // 绑定到用户的日程
        CalendarFolder cf = CalendarFolder.bind(service,
                WellKnownFolderName.Calendar);
        
        // Set up the search filter and conditions.
        SearchFilter itemFilter = new SearchFilter.IsGreaterThan(AppointmentSchema.LastModifiedTime, new Date());
        ItemView view = new ItemView(5);
        cf.findItems(itemFilter, view);
        return true;
    }
    
    public static JSONArray testGetCalendars(String webServiceUrl,
            String version,
            String account,
            String password,
            String date,
            String fields) throws Exception{
        Date timestamp = null;
        if(StringUtil.isNotNull(date)) {
            timestamp = new SimpleDateFormat("yyyyMMdd").parse(date) ;
        } else {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.MONTH, -1);
            timestamp = c.getTime();
        }
        ExchangeService service = new ExchangeService(
                ExchangeUtil.getExchangeVersion(version),
                defaultTimeZone
        );
        ExchangeCredentials credentials = new WebCredentials(account,password);
        service.setCredentials(credentials);
        service.setTraceEnabled(true);
        service.setTimeout(20000);
        try {
            service.setUrl(new URI(webServiceUrl));
        }catch(URISyntaxException e) {
            logger.error(e.getMessage(),e);
        }
        // 绑定到用户的日程
        CalendarFolder cf = CalendarFolder.bind(service,
                WellKnownFolderName.Calendar);
        
        // Set up the search filter and conditions.
        SearchFilter itemFilter = new SearchFilter.IsGreaterThan(AppointmentSchema.LastModifiedTime, timestamp);
        ItemView view = new ItemView(50);
        FindItemsResults<Item> findResults;
        JSONArray array = new JSONArray();
        
        do {
            findResults = cf.findItems(itemFilter, view);
            for (Item appt : findResults.getItems()) {
                if (appt instanceof Appointment) {
                    Appointment appointment = (Appointment)appt;
                    //会议申请
                    if(appointment.getIsMeeting()){
                        continue;
                    }
                    array.add(genAppointmentJSON(appointment, fields));
                }
            }
            view.setOffset(view.getOffset()+50);
        } while (findResults.isMoreAvailable());

        return array;
    }
    
    private static JSONObject genAppointmentJSON(Appointment appointment, String fields) throws Exception {
        JSONObject o = new JSONObject();
        appointment.load();
        Long startTimeInMillis = appointment.getStart().getTime();
        Long endTimeInMillis = appointment.getEnd().getTime();
        if(StringUtil.isNull(fields) || fields.contains("createTime")){
            o.put("createTime", appointment.getDateTimeCreated());
        }
        if(StringUtil.isNull(fields) || fields.contains("end")){
            o.put("end", new Date(endTimeInMillis));
        }
        if(StringUtil.isNull(fields) || fields.contains("start")){
            o.put("start", new Date(startTimeInMillis));
        }
        if(StringUtil.isNull(fields) || fields.contains("location")){
            o.put("location", appointment.getLocation());
        }
        if(StringUtil.isNull(fields) || fields.contains("subject")){
            o.put("subject", appointment.getSubject());
        }
        if(StringUtil.isNull(fields) || fields.contains("modifyTime")){
            o.put("modifyTime", appointment.getLastModifiedTime());
        }
        if(StringUtil.isNull(fields) || fields.contains("uuid")){
            o.put("uuid", appointment.getId() + "###" + appointment.getICalUid());
        }
        if(StringUtil.isNull(fields) || fields.contains("recurrentStr")){
            o.put("recurrentStr", appointment.getRecurrence());
        }
        if(StringUtil.isNull(fields) || fields.contains("content")){
            o.put("content", HtmlUtils.htmlEscape(MessageBody.getStringFromMessageBody(appointment.getBody())));
        }
        return o;
    }
    
    @Override
    public ICMSProvider getNewInstance(String personId) {
        EcalendarProvider provider = new EcalendarProvider();
        EcalendarBindData ecalendarBindData = null;
        ExchangeService service = null;
        try {
            service = new ExchangeService(
                    ExchangeUtil.getExchangeVersion(),
                    defaultTimeZone
            );
            service.setTimeout(30000);
            ecalendarBindData = getEcalendarBindDataService()
                    .findByPerson(personId);
        } catch (Exception e1) {
            logger.error(e1.getMessage(), e1);
            return null;
        }
        if (ecalendarBindData == null || ecalendarBindData.getFdAccount() == null) {
            return null;
        }
        String account = ecalendarBindData.getFdAccount();
        if (!account.contains("@")) {
            try {
                account += "@" + ExchangeUtil.getEXCHANGE_DOMAIN();
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        }
        ExchangeCredentials credentials = new WebCredentials(
                ecalendarBindData.getFdAccount(),
                ecalendarBindData.getOriPassword());
        service.setCredentials(credentials);
        service.setTimeout(20000);
        if(logger.isDebugEnabled()){
            service.setTraceEnabled(true);
        }
        try {
            service.setUrl(new URI(ExchangeUtil.getEXCHANGE_WEBSERVICE_URL()));
            provider.personId = personId;
            provider.service = service;
            return provider;
        }catch(Exception e) {
            logger.error(e);
            return null;
        }
    }

    @Override
    public String addCalElement(String personId, SyncroCommonCal syncroCommonCal)
            throws Exception {
        Appointment appointment = genAppointment(service, syncroCommonCal);
        try {
            appointment.save(SendInvitationsMode.SendToNone);
            appointment.load(new PropertySet(AppointmentSchema.Id,
                    AppointmentSchema.ICalUid));
            return appointment.getId() + "###" + appointment.getICalUid();
        }catch(ServiceResponseException e) {
            if("ErrorOccurrenceTimeSpanTooBig".equals(e.getResponse().getErrorCode().toString())){
                logger.warn("数据不兼容，不进行同步。标题："+appointment.getSubject());
            }
            return null;
        }
    }

    @Override
    public boolean updateCalElement(String personId,
            SyncroCommonCal syncroCommonCal) throws Exception {
        if("incompatible".equals(syncroCommonCal.getCompatibleState())) {
            return true;
        }
        Appointment appointment = null;
        try {
            appointment = Appointment.bind(service,
                    new ItemId(getItemId(syncroCommonCal.getUuid())));
            setAppointmentValue(service, appointment, syncroCommonCal);
            appointment.update(ConflictResolutionMode.AlwaysOverwrite);
        } catch (ServiceResponseException e) {
            if ("ErrorOccurrenceTimeSpanTooBig".equals(e.getResponse()
                    .getErrorCode().toString())) {
                logger.warn("数据不兼容，不进行同步。标题：" + appointment.getSubject());
            }
        } catch (Exception e) {
            logger.error(e);
        }
        return true;
    }

    @Override
    public boolean deleteCalElement(String personId, String uuid) {
        try {
            Appointment appointment = Appointment.bind(service,
                    new ItemId(getItemId(uuid)));
            if (appointment != null) {
                appointment.delete(DeleteMode.MoveToDeletedItems);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return true;
    }

    @Override
    public List<SyncroCommonCal> getCalElements(String personId, Date date)
            throws Exception {
        List<SyncroCommonCal> syncroCommonCals = new ArrayList<SyncroCommonCal>();
        if(logger.isDebugEnabled()){
            service.setTraceEnabled(true);
        }
        // 绑定到用户的日程
        CalendarFolder cf = getCalendarFolderByCircuitBreaker(service,
                WellKnownFolderName.Calendar);

        // Set up the search filter and conditions.
        SearchFilter itemFilter = new SearchFilter.IsGreaterThan(
                AppointmentSchema.LastModifiedTime, date);
        ItemView view = new ItemView(50);
        FindItemsResults<Item> findResults;

        do {
            findResults = cf.findItems(itemFilter, view);
            for (Item appt : findResults.getItems()) {
                if (appt instanceof Appointment) {
                    Appointment appointment = (Appointment) appt;
                    //会议申请
                    if(appointment.getIsMeeting()){
                        continue;
                    }
                    // 存储
                    syncroCommonCals.add(genSyncroCommonCal(appointment));
                }
            }
            view.setOffset(view.getOffset()+50);
        } while (findResults.isMoreAvailable());
        return syncroCommonCals;
    }

    @Override
    public List<SyncroCommonCal> getAddedCalElements(String personId, Date date)
            throws Exception {
        if (cals_added == null) {
            buildCalLists(personId, date);
        }
        return cals_added;
    }

    @Override
    public List<SyncroCommonCal> getUpdatedCalElements(String personId,
            Date date) throws Exception {
        if (cals_updated == null) {
            buildCalLists(personId, date);
        }
        return cals_updated;
    }

    @Override
    public List<SyncroCommonCal> getDeletedCalElements(String personId,
            Date date) throws Exception {
        cals_deleted = new ArrayList<SyncroCommonCal>();
        Folder cf = Folder.bind(service, WellKnownFolderName.DeletedItems);
        // Set up the search filter and conditions.
        Date lastUpdate = new Date(date.getTime() - millisecondOf8hour - 900000L);
        SearchFilter.SearchFilterCollection collection = new SearchFilter.SearchFilterCollection(
                LogicalOperator.And, new SearchFilter.IsGreaterThan(
                        AppointmentSchema.LastModifiedTime, lastUpdate),
                new SearchFilter.IsLessThan(AppointmentSchema.DateTimeCreated,
                        date));
        ItemView view = new ItemView(50);
        FindItemsResults<Item> findResults;

        do {
            findResults = cf.findItems(collection, view);
            for (Item appt : findResults.getItems()) {
                if (appt instanceof Appointment) {
                    Appointment appointment = (Appointment)appt;
                    //会议申请
                    if(appointment.getIsMeeting()){
                        continue;
                    }
                    cals_deleted.add(genSyncroCommonCal((Appointment)appt));
                }
            }
            view.setOffset(view.getOffset()+50);
        } while (findResults.isMoreAvailable());
        return cals_deleted;
    }
    
    private void buildCalLists(String personId,Date date) throws Exception {
        Date lastModifiedTime = new Date(date.getTime() - millisecondOfOneDay);
        cals_added = new ArrayList<SyncroCommonCal>();
        cals_updated = new ArrayList<SyncroCommonCal>();
        SyncroCommonCal syncroCommonCal = null;
        // 绑定到用户的日程
        CalendarFolder cf = getCalendarFolderByCircuitBreaker(service,
                WellKnownFolderName.Calendar);

        // Set up the search filter and conditions.
        SearchFilter itemFilter = new SearchFilter.IsGreaterThan(
                AppointmentSchema.LastModifiedTime, lastModifiedTime);
        ItemView view = new ItemView(50);
        FindItemsResults<Item> findResults;
        do {
            findResults = cf.findItems(itemFilter, view);
            for (Item appt : findResults.getItems()) {
                if (appt instanceof Appointment) {
                    Appointment appointment = (Appointment) appt;
                    //会议申请
                    if(appointment.getIsMeeting()){
                        continue;
                    }
                    logger.debug(appointment.getSubject() + "  "
                            + appointment.getIsDraft() + "  "
                            + appointment.getAppointmentState() + "  "
                            + appointment.getIsCancelled() + "  "
                            + appointment.getStart() + "  "
                            + appointment.getEnd() + "  ");
                    syncroCommonCal = genSyncroCommonCal(appointment);
                    if (syncroCommonCal.getCreateTime().after(date)) {
                        cals_added.add(syncroCommonCal);
                    } else {
                        cals_updated.add(syncroCommonCal);
                    }
                }
            }
            view.setOffset(view.getOffset()+50);
        } while (findResults.isMoreAvailable());
    }
    
    @Override
    public String getCalType() {
        return calType;
    }
    
    @Override
    public List<String> getPersonIdsToSyncro() {
        try {
            return getEcalendarBindDataService().findPersonIdsNeedSynchro();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }
    
    @Override
    public boolean isNeedSyncro(String personId) {
        try {
            EcalendarBindData ecalendarBindData = getEcalendarBindDataService()
                    .findByPerson(personId);
            if (ecalendarBindData == null) {
                return false;
            }
            if (!ecalendarBindData.getFdEnableSynchro()) {
                return false;
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return false;
        }
        return true;
    }
    
    public static void setDefaultTimeZoneDefinition(
            TimeZoneDefinition defaultTimeZoneDefinition) {
        EcalendarProvider.defaultTimeZoneDefinition = defaultTimeZoneDefinition;
    }

    public static TimeZoneDefinition getDefaultTimeZoneDefinition() {
        return defaultTimeZoneDefinition;
    }

    /**
     * 按id查找服务器上的时区定义
     * 
     * @param service
     * @param name
     * @return
     * @throws ServiceException
     */
    private static TimeZoneDefinition getTimeZoneDefinition(
            ExchangeService service, String name) throws ServiceException {
        Collection<TimeZoneDefinition> response = service.getServerTimeZones();
        for (Iterator iterator = response.iterator(); iterator.hasNext();) {
            TimeZoneDefinition timeZone = (TimeZoneDefinition) iterator.next();
            logger.debug(timeZone.getId() + "     " + timeZone.getName());
            if (timeZone.getId().equals(name)) {
                return timeZone;
            }
        }
        return null;
    }

    /**
     * 获取默认的时区
     * 
     * @param service
     * @return
     * @throws ServiceException
     */
    public static TimeZoneDefinition getDefaultTimeZoneDefinition(
            ExchangeService service) throws ServiceException {
        if (defaultTimeZoneDefinition == null) {
            TimeZoneDefinition timeZone = getTimeZoneDefinition(service,
                    "Asia/Kashgar");
            timeZone.setId("China Standard Time");
            timeZone.setName("(GMT+08:00)\u200e北京，重庆，香港特别行政区，乌鲁木齐");
            setDefaultTimeZoneDefinition(timeZone);
        }
        return defaultTimeZoneDefinition;
    }

    /**
     * 将exchange的日程转换成为通用日程
     * 
     * @param appointment
     * @return
     * @throws Exception
     */
    private SyncroCommonCal genSyncroCommonCal(Appointment appointment)
            throws Exception {
        appointment.load();
        Long startTimeInMillis = appointment.getStart().getTime();
        Long endTimeInMillis = appointment.getEnd().getTime();
        endTimeInMillis = endTimeInMillis + ExchangeUtil.getOFFSET_INT() * millisecondOfOneHour;
        startTimeInMillis = startTimeInMillis
                + ExchangeUtil.getOFFSET_INT() * millisecondOfOneHour;
        SyncroCommonCal cal = new SyncroCommonCal();
        boolean isAllDayEvent = appointment.getIsAllDayEvent();
        if(!isAllDayEvent){
            // 开始和结束都落在UTC的16点(即UTC+8的零点)时视为全天日程
            if(startTimeInMillis % millisecondOfOneDay == 57600000L
                    && endTimeInMillis % millisecondOfOneDay == 57600000L){
                isAllDayEvent = true;
            }
        }
        cal.setAllDayEvent(isAllDayEvent);
        cal.setAppKey(appKey);
        cal.setCalType(calType);
        String content = MessageBody.getStringFromMessageBody(appointment
                .getBody());
        // content 去除emoji 字符
        content = emojiFilter(content);
        cal.setContent(content);
        cal.setCreateTime(appointment.getDateTimeCreated());
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(endTimeInMillis);
        if (c.get(Calendar.HOUR_OF_DAY) == 0 && c.get(Calendar.MINUTE) == 0
                && c.get(Calendar.SECOND) == 0) {
            endTimeInMillis -= 1000;
        }
        cal.setEventFinishTime(new Date(endTimeInMillis));
        cal.setEventLocation(appointment.getLocation());
        cal.setEventStartTime(new Date(startTimeInMillis));
        cal.setLunar(false);
        cal.setPersonId(personId);
        Recurrence recurrence = appointment.getRecurrence();
        cal.setRecurrentStr(exchange2rfc2445(recurrence));
        cal.setSubject(appointment.getSubject());
        cal.setUpdateTime(appointment.getLastModifiedTime());
        
        cal.setUuid(appointment.getId() + "###" + appointment.getICalUid());

        //Exchange按年相对位置来重复的日程不兼容
        if(recurrence != null)
            if(recurrence instanceof Recurrence.RelativeYearlyPattern){
                cal.setCompatibleState("incompatible");
                cal.setSubject(cal.getSubject()+"(数据不兼容)");
            }
        
        return cal;
    }

    /**
     * 用SyncroCommonCal的对象生产exchange的日程
     * 
     * @param service
     * @param syncroCommonCal
     * @return
     * @throws Exception
     */
    private Appointment genAppointment(ExchangeService service,
            SyncroCommonCal syncroCommonCal) throws Exception {
        Appointment appointment = new Appointment(service);
        setAppointmentValue(service, appointment, syncroCommonCal);
        return appointment;
    }

    /**
     * 设置日程的属性
     */
    private void setAppointmentValue(ExchangeService service,
            Appointment appointment, SyncroCommonCal syncroCommonCal)
            throws Exception {
        appointment.setSubject(syncroCommonCal.getSubject());
        appointment.setBody(MessageBody
                .getMessageBodyFromText(syncroCommonCal.getContent()));
        boolean isAllDayEvent = syncroCommonCal.isAllDayEvent();
        if (!isAllDayEvent) {
            appointment.setStart(GMT8toGMT0(syncroCommonCal.getEventStartTime()));
            appointment.setEnd(GMT8toGMT0(syncroCommonCal.getEventFinishTime()));
        } else {// 全天日程
            appointment.setStart(GMT8toGMT0(syncroCommonCal.getEventStartTime()));
            appointment.setEnd(new Date(syncroCommonCal.getEventFinishTime()
                    .getTime() / millisecondOfOneDay * millisecondOfOneDay + millisecondOf8hour));
        }
        appointment.setLocation(syncroCommonCal.getEventLocation());
        if (syncroCommonCal.isLunar()) {
            appointment.setRecurrence(null);
        } else {
            String recurrentStr = syncroCommonCal.getRecurrentStr();
            appointment.setRecurrence(rfc24452exchange(recurrentStr, appointment
                    .getStart()));
        }
    }

    /**
     * 将exchange的周期对象转换成为rfc2445的周期字符串
     * 
     * @param recurrence
     * @return
     * @throws Exception
     */
    private String exchange2rfc2445(Recurrence recurrence) throws Exception {
        if (recurrence == null) {
            return null;
        }
        String freq = null;
        int interval = 1;
        String endType = "NEVER";
        int count = 1;
        String until = null;
        String byDay = null;// MO TU WE TH FR SA SU
        if (recurrence.getEndDate() != null) {
            endType = "UNTIL";
            until = rfc2445DateFormat.format(recurrence.getEndDate());
        }
        if (recurrence.getNumberOfOccurrences() != null) {
            endType = "COUNT";
            count = recurrence.getNumberOfOccurrences();
        }
        if (recurrence != null) {
            if (recurrence instanceof Recurrence.DailyPattern) {
                freq = "DAILY";
                Recurrence.DailyPattern r = (Recurrence.DailyPattern) recurrence;
                interval = r.getInterval();
            } else if (recurrence instanceof Recurrence.MonthlyPattern) {
                freq = "MONTHLY";
                Recurrence.MonthlyPattern r = (Recurrence.MonthlyPattern) recurrence;
                interval = r.getInterval();
            } else if (recurrence instanceof Recurrence.WeeklyPattern) {
                freq = "WEEKLY";
                Recurrence.WeeklyPattern r = (Recurrence.WeeklyPattern) recurrence;
                interval = r.getInterval();
                Iterator<DayOfTheWeek> iterator = r.getDaysOfTheWeek()
                        .iterator();
                String dayOfTheWeekStr = "";
                while (iterator.hasNext()) {
                    dayOfTheWeekStr += iterator.next().name().substring(0, 2)
                            .toUpperCase() + ",";
                }
                byDay = dayOfTheWeekStr.substring(0, dayOfTheWeekStr.length() - 1);
            } else if (recurrence instanceof Recurrence.YearlyPattern) {
                freq = "YEARLY";
                Recurrence.YearlyPattern r = (Recurrence.YearlyPattern) recurrence;
                interval = 1;
            } else if (recurrence instanceof Recurrence.RelativeMonthlyPattern) {
                freq = "MONTHLY";
                Recurrence.RelativeMonthlyPattern r = (Recurrence.RelativeMonthlyPattern) recurrence;
                String dayOfWeek = r.getDayOfTheWeek().name()
                        .substring(0, 2).toUpperCase();
                int index = r.getDayOfTheWeekIndex().ordinal() + 1;
                byDay = index + dayOfWeek;
            }  else if (recurrence instanceof Recurrence.RelativeYearlyPattern) {
            	return null;
            }
            return Rfc2445Util.buildRecurrenceStr(freq, interval + "", endType,
                    count + "", until, byDay);
        }
        return null;
    }

    /**
     * RFC2445字符串格式转换为exchange的周期对象
     * 
     * @param recurrenceStr
     * @param start
     * @return
     * @throws Exception
     */
    private Recurrence rfc24452exchange(String recurrenceStr,Date start)
            throws Exception {
        if (StringUtil.isNull(recurrenceStr)) {
            return null;
        }
        Map<String, String> result = Rfc2445Util
                .parseRecurrenceStr(recurrenceStr);
        String freq = result.get("RECURRENCE_FREQ");
        String interval = result.get("RECURRENCE_INTERVAL");
        String endType = result.get("RECURRENCE_END_TYPE");
        String count = result.get("RECURRENCE_COUNT");
        String until = result.get("RECURRENCE_UNTIL");
        String byDay = result.get("RECURRENCE_BYDAY");
        Object o = null;
        if ("DAILY".equals(freq)) {
            o = new Recurrence.DailyPattern(start, Integer.parseInt(interval));
        } else if ("WEEKLY".equals(freq)) {
            o = new Recurrence.WeeklyPattern(start, Integer.parseInt(interval), getDayOfTheWeeks(byDay));
        } else if ("MONTHLY".equals(freq)) {
            if (StringUtil.isNull(byDay)) {
                int dayOfMonth = start.getDate();
                o = new Recurrence.MonthlyPattern(start, Integer.parseInt(interval),
                        dayOfMonth);
            } else {
                String weekIndex = byDay.substring(0, 1);
                String dayOfWeek = byDay.substring(1);
                o = new Recurrence.RelativeMonthlyPattern(start, Integer.parseInt(interval),getDayOfTheWeek(dayOfWeek),getDayOfTheWeekIndex(weekIndex));
            }
        } else if ("YEARLY".equals(freq)) {
            if(!StringUtil.isNull(byDay)) return null;
            int month = start.getMonth();
            int dayOfMonth = start.getDate();
            o = new Recurrence.YearlyPattern(start, getMonth(month), dayOfMonth);
        }
        if ("COUNT".equals(endType)) {
            ((Recurrence)o).setNumberOfOccurrences(Integer.parseInt(count));
        } else if ("UNTIL".equals(endType)) {
            ((Recurrence)o).setEndDate(rfc2445DateFormat.parse(until));
        }
        return (Recurrence)o;
    }

    private static Month getMonth(int month) {
        switch (month) {
        case 0:
            return Month.January;
        case 1:
            return Month.February;
        case 2:
            return Month.March;
        case 3:
            return Month.April;
        case 4:
            return Month.May;
        case 5:
            return Month.June;
        case 6:
            return Month.July;
        case 7:
            return Month.August;
        case 8:
            return Month.September;
        case 9:
            return Month.October;
        case 10:
            return Month.November;
        case 11:
            return Month.December;
        }
        return null;
    }

    private static DayOfTheWeek getDayOfTheWeek(String dayOfWeek) {
        if ("SU".equals(dayOfWeek)) {// 周日
            return DayOfTheWeek.Saturday;
        } else if ("MO".equals(dayOfWeek)) {// 周一
            return DayOfTheWeek.Sunday;
        } else if ("TU".equals(dayOfWeek)) {// 周二
            return DayOfTheWeek.Monday;
        } else if ("WE".equals(dayOfWeek)) {// 周三
            return DayOfTheWeek.Tuesday;
        } else if ("TH".equals(dayOfWeek)) {// 周四
            return DayOfTheWeek.Wednesday;
        } else if ("FR".equals(dayOfWeek)) {// 周五
            return DayOfTheWeek.Thursday;
        } else if ("SA".equals(dayOfWeek)) {// 周六
            return DayOfTheWeek.Friday;
        }
        return null;
    }
    
    private static DayOfTheWeek getDayOfTheWeek2(String dayOfWeek) {
        if ("SU".equals(dayOfWeek)) {// 周日
            return DayOfTheWeek.Sunday;
        } else if ("MO".equals(dayOfWeek)) {// 周一
            return DayOfTheWeek.Monday;
        } else if ("TU".equals(dayOfWeek)) {// 周二
            return DayOfTheWeek.Tuesday;
        } else if ("WE".equals(dayOfWeek)) {// 周三
            return DayOfTheWeek.Wednesday;
        } else if ("TH".equals(dayOfWeek)) {// 周四
            return DayOfTheWeek.Thursday;
        } else if ("FR".equals(dayOfWeek)) {// 周五
            return DayOfTheWeek.Friday;
        } else if ("SA".equals(dayOfWeek)) {// 周六
            return DayOfTheWeek.Saturday;
        }
        return null;
    }

    private static DayOfTheWeekIndex getDayOfTheWeekIndex(String weekIndex) {
        if("1".equals(weekIndex)) {
            return DayOfTheWeekIndex.First;
        } else if("2".equals(weekIndex)) {
            return DayOfTheWeekIndex.Second;
        } else if("3".equals(weekIndex)) {
            return DayOfTheWeekIndex.Third;
        } else if("4".equals(weekIndex)) {
            return DayOfTheWeekIndex.Fourth;
        } else if("5".equals(weekIndex)) {
            return DayOfTheWeekIndex.Last;
        } 
        return null;
    }
    
    /**
     * 将UTC+8的时间变为UTC时间
     * @param date
     * @return
     */
    private static Date GMT8toGMT0(Date date){
        if(date == null){
            return null;
        }
        return new Date(date.getTime() - millisecondOf8hour);
    }

    /**
     * 获取uuid的第一串id
     * 
     * @param uuid
     * @return
     */
    private static String getItemId(String uuid) {
        if (StringUtil.isNull(uuid)) {
            return null;
        }
        return uuid.split("###")[0];
    }

    /**
     * 从字符串中获取周一到周日的集合
     * 
     * @param byDay
     * @return
     */
    private static DayOfTheWeek[] getDayOfTheWeeks(String byDay) {
        String[] dayOfWeekStrs = byDay.split(",");
        DayOfTheWeek[] dayOfWeeks = new DayOfTheWeek[dayOfWeekStrs.length];
        for (int i = 0; i < dayOfWeekStrs.length; i++) {
            dayOfWeeks[i] = getDayOfTheWeek(dayOfWeekStrs[i].trim());
        }
        return dayOfWeeks;
    }

    public static IEcalendarBindDataService getEcalendarBindDataService() {
        if (ecalendarBindDataService == null) {
            ecalendarBindDataService = (IEcalendarBindDataService) SpringBeanUtil
                    .getBean("ecalendarBindDataService");
        }
        return ecalendarBindDataService;
    }
    
    @Override
    public boolean isShowEmails() throws Exception {
        EcalendarConfig config = new EcalendarConfig();
        String homeMailEnable = config.getValue("calendar.integrate.exchange.enabled");
        if("true".equals(homeMailEnable)){
            return true;
        }
        return false;
    }
    
    /**
     * 是否启用同步功能
     */
    public boolean isSynchroEnable() throws Exception{
        EcalendarConfig config = new EcalendarConfig();
        String integrateEnable = config.getValue("calendar.integrate.ecalendar.enabled");
        String synchroEnable = config.getValue("calendar.integrate.calendar.synchro");
        if("true".equals(integrateEnable) && "true".equals(synchroEnable)){
            return true;
        }
        return false;
    }
    
    private static CircuitBreaker breaker = null;

    public static final String unicodeReg = "[\u4E00-\u9FBF\u4DC0-\u4DFF\u0000-\u007F\u0080-\u00FF\u0100-\u017F\u0180-\u024F\u0250-\u02AF\u02B0-\u02FF\u0300-\u036F\u0370-\u03FF\u0400-\u04FF\u0500-\u052F\u0530-\u058F\u0590-\u05FF\u0600-\u06FF\u0700-\u074F\u0750-\u077F\u0780-\u07BF\u0800-\u085F\u0860-\u087F\u0880-\u08AF\u0900-\u097F\u0980-\u09FF\u0A00-\u0A7F\u0A80-\u0AFF\u0B00-\u0B7F\u0B80-\u0BFF\u0C00-\u0C7F\u0C80-\u0CFF\u0D00-\u0D7F\u0D80-\u0DFF\u0E00-\u0E7F\u0E80-\u0EFF\u0F00-\u0FFF\u1000-\u109F\u10A0-\u10FF\u1100-\u11FF\u1200-\u137F\u1380-\u139F\u13A0-\u13FF\u1400-\u167F\u1680-\u169F\u16A0-\u16FF\u1700-\u171F\u1720-\u173F\u1740-\u175F\u1760-\u177F\u1780-\u17FF\u1800-\u18AF\u18B0-\u18FF\u1900-\u194F\u1950-\u197F\u1980-\u19DF\u19E0-\u19FF\u1A00-\u1A1F\u1A20-\u1A5F\u1A80-\u1AEF\u1B00-\u1B7F\u1B80-\u1BB0\u1BC0-\u1BFF\u1C00-\u1C4F\u1C50-\u1C7F\u1C80-\u1CDF\u1D00-\u1D7F\u1D80-\u1DBF\u1DC0-\u1DFF\u1E00-\u1EFF\u1F00-\u1FFF\u2000-\u206F\u2070-\u209F\u20A0-\u20CF\u20D0-\u20FF\u2100-\u214F\u2150-\u218F\u2190-\u21FF\u2200-\u22FF\u2300-\u23FF\u2400-\u243F\u2440-\u245F\u2460-\u24FF\u2500-\u257F\u2580-\u259F\u25A0-\u25FF\u2600-\u26FF\u2700-\u27BF\u27C0-\u27EF\u27F0-\u27FF\u2800-\u28FF\u2900-\u297F\u2980-\u29FF\u2A00-\u2AFF\u2B00-\u2BFF\u2C00-\u2C5F\u2C60-\u2C7F\u2C80-\u2CFF\u2D00-\u2D2F\u2D30-\u2D7F\u2D80-\u2DDF\u2E00-\u2E7F\u2E80-\u2EFF\u2F00-\u2FDF\u2FF0-\u2FFF\u3000-\u303F\u3040-\u309F\u30A0-\u30FF\u3100-\u312F\u3130-\u318F\u3190-\u319F\u31A0-\u31BF\u31C0-\u31EF\u31F0-\u31FF\u3200-\u32FF\u3300-\u33FF\u3400-\u4DBF\u4DC0-\u4DFF\u4E00-\u9FBF\uA000-\uA48F\uA490-\uA4CF\uA500-\uA61F\uA660-\uA6FF\uA700-\uA71F\uA720-\uA7FF\uA800-\uA82F\uA840-\uA87F\uA880-\uA8DF\uA900-\uA97F\uA980-\uA9DF\uAA00-\uAA3F\uAA40-\uAA6F\uAA80-\uAADF\uAB00-\uAB5F\uAB80-\uABA0\uAC00-\uD7AF\uE000-\uF8FF\uF900-\uFAFF\uFB00-\uFB4F\uFB50-\uFDFF\uFE00-\uFE0F\uFE10-\uFE1F\uFE20-\uFE2F\uFE30-\uFE4F\uFE50-\uFE6F\uFE70-\uFEFF\uFF00-\uFFEF\uFFF0-\uFFFF]";

    public static synchronized CircuitBreaker getCircuitBreaker() {
        if (breaker == null) {
            CircuitBreakerConfig config = new CircuitBreakerConfig();
            breaker = new CircuitBreaker("ExchangeCalendarBreaker", config);
        }
        return breaker;
    }

    public static CalendarFolder getCalendarFolderByCircuitBreaker(
            final ExchangeService service, final WellKnownFolderName name)
            throws Exception {

        boolean circuitBreakerEnable = ExchangeUtil.isCalendarBreakerEnable();

        if (!circuitBreakerEnable) {
            return CalendarFolder.bind(service, name);
        }

        try {
            CircuitBreaker breaker = getCircuitBreaker();
            Object result = breaker.execute(new ProtectedAction() {

                @Override
                public Object execute() throws Exception {
                    return CalendarFolder.bind(service, name);
                }

                @Override
                public boolean isBreakException(Exception e) {
                    Throwable cause = e.getCause();

                    if (cause != null) {
                        if (cause instanceof NoRouteToHostException
                                || cause instanceof UnknownHostException
                                || cause instanceof ConnectException
                                || cause instanceof SocketTimeoutException) {

                            return true;
                        }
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

    public static void resetCircuitBreaker() {

        getCircuitBreaker().toClosedState();
    }

    public static JSONArray testGetNoReadMails(
            String webServiceUrl,
            String version,
            String account,
            String password) throws Exception{

        ExchangeService service = new ExchangeService(
                ExchangeUtil.getExchangeVersion(version),
                defaultTimeZone
        );
        ExchangeCredentials credentials = new WebCredentials(account,password);
        service.setCredentials(credentials);
        service.setTraceEnabled(true);
        service.setTimeout(20000);
        try {
            service.setUrl(new URI(webServiceUrl));
        }catch(URISyntaxException e) {
            logger.error(e.getMessage(),e);
        }

        SearchFilter.IsEqualTo to = new SearchFilter.IsEqualTo(
                EmailMessageSchema.IsRead, false);

        ItemView view = new ItemView(50);
        FindItemsResults<Item> findResults;
        JSONArray array = new JSONArray();

        do {
            findResults = service.findItems(WellKnownFolderName.Inbox,to, view);
            for (Item appt : findResults.getItems()) {
                if (appt instanceof EmailMessage) {
                    EmailMessage message = (EmailMessage)appt;
                    logger.debug(appt.getSubject()+"---"+message.getFrom().getName()+"---"+new SimpleDateFormat("yyyyMMdd HH:mm:ss").format(message.getDateTimeReceived()));
                }
            }
            view.setOffset(view.getOffset()+50);
        } while (findResults.isMoreAvailable());
        return array;

    }
    public static void main(String[] args) throws UnsupportedEncodingException {

        String utf8String = "\\xF0\\x9F\\x98\\x8A";
        System.out.println(decodeUTF8Str(utf8String));
        String s=decodeUTF8Str(utf8String);

        s =  "123" + s + "我说呢o(╥﹏╥)o";
        System.out.println(emojiFilter(s));


    }


    /**
     * 过滤emoji 或者 其他非文字类型的字符
     *
     * @param str
     * @return
     */
    public static String emojiFilter(String str) {
        if(StringUtil.isNull(str)){
            return  null;
        }
        try {
            Pattern pattern = Pattern.compile(unicodeReg);

            StringBuilder reBuffer = new StringBuilder();

            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);
                String temp = String.valueOf(c);
                Matcher matcher = pattern.matcher(temp);
                if (matcher.find()) {
                    reBuffer.append(temp);
                }
            }
            return reBuffer.toString();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return str;
        }
    }

    /**
     * utf8转码成字符串 "\xF0\x9F\x98\x8A"
     * @param xStr
     * @return
     * @throws UnsupportedEncodingException
     */
    public static String decodeUTF8Str(String xStr) throws UnsupportedEncodingException {
        String UTF8="utf-8";
        return URLDecoder.decode(xStr.replaceAll("\\\\x", "%"), UTF8);
    }

    /**
     * 判断是否为Emoji或符号类字符
     * @param codePoint
     * @return
     */
    public static boolean isEmojiCharacter(int codePoint) {
        if ((0x0080 <= codePoint && codePoint <= 0x02af)
                || (0x0300 <= codePoint && codePoint <= 0x03ff)
                || (0x0600 <= codePoint && codePoint <= 0x06ff)
                || (0x0c00 <= codePoint && codePoint <= 0x0c7f)
                || (0x1dc0 <= codePoint && codePoint <= 0x1dff)
                || (0x1e00 <= codePoint && codePoint <= 0x1eff)
                || (0x2000 <= codePoint && codePoint <= 0x209f)
                || (0x20d0 <= codePoint && codePoint <= 0x214f)
                || (0x2190 <= codePoint && codePoint <= 0x23ff)
                || (0x2460 <= codePoint && codePoint <= 0x25ff)
                || (0x2600 <= codePoint && codePoint <= 0x27ef)
                || (0x2900 <= codePoint && codePoint <= 0x29ff)
                || (0x2b00 <= codePoint && codePoint <= 0x2bff)
                || (0x2c60 <= codePoint && codePoint <= 0x2c7f)
                || (0x2e00 <= codePoint && codePoint <= 0x2e7f)
                || (0xa490 <= codePoint && codePoint <= 0xa4cf)
                || (0xe000 <= codePoint && codePoint <= 0xf8ff)
                || (0xfe00 <= codePoint && codePoint <= 0xfe0f)
                || (0xfe30 <= codePoint && codePoint <= 0xfe4f)
                || (0x1f000 <= codePoint && codePoint <= 0x1f02f)
                || (0x1f0a0 <= codePoint && codePoint <= 0x1f0ff)
                || (0x1f100 <= codePoint && codePoint <= 0x1f64f)
                || (0x1f680 <= codePoint && codePoint <= 0x1f6ff)
                || (0x1f910 <= codePoint && codePoint <= 0x1f96b)
                || (0x1f980 <= codePoint && codePoint <= 0x1f9e0))
            return true;
        return false;
    }

}
