<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<% String fwd = "overviewChart"; %>
<%@ include file="/sys/task/page.jspf"%>
<%-- the chart: organizers on the x axis, one series of counts per document status --%>
<% com.selnotix.kmss.sys.task.util.ChartResult result = (com.selnotix.kmss.sys.task.util.ChartResult) request.getAttribute("result");
	if (result != null) { %>
<p id="xAxis"><%=h(result.getxAxis().get(0).getData())%></p>
<% for (Map<String, Object> s : result.getSeriesData()) { %>
<p class="series"><%=h(s.get("name"))%>: <%=h(s.get("data"))%></p>
<% } } %>
