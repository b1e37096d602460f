<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/sys/authorization/resource/page.jspf"%>
<%@ page import="java.util.List,java.util.Map,com.selnotix.kmss.sys.authorization.model.SysAuthAreaTransferInfo"%>
<%-- The modules whose records can move into areas (moduleList), the area to move them to, and the
     queues of a move that runs. --%>
<%
	String action = request.getContextPath() + "/sys/authorization/sys_auth_area_transfer/sysAuthAreaTransfer.do";
	List<Map<String, String>> modules = (List<Map<String, String>>) request.getAttribute("moduleList");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("sysAuthAreaTransfer.select")%></title></head>
<body>
	<h1><%=msg("sysAuthAreaTransfer.select")%></h1>
	<form method="post" action="<%=action%>">
		<input type="hidden" name="method" value="transfer">
		<% if (modules != null) {
			for (Map<String, String> module : modules) { %>
		<p><label><input type="checkbox" name="fdModulePath" value="<%=h(module.get("urlPrefix"))%>"> <%=h(module.get("name"))%></label></p>
		<% }
		} %>
		<p><label><input type="radio" name="transferAreaType" value="true" checked> <%=msg("sysAuthAreaTransfer.sameArea")%></label>
			<input type="text" name="fdAreaId"> <input type="text" name="fdAreaName"></p>
		<p><label><input type="radio" name="transferAreaType" value="false"> <%=msg("sysAuthAreaTransfer.docArea")%></label></p>
		<p><label><input type="checkbox" name="transferOption" value="true"> <%=msg("sysAuthAreaTransfer.transferNotNull")%></label></p>
		<p><input type="submit" value="<%=msg("sysAuthAreaTransfer.transfer")%>"></p>
	</form>
	<p><%=msg("sysAuthAreaTransfer.area")%>: <span id="areaName"><%=h(SysAuthAreaTransferInfo.areaName)%></span></p>
	<p><%=msg("sysAuthAreaTransfer.waitting")%>: <span id="waitting"><%=h(SysAuthAreaTransferInfo.waittingModuleQueue)%></span>
		<%=msg("sysAuthAreaTransfer.stop")%>: <span id="stopped"><%=h(SysAuthAreaTransferInfo.stopModuleQueue)%></span>
		<%=msg("sysAuthAreaTransfer.success")%>: <span id="succeeded"><%=h(SysAuthAreaTransferInfo.successModuleQueue)%></span>
		<%=msg("sysAuthAreaTransfer.failure")%>: <span id="failed"><%=h(SysAuthAreaTransferInfo.failureModuleQueue)%></span></p>
	<p><a href="<%=action%>?method=stopTransfer"><%=msg("sysAuthAreaTransfer.stopTransfer")%></a>
		<a href="<%=action%>?method=restartTransfer"><%=msg("sysAuthAreaTransfer.restartTransfer")%></a>
		<a href="<%=action%>?method=guide&back=true"><%=msg("sysAuthAreaTransfer.back")%></a></p>
</body>
</html>
