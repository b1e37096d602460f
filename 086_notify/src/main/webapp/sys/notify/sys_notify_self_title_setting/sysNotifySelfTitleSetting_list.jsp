<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.notify.model.SysNotifySelfTitleSetting,com.sunbor.web.tag.Page"%>
<%-- The own subjects of bundle keys (queryPage). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-notify");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/notify/sys_notify_self_title_setting/sysNotifySelfTitleSetting.do";
	String bak = "true".equals(request.getParameter("isBak")) ? "&isBak=true" : "";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysNotifySelfTitleSetting")%></title>
</head>
<body>
	<h1><%=msg("table.sysNotifySelfTitleSetting")%></h1>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("sysNotify.list.empty")%></p>
	<% } else { %>
	<p id="total"><%=queryPage.getTotalrows()%></p>
	<table id="list" border="1">
		<tr>
			<th><%=msg("sysNotifySelfTitleSetting.fdBundle")%></th>
			<th><%=msg("sysNotifySelfTitleSetting.fdLangTitles")%></th>
		</tr>
		<% for (Object o : queryPage.getList()) {
			SysNotifySelfTitleSetting row = (SysNotifySelfTitleSetting) o; %>
		<tr>
			<td><%=h(row.getFdBundle())%></td>
			<td><%=h(row.getFdLangTitles())%></td>
		</tr>
		<% } %>
	</table>
	<% } %>
</body>
</html>
