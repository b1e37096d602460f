<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.kms.evaluate.model.KmsEvaluateAskDeptFilter,com.sunbor.web.tag.Page"%>
<%-- The department statistics of questions and answers (queryPage). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "kms-evaluate");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/kms/evaluate/kms_evaluate_ask_dept_filter/kmsEvaluateAskDeptFilter.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmsEvaluateAskDeptFilter")%></title>
</head>
<body>
	<h1><%=msg("table.kmsEvaluateAskDeptFilter")%></h1>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("kmsEvaluate.list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<% for (Object o : queryPage.getList()) {
			KmsEvaluateAskDeptFilter filter = (KmsEvaluateAskDeptFilter) o; %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(filter.getFdId())%>"><%=h(filter.getDocSubject())%></a></td>
			<td><%=h(filter.getFdCreateTime())%></td>
		</tr>
		<% } %>
	</table>
	<% } %>
</body>
</html>
