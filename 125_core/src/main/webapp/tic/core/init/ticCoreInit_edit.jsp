<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil,com.selnotix.kmss.web.Globals,java.util.Iterator,java.util.List"%>
<%@ page import="com.selnotix.kmss.web.action.ActionMessages,com.selnotix.kmss.web.action.ActionMessage"%>
<%-- A module's init page: its title, its own settings page (jspPath), the connection test and the import. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<% String moduleType = (String) request.getAttribute("moduleType"); %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>TicCoreInit</title></head>
<body>
	<h1 id="initTitle"><%=h(request.getAttribute("initTitle"))%></h1>
	<% for (String key : new String[] { Globals.MESSAGE_KEY, Globals.ERROR_KEY }) {
		ActionMessages messages = (ActionMessages) request.getAttribute(key);
		for (Iterator<ActionMessage> it = messages == null ? null : messages.get(); it != null && it.hasNext();) { %>
	<p class="message"><%=h(it.next().getKey())%></p>
	<% } } %>
	<form method="post" action="<%=request.getContextPath()%>/tic/core/init/ticCoreInit.do">
		<input type="hidden" name="fdAppType" value="<%=h(moduleType)%>">
		<% List<String> jspList = (List<String>) request.getAttribute("jspList");
		for (String jsp : jspList == null ? new java.util.ArrayList<String>() : jspList) { %>
		<jsp:include page="<%=jsp%>" />
		<% } %>
		<p><button type="submit" name="method" value="testConn">testConn</button>
			<button type="submit" name="method" value="importInitStandData">importInitStandData</button></p>
	</form>
</body>
</html>
