<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.kms.evaluate.forms.KmsEvaluateAskCFilterForm"%>
<%-- A new (add: save) or an existing (edit: update) category statistic. --%>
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
	boolean isAdd = "add".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmsEvaluateAskCFilter")%></title>
</head>
<body>
	<h1><%=msg("table.kmsEvaluateAskCFilter")%></h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/kms/evaluate/kms_evaluate_ask_c_filter/kmsEvaluateAskCFilter.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label><%=msg("kmsEvaluateCommon.docSubject")%> <input type="text" name="docSubject" value="<%=h(form.getDocSubject())%>"></label></p>
		<p><label><%=msg("kmsEvaluateCommon.fdTimeUnit")%> <input type="text" name="fdTimeUnit" value="<%=h(request.getAttribute("fdTimeUnit") == null ? form.getFdTimeUnit() : request.getAttribute("fdTimeUnit"))%>"></label></p>
		<p><label><%=msg("kmsEvaluateCommon.startTime")%> <input type="text" name="monthStartTime" value="<%=h(form.getMonthStartTime())%>"></label>
			<input type="text" name="yearStartTime" value="<%=h(form.getYearStartTime())%>"></p>
		<p><label><%=msg("kmsEvaluateCommon.endTime")%> <input type="text" name="monthEndTime" value="<%=h(form.getMonthEndTime())%>"></label>
			<input type="text" name="yearEndTime" value="<%=h(form.getYearEndTime())%>"></p>
		<p><label><%=msg("kmsEvaluateCommon.countObject")%> <input type="text" name="docCategoryIds" value="<%=h(form.getDocCategoryIds())%>"></label></p>
		<p><input type="submit" value="<%=msg("kmsEvaluate.button.save")%>"></p>
	</form>
</body>
</html>
