<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.km.imissive.forms.KmImissiveSignMainForm"%>
<%-- A signed document's number, edited on its own (updateDocNum posts it); repeatMsg when another document holds it. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	KmImissiveSignMainForm form = (KmImissiveSignMainForm) request.getAttribute("kmImissiveSignMainForm");
	Object repeat = request.getAttribute("repeatMsg");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=ResourceUtil.getString("kmImissiveSignMain.fdDocNum", "km-imissive")%></title>
</head>
<body>
	<% if (repeat != null) { %><p id="repeatMsg"><%=h(repeat)%></p><% } %>
	<form method="post" action="<%=request.getContextPath()%>/km/imissive/km_imissive_sign_main/kmImissiveSignMain.do">
		<input type="hidden" name="method" value="updateDocNum" />
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>" />
		<input type="text" name="fdDocNum" value="<%=h(form.getFdDocNum())%>" />
		<input type="hidden" name="fdNoRule" value="<%=h(form.getFdNoRule())%>" />
		<input type="hidden" name="fdFlowNo" value="<%=h(form.getFdFlowNo())%>" />
	</form>
</body>
</html>
