<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil,com.selnotix.kmss.util.SpringBeanUtil"%>
<%@ page import="com.selnotix.kmss.sys.modeling.datainit.model.ProcessRuntime"%>
<%@ page import="com.selnotix.kmss.sys.modeling.datainit.service.IModelingAppDatainitService"%>
<%-- The state of the running (or last) import. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	ProcessRuntime rt = ((IModelingAppDatainitService) SpringBeanUtil.getBean("modelingAppDatainitService")).getProcessRuntime();
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>import</title></head>
<body>
	<% if (rt != null) { %>
	<p>status: <span id="status"><%=rt.getStatus()%></span></p>
	<p>count: <span id="processCount"><%=rt.getProcessCount()%></span>, success: <span id="successCount"><%=rt.getSuccessCount()%></span>,
		add: <span id="addCount"><%=rt.getAddCount()%></span>, update: <span id="updateCount"><%=rt.getUpdateCount()%></span></p>
	<p id="errorTitle"><%=h(rt.getErrorTitle())%></p>
	<pre id="errors"><%=h(rt.getErrorFileFull())%></pre>
	<% } %>
</body>
</html>
