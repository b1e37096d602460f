<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.km.keydata.plugin.KeydataPluginShowData"%>
<%@ include file="page.jspf"%>
<%-- A key data record (the model of showUsed2, else the form of showUsed) and the pages of the modules that use it. --%>
<%
	Object main = request.getAttribute("kmCustomerMain") != null ? request.getAttribute("kmCustomerMain")
			: request.getAttribute("kmSupplierMain");
	if (main == null) {
		main = form(request);
	}
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>showUsed</title></head>
<body>
	<p>fdName: <span id="fdName"><%=p(main, "fdName")%></span> fdCode: <span id="fdCode"><%=p(main, "fdCode")%></span></p>
	<% for (KeydataPluginShowData d : (List<KeydataPluginShowData>) request.getAttribute("keydataPluginShowDatas")) { %>
	<p><a href="<%=h(d.getActionUrl())%>"><%=h(d.getName())%></a></p>
	<% } %>
</body>
</html>
