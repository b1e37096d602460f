<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.notify.forms.SysNotifyCategoryForm"%>
<%-- One to-do category. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-notify");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysNotifyCategoryForm form = (SysNotifyCategoryForm) request.getAttribute("sysNotifyCategoryForm");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysNotifyCategory")%></title>
</head>
<body>
	<h1><%=msg("table.sysNotifyCategory")%></h1>
	<p><%=msg("sysNotifyCategory.fdName")%>: <span id="fdName"><%=h(form.getFdName())%></span></p>
	<p><%=msg("sysNotifyCategory.fdNo")%>: <span id="fdNo"><%=h(form.getFdNo())%></span></p>
	<p><%=msg("sysNotifyCategory.fdOrder")%>: <span id="fdOrder"><%=h(form.getFdOrder())%></span></p>
	<p><%=msg("sysNotifyCategory.fdCateType")%>: <span id="fdCateType"><%=h(form.getFdCateType())%></span></p>
	<p><%=msg("sysNotifyCategory.fdModelNames")%>: <span id="fdModelNames"><%=h(form.getFdModelNames())%></span></p>
	<p><%=msg("sysNotifyCategory.fdCreatorName")%>: <span id="fdCreatorName"><%=h(form.getFdCreatorName())%></span></p>
</body>
</html>
