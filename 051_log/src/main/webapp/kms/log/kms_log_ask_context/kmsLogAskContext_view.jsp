<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.kms.log.forms.KmsLogAskContextForm"%>
<%-- One record of KmsLogAskContext. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "kms-log");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	KmsLogAskContextForm form = (KmsLogAskContextForm) request.getAttribute("kmsLogAskContextForm");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=h(form.getDocSubject())%></title>
</head>
<body>
	<h1 id="docSubject"><%=h(form.getDocSubject())%></h1>
	<p><%=msg("kmsLogAskContext.docMainId")%>: <span id="docMainId"><%=h(form.getDocMainId())%></span></p>
	<p><%=msg("kmsLogAskContext.docModelName")%>: <span id="docModelName"><%=h(form.getDocModelName())%></span></p>
	<p><%=msg("kmsLogAskContext.fdCategoryId")%>: <span id="fdCategoryId"><%=h(form.getFdCategoryId())%></span></p>
	<p><%=msg("kmsLogAskContext.fdAskId")%>: <span id="fdAskId"><%=h(form.getFdAskId())%></span></p>
	<p><%=msg("kmsLogAskContext.docStatus")%>: <span id="docStatus"><%=h(form.getDocStatus())%></span></p>
	<p><%=msg("kmsLogAskContext.fdCategoryName")%>: <span id="fdCategoryName"><%=h(form.getFdCategoryName())%></span></p>
</body>
</html>
