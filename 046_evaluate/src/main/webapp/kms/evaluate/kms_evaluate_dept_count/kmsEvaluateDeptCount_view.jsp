<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.kms.evaluate.forms.KmsEvaluateDeptCountForm"%>
<%-- One row of KmsEvaluateDeptCount. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "kms-evaluate");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	KmsEvaluateDeptCountForm form = (KmsEvaluateDeptCountForm) request.getAttribute("kmsEvaluateDeptCountForm");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=h(form.getFdDeptName())%></title>
</head>
<body>
	<h1 id="fdDeptName"><%=h(form.getFdDeptName())%></h1>
	<p><%=msg("kmsEvaluateCommon.docReadCount")%>: <span id="docReadCount"><%=h(form.getDocReadCount())%></span></p>
	<p><%=msg("kmsEvaluateCommon.docEvaluationCount")%>: <span id="docEvaluationCount"><%=h(form.getDocEvaluationCount())%></span></p>
	<p><%=msg("kmsEvaluateCommon.docIntroduceCount")%>: <span id="docIntroduceCount"><%=h(form.getDocIntroduceCount())%></span></p>
	<p><%=msg("kmsEvaluateCommon.docAddCount")%>: <span id="docAddCount"><%=h(form.getDocAddCount())%></span></p>
	<p><%=msg("kmsEvaluateCommon.docDeleteCount")%>: <span id="docDeleteCount"><%=h(form.getDocDeleteCount())%></span></p>
	<p><%=msg("kmsEvaluateCommon.docUpdateCount")%>: <span id="docUpdateCount"><%=h(form.getDocUpdateCount())%></span></p>
</body>
</html>
