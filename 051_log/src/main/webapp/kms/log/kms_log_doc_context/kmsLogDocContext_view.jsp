<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.kms.log.forms.KmsLogDocContextForm"%>
<%-- One record of KmsLogDocContext. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "kms-log");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	KmsLogDocContextForm form = (KmsLogDocContextForm) request.getAttribute("kmsLogDocContextForm");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=h(form.getDocSubject())%></title>
</head>
<body>
	<h1 id="docSubject"><%=h(form.getDocSubject())%></h1>
	<p><%=msg("kmsLogDocContext.docMainId")%>: <span id="docMainId"><%=h(form.getDocMainId())%></span></p>
	<p><%=msg("kmsLogDocContext.fdCategoryId")%>: <span id="fdCategoryId"><%=h(form.getFdCategoryId())%></span></p>
	<p><%=msg("kmsLogDocContext.fdAuthor")%>: <span id="fdAuthor"><%=h(form.getFdAuthor())%></span></p>
	<p><%=msg("kmsLogDocContext.fdAuthorName")%>: <span id="fdAuthorName"><%=h(form.getFdAuthorName())%></span></p>
	<p><%=msg("kmsLogDocContext.docStatus")%>: <span id="docStatus"><%=h(form.getDocStatus())%></span></p>
	<p><%=msg("kmsLogDocContext.fdCategoryName")%>: <span id="fdCategoryName"><%=h(form.getFdCategoryName())%></span></p>
</body>
</html>
