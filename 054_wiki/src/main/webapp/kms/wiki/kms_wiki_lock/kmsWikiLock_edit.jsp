<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.kms.wiki.forms.KmsWikiLockForm"%>
<%-- A new (add: save) or an existing (edit: update) lock of a wiki document. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "kms-wiki");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	KmsWikiLockForm form = (KmsWikiLockForm) request.getAttribute("kmsWikiLockForm");
	boolean isAdd = "add".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmsWikiLock")%></title>
</head>
<body>
	<h1><%=msg("table.kmsWikiLock")%></h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/kms/wiki/kms_wiki_lock/kmsWikiLock.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label><%=msg("kmsWikiLock.docSubject")%> <input type="text" name="docSubject" value="<%=h(form.getDocSubject())%>"></label></p>
		<p><label><%=msg("kmsWikiLock.fdLockTime")%> <input type="text" name="fdLockTime" value="<%=h(form.getFdLockTime())%>"></label></p>
		<p><label><%=msg("kmsWikiLock.fdMethodType")%> <input type="text" name="fdMethodType" value="<%=h(form.getFdMethodType())%>"></label></p>
		<p><input type="submit" value="<%=msg("kmsWiki.button.save")%>"></p>
	</form>
</body>
</html>
