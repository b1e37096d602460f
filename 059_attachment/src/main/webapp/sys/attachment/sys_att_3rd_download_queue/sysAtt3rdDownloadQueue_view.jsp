<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.attachment.forms.SysAtt3rdDownloadQueueForm"%>
<%-- One download task. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-attachment");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
	static final String[] FIELDS = { "fdTaskId", "fdStatus", "fdType", "fdDownloadMethod", "fdModelId",
			"fdModelName", "fdAttMainId", "fdCreatedBy", "fdCreateTime", "fdUpdateTime" };
%>
<%
	SysAtt3rdDownloadQueueForm form = (SysAtt3rdDownloadQueueForm) request.getAttribute("sysAtt3rdDownloadQueueForm");
	String action = request.getContextPath() + "/sys/attachment/sys_att_3rd_download_queue/sysAtt3rdDownloadQueue.do";
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysAtt3rdDownloadQueue")%></title>
</head>
<body>
	<h1><%=msg("table.sysAtt3rdDownloadQueue")%></h1>
	<% for (String f : FIELDS) { %>
	<p><%=msg("sysAtt3rdDownloadQueue." + f)%>: <span id="<%=f%>"><%=h(org.apache.commons.beanutils.PropertyUtils.getProperty(form, f))%></span></p>
	<% } %>
	<p><a href="<%=action%>?method=edit&fdId=<%=h(form.getFdId())%>"><%=msg("sysAtt.button.edit")%></a>
		<a href="<%=action%>?method=delete&fdId=<%=h(form.getFdId())%>"><%=msg("sysAtt.button.delete")%></a></p>
</body>
</html>
