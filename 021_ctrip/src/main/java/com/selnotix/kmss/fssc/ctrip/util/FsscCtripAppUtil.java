/*
 * Collects helpers for calling the Ctrip corporate open API and for reading the local
 * configuration those calls need. The app type stored in the appkey type table sets the lookup
 * rule. When it is "all", one credential row serves every company; otherwise rows are matched by
 * company id. getAppKey, getAppSecurity and getEmployeeId all follow this rule, and getCtripTicket
 * combines them to fetch a ticket that it caches in a sync-config row for two hours. PostData is
 * the shared transport: it POSTs a JSON body and returns the raw response text. The service fields
 * are filled lazily from Spring and shared by all callers.
 */
package com.selnotix.kmss.fssc.ctrip.util;

import corp.openapicalls.service.CorpOpenApiClient;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripAppMessage;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripSynConfig;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripAppMessageService;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripAppkeyTypeService;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripSynConfigService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.sys.quartz.scheduler.SysQuartzJobContextImp;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import corp.openapicalls.contract.ticket.TicketResponse;
import corp.openapicalls.service.ticket.CorpTicketService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONUtils;

@SuppressWarnings("deprecation")
public abstract class FsscCtripAppUtil {

    /**
     * Ticket endpoint used by getCtripTicket, resolved once when the class loads.
     */
    static protected String postTicketUrl = CorpOpenApiClient.url("/SwitchAPI/Order/Ticket");
    /**
     * These service references start null and are cached by the getters below after the first
     * Spring lookup by bean name, so later calls skip the lookup.
     */
    private static IFsscCtripAppkeyTypeService fsscCtripAppkeyTypeService;
    private static IFsscCtripSynConfigService fsscCtripSynConfigService;
    private static IFsscCtripAppMessageService fsscCtripAppMessageService;

    private static IFsscCtripAppkeyTypeService getFsscCtripAppkeyTypeService() {
        if (fsscCtripAppkeyTypeService == null) {
            fsscCtripAppkeyTypeService = (IFsscCtripAppkeyTypeService) SpringBeanUtil
                    .getBean("fsscCtripAppkeyTypeService");
        }
        return fsscCtripAppkeyTypeService;
    }

    /**
     * Unlike the other two getters this one is public, so other classes can reach the sync-config
     * DAO through it.
     */
    public static IFsscCtripSynConfigService getFsscCtripSynConfigService() {
        if (fsscCtripSynConfigService == null) {
            fsscCtripSynConfigService = (IFsscCtripSynConfigService) SpringBeanUtil
                    .getBean("fsscCtripSynConfigService");
        }
        return fsscCtripSynConfigService;
    }

    private static IFsscCtripAppMessageService getFsscCtripAppMessageService() {
        if (fsscCtripAppMessageService == null) {
            fsscCtripAppMessageService = (IFsscCtripAppMessageService) SpringBeanUtil
                    .getBean("fsscCtripAppMessageService");
        }
        return fsscCtripAppMessageService;
    }

    /**
     * 获取当前应用类型
     * 
     * @throws Exception
     *            异常
     */
    public static String getAppType() throws Exception {
        String fdAppType = "";
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setSelectBlock("fsscCtripAppkeyType.fdAppType");
        // The select returns only the fdAppType column, so each list element is a String.
        List<String> fdAppTypes = getFsscCtripAppkeyTypeService()
                .findList(hqlInfo);
        // Returns the first row's type, or null when the table is empty; callers only compare it
        // with "all", so null acts as per-company mode.
        if (fdAppTypes.size() > 0) {
            fdAppType = fdAppTypes.get(0);
        } else {
            fdAppType = null;
        }
        return fdAppType;
    }

    /**
     * 计算时间(增量的开始时间是上次同步结束的时间或一月前 结束时间是 2天前的数据)
     * 
     * @throws Exception
     */
    public static JSONObject getSettleTime(SysQuartzJobContext context,
            String sysJobClass) throws Exception {
        JSONObject dateObj = new JSONObject();

        // The cast requires the Quartz context to be a SysQuartzJobContextImp; any other
        // implementation throws ClassCastException here.
        SysQuartzJobContextImp imp = (SysQuartzJobContextImp) context;
        String subject = imp.getLogModel().getFdSubject();
        // 获取更新时间
        Date startDate = (Date) getFsscCtripSynConfigService().getBaseDao()
                .getHibernateSession()
                .createQuery(
                        "select max(fdEndTime) from com.selnotix.kmss.sys.log.model.SysLogJob "
                                + "where fdSubject =:fdSubject and fdJobClass=:fdJobClass and fdSuccess=:fdSuccess")
                .setParameter("fdSubject", subject)
                .setParameter("fdJobClass", sysJobClass)
                .setParameter("fdSuccess", true).uniqueResult();
        // With no successful logged run for this subject and job class, the window starts 32 days
        // back.
        if (startDate == null) {
            startDate = DateUtil.getNextDay(new Date(), -32);
        }
        // The start is clamped so it is never later than the end, which is always two days before
        // now. For example, if the last success ended yesterday, start and end both become the
        // date two days ago.
        if (startDate.getTime() > DateUtil.getNextDay(new Date(), -2).getTime()) {

            dateObj.put("startDate", DateUtil.convertDateToString(
                    DateUtil.getNextDay(new Date(), -2),
                    DateUtil.PATTERN_DATE));
        } else {
            // PATTERN_DATE keeps only the date part, so the time of the last successful run is
            // dropped.
            dateObj.put("startDate", DateUtil.convertDateToString(startDate,
                    DateUtil.PATTERN_DATE));
        }
        dateObj.put("endDate",
                DateUtil.convertDateToString(DateUtil.getNextDay(new Date(), -2),
                        DateUtil.PATTERN_DATE));
        return dateObj;
    }

    /**
     * 获取携程返回的码
     * 
     * @param fdCompanyId
     *            公司id
     * @throws Exception
     */
    public static String getCtripTicket(String fdCompanyId) throws Exception {
        String ticket = "";
        // Picks the cache row key: "ticket_" plus the company id in per-company mode, else the
        // shared "ticket". For example, company "c1" with app type other than "all" gives
        // "ticket_c1"; an empty company id falls back to "ticket".
        String ticketKey = !"all".equals(getAppType()) && StringUtil.isNotNull(fdCompanyId)
                ? "ticket_" + fdCompanyId : "ticket";
        FsscCtripSynConfig config = getSynConfig(ticketKey);
        // A cached ticket is reused while it is younger than 2 * 60 * 60 * 1000 = 7,200,000 ms,
        // i.e. 2 hours. Age is measured from fdLastSynTime of the row keyed by ticketKey.
        if (config != null && new Date().getTime()
                - config.getFdLastSynTime().getTime() < 2 * 60 * 60 * 1000) {
            // 2小时内可以复用
            ticket = config.getFdOtherInfo();
        } else {
            JSONObject param = new JSONObject();
            // appKey
            param.put("appKey", getAppKey(fdCompanyId));
            // appSecurity
            param.put("appSecurity", getAppSecurity(fdCompanyId));
            // PostData returns "" on any failure, so an empty result leaves the ticket empty and
            // stores nothing.
            String result = PostData(postTicketUrl, param.toString());
            if (StringUtil.isNotNull(result)) {
                JSONObject resultData = JSONObject.fromObject(result);
                JSONObject statusObj = resultData.getJSONObject("Status");
                // Success is compared as text "true"; any other status returns an empty ticket and
                // leaves the cached row unchanged, so the next call asks again.
                if ("true".equals(statusObj.optString("Success", ""))) {
                    ticket = resultData.optString("Ticket");
                    // The first successful fetch creates the row for this key, and later
                    // fetches overwrite that same row's time and value.
                    if (config == null) {
                        config = new FsscCtripSynConfig();
                    }
                    config.setFdKey(ticketKey);
                    config.setFdLastSynTime(new Date());
                    config.setFdOtherInfo(ticket);
                    // The key, time and ticket are written to this row, which becomes the two-hour
                    // cache that the check above reads on later calls.
                    getFsscCtripSynConfigService().getBaseDao()
                            .getHibernateSession().saveOrUpdate(config);
                }
            }
        }
        // Either the cached value, a freshly fetched ticket, or "" when neither was obtained.
        return ticket;
    }

    /**
     * 获取ctripConfig信息
     * 
     * @param fdKey
     *            key
     * @throws Exception
     */
    public static FsscCtripSynConfig getSynConfig(String fdKey)
            throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("fsscCtripSynConfig.fdKey=:fdKey");
        hqlInfo.setParameter("fdKey", fdKey);
        List<FsscCtripSynConfig> resultList = getFsscCtripSynConfigService()
                .findList(hqlInfo);
        // Returns the first row with this key, or null when none exists; the cache logic in
        // getCtripTicket relies on null meaning "create a new row".
        if (!ArrayUtil.isEmpty(resultList)) {
            return resultList.get(0);
        }
        return null;
    }

    // 按国家查询携程酒店城市信息
    public static String queryAllHotelInfo(String fdCompanyId, int countryId) {
        String appkey = "";
        String appsecurity = "";
        // Lookup failures are only printed; appkey and appsecurity then stay "" and the ticket
        // request is still sent.
        try {
            appkey = getAppKey(fdCompanyId);
            appsecurity = getAppSecurity(fdCompanyId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each call fetches a fresh approval ticket through the SDK instead of using the cached
        // ticket from getCtripTicket.
        TicketResponse approvalTicket = CorpTicketService.getApprovalTicket(appkey,
                appsecurity, "1.0");
        String ticket = approvalTicket.getTicket();
        String url = CorpOpenApiClient.url("/corpopenapi/HotelCity/GetCountryCityExtend");
        // The body is built by concatenation with single-quoted keys; countryId 1 with key k and
        // ticket t gives {'CountryId':1,'Auth': {'Appkey':'k','Ticket':'t'}}.
        String postString = "{'CountryId':" + String.valueOf(countryId)
                + ",'Auth': {'Appkey':'" + appkey + "'," + "'Ticket':'"
                + ticket + "'}}";
        String postData = "";
        try {

            postData = FsscCtripAppUtil.PostData(url, postString);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns the raw response text unparsed, or "" if the post failed.
        return postData;

    }

    /**
     * Resolves a place name to the code of the first match returned by Ctrip's flight city search,
     * using the same per-call approval ticket approach as queryAllHotelInfo.
     */
    public static String cityNameConstransformCode(String cityName,
            String areaType, String fdCompanyId) {

        String appkey = "";
        String appsecurity = "";
        try {
            appkey = getAppKey(fdCompanyId);
            appsecurity = getAppSecurity(fdCompanyId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        TicketResponse approvalTicket = CorpTicketService.getApprovalTicket(appkey,
                appsecurity, "1.0");
        String ticket = approvalTicket.getTicket();

        // 请求携程接口 按地点名模糊查询城市
        String url = CorpOpenApiClient.url("/CorpOpenapi/Position/SearchFlightCityInfo");

        // JSONUtils.quote escapes the name and supplies its double quotes, while areaType is
        // inserted bare and so must already be valid JSON text, such as a number.
        String postString = "{'Keyword':" + JSONUtils.quote(cityName) + ",'AreaType':"
                + areaType + ",'Auth':{'AppKey':'" + appkey + "',"
                + "'Ticket':'" + ticket + "'}}";
        String postData = "";
        try {

            postData = FsscCtripAppUtil.PostData(url, postString);

        } catch (Exception e) {
            e.printStackTrace();
        }

        String code = "";
        // 将查询出来的结果转为json数据
        if (StringUtil.isNotNull(postData)) {
            JSONObject fromObject = JSONObject.fromObject(postData);

            // Outcomes: empty response or no Status gives ""; Success other than "true" gives
            // "BJS"; success with missing or empty Data gives "".
            if (fromObject.containsKey("Status")) {
                JSONObject statusJsonObject = fromObject
                        .getJSONObject("Status");
                String status = statusJsonObject.getString("Success");
                if ("true".equals(status)) {
                    if (fromObject.containsKey("Data")
                            && !fromObject.getJSONArray("Data").isEmpty()) {
                        JSONArray dataArray = fromObject.getJSONArray("Data");

                        // Only the first Data item is used; its own Code wins, otherwise the Code
                        // of the first entry in its nested Datas array is taken.
                        JSONObject dataJsonObject = dataArray.getJSONObject(0);
                        if (dataJsonObject.containsKey("Code")) {
                            code = dataJsonObject.getString("Code");
                        } else if (dataJsonObject.containsKey("Datas")) {
                            JSONArray datasjsonArray = dataJsonObject
                                    .getJSONArray("Datas");
                            code = datasjsonArray.getJSONObject(0)
                                    .getString("Code");
                        }
                    }
                } else {
                    // 查询失败时默认使用北京
                    code = "BJS";
                }
            }
        }

        // Returns "" when none of the cases above set a code.
        return code;
    }

    public static String PostData(String url, String param) throws Exception {
        OutputStreamWriter out = null;
        BufferedReader in = null;
        // Lines are appended with no separator because readLine strips line endings, so a response
        // "{\n}" comes back as "{}".
        String result = "";
        try {

            // 创建请求地址
            URL realUrl = new URL(url);
            HttpURLConnection conn = null;
            // openConnection on an http or https URL yields an HttpURLConnection; other URL
            // schemes fail the cast and land in the catch below.
            conn = (HttpURLConnection) realUrl.openConnection();
            // 设置发送的请求方式为POST
            conn.setRequestMethod("POST");
            // 发送POST请求必须设置如下两行
            conn.setDoOutput(true);
            // Output must be enabled before connect so the request body can be written; input lets
            // the response be read.
            conn.setDoInput(true);
            // 设置通用的请求属性
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("user-agent",
                    "Mozilla/4.0(compatible;MSIE6.0;WindowsNT5.1;SV1)");
            // The caller's param is sent as-is with this content type, so it must already be JSON
            // text.
            conn.setRequestProperty("Content-Type", "application/json");

            // 建立实际的连接
            conn.connect();

            // 获取URLConnection对象对应的输出流
            out = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
            // 发送请求参数
            out.write(param);
            // 刷新缓冲区
            out.flush();

            // 读取URL的响应
            in = new BufferedReader(
                    new InputStreamReader(conn.getInputStream(), "UTF-8"));
            // getInputStream throws for an HTTP error status, which sends control to the catch
            // with result still "".
            String line;
            while ((line = in.readLine()) != null) {
                result += line;
            }

        } catch (Exception e) {
            // Any exception is printed and swallowed, so callers see failure only as an empty or
            // partial result, never as a thrown exception.
            System.out.println("发送POST请求出现异常！" + e);
            e.printStackTrace();
        }
        // 使用finally块来关闭输出流、读取流
        finally {
            // Both streams are closed here whether or not the request succeeded.
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    // 应用类型为all时所有公司共用同一套配置
    public static String getAppKey(String fdCompanyId) throws Exception {
        // Rules: app type "all" takes fdAppKey from the first row regardless of company id;
        // otherwise it takes the row matching fdCompanyId; an empty company id or no matching row
        // returns null.
        String fdAppKey = "";
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setSelectBlock("fsscCtripAppMessage.fdAppKey");
        if ("all".equals(getAppType())) {
            List fdAppKeys = getFsscCtripAppMessageService()
                    .findList(hqlInfo);
            if (fdAppKeys.size() > 0) {
                fdAppKey = (String) fdAppKeys.get(0);
            } else {
                fdAppKey = null;
            }
        } else if (StringUtil.isNotNull(fdCompanyId)) {
            // The where block is added only in per-company mode, so in "all" mode every row
            // qualifies.
            hqlInfo.setWhereBlock(
                    "fsscCtripAppMessage.fdCompanyId=:fdCompanyId");
            hqlInfo.setParameter("fdCompanyId", fdCompanyId);
            List fdAppKeys = getFsscCtripAppMessageService()
                    .findList(hqlInfo);
            if (fdAppKeys.size() > 0) {
                fdAppKey = (String) fdAppKeys.get(0);
            } else {
                fdAppKey = null;
            }
        } else {
            fdAppKey = null;
        }
        return fdAppKey;
    }

    /**
     * Follows the same lookup rules as getAppKey but selects fdAppSecurity; each call runs
     * getAppType again, so credential lookups query the app type once per value.
     */
    public static String getAppSecurity(String fdCompanyId) throws Exception {
        String fdAppSecurity = "";
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setSelectBlock("fsscCtripAppMessage.fdAppSecurity");
        if ("all".equals(getAppType())) {
            List fdAppKeys = getFsscCtripAppMessageService()
                    .findList(hqlInfo);
            if (fdAppKeys.size() > 0) {
                fdAppSecurity = (String) fdAppKeys.get(0);
            } else {
                fdAppSecurity = null;
            }
        } else if (StringUtil.isNotNull(fdCompanyId)) {
            hqlInfo.setWhereBlock(
                    "fsscCtripAppMessage.fdCompanyId=:fdCompanyId");
            hqlInfo.setParameter("fdCompanyId", fdCompanyId);
            List fdAppKeys = getFsscCtripAppMessageService()
                    .findList(hqlInfo);
            if (fdAppKeys.size() > 0) {
                fdAppSecurity = (String) fdAppKeys.get(0);
            } else {
                fdAppSecurity = null;
            }
        } else {
            fdAppSecurity = null;
        }
        return fdAppSecurity;
    }

    /**
     * The map always holds both keys: "isHas" is "yes" with the company id of the first row
     * matching this corp id, or "no" with a null company id.
     */
    public static Map<String, String> checkCorpId(String CorpId)
            throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("fsscCtripAppMessage.fdCorpId =:fdCorpId");
        hqlInfo.setParameter("fdCorpId", CorpId);
        List<FsscCtripAppMessage> fsscCTripAppMessages = getFsscCtripAppMessageService()
                .findList(hqlInfo);
        Map<String, String> map = new HashMap<String, String>();
        if (fsscCTripAppMessages.size() > 0) {
            map.put("fdCompanyId", fsscCTripAppMessages.get(0).getFdCompanyId());
            map.put("isHas", "yes");
        } else {
            map.put("fdCompanyId", null);
            map.put("isHas", "no");
        }
        return map;
    }

    /**
     * Follows the same "all" versus per-company rules as getAppKey, selecting fdEm; returns null
     * when no row applies.
     */
    public static String getEmployeeId(String fdCompanyId) throws Exception {
        String employeeId = null;
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setSelectBlock("fsscCtripAppMessage.fdEm");
        if ("all".equals(getAppType())) {
            List fdEms = getFsscCtripAppMessageService().findList(hqlInfo);
            if (fdEms.size() > 0) {
                employeeId = (String) fdEms.get(0);
            } else {
                employeeId = null;
            }
        } else if (StringUtil.isNotNull(fdCompanyId)) {
            hqlInfo.setWhereBlock(
                    "fsscCtripAppMessage.fdCompanyId=:fdCompanyId");
            hqlInfo.setParameter("fdCompanyId", fdCompanyId);
            List fdEms = getFsscCtripAppMessageService().findList(hqlInfo);
            if (fdEms.size() > 0) {
                employeeId = (String) fdEms.get(0);
            } else {
                employeeId = null;
            }
        } else {
            employeeId = null;
        }
        return employeeId;
    }
}
