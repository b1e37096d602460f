<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.kms.evaluate.model.KmsEvaluateDeptCount,com.sunbor.web.tag.Page"%>
<%-- The rows of KmsEvaluateDeptCount (queryPage). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "kms-evaluate");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/kms/evaluate/kms_evaluate_dept_count/kmsEvaluateDeptCount.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmsEvaluateDeptCount")%></title>
</head>
<body>
	<h1><%=msg("table.kmsEvaluateDeptCount")%></h1>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("kmsEvaluate.list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<% for (Object o : queryPage.getList()) {
			KmsEvaluateDeptCount count = (KmsEvaluateDeptCount) o; %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(count.getFdId())%>"><%=count.getFdDept() == null ? "" : h(count.getFdDept().getFdName())%></a></td>
			<td><%=h(count.getDocReadCount())%></td>
			<td><%=h(count.getDocEvaluationCount())%></td>
			<td><%=h(count.getDocIntroduceCount())%></td>
			<td><%=h(count.getDocAddCount())%></td>
			<td><%=h(count.getDocDeleteCount())%></td>
			<td><%=h(count.getDocUpdateCount())%></td>
		</tr>
		<% } %>
	</table>
	<% } %>
</body>
</html>
