<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.kms.evaluate.forms.KmsEvaluateAskCCountForm"%>
<%-- The count of one category. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "kms-evaluate");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	KmsEvaluateAskCCountForm form = (KmsEvaluateAskCCountForm) request.getAttribute("kmsEvaluateAskCCountForm");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=h(form.getDocCategoryName())%></title>
</head>
<body>
	<h1 id="docCategoryName"><%=h(form.getDocCategoryName())%></h1>
	<p><%=msg("kmsEvaluateAskCCount.fdTopicCount")%>: <span id="fdTopicCount"><%=h(form.getFdTopicCount())%></span></p>
	<p><%=msg("kmsEvaluateAskCCount.fdPostCount")%>: <span id="fdPostCount"><%=h(form.getFdPostCount())%></span></p>
	<p><%=msg("kmsEvaluateAskCCount.fdSolveRate")%>: <span id="fdSolveRate"><%=h(form.getFdSolveRate())%></span></p>
</body>
</html>
