<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.tic.core.cacheindb.config.forms.TicCacheSyncJobForm"%>
<%-- One TicCacheSyncJob. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	TicCacheSyncJobForm form = (TicCacheSyncJobForm) request.getAttribute("ticCacheSyncJobForm");
	String action = request.getContextPath() + "/tic/core/cacheindb/tic_cache_sync_job/ticCacheSyncJob.do";
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>TicCacheSyncJob</title></head>
<body>
	<h1>TicCacheSyncJob</h1>
	<p>fdSubject: <span id="fdSubject"><%=h(form.getFdSubject())%></span></p>
	<p>fdKey: <span id="fdKey"><%=h(form.getFdKey())%></span></p>
	<p>fdRelationId: <span id="fdRelationId"><%=h(form.getFdRelationId())%></span></p>
	<p>fdCronExpression: <span id="fdCronExpression"><%=h(form.getFdCronExpression())%></span></p>
	<p>fdEnabled: <span id="fdEnabled"><%=h(form.getFdEnabled())%></span></p>
	<p>fdRunType: <span id="fdRunType"><%=h(form.getFdRunType())%></span></p>
	<p>fdRunServer: <span id="fdRunServer"><%=h(form.getFdRunServer())%></span></p>
	<p>fdUseCache: <span id="fdUseCache"><%=h(form.getFdUseCache())%></span></p>
	<p><a href="<%=action%>?method=edit&fdId=<%=h(form.getFdId())%>">edit</a>
		<a href="<%=action%>?method=delete&fdId=<%=h(form.getFdId())%>">delete</a></p>
</body>
</html>
