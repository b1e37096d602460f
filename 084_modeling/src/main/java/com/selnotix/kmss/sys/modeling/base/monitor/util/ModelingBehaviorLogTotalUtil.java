/*
 * Computes per-behavior consumption totals from behavior logs and stores them as day, week, month,
 * three-month, half-year and year summary rows. consumeTotalDayTask turns raw log rows into day
 * totals, catching up from the newest stored day point in one-day steps. consumeTotalTask then
 * sums the stored day totals over a period ending at nowDate and writes one row per behavior into
 * the table for the given type. Both paths take a behavior map, normally built by getBehaviorMap,
 * to fill in behavior names. Every stored row uses its window end as its point timestamp, and the
 * lookups order and filter on that point, so a longer period only counts the newest day after the
 * day task has run for it.
 */
package com.selnotix.kmss.sys.modeling.base.monitor.util;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingBehavior;
import com.selnotix.kmss.sys.modeling.base.monitor.model.SysModelingBehaviorLogConsumeDayTotal;
import com.selnotix.kmss.sys.modeling.base.monitor.model.SysModelingBehaviorLogConsumeHalfYearTotal;
import com.selnotix.kmss.sys.modeling.base.monitor.model.SysModelingBehaviorLogConsumeMonthTotal;
import com.selnotix.kmss.sys.modeling.base.monitor.model.SysModelingBehaviorLogConsumeThreeMonthTotal;
import com.selnotix.kmss.sys.modeling.base.monitor.model.SysModelingBehaviorLogConsumeWeekTotal;
import com.selnotix.kmss.sys.modeling.base.monitor.model.SysModelingBehaviorLogConsumeYearTotal;
import com.selnotix.kmss.sys.modeling.base.monitor.service.ISysModelingBehaviorLogConsumeDayService;
import com.selnotix.kmss.sys.modeling.base.monitor.service.ISysModelingBehaviorLogService;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingBehaviorService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.sunbor.web.tag.Page;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static helpers; every service is looked up by bean name through SpringBeanUtil on
 * each call, so nothing is cached between runs.
 */
public class ModelingBehaviorLogTotalUtil {
    // 日志
    private static Logger logger = LoggerFactory.getLogger(ModelingBehaviorLogTotalUtil.class);
    /**
     * 日统计定时器，未入库以前需要进行统计
     * @param nowDate 当前时间
     * @param behaviorMap
     * @throws Exception
     */
    public static void consumeTotalDayTask(Date nowDate , HashMap<String,SysModelingBehavior> behaviorMap) throws Exception {
        // For "day" this yields endTime = nowDate and startTime = nowDate minus 24 hours; only the
        // first-run branch uses startTime.
        HashMap<String, Long> timeMap = getTimeByType(nowDate, "day");
        long startTime = timeMap.get("startTime");
        long endTime = timeMap.get("endTime");
        // One day in milliseconds, 86,400,000; the product stays within int range before widening
        // to long.
        long dayTime = 24*60*60*1000;
        ISysModelingBehaviorLogConsumeDayService consumeDayService = (ISysModelingBehaviorLogConsumeDayService) SpringBeanUtil.getBean("sysModelingBehaviorLogConsumeDayService");
        // Fetches page 1 with one row, ordered by point timestamp descending, which gives the
        // newest stored day total or an empty list.
        Page page = consumeDayService.findPage("", "sysModelingBehaviorLogConsumeDayTotal.fdPointTimeStamp desc", 1, 1);
        // 如果是首次进行统计分析
        if(page.getList().isEmpty()){
            // On the first run only the 24 hours ending at nowDate are aggregated, and older logs
            // are not back-filled.
            doConsumeTotalDay(startTime, endTime , behaviorMap);
        }else{
            //不是首次进行统计分析
            SysModelingBehaviorLogConsumeDayTotal consumeDayTotal= (SysModelingBehaviorLogConsumeDayTotal) page.getList().get(0);
            // Resumes at the newest stored point and writes one row per window
            // [timeIndex, timeIndex + dayTime) while the window end is not after now. Each row's
            // point is its window end. With newest point P and now at P + 3.5 days, windows start
            // at P, P+1d and P+2d.
            for(long timeIndex = consumeDayTotal.getFdPointTimeStamp();timeIndex+dayTime<=endTime;timeIndex+=dayTime){
                // Each window end becomes the next stored point, so a later run resumes exactly
                // where this one stopped and a window is not aggregated twice.
                doConsumeTotalDay(timeIndex, timeIndex+dayTime , behaviorMap);
            }
        }
    }

    /**
     * 统计定时器，未入库以前需要进行统计
     * @param nowDate 当前时间
     * @param totalType 统计类型 ：年、半年、三个月、月、周、日
     * @param behaviorMap 行为map
     * @throws Exception
     */
    public static void consumeTotalTask(Date nowDate ,String totalType,HashMap<String,SysModelingBehavior> behaviorMap) throws Exception {
        // Skips the whole run when the newest stored row for this type is already stamped with
        // midnight of nowDate's day.
        boolean isTotal = isTotal(nowDate, totalType);
        if(!isTotal){
            return;
        }
        // The period always ends at nowDate; for month-based types it starts at 00:00:00 of the
        // same calendar day N months earlier.
        HashMap<String, Long> timeMap = getTimeByType(nowDate, totalType);
        long startTime = timeMap.get("startTime");
        long endTime = timeMap.get("endTime");
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setJoinBlock(" ,com.selnotix.kmss.sys.modeling.base.model.SysModelingBehavior sysModelingBehavior");
        // Column order is relied on below: 0 total time, 1 total time divided by total count, 2
        // count, 3 behavior id.
        hqlInfo.setSelectBlock(" sum(sysModelingBehaviorLogConsumeDayTotal.fdTotalTime) , sum(sysModelingBehaviorLogConsumeDayTotal.fdTotalTime)/sum(sysModelingBehaviorLogConsumeDayTotal.fdCount) ,sum(sysModelingBehaviorLogConsumeDayTotal.fdCount),sysModelingBehaviorLogConsumeDayTotal.fdBehaviorId ");
        // Day rows are stamped with their window end, so the test (startTime, endTime] keeps day
        // windows that end inside the period. The join against SysModelingBehavior drops day
        // totals whose behavior id matches no behavior row.
        hqlInfo.setWhereBlock(" sysModelingBehavior.fdId = sysModelingBehaviorLogConsumeDayTotal.fdBehaviorId and sysModelingBehaviorLogConsumeDayTotal.fdPointTimeStamp > :startTime and sysModelingBehaviorLogConsumeDayTotal.fdPointTimeStamp  <= :endTime  GROUP BY sysModelingBehaviorLogConsumeDayTotal.fdBehaviorId ");
        hqlInfo.setParameter("startTime",startTime);
        hqlInfo.setParameter("endTime",endTime);
        ISysModelingBehaviorLogConsumeDayService consumeDayService = (ISysModelingBehaviorLogConsumeDayService) SpringBeanUtil.getBean("sysModelingBehaviorLogConsumeDayService");
        List list = consumeDayService.findList(hqlInfo);
        Object ret = null;
        Object[] retList = null;
        long fdCount = 0;
        long totalTime = 0;
        long averageTime = 0;
        String fdBehaviorId = null;
        String  fdName = null;
        Map paramMap = null;
        // One summary row is written per behavior group; when no day totals fall in the period,
        // nothing is written.
        for (int i = 0; i < list.size(); i++) {
            ret = list.get(i);
            fdCount = 0;
            totalTime = 0;
            averageTime = 0;
            fdBehaviorId = null;
            fdName = null;
            // A null result row still produces a stored record with zero counts and a null
            // behavior id.
            if(ret == null){
                // 为空
            }else{
                retList = (Object[]) ret;
                totalTime = Long.parseLong(retList[0]==null?"0":retList[0].toString());
                // The average may come back fractional, so it is parsed as a double and rounded
                // half-up, e.g. 12.5 becomes 13.
                averageTime = Math.round(Double.parseDouble(retList[1]==null?"0":retList[1].toString()));
                fdCount = Long.parseLong(retList[2]==null?"0":retList[2].toString());
                fdBehaviorId = retList[3]==null?"0":retList[3].toString();
                // A behavior missing from behaviorMap is stored with an empty name, not null.
                fdName = behaviorMap.containsKey(fdBehaviorId)?behaviorMap.get(fdBehaviorId).getFdName():"";
            }
            paramMap = new HashMap();
            // 属性
            paramMap.put("fdCount", fdCount);
            paramMap.put("fdTotalTime", totalTime);
            paramMap.put("fdAverageTime",averageTime);
            // startTime goes into the map but addConsumeTotalModel does not read it; only endTime
            // becomes the point.
            paramMap.put("startTime",startTime);
            paramMap.put("endTime",endTime);
            paramMap.put("fdBehaviorId",fdBehaviorId);
            paramMap.put("fdName",fdName);
            //添加消耗总计到主表
            addConsumeTotalModel(totalType , paramMap);
        }
    }

    /**
     * 将统计的值落库
     * @param totalType
     * @param paramMap
     * @return
     * @throws Exception
     */
    private static String addConsumeTotalModel(String totalType ,Map<String,Object> paramMap) throws Exception {
        // Maps the type string to a summary model class and the bean name of its service; both
        // must agree, because the model is saved through that service.
        BaseModel baseModel = null;
        String serviceName = null;
        switch (totalType) {
            case "day":
                baseModel = new SysModelingBehaviorLogConsumeDayTotal();
                serviceName = "sysModelingBehaviorLogConsumeDayService";
                break;
            case "month":
                baseModel = new SysModelingBehaviorLogConsumeMonthTotal();
                serviceName = "sysModelingBehaviorLogConsumeMonthService";
                break;
            case "threeMonth":
                baseModel = new SysModelingBehaviorLogConsumeThreeMonthTotal();
                serviceName = "sysModelingBehaviorLogConsumeThreeMonthService";
                break;
            case "halfYear":
                baseModel = new SysModelingBehaviorLogConsumeHalfYearTotal();
                serviceName = "sysModelingBehaviorLogConsumeHalfYearService";
                break;
            case "year":
                baseModel = new SysModelingBehaviorLogConsumeYearTotal();
                serviceName = "sysModelingBehaviorLogConsumeYearService";
                break;
            case "week":
                baseModel = new SysModelingBehaviorLogConsumeWeekTotal();
                serviceName = "sysModelingBehaviorLogConsumeWeekService";
                break;
            default :
                break;
        }
        // Properties are set by name through reflection, so each summary model type needs writable
        // fdTotalTime, fdAverageTime, fdCount, fdName, fdBehaviorId, fdPointTimeStamp, fdPointTime
        // and docCreateTime properties of compatible types.
        PropertyUtils.setProperty(baseModel, "fdTotalTime", paramMap.get("fdTotalTime"));
        PropertyUtils.setProperty(baseModel, "fdAverageTime", paramMap.get("fdAverageTime"));
        PropertyUtils.setProperty(baseModel, "fdCount", paramMap.get("fdCount"));
        PropertyUtils.setProperty(baseModel, "fdName", paramMap.get("fdName"));
        PropertyUtils.setProperty(baseModel, "fdBehaviorId", paramMap.get("fdBehaviorId"));
        // The point is the window end, the value that isTotal, consumeTotalDayTask and the roll-up
        // query compare against.
        PropertyUtils.setProperty(baseModel, "fdPointTimeStamp", paramMap.get("endTime"));
        // The boxed Long from the map is unboxed by the cast; fdPointTime holds the same instant
        // as fdPointTimeStamp, as a Date.
        PropertyUtils.setProperty(baseModel, "fdPointTime", new Date((long)paramMap.get("endTime")));
        // docCreateTime records when the row was written, not the period it covers.
        PropertyUtils.setProperty(baseModel, "docCreateTime", new Date());
        IBaseService baseService = (IBaseService) SpringBeanUtil.getBean(serviceName);
        // Returns whatever the service's add call returns for the saved model.
        return baseService.add(baseModel);
    }

    /**
     * 日统计
     * @param startTime
     * @param endTime
     * @param behaviorMap
     * @throws Exception
     */
    private static void doConsumeTotalDay(long startTime, long endTime,HashMap<String,SysModelingBehavior> behaviorMap) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setJoinBlock(" ,com.selnotix.kmss.sys.modeling.base.model.SysModelingBehavior sysModelingBehavior");
        // Column order is relied on below: 0 summed consume time, 1 average consume time, 2 number
        // of log rows, 3 behavior id.
        hqlInfo.setSelectBlock(" sum(sysModelingBehaviorLog.fdConsumeTime) , AVG(sysModelingBehaviorLog.fdConsumeTime) ,count(sysModelingBehaviorLog.fdId),sysModelingBehaviorLog.fdBehaviorId ");
        // The window is half-open, [startTime, endTime), on the log end time. A log ending exactly
        // at a boundary is counted in the later window only, so back-to-back day windows never
        // count it twice.
        hqlInfo.setWhereBlock(" sysModelingBehavior.fdId = sysModelingBehaviorLog.fdBehaviorId and sysModelingBehaviorLog.fdEndTime >= :startTime and sysModelingBehaviorLog.fdEndTime < :endTime  GROUP BY sysModelingBehaviorLog.fdBehaviorId ");
        hqlInfo.setParameter("startTime",startTime);
        hqlInfo.setParameter("endTime",endTime);
        ISysModelingBehaviorLogService behaviorLogService = (ISysModelingBehaviorLogService) SpringBeanUtil.getBean("sysModelingBehaviorLogService");
        // Results come back as Object arrays, one per behavior that has at least one log ending in
        // the window.
        List value = behaviorLogService.findValue(hqlInfo);
        Object ret = null;
        Object[] retList = null;
        long fdCount = 0;
        long totalTime = 0;
        long averageTime = 0;
        String fdBehaviorId = null;
        String  fdName = null;
        Map paramMap = null;
        for (int i = 0; i < value.size(); i++) {
            ret = value.get(i);
            fdCount = 0;
            totalTime = 0;
            averageTime = 0;
            fdBehaviorId = null;
            fdName = null;
            if(ret == null){
                // 为空
            }else{
                retList = (Object[]) ret;
                totalTime = Long.parseLong(retList[0]==null?"0":retList[0].toString());
                // AVG can be fractional; rounding gives whole milliseconds, e.g. 333.33 becomes
                // 333.
                averageTime = Math.round(Double.parseDouble(retList[1]==null?"0":retList[1].toString()));
                fdCount = Long.parseLong(retList[2]==null?"0":retList[2].toString());
                fdBehaviorId = retList[3]==null?"0":retList[3].toString();
                fdName = behaviorMap.containsKey(fdBehaviorId)?behaviorMap.get(fdBehaviorId).getFdName():"";
            }
            paramMap = new HashMap();
            // 属性
            paramMap.put("fdCount", fdCount);
            paramMap.put("fdTotalTime", totalTime);
            paramMap.put("fdAverageTime",averageTime);
            paramMap.put("startTime",startTime);
            paramMap.put("endTime",endTime);
            paramMap.put("fdBehaviorId",fdBehaviorId);
            paramMap.put("fdName",fdName);
            // Every day row is stamped with endTime, the end of this window.
            addConsumeTotalModel("day" , paramMap);
        }
    }

    /**
     * 判断是否是首次进行统计分析、如果当前时间没有被统计
     * @param nowDate
     * @param totalType
     * @return
     * @throws Exception
     */
    private static boolean isTotal(Date nowDate , String totalType) throws Exception {
        // Picks the model class and service bean for the type, so the newest row is read from the
        // same table that consumeTotalTask writes to.
        String modelName = null;
        String serviceName = null;
        switch (totalType) {
            case "day":
                modelName = SysModelingBehaviorLogConsumeDayTotal.class.getName();
                serviceName = "sysModelingBehaviorLogConsumeDayService";
                break;
            case "month":
                modelName = SysModelingBehaviorLogConsumeMonthTotal.class.getName();
                serviceName = "sysModelingBehaviorLogConsumeMonthService";
                break;
            case "threeMonth":
                modelName = SysModelingBehaviorLogConsumeThreeMonthTotal.class.getName();
                serviceName = "sysModelingBehaviorLogConsumeThreeMonthService";
                break;
            case "halfYear":
                modelName = SysModelingBehaviorLogConsumeHalfYearTotal.class.getName();
                serviceName = "sysModelingBehaviorLogConsumeHalfYearService";
                break;
            case "year":
                modelName = SysModelingBehaviorLogConsumeYearTotal.class.getName();
                serviceName = "sysModelingBehaviorLogConsumeYearService";
                break;
            case "week":
                modelName = SysModelingBehaviorLogConsumeWeekTotal.class.getName();
                serviceName = "sysModelingBehaviorLogConsumeWeekService";
                break;
            default :
                break;
        }
        IBaseService baseService = (IBaseService) SpringBeanUtil.getBean(serviceName);
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setPageNo(1);
        hqlInfo.setRowSize(1);
        hqlInfo.setModelName(modelName);
        hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.NO);
        // Newest point first, so the single-row page holds the latest stored summary.
        hqlInfo.setOrderBy(" fdPointTimeStamp desc");
        Page page = baseService.findPage(hqlInfo);
        // 判断是否是首次进行统计分析
        if(page.getList().isEmpty()){
            // With no stored rows yet, the roll-up always runs.
            return true;
        }else{
            Long fPointTimeStamp = (Long) PropertyUtils.getProperty(page.getList().get(0),"fdPointTimeStamp");
            // Stored points equal the nowDate of the run that wrote them, so only a row stamped
            // exactly at midnight stops a run. For example, a run with nowDate at 00:00:00.000
            // stores that instant, and a second run for the same nowDate then returns false.
            if(fPointTimeStamp.equals(dayFormat(nowDate).getTime())){
                return false;
            }else{
                return true;
            }
        }
    }

    /**
     * 获取行为Id作为key值的Map
     * @return
     * @throws Exception
     */
    public static HashMap<String,SysModelingBehavior> getBehaviorMap() throws Exception {
        // An empty HQLInfo loads every behavior without filtering.
        HQLInfo hqlInfo =  new HQLInfo();
        ISysModelingBehaviorService sysModelingBehaviorService = (ISysModelingBehaviorService) SpringBeanUtil.getBean("sysModelingBehaviorService");
        List list = sysModelingBehaviorService.findList(hqlInfo);
        HashMap<String,SysModelingBehavior> map = new HashMap<>();
        SysModelingBehavior sysModelingBehavior = null;
        for (int i = 0; i < list.size(); i++) {
            sysModelingBehavior =(SysModelingBehavior) list.get(i);
            // Keyed by fdId; if two rows share an id, the later one in the list replaces the
            // earlier one.
            map.put(sysModelingBehavior.getFdId(),sysModelingBehavior);
        }
        return map;
    }
    /**
     * Returns the period as epoch milliseconds under the keys startTime and endTime. endTime is
     * always nowDate; the start depends on the type. An unknown type leaves both values at 0.
     */
    private static HashMap<String, Long> getTimeByType(Date nowDate , String totalType){
        HashMap map = new HashMap<>();
        long startTime = 0;
        long endTime = 0;
        long dayTime = 24*60*60*1000;
        // Calendar.getInstance uses the default time zone and locale, so the month-based starts
        // and the midnight used elsewhere follow that zone.
        Calendar cale = Calendar.getInstance();
        cale.setTime(nowDate);
        switch (totalType) {
            case "day":
                endTime = nowDate.getTime();
                startTime = endTime-dayTime;
                break;
            case "week":
                // Seven days in milliseconds, 604,800,000, which still fits in an int before
                // widening.
                long weekTime = 7*24*60*60*1000;
                endTime = nowDate.getTime();
                startTime = endTime-weekTime;
                break;
            case "month":
                // Calendar.add clamps to the end of a shorter month, e.g. 31 March minus one month
                // gives the last day of February; then the time of day is cleared down to the
                // second.
                cale.add(cale.MONTH, -1);
                cale.set(Calendar.HOUR_OF_DAY, 0);
                cale.set(Calendar.MINUTE, 0);
                cale.set(Calendar.SECOND, 0);
                endTime = nowDate.getTime();
                // For example, nowDate 15 March 10:30 gives startTime 15 February 00:00:00 and
                // endTime 15 March 10:30.
                startTime = cale.getTime().getTime();
                break;
            case "threeMonth":
                cale.add(cale.MONTH, -3);
                cale.set(Calendar.HOUR_OF_DAY, 0);
                cale.set(Calendar.MINUTE, 0);
                cale.set(Calendar.SECOND, 0);
                endTime = nowDate.getTime();
                startTime = cale.getTime().getTime();
                break;
            case "halfYear":
                cale.add(cale.MONTH, -6);
                cale.set(Calendar.HOUR_OF_DAY, 0);
                cale.set(Calendar.MINUTE, 0);
                cale.set(Calendar.SECOND, 0);
                endTime = nowDate.getTime();
                startTime = cale.getTime().getTime();
                break;
            case "year":
                // Goes back one calendar year; 29 February becomes 28 February of the year before.
                cale.add(cale.YEAR, -1);
                cale.set(Calendar.HOUR_OF_DAY, 0);
                cale.set(Calendar.MINUTE, 0);
                cale.set(Calendar.SECOND, 0);
                endTime = nowDate.getTime();
                startTime = cale.getTime().getTime();
                break;
            default :
                break;
        }
        map.put("startTime",startTime);
        map.put("endTime",endTime);
        return map;
    }

    /**
     * 时间置为00:00:00
     * @param date
     * @return
     */
    public static Date dayFormat(Date date){
        // Used by isTotal to compare a stored point with midnight of the run's day in the default
        // time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // Milliseconds are cleared too, so the result equals an exact midnight timestamp, e.g.
        // 10:30:15.250 becomes 00:00:00.000 of the same day.
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
