<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.kms.evaluate.forms.KmsEvaluateDocCountForm"%>
<%-- One row of KmsEvaluateDocCount. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "kms-evaluate");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	KmsEvaluateDocCountForm form = (KmsEvaluateDocCountForm) request.getAttribute("kmsEvaluateDocCountForm");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=h(form.getDocSubject())%></title>
</head>
<body>
	<h1 id="docSubject"><%=h(form.getDocSubject())%></h1>
	<p><%=msg("kmsEvaluateCommon.docReadCount")%>: <span id="docReadCount"><%=h(form.getDocReadCount())%></span></p>
	<p><%=msg("kmsEvaluateCommon.docEvaluationCount")%>: <span id="docEvaluationCount"><%=h(form.getDocEvaluationCount())%></span></p>
	<p><%=msg("kmsEvaluateCommon.docIntroduceCount")%>: <span id="docIntroduceCount"><%=h(form.getDocIntroduceCount())%></span></p>
	<p><%=msg("kmsEvaluateAskCCount.docCategory")%>: <span id="docCategoryName"><%=h(form.getDocCategoryName())%></span></p>
</body>
</html>
