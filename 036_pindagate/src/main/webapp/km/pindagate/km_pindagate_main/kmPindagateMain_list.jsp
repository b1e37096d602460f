<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.km.pindagate.model.KmPindagateMain,com.sunbor.web.tag.Page"%>
<%-- The surveys (queryPage). --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<% Page queryPage = (Page) request.getAttribute("queryPage"); %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>kmPindagateMain</title></head>
<body>
	<table id="list" border="1">
		<tr><th>docSubject</th><th>docStatus</th><th>docStartTime</th><th>docFinishedTime</th><th>docCreator</th></tr>
		<% for (Object o : queryPage.getList()) {
			KmPindagateMain main = (KmPindagateMain) o; %>
		<tr>
			<td><a href="<%=request.getContextPath()%>/km/pindagate/km_pindagate_main/kmPindagateMain.do?method=view&fdId=<%=h(main.getFdId())%>"><%=h(main.getDocSubject())%></a></td>
			<td><%=h(main.getDocStatus())%></td><td><%=h(main.getDocStartTime())%></td><td><%=h(main.getDocFinishedTime())%></td>
			<td><%=main.getDocCreator() == null ? "" : h(main.getDocCreator().getFdName())%></td>
		</tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
</body>
</html>
