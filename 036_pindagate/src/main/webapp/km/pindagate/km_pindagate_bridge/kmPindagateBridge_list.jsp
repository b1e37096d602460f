<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.km.pindagate.bridge.model.KmPindagateBridge,com.sunbor.web.tag.Page,net.sf.json.JSONObject"%>
<%-- The bridges of surveys to other modules' documents (queryPage), with each target's name and module (nameObj, moduleObj). --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<% Page queryPage = (Page) request.getAttribute("queryPage");
	JSONObject names = (JSONObject) request.getAttribute("nameObj"), modules = (JSONObject) request.getAttribute("moduleObj"); %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>kmPindagateBridge</title></head>
<body>
	<table id="list" border="1">
		<tr><th>fdPindageteMain</th><th>fdTModelName</th><th>fdTModelId</th><th>name</th><th>module</th></tr>
		<% for (Object o : queryPage.getList()) {
			KmPindagateBridge bridge = (KmPindagateBridge) o; %>
		<tr>
			<td><%=bridge.getFdPindageteMain() == null ? "" : h(bridge.getFdPindageteMain().getDocSubject())%></td>
			<td><%=h(bridge.getFdTModelName())%></td><td><%=h(bridge.getFdTModelId())%></td>
			<td><%=names == null ? "" : h(names.opt(bridge.getFdId()))%></td><td><%=modules == null ? "" : h(modules.opt(bridge.getFdId()))%></td>
		</tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
</body>
</html>
