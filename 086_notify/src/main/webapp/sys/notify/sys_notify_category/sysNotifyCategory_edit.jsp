<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.notify.forms.SysNotifyCategoryForm"%>
<%-- A new (add: save) or an existing (edit: update) to-do category; fdModelNames is the JSON of its modules. --%>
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
	boolean isAdd = "add".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysNotifyCategory")%></title>
</head>
<body>
	<h1><%=msg("table.sysNotifyCategory")%></h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/sys/notify/sys_notify_category/sysNotifyCategory.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label><%=msg("sysNotifyCategory.fdName")%> <input type="text" name="fdName" value="<%=h(form.getFdName())%>"></label></p>
		<p><label><%=msg("sysNotifyCategory.fdNo")%> <input type="text" name="fdNo" value="<%=h(form.getFdNo())%>"></label></p>
		<p><label><%=msg("sysNotifyCategory.fdOrder")%> <input type="text" name="fdOrder" value="<%=h(form.getFdOrder())%>"></label></p>
		<p><label><%=msg("sysNotifyCategory.fdCateType")%> <input type="text" name="fdCateType" value="<%=h(form.getFdCateType())%>"></label></p>
		<p><label><%=msg("sysNotifyCategory.fdModelNames")%> <input type="text" name="fdModelNames" size="80" value="<%=h(form.getFdModelNames())%>"></label></p>
		<p id="showtexts"><%=h(request.getAttribute("showtexts"))%></p>
		<p><input type="submit" value="<%=msg("sysNotify.button.save")%>"></p>
	</form>
</body>
</html>
