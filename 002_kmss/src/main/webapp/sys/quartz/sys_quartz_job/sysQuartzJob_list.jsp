<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,com.selnotix.kmss.util.DateUtil"%>
<%@ page import="com.selnotix.kmss.sys.quartz.model.SysQuartzJob,com.sunbor.web.tag.Page"%>
<%-- The scheduled jobs (queryPage; sysJob=1/0 keeps the built-in or the other jobs); the selected
     ones are enabled or disabled (chgenabled), one runs at once (run). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-quartz");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
	static String title(SysQuartzJob job) {
		String title = job.getFdIsSysJob() ? ResourceUtil.getString(job.getFdSubject()) : null;
		return StringUtil.isNull(title) ? job.getFdSubject() : title;
	}
%>
<%
	String action = request.getContextPath() + "/sys/quartz/sys_quartz_job/sysQuartzJob.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysQuartzJob")%></title>
</head>
<body>
	<h1><%=msg("table.sysQuartzJob")%></h1>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("sysQuartzJob.list.empty")%></p>
	<% } else { %>
	<form method="post" action="<%=action%>?method=chgenabled">
	<table id="list" border="1">
		<tr>
			<th></th>
			<th><%=msg("sysQuartzJob.fdSubject")%></th>
			<th><%=msg("sysQuartzJob.fdCronExpression")%></th>
			<th><%=msg("sysQuartzJob.fdRunTime")%></th>
			<th><%=msg("sysQuartzJob.fdEnabled")%></th>
			<th></th>
		</tr>
		<% for (Object o : queryPage.getList()) {
			SysQuartzJob job = (SysQuartzJob) o; %>
		<tr>
			<td><input type="checkbox" name="List_Selected" value="<%=h(job.getFdId())%>"></td>
			<td><a href="<%=action%>?method=view&fdId=<%=h(job.getFdId())%>"><%=h(title(job))%></a></td>
			<td><%=h(job.getFdCronExpression())%></td>
			<td><%=h(DateUtil.convertDateToString(job.getFdRunTime(), "datetime", request.getLocale()))%></td>
			<td><%=h(job.getFdEnabled())%></td>
			<td><a href="<%=action%>?method=run&fdId=<%=h(job.getFdId())%>"><%=msg("sysQuartzJob.button.run")%></a>
				<a href="<%=action%>?method=edit&fdId=<%=h(job.getFdId())%>"><%=msg("sysQuartzJob.button.edit")%></a></td>
		</tr>
		<% } %>
	</table>
	<p><button name="fdEnabled" value="true"><%=msg("sysQuartzJob.button.enable")%></button>
		<button name="fdEnabled" value="false"><%=msg("sysQuartzJob.button.disable")%></button></p>
	</form>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
	<% } %>
</body>
</html>
