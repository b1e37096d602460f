/*
 * Times a request and reports its Hibernate query statistics, but only when
 * kmss.performance.tuning.web.enabled is "true" and the request opts in with headers. A
 * threadMonitor header equal to "threadMonitor" wraps the chain in a SingleThreadMonitor and
 * returns its trace ID in the threadMonitorTraceId response header. A hibernateMonitor header
 * equal to "hibernateMonitor" turns on statistics on the sessionFactory bean before the chain and
 * logs a summary after it. Both are ended in a finally block, so they close even when the chain
 * throws.
 */
package com.selnotix.kmss.web.filter;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;

import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SingleThreadMonitor;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.SessionFactory;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.stat.QueryStatistics;
import org.hibernate.stat.Statistics;
import org.slf4j.LoggerFactory;

/**
 * 监控URL执行情况以及Hibernate查询情况
 * 
 */
public class MonitorFilter implements Filter {

    private static final Log logger = LogFactory.getLog(MonitorFilter.class);

    /**
     * 是否启用监控。默认情况下不启用，只有在监控的时候进行打开
     */
    private boolean canMonitor = false;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        // The switch is read once at startup, with surrounding spaces trimmed. Any value other
        // than "true", including a missing one, leaves monitoring off for the life of the filter.
        String value = ResourceUtil.getKmssConfigString("kmss.performance.tuning.web.enabled");
        if (StringUtil.isNotNull(value)) {
            value = value.trim();
        }
        canMonitor = "true".equals(value);
    }

    @Override
    public void doFilter(ServletRequest servletRequest,
            ServletResponse servletResponse, FilterChain filterChain)
            throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        HttpServletResponse response = (HttpServletResponse) servletResponse;
        String requestURI = request.getRequestURI();
        String threadMonitor = request.getHeader("threadMonitor");
        String hibernateMonitor = request.getHeader("hibernateMonitor");
        // Each header must exactly equal its own name. With the global switch off, the headers
        // have no effect and the request goes straight down the chain.
        boolean threadMonitorEnabled = canMonitor
                && "threadMonitor".equals(threadMonitor);
        boolean hibernateMonitorEnabled = canMonitor
                && "hibernateMonitor".equals(hibernateMonitor);
        if (canMonitor) {
            if (logger.isDebugEnabled()) {
                logger.debug("Start to monitor: " + requestURI);
            }
            SingleThreadMonitor singleThreadMonitor = null;
            try {
                // A fresh ID is generated for each monitored request, logged at warn level and
                // sent back in a response header, so the same value appears in the log and on the
                // client.
                if (threadMonitorEnabled) {
                    String traceId = IDGenerator.generateID();
                    if (logger.isWarnEnabled()) {
                        logger.warn(
                            "MonitorFilter Generator ID" + traceId);
                    }
                    singleThreadMonitor = new SingleThreadMonitor(traceId);
                    singleThreadMonitor.begin();
                    response.addHeader("threadMonitorTraceId",
                            traceId);
                }
                if (hibernateMonitorEnabled) {
                    this.startHibernateMonitor();
                }
                filterChain.doFilter(servletRequest, servletResponse);
            } finally {
                // singleThreadMonitor stays null if generating the ID or constructing the monitor
                // threw. The null check keeps end from being called on a monitor that was never
                // created.
                if (threadMonitorEnabled && singleThreadMonitor != null) {
                    singleThreadMonitor.end();
                }
                if (hibernateMonitorEnabled) {
                    this.stopHibernateMonitor();
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("End to monitor: " + requestURI);
                }
            }
        } else {
            filterChain.doFilter(servletRequest, servletResponse);
        }
    }

    /**
     * 开始Hibernate监控
     */
    private void startHibernateMonitor() {
        try {
            // The statistics belong to the shared sessionFactory bean, so clearing them here
            // discards counts gathered before this request. Raising the StatisticsImpl logger to
            // DEBUG lets it log while monitoring runs. Any failure, such as a missing bean or a
            // logger factory that is not logback's, is swallowed and the request still proceeds.
            SessionFactoryImplementor sessionFactory = (SessionFactoryImplementor) SpringBeanUtil
                    .getBean("sessionFactory");
            Statistics statistics = sessionFactory.getStatistics();
            statistics.setStatisticsEnabled(true);
            statistics.clear();
            LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
            Logger vLogger = loggerContext.getLogger("org.hibernate.stat.internal.StatisticsImpl");
            vLogger.setLevel(Level.DEBUG);
        } catch (Exception ex) {
            // 打开Hibernate监控失败直接忽略
        }
    }

    /**
     * 结束Hibernate监控
     */
    private void stopHibernateMonitor() {
        try {
            SessionFactory sessionFactory = (SessionFactory) SpringBeanUtil
                    .getBean("sessionFactory");
            Statistics statistics = sessionFactory.getStatistics();
            statistics.setStatisticsEnabled(false);
            statistics.logSummary();
            // Each query string is walked once to build two views. One groups queries run more
            // than once by their run count; the other pairs every query with its total execution
            // time.
            String[] queries = statistics.getQueries();
            int totalExecutionTime = 0;
            Map<Integer, List<String>> groupByCount = new HashMap<Integer, List<String>>(
                    queries.length / 2);
            List<Object[]> queryStatisticsList = new ArrayList<Object[]>(
                    queries.length);
            for (String query : queries) {
                QueryStatistics queryStatistics = statistics
                        .getQueryStatistics(query);
                // Example: query A runs 3 times for 50, B once for 120, and C 3 times for 10. That
                // gives groupByCount {3: [A, C]}, a ranking of B 120, A 50, C 10, and a total of
                // 180.
                int executionCount = (int) queryStatistics.getExecutionCount();
                if (executionCount > 1) {
                    if (!groupByCount.containsKey(executionCount)) {
                        groupByCount.put(executionCount,
                                new ArrayList<String>(16));
                    }
                    groupByCount.get(executionCount).add(query);
                }
                long executionTotalTime = queryStatistics
                        .getExecutionTotalTime();
                queryStatisticsList.add(new Object[] { executionTotalTime,
                        query });
                totalExecutionTime += executionTotalTime;
            }
            // Sorts on the boxed total time in descending order, so the slowest queries come
            // first.
            Collections.sort(queryStatisticsList, new Comparator<Object[]>() {
                @Override
                public int compare(Object[] o1, Object[] o2) {
                    Long l1 = (Long) o1[0];
                    Long l2 = (Long) o2[0];
                    return (l1 > l2 ? -1 : (l1 < l2 ? 1 : 0));
                }
            });
            if (logger.isWarnEnabled()) {
                StringBuilder sb = new StringBuilder(2048);
                sb.append("\r\n执行次数统计( >1次 )：\r\n");
                for (Iterator<Map.Entry<Integer, List<String>>> iterator = groupByCount
                        .entrySet().iterator(); iterator.hasNext();) {
                    Map.Entry<Integer, List<String>> next = iterator.next();
                    Integer key = next.getKey();
                    if (key == 1) {
                        continue;
                    }
                    sb.append("CountBy: " + key).append("\r\n");
                    List<String> value = next.getValue();
                    for (String v : value) {
                        sb.append("  Q: ").append(v).append("\r\n");
                    }
                }
                groupByCount.clear();
                sb.append("\r\n查询耗时排行：\r\n");
                // 只输出耗时最长的前10条
                int i = 10;
                for (Object[] queryStatistics : queryStatisticsList) {
                    if (i-- > 0) {
                        sb.append("\r\n").append(queryStatistics[0]).append("ms  :")
                                .append(queryStatistics[1]);
                    }
                }
                queryStatisticsList.clear();
                sb.append("\r\n所有Query总计耗时：").append(totalExecutionTime);
                logger.warn(sb.toString());
                sb.delete(0, sb.length());
            }
            // Clearing the statistics and setting the StatisticsImpl logger back to ERROR undoes
            // what startHibernateMonitor changed. As with start, any exception ends the report
            // silently.
            statistics.clear();
            LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
            Logger vLogger = loggerContext.getLogger("org.hibernate.stat.internal.StatisticsImpl");
            vLogger.setLevel(Level.ERROR);
        } catch (Exception ex) {
            // 统计结束没有结果直接忽略
        }
    }

    @Override
    public void destroy() {
    }
}
