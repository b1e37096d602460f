/*
 * Turns the query parameters of a user-operation log listing request into Elasticsearch clauses on
 * a SearchSourceBuilders, and classifies single SysLogUserOper records. buider runs paging first,
 * then buildDateRange, which adds the month's time range and sets the target index through the
 * lazily fetched service. After that it adds the optional source, method, status, operator, model
 * and success filters, and the debug-event exclusion. buider does not call buildEventType, so
 * event-type clauses are added only when that method is invoked on the same builders. The is*
 * helpers compare a record's model name, event type or method against fixed package names or
 * resource strings.
 */
package com.selnotix.kmss.sys.log.service.spring;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.sys.authorization.util.TripartiteAdminUtil;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.log.config.SysLogConfig;
import com.selnotix.kmss.sys.log.constant.SysLogOperation;
import com.selnotix.kmss.sys.log.model.SysLogUserOper;
import com.selnotix.kmss.sys.log.service.ISysLogUserOperService;
import com.selnotix.kmss.sys.log.util.elastic.ElasticQueryBuilders;
import com.selnotix.kmss.sys.log.util.elastic.SearchSourceBuilders;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

public class SysLogUserOperBuilder {

    /**
     * Cache for the log service bean; it stays null until getService first runs.
     */
    private static ISysLogUserOperService sysLogUserOperService;

    /**
     * Looks the bean up by the name "sysLogUserOperService" only while the cache is null, so later
     * calls reuse the first instance.
     */
    private static ISysLogUserOperService getService() {
        if (sysLogUserOperService == null) {
            sysLogUserOperService = (ISysLogUserOperService) SpringBeanUtil
                    .getBean("sysLogUserOperService");
        }
        return sysLogUserOperService;
    }

    /**
     * 自定义的值9，表示登录被锁定
     */
    public static String FD_LOCKED_SUCCESS = "9";

    /**
     * Mutates the builders it is given and returns that same instance. Each later clause is added
     * to the paging, sort, time range and index already set by the first two calls.
     */
    public static SearchSourceBuilders buider(SearchSourceBuilders builders, HttpServletRequest request, String action)
            throws Exception {
        // 1.分页
        paging(request, builders);

        // 2.日期范围及索引
        buildDateRange(request, builders);

        // 参数
        String[] sources = request.getParameterValues("q.source");
        // Several q.source values become a bool "should" list of term clauses, so a record from
        // any listed source matches. With no q.source at all, records whose fdSource is
        // "ekp-cloud" are excluded instead.
        if (sources != null) {
            Map<String, Object> map = new HashMap<String, Object>();
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (String source : sources) {
                list.add(ElasticQueryBuilders.term("fdSource", source).getJson());
            }
            map.put("should", list);
            builders.must(ElasticQueryBuilders.bool(map));
        } else {
            builders.mustNot(ElasticQueryBuilders.matchPhrase("fdSource", "ekp-cloud"));
        }

        String fdParaMethod = request.getParameter("q.fdParaMethod");
        if (StringUtils.isNotBlank(fdParaMethod)) {
            builders.must(ElasticQueryBuilders.matchPhrase("fdParaMethod", fdParaMethod));
        }
        String fdStatus = request.getParameter("q.fdStatus");
        if (StringUtils.isNotBlank(fdStatus)) {
            builders.filter(ElasticQueryBuilders.term("fdStatus", fdStatus));
        }

        String fdOperatorId = request.getParameter("q.fdOperatorId");
        if (StringUtils.isNotBlank(fdOperatorId)) {
            builders.filter(ElasticQueryBuilders.term("fdOperatorId", fdOperatorId));
        }
        String fdModelDesc = request.getParameter("q.fdModelDesc");
        if (StringUtils.isNotBlank(fdModelDesc)) {
            builders.must(ElasticQueryBuilders.matchPhrase("fdModelDesc", fdModelDesc));
        }
        String fdSuccess = request.getParameter("q.fdSuccess");
        // The custom value "9" marks locked logins and is not stored in fdSuccess, so it gets no
        // term filter here. buildEventType handles it by matching the lock event type instead.
        if (StringUtils.isNotBlank(fdSuccess) && !FD_LOCKED_SUCCESS.equals(fdSuccess)) {
            builders.filter(ElasticQueryBuilders.term("fdSuccess", fdSuccess));
        }

        // These extra filters are read only when SysLogConfig.DEBUG_MODE is on; otherwise the
        // parameters are ignored.
        if (SysLogConfig.DEBUG_MODE) {
            String fdEventTypeNotEquals = request.getParameter("q.fdEventTypeNotEquals");
            if (StringUtils.isNotBlank(fdEventTypeNotEquals)) {
                builders.mustNot(ElasticQueryBuilders.matchPhrase("fdEventType", fdEventTypeNotEquals));
            }
            String fdModelDescIsNull = request.getParameter("q.fdModelDescIsNull");
            if (StringUtils.isNotBlank(fdModelDescIsNull)) {
                // Boolean.parseBoolean accepts only "true", in any case, to mean "is null". For
                // example "true" keeps records without fdModelDesc, while "yes" or "false" keeps
                // records that have it.
                if (Boolean.parseBoolean(fdModelDescIsNull)) {
                    builders.mustNot(ElasticQueryBuilders.exists("fdModelDesc"));
                } else {
                    builders.must(ElasticQueryBuilders.exists("fdModelDesc"));
                }
            }
        }

        // Debug events are hidden from every listing except the "Action-listDebug" action.
        if (!"Action-listDebug".equals(action)) {
            builders.mustNot(
                    ElasticQueryBuilders.matchPhrase("fdEventType", ResourceUtil.getString("sys-log:sysLogUserOper.type.debug")));
        }

        return builders;
    }

    /**
     * 处理分页、排序
     */
    public static void paging(HttpServletRequest request, SearchSourceBuilders builders) {
        // 页码
        String pageNoParam = request.getParameter("pageno");
        // 每页包含记录的个数
        String rowSizeParam = request.getParameter("rowsize");
        // 排序字段
        String orderby = request.getParameter("orderby");
        // 排序方式
        String ordertype = request.getParameter("ordertype");
        // Descending is the default; only ordertype "up", in any letter case, switches to
        // ascending.
        SearchSourceBuilders.SortOrder sortOrder = SearchSourceBuilders.SortOrder.DESC;
        if (ordertype != null && ordertype.equalsIgnoreCase("up")) {
            sortOrder = SearchSourceBuilders.SortOrder.ASC;
        }
        if (StringUtil.isNull(orderby)) {
            orderby = "fdCreateTime";
        }
        int pageno = 0;
        int rowsize = SysConfigParameters.getRowSize();
        // A non-numeric pageno makes Integer.parseInt throw NumberFormatException out of this
        // method. Zero or negative values leave pageno at 0.
        if (pageNoParam != null && pageNoParam.length() > 0) {
            if (Integer.parseInt(pageNoParam) > 0) {
                pageno = Integer.parseInt(pageNoParam);
            }
        }
        // 如果pageno不存在或小于等于0时的处理
        if (pageno == 0) {
            pageno = 1;
        }
        // A positive rowsize overrides the configured default from
        // SysConfigParameters.getRowSize(); zero or negative keeps that default.
        if (rowSizeParam != null && rowSizeParam.length() > 0) {
            if (Integer.parseInt(rowSizeParam) > 0) {
                rowsize = Integer.parseInt(rowSizeParam);
            }
        }
        builders.sort(orderby, sortOrder);
        // The 1-based page number is passed as computed, for example 2 for the second page; no
        // record offset is worked out here.
        builders.from(pageno);
        builders.size(rowsize);
    }

    /**
     * Chooses event-type clauses from the "eventType" parameter: "login", "logout", "oper", or any
     * other value including none.
     */
    public static void buildEventType(HttpServletRequest request, SearchSourceBuilders builders) {
        String eventType = request.getParameter("eventType");
        if ("login".equals(eventType)) {
            eventType = ResourceUtil.getString("sys-log:sysLogOper.eventType.login");
            String fdSuccess = request.getParameter("q.fdSuccess");
            // For the locked pseudo-status, a record matches if its event type is the login text
            // with the lock text appended, or if its fdOperation is LOGIN.
            if (FD_LOCKED_SUCCESS.equals(fdSuccess)) {
                Map<String, Object> map = new HashMap<String, Object>();
                List<Object> list = new ArrayList<Object>();
                list.add(ElasticQueryBuilders
                        .matchPhrase("fdEventType", eventType + ResourceUtil.getString("sys-organization:sysOrgPerson.lock"))
                        .getJson());
                list.add(ElasticQueryBuilders.term("fdOperation", SysLogOperation.LOGIN.getValue()).getJson());
                map.put("should", list);
                builders.must(ElasticQueryBuilders.bool(map));
            } else {
                // Ordinary login filter: either the localized login event-type phrase or the LOGIN
                // operation code is enough to match.
                Map<String, Object> map = new HashMap<String, Object>();
                List<Object> list = new ArrayList<Object>();
                list.add(ElasticQueryBuilders.matchPhrase("fdEventType", eventType).getJson());
                list.add(ElasticQueryBuilders.term("fdOperation", SysLogOperation.LOGIN.getValue()).getJson());
                map.put("should", list);
                builders.must(ElasticQueryBuilders.bool(map));
            }

        } else if ("logout".equals(eventType)) {
            eventType = ResourceUtil.getString("sys-log:sysLogOper.eventType.logout");
            // Logout works like login: the localized logout phrase or the LOGOUT operation code.
            Map<String, Object> map = new HashMap<String, Object>();
            List<Object> list = new ArrayList<Object>();
            list.add(ElasticQueryBuilders.matchPhrase("fdEventType", eventType).getJson());
            list.add(ElasticQueryBuilders.term("fdOperation", SysLogOperation.LOGOUT.getValue()).getJson());
            map.put("should", list);
            builders.must(ElasticQueryBuilders.bool(map));
        } else if ("oper".equals(eventType)) {
            // 非登录、登出事件
            eventType = ResourceUtil.getString("sys-log:sysLogOper.eventType.login");
            // "oper" excludes both login and logout event types, as well as the organization and
            // authorization model packages. Only then is the optional q.fdEventType applied.
            builders.mustNot(ElasticQueryBuilders.matchPhrase("fdEventType", eventType));
            eventType = ResourceUtil.getString("sys-log:sysLogOper.eventType.logout");
            builders.mustNot(ElasticQueryBuilders.matchPhrase("fdEventType", eventType));
            // 排除组织架构事件
            builders.mustNot(ElasticQueryBuilders.prefix("fdModelName", "com.selnotix.kmss.sys.organization"));
            // 排除角色事件
            builders.mustNot(ElasticQueryBuilders.prefix("fdModelName", "com.selnotix.kmss.sys.authorization"));
            String fdEventType = request.getParameter("q.fdEventType");
            if (StringUtils.isNotBlank(fdEventType)) {
                builders.must(ElasticQueryBuilders.matchPhrase("fdEventType", fdEventType));
            }
        } else {
            // Any other eventType, or none, adds only the optional q.fdEventType phrase match.
            String fdEventType = request.getParameter("q.fdEventType");
            if (StringUtils.isNotBlank(fdEventType)) {
                builders.must(ElasticQueryBuilders.matchPhrase("fdEventType", fdEventType));
            }
        }
    }

    public static void buildDateRange(HttpServletRequest request, SearchSourceBuilders builders) {
        // 查询年月，缺省为当前月
        String fdYear = request.getParameter("q.fdYear");
        String fdMonth = request.getParameter("q.fdMonth");

        // If either year or month is blank, both are replaced by the current ones. Calendar.MONTH
        // counts from 0, so adding 1 gives the usual month number, for example 0 becomes 1.
        if (StringUtils.isBlank(fdYear) || StringUtils.isBlank(fdMonth)) {
            Date date = new Date();
            GregorianCalendar gc;
            gc = (GregorianCalendar) Calendar.getInstance();
            gc.setTime(date);
            fdYear = String.valueOf(gc.get(Calendar.YEAR));
            fdMonth = String.valueOf(gc.get(Calendar.MONTH) + 1);
        }
        // The month is not zero-padded here, so month 3 yields a start string ending in "-3-1
        // 00:00:00".
        String fdStartDate = fdYear + "-" + fdMonth + "-" + "1 00:00:00";
        // The last day comes from the calendar of the parsed year and month. February of a leap
        // year gives 29, so the end string ends in "-29 23:59:59".
        int actualMaximum = DateUtil.getCalendar(DateUtil.convertStringToDate(fdYear + fdMonth, "yyyyMM"))
                .getActualMaximum(Calendar.DAY_OF_MONTH);
        String fdEndDate = fdYear + "-" + fdMonth + "-" + actualMaximum + " 23:59:59";
        // The range covers exactly one month, and the index is chosen from the same year and
        // month, so a single query never spans months.
        builders.filter(ElasticQueryBuilders.range("fdCreateTime", fdStartDate, fdEndDate));
        // 指定查询的索引
        builders.setIndex(getService()
                .getSearchIndex(DateUtil.convertStringToDate(fdYear + fdMonth, "yyyyMM")));
    }

    /**
     * 角色的日志
     */
    public static boolean isRoleLog(String fdModelName) {

        if (fdModelName == null) {
            return false;
        }

        // indexOf matches the package name anywhere in the model name, not only as a prefix.
        if (fdModelName.indexOf("com.selnotix.kmss.sys.authorization") != -1) {
            return true;
        }

        return false;
    }

    /**
     * 组织架构的日志
     */
    public static boolean isOrgLog(String fdModelName) {

        if (fdModelName == null) {
            return false;
        }

        // Same substring test as isRoleLog, applied to the organization package.
        if (fdModelName.indexOf("com.selnotix.kmss.sys.organization") != -1) {
            return true;
        }
        return false;
    }

    public static boolean isLogout(SysLogUserOper userOper) {
        String logoutStr = ResourceUtil.getString("sys-log:sysLogOper.eventType.logout");
        // A missing resource string yields false. userOper must be non-null, because its event
        // type is read without a check.
        return logoutStr == null ? false : logoutStr.equals(userOper.getFdEventType());
    }

    public static boolean isLogin(SysLogUserOper userOper) {
        String loginStr = ResourceUtil.getString("sys-log:sysLogOper.eventType.login");
        // Same rule as isLogout, using the localized login event-type text.
        return loginStr == null ? false : loginStr.equals(userOper.getFdEventType());
    }

    public static boolean isAudit(SysLogUserOper userOper) {
        // Unlike isLogin and isLogout, a null record is accepted and returns false.
        if (userOper == null) {
            return false;
        }
        return "audit".equals(userOper.getFdParaMethod());
    }

    /**
     * 是否启用三员管理
     */
    public static boolean isTripartite() {
        // Reads the static flag from TripartiteAdminUtil on each call, so nothing is cached here.
        return TripartiteAdminUtil.IS_ENABLED_TRIPARTITE_ADMIN;
    }
}
