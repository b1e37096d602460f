<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.kms.evaluate.model.KmsEvaluateDocCount,com.sunbor.web.tag.Page"%>
<%-- The rows of KmsEvaluateDocCount (queryPage). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "kms-evaluate");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/kms/evaluate/kms_evaluate_doc_count/kmsEvaluateDocCount.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmsEvaluateDocCount")%></title>
</head>
<body>
	<h1><%=msg("table.kmsEvaluateDocCount")%></h1>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("kmsEvaluate.list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<% for (Object o : queryPage.getList()) {
			KmsEvaluateDocCount count = (KmsEvaluateDocCount) o; %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(count.getFdId())%>"><%=h(count.getDocSubject())%></a></td>
			<td><%=h(count.getDocReadCount())%></td>
			<td><%=h(count.getDocEvaluationCount())%></td>
			<td><%=h(count.getDocIntroduceCount())%></td>
		</tr>
		<% } %>
	</table>
	<% } %>
</body>
</html>
