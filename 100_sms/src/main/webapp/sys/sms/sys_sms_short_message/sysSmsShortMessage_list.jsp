<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,com.selnotix.kmss.util.DateUtil"%>
<%@ page import="com.selnotix.kmss.sys.notify.model.SysNotifyShortMessageSend,com.sunbor.web.tag.Page"%>
<%-- The messages queued for the mobile sender (queryPage), of q.receiver or of docStatus (fdFlag). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-sms");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/sms/sys_sms_short_message/sysSmsShortMessage.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysSmsShortMessage")%></title>
</head>
<body>
	<h1><%=msg("table.sysSmsShortMessage")%></h1>
	<p><a id="add" href="<%=action%>?method=add"><%=msg("button.add")%></a></p>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr>
			<th><%=msg("sysSmsMain.docContent")%></th>
			<th><%=msg("sysSmsMain.fdRecPersons")%></th>
			<th><%=msg("sysSmsMain.fdMobileNo")%></th>
			<th><%=msg("sysSmsMain.fdCreator")%></th>
			<th><%=msg("sysSmsMain.docStatus")%></th>
		</tr>
		<% for (Object o : queryPage.getList()) {
			SysNotifyShortMessageSend sms = (SysNotifyShortMessageSend) o; %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(sms.getFdId())%>"><%=h(sms.getFdContent())%></a></td>
			<td><%=h(sms.getFdReceiver())%></td>
			<td><%=h(sms.getFdReceiverNumber())%></td>
			<td><%=h(sms.getFdSender())%></td>
			<td><%=msg("sysSmsShortMessage.fdFlag." + sms.getFdFlag())%></td>
		</tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
	<% } %>
</body>
</html>
