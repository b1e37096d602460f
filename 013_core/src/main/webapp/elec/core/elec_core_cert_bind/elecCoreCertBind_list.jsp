<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.elec.core.certification.model.ElecCoreCertBind,com.sunbor.web.tag.Page"%>
<%-- The certificate bindings (queryPage). --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<% Page queryPage = (Page) request.getAttribute("queryPage"); %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>elecCoreCertBind</title></head>
<body>
	<table id="list" border="1">
		<tr><th>fdCertName</th><th>fdCertId</th><th>fdDn</th><th>fdModelName</th><th>fdModelId</th></tr>
		<% for (Object o : queryPage.getList()) {
			ElecCoreCertBind bind = (ElecCoreCertBind) o; %>
		<tr>
			<td><a href="<%=request.getContextPath()%>/elec/core/elec_core_cert_bind/elecCoreCertBind.do?method=view&fdId=<%=h(bind.getFdId())%>"><%=h(bind.getFdCertName())%></a></td>
			<td><%=h(bind.getFdCertId())%></td><td><%=h(bind.getFdDn())%></td><td><%=h(bind.getFdModelName())%></td><td><%=h(bind.getFdModelId())%></td>
		</tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
</body>
</html>
