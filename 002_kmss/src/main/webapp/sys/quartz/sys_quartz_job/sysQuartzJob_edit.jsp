<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.quartz.forms.SysQuartzJobForm"%>
<%-- An existing job (edit: update); the subject stays the stored one. --%>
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
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysQuartzJob")%></title>
</head>
<body>
	<h1><%=h(form.getFdSubject())%></h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/sys/quartz/sys_quartz_job/sysQuartzJob.do">
		<input type="hidden" name="method" value="update">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<input type="hidden" name="fdIsSysJob" value="<%=h(form.getFdIsSysJob())%>">
		<p><label><%=msg("sysQuartzJob.fdJobService")%> <input type="text" name="fdJobService" value="<%=h(form.getFdJobService())%>"></label></p>
		<p><label><%=msg("sysQuartzJob.fdJobMethod")%> <input type="text" name="fdJobMethod" value="<%=h(form.getFdJobMethod())%>"></label></p>
		<p><label><%=msg("sysQuartzJob.fdParameter")%> <input type="text" name="fdParameter" value="<%=h(form.getFdParameter())%>"></label></p>
		<p><label><%=msg("sysQuartzJob.fdCronExpression")%> <input type="text" name="fdCronExpression" value="<%=h(form.getFdCronExpression())%>"></label></p>
		<p><label><%=msg("sysQuartzJob.fdEnabled")%> <input type="text" name="fdEnabled" value="<%=h(form.getFdEnabled())%>"></label></p>
		<p><label><%=msg("sysQuartzJob.fdRequired")%> <input type="text" name="fdRequired" value="<%=h(form.getFdRequired())%>"></label></p>
		<p><label><%=msg("sysQuartzJob.fdRunType")%> <input type="text" name="fdRunType" value="<%=h(form.getFdRunType())%>"></label>
			<label><%=msg("sysQuartzJob.fdRunServer")%> <input type="text" name="fdRunServer" value="<%=h(form.getFdRunServer())%>"></label></p>
		<p><label><%=msg("sysQuartzJob.fdLink")%> <input type="text" name="fdLink" value="<%=h(form.getFdLink())%>"></label></p>
		<p><label><%=msg("sysQuartzJob.fdDescription")%> <input type="text" name="fdDescription" value="<%=h(form.getFdDescription())%>"></label></p>
		<p><input type="submit" value="<%=msg("sysQuartzJob.button.save")%>"></p>
	</form>
</body>
</html>
