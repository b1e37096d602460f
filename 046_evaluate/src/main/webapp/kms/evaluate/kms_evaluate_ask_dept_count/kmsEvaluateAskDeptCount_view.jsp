<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.kms.evaluate.forms.KmsEvaluateAskDeptCountForm"%>
<%-- The count of one department. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "kms-evaluate");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	KmsEvaluateAskDeptCountForm form = (KmsEvaluateAskDeptCountForm) request.getAttribute("kmsEvaluateAskDeptCountForm");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=h(form.getFdDeptName())%></title>
</head>
<body>
	<h1 id="fdDeptName"><%=h(form.getFdDeptName())%></h1>
	<p><%=msg("kmsEvaluateAskDeptCount.fdTopicCount")%>: <span id="fdTopicCount"><%=h(form.getFdTopicCount())%></span></p>
	<p><%=msg("kmsEvaluateAskDeptCount.fdPostCount")%>: <span id="fdPostCount"><%=h(form.getFdPostCount())%></span></p>
	<p><%=msg("kmsEvaluateAskDeptCount.fdSolveRate")%>: <span id="fdSolveRate"><%=h(form.getFdSolveRate())%></span></p>
</body>
</html>
