<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.kms.evaluate.forms.KmsEvaluateAskDeptFilterForm,com.selnotix.kmss.kms.evaluate.forms.KmsEvaluateAskDeptCountForm"%>
<%-- One department statistic with its count per department. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "kms-evaluate");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	KmsEvaluateAskDeptFilterForm form = (KmsEvaluateAskDeptFilterForm) request.getAttribute("kmsEvaluateAskDeptFilterForm");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=h(form.getDocSubject())%></title>
</head>
<body>
	<h1 id="docSubject"><%=h(form.getDocSubject())%></h1>
	<p><%=msg("kmsEvaluateCommon.startTime")%>: <span id="fdCountStartTime"><%=h(form.getFdCountStartTime())%></span>
		<%=msg("kmsEvaluateCommon.endTime")%>: <span id="fdCountEndTime"><%=h(form.getFdCountEndTime())%></span></p>
	<p><%=msg("kmsEvaluateCommon.countObject")%>: <span id="fdDeptNames"><%=h(form.getFdDeptNames())%></span></p>
	<table id="counts" border="1">
		<tr>
			<th><%=msg("kmsEvaluateAskDeptCount.fdDept")%></th>
			<th><%=msg("kmsEvaluateAskDeptCount.fdTopicCount")%></th>
			<th><%=msg("kmsEvaluateAskDeptCount.fdPostCount")%></th>
			<th><%=msg("kmsEvaluateAskDeptCount.fdSolveRate")%></th>
		</tr>
		<% for (Object o : form.getFdAskDeptCountList()) {
			KmsEvaluateAskDeptCountForm count = (KmsEvaluateAskDeptCountForm) o; %>
		<tr>
			<td><%=h(count.getFdDeptName())%></td>
			<td><%=h(count.getFdTopicCount())%></td>
			<td><%=h(count.getFdPostCount())%></td>
			<td><%=h(count.getFdSolveRate())%>%</td>
		</tr>
		<% } %>
	</table>
</body>
</html>
