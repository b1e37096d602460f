<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.attachment.forms.SysAtt3rdDownloadQueueForm"%>
<%-- A new (add: save) or an existing (edit: update) download task. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-attachment");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
	static final String[] FIELDS = { "fdTaskId", "fdStatus", "fdType", "fdDownloadMethod", "fdModelId",
			"fdModelName", "fdAttMainId", "fdCreatedBy" };
%>
<%
	SysAtt3rdDownloadQueueForm form = (SysAtt3rdDownloadQueueForm) request.getAttribute("sysAtt3rdDownloadQueueForm");
	boolean isAdd = "add".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysAtt3rdDownloadQueue")%></title>
</head>
<body>
	<h1><%=msg("table.sysAtt3rdDownloadQueue")%></h1>
	<form method="post" action="<%=request.getContextPath()%>/sys/attachment/sys_att_3rd_download_queue/sysAtt3rdDownloadQueue.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<% for (String f : FIELDS) { %>
		<p><label><%=msg("sysAtt3rdDownloadQueue." + f)%> <input type="text" name="<%=f%>"
			value="<%=h(org.apache.commons.beanutils.PropertyUtils.getProperty(form, f))%>"></label></p>
		<% } %>
		<p><input type="submit" value="<%=msg("sysAtt.button.save")%>"></p>
	</form>
</body>
</html>
