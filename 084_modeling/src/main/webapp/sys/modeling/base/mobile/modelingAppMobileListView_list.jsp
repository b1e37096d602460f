<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.modeling.base.mobile.model.ModelingAppMobileListView,com.sunbor.web.tag.Page"%>
<%-- The mobile list views (queryPage; fdModelId names one form). --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/modeling/base/mobile/modelingAppMobileListView.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>list</title></head>
<body>
	<table id="list" border="1">
		<% if (queryPage != null && queryPage.getList() != null) for (Object o : queryPage.getList()) {
			ModelingAppMobileListView v = (ModelingAppMobileListView) o;
			String model = v.getFdModel() == null ? "" : v.getFdModel().getFdId(); %>
		<tr>
			<td><a href="<%=action%>?method=edit&fdModelId=<%=h(model)%>&fdId=<%=h(v.getFdId())%>"><%=h(v.getFdName())%></a></td>
		</tr>
		<% } %>
	</table>
	<% if (queryPage != null) { %><p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p><% } %>
</body>
</html>
