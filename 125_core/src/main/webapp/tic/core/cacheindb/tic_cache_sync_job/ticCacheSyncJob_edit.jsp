<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.tic.core.cacheindb.config.forms.TicCacheSyncJobForm"%>
<%-- A new (add: save) or an existing (edit: update) TicCacheSyncJob. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	TicCacheSyncJobForm form = (TicCacheSyncJobForm) request.getAttribute("ticCacheSyncJobForm");
	boolean isAdd = "add".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>TicCacheSyncJob</title></head>
<body>
	<h1>TicCacheSyncJob</h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/tic/core/cacheindb/tic_cache_sync_job/ticCacheSyncJob.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label>fdSubject <input type="text" name="fdSubject" value="<%=h(form.getFdSubject())%>"></label></p>
		<p><label>fdKey <input type="text" name="fdKey" value="<%=h(form.getFdKey())%>"></label></p>
		<p><label>fdRelationId <input type="text" name="fdRelationId" value="<%=h(form.getFdRelationId())%>"></label></p>
		<p><label>fdCronExpression <input type="text" name="fdCronExpression" value="<%=h(form.getFdCronExpression())%>"></label></p>
		<p><label>fdEnabled <input type="text" name="fdEnabled" value="<%=h(form.getFdEnabled())%>"></label></p>
		<p><label>fdRunType <input type="text" name="fdRunType" value="<%=h(form.getFdRunType())%>"></label></p>
		<p><label>fdRunServer <input type="text" name="fdRunServer" value="<%=h(form.getFdRunServer())%>"></label></p>
		<p><label>fdUseCache <input type="text" name="fdUseCache" value="<%=h(form.getFdUseCache())%>"></label></p>
		<p><input type="submit" value="save"></p>
	</form>
</body>
</html>
