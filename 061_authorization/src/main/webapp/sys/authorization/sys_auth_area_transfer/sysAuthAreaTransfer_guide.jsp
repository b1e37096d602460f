<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/sys/authorization/resource/page.jspf"%>
<%-- The first step of moving the records into areas: check the role relations, then choose the modules. --%>
<%
	String action = request.getContextPath() + "/sys/authorization/sys_auth_area_transfer/sysAuthAreaTransfer.do";
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.sysAuthAreaTransfer")%></title></head>
<body>
	<h1><%=msg("table.sysAuthAreaTransfer")%></h1>
	<p><a id="detectRole" href="<%=action%>?method=detectRole"><%=msg("sysAuthAreaTransfer.detectRole")%></a></p>
	<p><a id="select" href="<%=action%>?method=select"><%=msg("sysAuthAreaTransfer.select")%></a></p>
</body>
</html>
