/*
 * Provides the statistics service for incoming, outgoing and signed documents: it saves statistic
 * definitions and builds chart data for the statistics pages and the overview charts. Form fields
 * and request parameters are merged into one parameter map, and date inputs are normalised into
 * Date values or period models. The map is then handed to a plugin executor chosen by the analyze
 * type. The overview charts work separately: findDataByTimeScope first collects the ids of
 * undeleted outgoing documents drafted in a period, and the count helpers then query against that
 * id list. Incoming overview charts are delegated to the receive statistics service, and
 * buildMyTodoHql builds the query condition for the current user's notification items on the three
 * document models.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.PeriodModel;
import com.selnotix.kmss.common.model.PeriodTypeModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.km.imissive.model.KmImissiveEmergencyGrade;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveSignMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveStat;
import com.selnotix.kmss.km.imissive.model.KmImissiveType;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReceiveStatService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveStatService;
import com.selnotix.kmss.km.imissive.service.stat.KmImissiveStatExecutor;
import com.selnotix.kmss.km.imissive.util.KmImissiveStatExecutorPlugin;
import com.selnotix.kmss.sys.task.util.StatAxis;
import com.selnotix.kmss.sys.task.util.StatResult;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.notify.service.ISysNotifyTodoService;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Spring service that extends the generic base service, so add and update keep the base
 * persistence and only adjust the model before delegating to it.
 */
public class KmImissiveStatServiceImp extends BaseServiceImp
        implements IKmImissiveStatService {

    private static final Logger logger = LoggerFactory
            .getLogger(KmImissiveStatServiceImp.class);

    /**
     * Looked up lazily through getSysNotifyTodoService; an injected value set before the first
     * call is kept and not replaced.
     */
    protected ISysNotifyTodoService sysNotifyTodoService;

    /**
     * Cached delegate for the incoming-document charts, filled on first use by
     * getImissiveReceiveStatService.
     */
    protected IKmImissiveReceiveStatService kmImissiveReceiveStatService;

    /**
     * Resolves the bean named sysNotifyTodoService only while the field is still null, then
     * returns the cached instance on every later call.
     */
    protected ISysNotifyTodoService getSysNotifyTodoService() {
        if (sysNotifyTodoService == null) {
            sysNotifyTodoService = (ISysNotifyTodoService) SpringBeanUtil
                    .getBean("sysNotifyTodoService");
        }
        return sysNotifyTodoService;
    }

    /**
     * Same lazy lookup pattern as above, by the bean name kmImissiveReceiveStatService;
     * getChartByTypeReceive reaches the receive service only through this method.
     */
    protected IKmImissiveReceiveStatService getImissiveReceiveStatService() {
        if (kmImissiveReceiveStatService == null) {
            kmImissiveReceiveStatService = (IKmImissiveReceiveStatService) SpringBeanUtil
                    .getBean("kmImissiveReceiveStatService");
        }
        return kmImissiveReceiveStatService;
    }

    /**
     * Stamps the creator and creation time, then fills a default date query type before the base
     * add persists the model and returns its id.
     */
    @Override
    public String add(IBaseModel modelObj) throws Exception {
        KmImissiveStat kmImissiveStat = (KmImissiveStat) modelObj;
        // Current server time and the logged-in user are written every time, overwriting whatever
        // the form carried.
        kmImissiveStat.setDocCreateTime(new Date());
        kmImissiveStat.setDocCreator(UserUtil.getUser());
        // Only analyze type "3" gets a default. Main type "1" sets the receive-side date query
        // type and main type "2" sets the general one, both to "1". Any other main type is left
        // untouched.
        if ("3".equals(kmImissiveStat.getFdAnalyzeType())) {
            if ("1".equals(kmImissiveStat.getFdMainType())) {
                kmImissiveStat.setFdDateQueryTypeReceive("1");
            }
            if ("2".equals(kmImissiveStat.getFdMainType())) {
                kmImissiveStat.setFdDateQueryType("1");
            }
        }
        return super.add(modelObj);
    }

    /**
     * Mirrors add: creator and creation time are reset to the current user and time on every save,
     * so they reflect the last editor rather than the first author.
     */
    @Override
    public void update(IBaseModel modelObj) throws Exception {
        KmImissiveStat kmImissiveStat = (KmImissiveStat) modelObj;
        // Because this overwrite happens on update too, the stored creation time always moves
        // forward with each edit.
        kmImissiveStat.setDocCreateTime(new Date());
        kmImissiveStat.setDocCreator(UserUtil.getUser());
        // The defaulting for analyze type "3" is repeated here so an edited definition ends up
        // with the same date query types as a newly added one.
        if ("3".equals(kmImissiveStat.getFdAnalyzeType())) {
            if ("1".equals(kmImissiveStat.getFdMainType())) {
                kmImissiveStat.setFdDateQueryTypeReceive("1");
            }
            if ("2".equals(kmImissiveStat.getFdMainType())) {
                kmImissiveStat.setFdDateQueryType("1");
            }
        }
        super.update(modelObj);
    }

    /**
     * Returns null when the merged parameters have no fdAnalyzeType or when no plugin extension
     * matches it; callers must handle that null.
     */
    @Override
    public StatResult statChart(IExtendForm form,
            RequestContext requestContext) throws Exception {

        StatResult result = null;

        // Merged request parameters and form properties, with dates already converted, become the
        // single input the executor sees.
        Map<String, Object> parameters = formatParameter(form, requestContext);
        String statType = (String) parameters.get("fdAnalyzeType");
        // The analyze type, whether it comes from the form or the request, is the key used to pick
        // the executor extension.
        if (StringUtil.isNotNull(statType)) {
            IExtension ext = KmImissiveStatExecutorPlugin
                    .getExtensionForStat(statType);
            if (ext != null) {
                KmImissiveStatExecutor executor = KmImissiveStatExecutorPlugin
                        .getStat(ext);
                // The executor builds the series and axes from the parameter map; this service
                // only adds the chart type afterwards.
                result = executor.executeStatChart(parameters);

                // The chart type comes from the extension configuration, not from the executor, so
                // one executor can be reused with a different chart.
                result.setChartType(KmImissiveStatExecutorPlugin.getChartType(ext));
            }
        }



        return result;
    }

    /**
     * 格式化统计界面参数
     *
     * @param propObj
     *            外部对象
     * @return
     */
    protected Map<String, Object> formatParameter(Object propObj,
                                                  RequestContext requestContext) throws Exception {

        // Request values go in first and form properties second, so a non-null form property with
        // the same key overrides the request value. Null getters are skipped in
        // convertObjectToMap, which means they never erase a request value.
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.putAll(getParameterMap(requestContext));
        paramMap.putAll(convertObjectToMap(propObj));

        // The dates arrive as strings from either source; the branch below replaces them with Date
        // values under the same keys, so later readers must expect Date or null.
        String tempStart = (String) paramMap.get("fdStartDate");
        String tempEnd = (String) paramMap.get("fdEndDate");
        String fdDateType = (String) paramMap.get("fdDateType");
        // A missing fdDateType is handled the same way as "7": both dates are parsed as plain
        // dates with DateUtil.PATTERN_DATE. A blank input is stored as an explicit null, so the
        // key still exists.
        if ("7".equals(fdDateType) || fdDateType == null) {

            if (StringUtil.isNotNull(tempStart)) {
                paramMap.put("fdStartDate", DateUtil
                        .convertStringToDate(tempStart, DateUtil.PATTERN_DATE));
            } else {
                paramMap.put("fdStartDate", null);
            }
            if (StringUtil.isNotNull(tempEnd)) {
                paramMap.put("fdEndDate", DateUtil
                        .convertStringToDate(tempEnd, DateUtil.PATTERN_DATE));
            } else {
                paramMap.put("fdEndDate", null);
            }
        } else {

            // Any other date type treats the strings as period ids. The resolved PeriodModel is
            // kept under fdStartProdDate, and its start date replaces fdStartDate.
            if (StringUtil.isNotNull(tempStart)) {
                PeriodModel start = PeriodTypeModel
                        .getSinglePeriod(tempStart);
                paramMap.put("fdStartProdDate", start);

                // For the start input, the beginning of its period is used; for the end input
                // below, the end of its period is used, so the range covers both periods
                // completely.
                paramMap.put("fdStartDate", start.getFdStart());
            } else {
                paramMap.put("fdStartProdDate", null);
                paramMap.put("fdStartDate", null);
            }
            if (StringUtil.isNotNull(tempEnd)) {
                PeriodModel end = PeriodTypeModel
                        .getSinglePeriod(tempEnd);
                paramMap.put("fdEndProdDate", end);
                // Blank inputs set both the period key and the date key to null, so executors can
                // rely on the four keys being present whenever this branch runs.
                paramMap.put("fdEndDate", end.getFdEnd());
            } else {
                paramMap.put("fdEndProdDate", null);
                paramMap.put("fdEndDate", null);
            }
        }


        return paramMap;

    }

    /**
     * Turns every public no-argument getter of the object into a map entry keyed by the property
     * name, with its first letter lower-cased. Getters that return null are left out. Example:
     * getFdAnalyzeType returning "3" becomes the entry fdAnalyzeType=3.
     */
    protected Map<String, Object> convertObjectToMap(Object thisObj) {
        Map<String, Object> map = new HashMap<String, Object>();

        Class clazz = null;
        try {
            // The class is looked up again by its name; if that lookup fails, the error is logged
            // and an empty map is returned instead of throwing.
            clazz = ClassUtils.forName(thisObj.getClass().getName());
            Method[] methods = clazz.getMethods();
            for (int i = 0; i < methods.length; i++) {
                String method = methods[i].getName();
                // getMethods also includes inherited public methods such as Object.getClass, so a
                // "class" entry holding the Class object appears in the result as well.
                boolean isProp = methods[i].getParameterTypes().length < 1;
                if (method.startsWith("get") && isProp) {
                    try {

                        // A getter that throws is logged and skipped, so one bad property does not
                        // stop the rest from being collected.
                        Object value = methods[i].invoke(thisObj);
                        if (value != null) {
                            // Strips the three-letter "get" prefix and lower-cases only the first
                            // remaining character, so getFdId yields fdId and getURL yields uRL.
                            String key = method.substring(3);
                            key = key.substring(0, 1).toLowerCase()
                                    + key.substring(1);
                            map.put(key, value);
                        }

                    } catch (Exception e) {
                        logger.error(thisObj.getClass().getName() + "类对象读取属性\""
                                + method + "\"出错:" + e);
                    }
                }
            }
            return map;

        } catch (ClassNotFoundException e1) {
            logger.error("无对应类文件" + e1);
        }

        return map;
    }

    /**
     * Flattens the request's multi-valued parameters into single string values. A null request
     * context gives an empty map.
     */
    private Map<String, Object> getParameterMap(
            RequestContext requestContext) {
        Map<String, Object> rtnMap = new HashMap<String, Object>();
        if (requestContext != null) {
            Map<String, String[]> params = requestContext.getParameterMap();
            // Parameters whose value array is null or empty are skipped completely rather than
            // stored as null.
            for (Map.Entry<String, String[]> entry : params.entrySet()) {
                String[] para = entry.getValue();
                if (para == null || para.length == 0) {
                    continue;
                }
                // Only the first value of a repeated parameter is kept; for example ?a=1&a=2
                // yields a=1.
                rtnMap.put(entry.getKey(), para[0]);
            }
            return rtnMap;
        }
        return rtnMap;
    }


    /**
     * Resolves the forward name for the show page in the same way statChart picks its executor. It
     * returns an empty string, not null, when there is no analyze type or no matching extension.
     */
    @Override
    public String getShowFardString(IExtendForm form,
                                    RequestContext requestContext) throws Exception {
        // The full parameter formatting, including date parsing, runs here even though only
        // fdAnalyzeType is read afterwards.
        Map<String, Object> parameters = formatParameter(form, requestContext);
        String forWardString = "";
        String statType = (String) parameters.get("fdAnalyzeType");
        if (StringUtil.isNotNull(statType)) {
            IExtension ext = KmImissiveStatExecutorPlugin
                    .getExtensionForStat(statType);
            if (ext != null) {
                forWardString = KmImissiveStatExecutorPlugin.getShowForward(ext);
            }
        }

        return forWardString;

    }

    /**
     * 收发文类型列表
     * @return
     */
    public List getKmImissiveTypeList() {
        StringBuffer sb = new StringBuffer();

        // Only types whose fdIsAvailable flag is '1' are listed, so documents of a disabled type
        // appear in no per-type count. getChartType also leaves them out of the unknown slice,
        // because that slice counts only documents with no type at all.
        sb.append("select kmImissiveType from com.selnotix.kmss.km.imissive.model.KmImissiveType kmImissiveType where kmImissiveType.fdIsAvailable = '1'");

        Query q = getBaseDao().getHibernateSession().createQuery(sb.toString());
        return q.list();

    }

    /**
     * 紧急程度列表
     * @return
     */
    public List getKmImissiveEmergencyList() {
        StringBuffer sb = new StringBuffer();

        sb.append("select kmImissiveEmergencyGrade from com.selnotix.kmss.km.imissive.model.KmImissiveEmergencyGrade kmImissiveEmergencyGrade where kmImissiveEmergencyGrade.fdIsAvailable = '1'");

        Query q = getBaseDao().getHibernateSession().createQuery(sb.toString());
        return q.list();

    }

    /**
     * 类型统计
     * @param mainlist
     * @param typeId
     * @return
     */
    public int getCountByTypeId(List mainlist, String typeId) {
        // Counts undeleted outgoing documents of one type, limited to the given id list. The
        // result is the single aggregate row narrowed to int, or 0 when the query returns no row.
        StringBuffer sb = new StringBuffer();
        String tableName = "kmImissiveSendMain";
        String modelName = "com.selnotix.kmss.km.imissive.model.KmImissiveSendMain";

        // The type id is concatenated into the HQL text as a quoted literal, while the id
        // restriction is produced by HQLUtil.buildLogicIN from the list returned by
        // findDataByTimeScope.
        sb.append("select count(" + tableName + ".fdId)  from "
                + modelName + " " + tableName + " where " + tableName
                + ".fdDocType.fdId = '" + typeId + "' and "
                + HQLUtil.buildLogicIN(tableName + ".fdId", mainlist) + "  and  "+tableName+".docDeleteFlag = 0");
        Query q = getBaseDao().getHibernateSession().createQuery(sb.toString());
        List l = q.list();
        // A count query normally returns one Long row; the size check covers an empty result by
        // returning 0.
        if (l.size() > 0) {
            Long count = (Long) l.get(0);
            return count.intValue();
        }
        return 0;
    }

    /**
     * 未知类型统计
     * @param mainlist
     * @return
     */
    public int getUnKnownCount(List mainlist) {
        // Counts documents in the id list whose document type id is null, using the same id
        // restriction and deletion filter as the per-type count.
        StringBuffer sb = new StringBuffer();
        String tableName = "kmImissiveSendMain";
        String modelName = "com.selnotix.kmss.km.imissive.model.KmImissiveSendMain";

        // This variant tests fdDocType.fdId, while getUnKnownTypeCount tests the fdDocType
        // association itself; getChartType uses this one for its unknown slice.
        sb.append("select count(" + tableName + ".fdId)  from "
                + modelName + " " + tableName + " where " + tableName
                + ".fdDocType.fdId is null  and " + HQLUtil.buildLogicIN(tableName + ".fdId", mainlist) + "  and  "+tableName+".docDeleteFlag = 0");
        Query q = getBaseDao().getHibernateSession().createQuery(sb.toString());
        List l = q.list();
        if (l.size() > 0) {
            Long count = (Long) l.get(0);
            return count.intValue();
        }
        return 0;
    }

    /**
     * 紧急程度统计
     * @param mainlist
     * @param emergencyId
     * @return
     */
    public int getCountByEmergencyId(List mainlist, String emergencyId) {
        // Counts undeleted documents in the id list that have one emergency grade;
        // getChartEmergency calls it once per available grade.
        StringBuffer sb = new StringBuffer();
        String tableName = "kmImissiveSendMain";
        String modelName = "com.selnotix.kmss.km.imissive.model.KmImissiveSendMain";
        sb.append("select count(" + tableName + ".fdId)  from "
                + modelName + " " + tableName + " where " + tableName
                + ".fdEmergencyGrade.fdId = '" + emergencyId + "' and "
                + HQLUtil.buildLogicIN(tableName + ".fdId", mainlist) + "  and  "+tableName+".docDeleteFlag = 0");
        Query q = getBaseDao().getHibernateSession().createQuery(sb.toString());
        List l = q.list();
        if (l.size() > 0) {
            Long count = (Long) l.get(0);
            return count.intValue();
        }
        return 0;
    }

    /**
     * 公文状态汇总(20待审，11退回，30办结，41归档，00废弃)
     * @param mainlist
     * @param statusId
     * @return
     */
    public int getCountByStatusId(List mainlist, String statusId) {
        StringBuffer sb = new StringBuffer();
        String tableName = "kmImissiveSendMain";
        String modelName = "com.selnotix.kmss.km.imissive.model.KmImissiveSendMain";
        // Status "41" is counted by the filing flag alone, whatever docStatus says.
        if("41".equals(statusId)){//fdIsFiling==1
            sb.append("select count(" + tableName + ".fdId)  from "
                    + modelName + " " + tableName + " where " + tableName
                    + ".fdIsFiling = '1' and "
                    + HQLUtil.buildLogicIN(tableName + ".fdId", mainlist) + "  and  "+tableName+".docDeleteFlag = 0");
        }else if("30".equals(statusId)){ //办结中排除已归档的文档
            // For status "30", filed documents are excluded, so a filed document with status 30 is
            // counted only under "41" and never twice.
            sb.append("select count(" + tableName + ".fdId)  from "
                    + modelName + " " + tableName + " where " + tableName
                    + ".docStatus = '" + statusId + "' and "
                    + tableName + ".fdIsFiling != '1' and "
                    + HQLUtil.buildLogicIN(tableName + ".fdId", mainlist) + "  and  "+tableName+".docDeleteFlag = 0");
        }else{
            // Every other status code is matched directly against docStatus with no filing check.
            sb.append("select count(" + tableName + ".fdId)  from "
                    + modelName + " " + tableName + " where " + tableName
                    + ".docStatus = '" + statusId + "' and "
                    + HQLUtil.buildLogicIN(tableName + ".fdId", mainlist) + "  and  "+tableName+".docDeleteFlag = 0");
        }
        Query q = getBaseDao().getHibernateSession().createQuery(sb.toString());
        List l = q.list();
        if (l.size() > 0) {
            Long count = (Long) l.get(0);
            return count.intValue();
        }
        return 0;
    }

    /**
     * 未知类型统计
     * @param mainlist
     * @return
     */
    public int getUnKnownTypeCount(List mainlist) {
        // Counts documents in the id list that have no document type association at all.
        StringBuffer sb = new StringBuffer();
        String tableName = "kmImissiveSendMain";
        String modelName = "com.selnotix.kmss.km.imissive.model.KmImissiveSendMain";
        sb.append("select count(" + tableName + ".fdId)  from "
                + modelName + " " + tableName + " where " + tableName
                + ".fdDocType is null and "
                + HQLUtil.buildLogicIN(tableName + ".fdId", mainlist) + "  and  "+tableName+".docDeleteFlag = 0");
        Query q = getBaseDao().getHibernateSession().createQuery(sb.toString());
        List l = q.list();
        if (l.size() > 0) {
            Long count = (Long) l.get(0);
            return count.intValue();
        }
        return 0;
    }

    /**
     * 未知紧急程度统计
     * @param mainlist
     * @return
     */
    public int getUnKnownEmergencyCount(List mainlist) {
        // Counts documents in the id list that have no emergency grade; getChartEmergency appends
        // this count as the last bar.
        StringBuffer sb = new StringBuffer();
        String tableName = "kmImissiveSendMain";
        String modelName = "com.selnotix.kmss.km.imissive.model.KmImissiveSendMain";
        sb.append("select count(" + tableName + ".fdId)  from "
                + modelName + " " + tableName + " where " + tableName
                + ".fdEmergencyGrade is null and "
                + HQLUtil.buildLogicIN(tableName + ".fdId", mainlist) + "  and  "+tableName+".docDeleteFlag = 0");
        Query q = getBaseDao().getHibernateSession().createQuery(sb.toString());
        List l = q.list();
        if (l.size() > 0) {
            Long count = (Long) l.get(0);
            return count.intValue();
        }
        return 0;
    }

    /**
     * 获取日期内数据
     * @param fdStart
     * @param fdEnd
     * @return
     */
    private List findDataByTimeScope(Date fdStart, Date fdEnd) {
        // Collects the distinct ids of undeleted outgoing documents drafted between the two dates,
        // inclusive at both ends. The count helpers then use this list as their IN restriction.
        List aresult = new ArrayList();

        String sql = "select distinct kmImissiveSendMain.fdId from com.selnotix.kmss.km.imissive.model.KmImissiveSendMain kmImissiveSendMain where kmImissiveSendMain.fdDraftTime >= :fdStart and kmImissiveSendMain.fdDraftTime <= :fdEnd and kmImissiveSendMain.docDeleteFlag = 0";
        Query aq = getBaseDao().getHibernateSession().createQuery(sql);
        // setDate binds only the date part, so the comparison works on whole days.
        aq.setDate("fdStart", fdStart);
        aq.setDate("fdEnd", fdEnd);

        aresult = aq.list();
        return aresult;
    }

    /**
     * 公文类型统计,默认当前月数据统计
     * @param requestContext
     * @return
     */
    public StatResult getChartType(RequestContext requestContext)
            throws Exception {

        // A missing fdDate falls back to a period of type 1 built from the current date and the
        // request locale; otherwise the given period id is resolved directly.
        PeriodModel pm = null;
        String fdDate = requestContext.getParameter("fdDate");
        if (StringUtil.isNull(fdDate)) {
            Date d = new Date();

            pm = PeriodTypeModel
                    .getPeriodModel(1, d, requestContext.getLocale());
        } else {
            pm = PeriodTypeModel
                    .getSinglePeriod(fdDate);
        }

        Date fdStart = pm.getFdStart();
        Date fdEnd = pm.getFdEnd();
        // The ids found in the chosen period are the base for every per-type count below; if the
        // list is empty, no count query runs.
        List aresult = findDataByTimeScope(fdStart, fdEnd);

        List typeList = getKmImissiveTypeList();
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

        // When no document falls in the period, data stays an empty list and the pie series is
        // returned with no slices.
        if (aresult.size() > 0) {
            for (int m = 0; m < typeList.size(); m++) {
                KmImissiveType kmImissiveType = (KmImissiveType) typeList
                        .get(m);
                int count = getCountByTypeId(aresult, kmImissiveType.getFdId());

                // Types with a zero count are dropped, so the pie shows only types that occur. For
                // example, counts 3 and 0 give one slice of value 3.
                if (count > 0) {
                    JSONObject obj = new JSONObject();
                    obj.put("value", count);
                    obj.put("name", kmImissiveType.getFdName());

                    data.add(obj);
                }

            }
            // 未知的单独处理显示
            int count = getUnKnownCount(aresult);
            // The unknown slice uses a localized label and is added only when documents without a
            // type exist in the period.
            if (count > 0) {
                JSONObject obj = new JSONObject();
                obj.put("value", count);
                obj.put("name", ResourceUtil.getString(
                        "kmImissiveStat.chart.type.unknown", "km-imissive"));
                data.add(obj);
            }

        }

        /*
         * //最终返回的json数据格式 { "title" : {}, "series": [ { "name":"公文数量", "type":
         * "pie", "radius": "50%", "data":[ {"value": 320, "name":
         * "请示"},{"value": 120, "name": "通报"} ] } ] }
         */
        StatResult result = new StatResult();
        // The title map is left empty; the chart front end supplies its own heading.
        Map<String, Object> title = new HashMap<String, Object>();

        result.setTitle(title);
        List<Map<String, Object>> seriesData = new ArrayList<Map<String, Object>>();

        // 统计数据系列
        Map<String, Object> unKnownMap = new HashMap<String, Object>();
        // One pie series holds all slices. Its name is the localized count label and its radius is
        // fixed at half the chart size.
        unKnownMap.put("name",
                ResourceUtil.getString("kmImissiveStat.chart.count", "km-imissive"));
        unKnownMap.put("type", "pie");
        unKnownMap.put("radius", "50%");
        unKnownMap.put("data", data);

        seriesData.add(unKnownMap);

        result.setSeriesData(seriesData);
        return result;

    }

    /**
     * 公文统计,默认当前年的12个月份数据统计
     * @param requestContext
     * @return
     */
    public StatResult getChartNum(RequestContext requestContext)
            throws Exception {

        // Without fdDate the current calendar year is used; otherwise the year is read from
        // characters 1 to 4 of the period id.
        String fdDate = requestContext.getParameter("fdDate");

        String year = "";
        if (StringUtil.isNull(fdDate)) {
            Calendar date = Calendar.getInstance();
            year = String.valueOf(date.get(Calendar.YEAR));
        } else {
            // For example, fdDate "120230300" gives year "2023".
            year = fdDate.substring(1, 5);
        }

        // The year is wrapped into period ids for the whole range; for 2023 this gives start
        // 120230000 and end 120231100. PeriodTypeModel.getPeriods then lists every period id
        // between them.
        String startStr = "1" + year + "0000";
        String endStr = "1" + year + "1100";
        // 计算年内期间数据
        List periods = PeriodTypeModel
                .getPeriods(Long.valueOf(startStr), Long.valueOf(endStr), null);
        // The category names and counts are built as comma-joined strings in the same order, so
        // the i-th name matches the i-th count.
        String xDataString = "";
        String sumString = "";

        if (periods != null && !periods.isEmpty()) {
            for (Object tmpObj : periods) {
                Long periodId = (Long) tmpObj;

                PeriodModel period = null;
                // A period id that cannot be resolved is logged and skipped, which drops its name
                // and its count together and keeps the two strings aligned.
                try {
                    period = PeriodTypeModel.getSinglePeriod(periodId);
                } catch (Exception e) {
                    logger.error("解析时间区间错误：" + e);
                }
                if (period != null) {
                    // Each period runs its own id query; the size of the returned list is that
                    // period's document count, and no count helper is used.
                    List aresult = findDataByTimeScope(period.getFdStart(),
                            period.getFdEnd());

                    xDataString = xDataString + period.getFdName() + ",";
                    // For example, two periods with 3 and 0 documents yield "name1,name2," and
                    // "3,0,", and the trailing comma is removed below.
                    sumString = sumString + aresult.size() + ",";

                }

            }
        }

        StatResult result = new StatResult();
        Map<String, Object> title = new HashMap<String, Object>();

        result.setTitle(title);
        List<StatAxis> y = new ArrayList<StatAxis>();
        y.add(new StatAxis(
                ResourceUtil.getString("kmImissiveStat.chart.count", "km-imissive")
                        + ResourceUtil.getString(
                        "kmImissiveStat.chart.allCount.unit", "km-imissive"),
                "value", null));
        result.setyAxis(y);
        List<StatAxis> x = new ArrayList<StatAxis>();
        // The x axis is a category axis whose values are the joined period names, with the last
        // comma trimmed.
        x.add(new StatAxis(null, "category",
                xDataString.substring(0, xDataString.length() - 1)));
        result.setxAxis(x);
        List<Map<String, Object>> seriesData = new ArrayList<Map<String, Object>>();

        Map<String, Object> unKnownMap = new HashMap<String, Object>();
        unKnownMap.put("name",
                ResourceUtil.getString("kmImissiveStat.chart.count", "km-imissive"));
        unKnownMap.put("type", "line");
        unKnownMap.put("yAxisIndex", "0");
        // A line series on y axis 0, carrying the counts string with its trailing comma trimmed.
        unKnownMap.put("data", sumString.substring(0, sumString.length() - 1));
        seriesData.add(unKnownMap);

        result.setSeriesData(seriesData);
        return result;

    }


    /**
     * 紧急程度统计,默认当前季度数据统计
     * @param requestContext
     * @return
     */
    public StatResult getChartEmergency(RequestContext requestContext)
            throws Exception {

        // A missing fdDate falls back to a period of type 3 around the current date; a given
        // fdDate is resolved as a period id.
        PeriodModel pm = null;
        String fdDate = requestContext.getParameter("fdDate");
        if (StringUtil.isNull(fdDate)) {
            Date d = new Date();

            pm = PeriodTypeModel
                    .getPeriodModel(3, d, requestContext.getLocale());
        } else {
            pm = PeriodTypeModel
                    .getSinglePeriod(fdDate);
        }

        Date fdStart = pm.getFdStart();
        Date fdEnd = pm.getFdEnd();
        // The ids drafted in that period limit every emergency count below.
        List aresult = findDataByTimeScope(fdStart, fdEnd);

        List emergnecyList = getKmImissiveEmergencyList();

        String xDataString = "";
        String sumString = "";

        // Unlike the pie charts, every available grade gets a bar even when its count is zero, and
        // an unknown bar is always added last.
        if (aresult.size() > 0) {
            for (int m = 0; m < emergnecyList.size(); m++) {
                KmImissiveEmergencyGrade kmImissiveEmergencyGrade = (KmImissiveEmergencyGrade) emergnecyList
                        .get(m);
                // One count query per grade. For example, grades A and B with counts 2 and 0 plus
                // one ungraded document give "A,B,<unknown label>" and "2,0,1".
                int count = getCountByEmergencyId(aresult,
                        kmImissiveEmergencyGrade.getFdId());

                xDataString = xDataString + kmImissiveEmergencyGrade.getFdName()
                        + ",";
                sumString = sumString + count + ",";

            }
            // 未知的单独处理显示
            xDataString = xDataString
                    + ResourceUtil.getString("kmImissiveStat.chart.type.unknown",
                    "km-imissive");
            // The unknown count is appended without a trailing comma, so the strings need no
            // trimming before they are used.
            sumString = sumString + getUnKnownEmergencyCount(aresult);

        } else {
            // With no documents in the period, zeros are written directly for each grade and for
            // the unknown bar, and no count query runs.
            for (int j = 0; j < emergnecyList.size(); j++) {
                KmImissiveEmergencyGrade kmImissiveEmergencyGrade = (KmImissiveEmergencyGrade) emergnecyList
                        .get(j);
                xDataString = xDataString + kmImissiveEmergencyGrade.getFdName()
                        + ",";
                sumString = sumString + "0" + ",";

            }
            xDataString = xDataString
                    + ResourceUtil.getString("kmImissiveStat.chart.type.unknown",
                    "km-imissive");
            sumString = sumString + "0";
        }


        StatResult result = new StatResult();
        Map<String, Object> title = new HashMap<String, Object>();

        result.setTitle(title);
        List<StatAxis> y = new ArrayList<StatAxis>();
        y.add(new StatAxis(
                ResourceUtil.getString("kmImissiveStat.chart.count", "km-imissive")
                        + ResourceUtil.getString(
                        "kmImissiveStat.chart.allCount.unit", "km-imissive"),
                "value", null));
        result.setyAxis(y);
        List<StatAxis> x = new ArrayList<StatAxis>();
        // The substring here keeps the whole string, because no trailing comma was ever added.
        x.add(new StatAxis(null, "category",
                xDataString.substring(0, xDataString.length())));
        result.setxAxis(x);
        List<Map<String, Object>> seriesData = new ArrayList<Map<String, Object>>();

        Map<String, Object> unKnownMap = new HashMap<String, Object>();
        unKnownMap.put("name",
                ResourceUtil.getString("kmImissiveStat.chart.count", "km-imissive"));
        unKnownMap.put("type", "bar");
        unKnownMap.put("yAxisIndex", "0");
        // A bar series on y axis 0, with the comma-joined counts in the same order as the category
        // names.
        unKnownMap.put("data", sumString);
        seriesData.add(unKnownMap);

        result.setSeriesData(seriesData);
        return result;

    }

    /**
     * 公文状态列表(名称:状态值)
     * @return
     */
    public List getKmImissiveStatusList() {

        // Each entry is "label:status code"; getChartStatus splits it on the colon and passes the
        // code to getCountByStatusId.
        String[] statusArr = new String[]{"待审:20","退回:11","办结:30","归档:41","废弃:00"};
        return Arrays.asList(statusArr);

    }

    /**
     * 公文状态统计,默认当前月数据统计
     * @param requestContext
     * @return
     * @throws Exception
     */
    public StatResult getChartStatus(RequestContext requestContext)
            throws Exception {

        // The same default as getChartType: period type 1 around the current date, unless fdDate
        // names a period id.
        PeriodModel pm = null;
        String fdDate = requestContext.getParameter("fdDate");
        if (StringUtil.isNull(fdDate)) {
            Date d = new Date();

            pm = PeriodTypeModel
                    .getPeriodModel(1, d, requestContext.getLocale());
        } else {
            pm = PeriodTypeModel
                    .getSinglePeriod(fdDate);
        }

        Date fdStart = pm.getFdStart();
        Date fdEnd = pm.getFdEnd();

        // The ids of documents drafted in the period, on which all five status counts are based.
        List aresult = findDataByTimeScope(fdStart, fdEnd);

        List statusList = getKmImissiveStatusList();
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

        if (aresult.size() > 0) {
            for (int m = 0; m < statusList.size(); m++) {
                String status = (String) statusList
                        .get(m);
                // Index 0 is the display label and index 1 the status code passed to the count
                // query.
                String[] statusArr=status.split(":");

                int count = getCountByStatusId(aresult, statusArr[1]);

                // Statuses with no documents are left out of the pie, like the empty types in
                // getChartType.
                if (count > 0) {
                    JSONObject obj = new JSONObject();
                    obj.put("value", count);
                    obj.put("name", statusArr[0]);

                    data.add(obj);
                }

            }
        }

        StatResult result = new StatResult();
        Map<String, Object> title = new HashMap<String, Object>();

        result.setTitle(title);
        List<Map<String, Object>> seriesData = new ArrayList<Map<String, Object>>();

        // 统计数据系列
        Map<String, Object> unKnownMap = new HashMap<String, Object>();
        unKnownMap.put("name",
                ResourceUtil.getString("kmImissiveStat.chart.count", "km-imissive"));
        unKnownMap.put("type", "pie");
        unKnownMap.put("radius", "50%");
        unKnownMap.put("data", data);

        seriesData.add(unKnownMap);

        result.setSeriesData(seriesData);
        return result;

    }

    @Override
    public StatResult getChartByType(RequestContext requestContext)
            throws Exception {
        // The type parameter selects one of four chart builders. Each check is independent, and an
        // unmatched value returns an empty StatResult with an empty event type.
        String type = requestContext.getParameter("type");
        StatResult result = new StatResult();
        String evenType = "";
        // Each branch stores a localized event type that matches the chart, for the operation log
        // below.
        if ("type".equals(type)) {
            result = getChartType(requestContext);
            evenType = ResourceUtil.getString("km-imissive:kmImissiveStat.overview.type");
        }
        if ("num".equals(type)) {
            result = getChartNum(requestContext);
            evenType = ResourceUtil.getString("km-imissive:kmImissiveStat.overview.num");
        }
        if ("emergency".equals(type)) {
            result = getChartEmergency(requestContext);
            evenType = ResourceUtil.getString("km-imissive:kmImissiveStat.overview.emergency");
        }
        if ("status".equals(type)) {
            result = getChartStatus(requestContext);
            evenType = ResourceUtil.getString("km-imissive:kmImissiveStat.overview.status");
        }
        // The event type is recorded only when operation logging is enabled for getChartByType on
        // this service's model.
        if (UserOperHelper.allowLogOper("getChartByType", getModelName())) {
            UserOperHelper.setEventType(evenType);
        }
        return result;
    }

    @Override
    public StatResult getChartByTypeReceive(RequestContext requestContext)
            throws Exception {
        // Same dispatch as getChartByType, but every chart is built by the receive statistics
        // service and logged with the countview labels.
        String type = requestContext.getParameter("type");
        StatResult result = new StatResult();
        String evenType = "";
        if ("type".equals(type)) {
            // Goes through the lazy getter so the receive service is resolved on first use even if
            // it was never injected.
            result = getImissiveReceiveStatService().getChartType(
                    requestContext);
            evenType = ResourceUtil.getString("km-imissive:kmImissiveStat.countview.type");
        }
        if ("num".equals(type)) {
            result = getImissiveReceiveStatService().getChartNum(
                    requestContext);
            evenType = ResourceUtil.getString("km-imissive:kmImissiveStat.countview.num");
        }
        if ("emergency".equals(type)) {
            result = getImissiveReceiveStatService().getChartEmergency(
                    requestContext);
            evenType = ResourceUtil.getString("km-imissive:kmImissiveStat.countview.emergency");
        }
        if ("status".equals(type)) {
            result = getImissiveReceiveStatService().getChartStatus(
                    requestContext);
            evenType = ResourceUtil.getString("km-imissive:kmImissiveStat.countview.status");
        }
        // Logged under the operation name getChartByType, so both the send and receive dispatchers
        // share one log permission check.
        if (UserOperHelper.allowLogOper("getChartByType", getModelName())) {
            UserOperHelper.setEventType(evenType);
        }
        return result;
    }

    @Override
    public HQLInfo buildMyTodoHql(String dataType, Integer fdLevel)
            throws Exception {
        // Returns only the where block, the named parameters and the ordering, for a query over
        // sysNotifyTodo built elsewhere.
        HQLInfo hqlInfo = new HQLInfo();
        StringBuilder whereBlock = new StringBuilder();
        whereBlock
                .append(" sysNotifyTodo.fdModelName in (:sendModelName,:receiveModelName,:signModelName)")
                .append(" and sysNotifyTodo.hbmTodoTargets.fdId = :userId");

        hqlInfo.setParameter("sendModelName",
                 KmImissiveSendMain.class.getCanonicalName());
        hqlInfo.setParameter("receiveModelName",
                KmImissiveReceiveMain.class.getCanonicalName());
        hqlInfo.setParameter("signModelName",
                KmImissiveSignMain.class.getCanonicalName());
        // The current user's id is bound when this method runs, so the returned HQLInfo belongs to
        // that user only.
        hqlInfo.setParameter("userId", UserUtil.getUser().getFdId());
        if ("todo".equals(dataType)) {
            whereBlock
                    .append(" and (sysNotifyTodo.fdType = 1 or sysNotifyTodo.fdType = 3)");
        } else {
            whereBlock.append(" and sysNotifyTodo.fdType = 2");
        }
        // A null level means no level filter; otherwise the level is bound as a named parameter.
        if (fdLevel != null) {
            whereBlock.append(" and sysNotifyTodo.fdLevel = :fdLevel");
            hqlInfo.setParameter("fdLevel", fdLevel);
        }
        hqlInfo.setWhereBlock(whereBlock.toString());
        // Sorted by level ascending, then by id descending within each level.
        hqlInfo.setOrderBy(" sysNotifyTodo.fdLevel asc,sysNotifyTodo.fdId desc");
        return hqlInfo;
    }

}
