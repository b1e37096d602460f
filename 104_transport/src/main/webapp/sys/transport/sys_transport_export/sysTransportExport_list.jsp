<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.transport.model.SysTransportExportConfig,com.sunbor.web.tag.Page"%>
<%-- The export settings (queryPage), each with its export. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-transport");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/transport/sys_transport_export/sysTransportExport.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysTransportExportConfig")%></title>
</head>
<body>
	<h1><%=msg("table.sysTransportExportConfig")%></h1>
	<table id="list" border="1">
		<% if (queryPage != null) for (Object o : queryPage.getList()) {
			SysTransportExportConfig c = (SysTransportExportConfig) o; %>
		<tr><td><a href="<%=action%>?method=view&fdId=<%=h(c.getFdId())%>"><%=h(c.getFdName())%></a></td>
			<td><%=h(c.getFdModelName())%></td>
			<td><a href="<%=action%>?method=export&fdId=<%=h(c.getFdId())%>"><%=msg("sysTransport.button.export")%></a></td></tr>
		<% } %>
	</table>
</body>
</html>
