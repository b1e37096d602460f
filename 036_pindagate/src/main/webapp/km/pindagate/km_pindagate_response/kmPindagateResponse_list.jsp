<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.km.pindagate.model.KmPindagateResponse,com.sunbor.web.tag.Page"%>
<%-- The answer sheets (queryPage). --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<% Page queryPage = (Page) request.getAttribute("queryPage"); %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>kmPindagateResponse</title></head>
<body>
	<table id="list" border="1">
		<tr><th>fdQuetionair</th><th>docCreator</th><th>fdCreateTime</th></tr>
		<% for (Object o : queryPage.getList()) {
			KmPindagateResponse res = (KmPindagateResponse) o; %>
		<tr>
			<td><a href="<%=request.getContextPath()%>/km/pindagate/km_pindagate_response/kmPindagateResponse.do?method=view&fdId=<%=h(res.getFdId())%>"><%=res.getFdQuetionair() == null ? "" : h(res.getFdQuetionair().getDocSubject())%></a></td>
			<td><%=res.getDocCreator() == null ? "" : h(res.getDocCreator().getFdName())%></td><td><%=h(res.getFdCreateTime())%></td>
		</tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
</body>
</html>
