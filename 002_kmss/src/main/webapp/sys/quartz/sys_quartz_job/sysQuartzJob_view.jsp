<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.quartz.forms.SysQuartzJobForm"%>
<%-- One scheduled job. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-quartz");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysQuartzJobForm form = (SysQuartzJobForm) request.getAttribute("sysQuartzJobForm");
	String action = request.getContextPath() + "/sys/quartz/sys_quartz_job/sysQuartzJob.do";
	String subject = "true".equals(form.getFdIsSysJob()) ? ResourceUtil.getString(form.getFdSubject()) : null;
	subject = StringUtil.isNull(subject) ? form.getFdSubject() : subject;
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=h(subject)%></title>
</head>
<body>
	<h1 id="fdSubject"><%=h(subject)%></h1>
	<p><%=msg("sysQuartzJob.fdJobService")%>: <span id="fdJobService"><%=h(form.getFdJobService())%></span>.<span id="fdJobMethod"><%=h(form.getFdJobMethod())%></span></p>
	<p><%=msg("sysQuartzJob.fdParameter")%>: <span id="fdParameter"><%=h(form.getFdParameter())%></span></p>
	<p><%=msg("sysQuartzJob.fdCronExpression")%>: <span id="fdCronExpression"><%=h(form.getFdCronExpression())%></span></p>
	<p><%=msg("sysQuartzJob.fdRunTime")%>: <span id="fdRunTime"><%=h(form.getFdRunTime())%></span></p>
	<p><%=msg("sysQuartzJob.fdEnabled")%>: <span id="fdEnabled"><%=h(form.getFdEnabled())%></span>,
		<%=msg("sysQuartzJob.fdIsSysJob")%>: <%=h(form.getFdIsSysJob())%>, <%=msg("sysQuartzJob.fdRequired")%>: <%=h(form.getFdRequired())%></p>
	<p><%=msg("sysQuartzJob.fdRunType")%>: <%=h(form.getFdRunType())%> <%=h(form.getFdRunServer())%></p>
	<p><%=msg("sysQuartzJob.fdLink")%>: <%=h(form.getFdLink())%></p>
	<p><%=msg("sysQuartzJob.fdDescription")%>: <%=h(ResourceUtil.getString(form.getFdDescription()) == null ? form.getFdDescription() : ResourceUtil.getString(form.getFdDescription()))%></p>
	<p><a href="<%=action%>?method=run&fdId=<%=h(form.getFdId())%>"><%=msg("sysQuartzJob.button.run")%></a>
		<a href="<%=action%>?method=edit&fdId=<%=h(form.getFdId())%>"><%=msg("sysQuartzJob.button.edit")%></a></p>
</body>
</html>
