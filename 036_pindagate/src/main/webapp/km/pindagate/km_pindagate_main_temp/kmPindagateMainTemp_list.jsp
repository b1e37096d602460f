<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.km.pindagate.model.KmPindagateMainTemp,com.sunbor.web.tag.Page"%>
<%-- The question templates (queryPage). --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<% Page queryPage = (Page) request.getAttribute("queryPage"); %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>kmPindagateMainTemp</title></head>
<body>
	<table id="list" border="1">
		<tr><th>docSubject</th><th>docCategory</th><th>docCreateTime</th></tr>
		<% for (Object o : queryPage.getList()) {
			KmPindagateMainTemp temp = (KmPindagateMainTemp) o; %>
		<tr>
			<td><a href="<%=request.getContextPath()%>/km/pindagate/km_pindagate_main_temp/kmPindagateMainTemp.do?method=view&fdId=<%=h(temp.getFdId())%>"><%=h(temp.getDocSubject())%></a></td>
			<td><%=temp.getDocCategory() == null ? "" : h(temp.getDocCategory().getFdName())%></td><td><%=h(temp.getDocCreateTime())%></td>
		</tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
</body>
</html>
