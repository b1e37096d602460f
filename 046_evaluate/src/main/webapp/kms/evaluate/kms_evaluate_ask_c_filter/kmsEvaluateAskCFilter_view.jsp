<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.kms.evaluate.forms.KmsEvaluateAskCFilterForm,com.selnotix.kmss.kms.evaluate.forms.KmsEvaluateAskCCountForm"%>
<%-- One category statistic with its count per category. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "kms-evaluate");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	KmsEvaluateAskCFilterForm form = (KmsEvaluateAskCFilterForm) request.getAttribute("kmsEvaluateAskCFilterForm");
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
	<p><%=msg("kmsEvaluateCommon.countObject")%>: <span id="docCategoryNames"><%=h(form.getDocCategoryNames())%></span></p>
	<table id="counts" border="1">
		<tr>
			<th><%=msg("kmsEvaluateAskCCount.docCategory")%></th>
			<th><%=msg("kmsEvaluateAskCCount.fdTopicCount")%></th>
			<th><%=msg("kmsEvaluateAskCCount.fdPostCount")%></th>
			<th><%=msg("kmsEvaluateAskCCount.fdSolveRate")%></th>
		</tr>
		<% for (Object o : form.getFdAskCCountList()) {
			KmsEvaluateAskCCountForm count = (KmsEvaluateAskCCountForm) o; %>
		<tr>
			<td><%=h(count.getDocCategoryName())%></td>
			<td><%=h(count.getFdTopicCount())%></td>
			<td><%=h(count.getFdPostCount())%></td>
			<td><%=h(count.getFdSolveRate())%>%</td>
		</tr>
		<% } %>
	</table>
</body>
</html>
