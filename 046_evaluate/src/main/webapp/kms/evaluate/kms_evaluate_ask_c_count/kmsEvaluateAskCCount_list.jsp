<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.kms.evaluate.model.KmsEvaluateAskCCount,com.sunbor.web.tag.Page"%>
<%-- The counts per category (queryPage). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "kms-evaluate");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/kms/evaluate/kms_evaluate_ask_c_count/kmsEvaluateAskCCount.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmsEvaluateAskCCount")%></title>
</head>
<body>
	<h1><%=msg("table.kmsEvaluateAskCCount")%></h1>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("kmsEvaluate.list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<% for (Object o : queryPage.getList()) {
			KmsEvaluateAskCCount count = (KmsEvaluateAskCCount) o; %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(count.getFdId())%>"><%=count.getDocCategory() == null ? "" : h(count.getDocCategory().getFdName())%></a></td>
			<td><%=h(count.getFdTopicCount())%></td>
			<td><%=h(count.getFdPostCount())%></td>
			<td><%=h(count.getFdSolveRate())%>%</td>
		</tr>
		<% } %>
	</table>
	<% } %>
</body>
</html>
