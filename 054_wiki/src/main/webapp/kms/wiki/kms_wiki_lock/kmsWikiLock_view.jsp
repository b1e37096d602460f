<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.kms.wiki.forms.KmsWikiLockForm"%>
<%-- One lock of a wiki document. --%>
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
	String action = request.getContextPath() + "/kms/wiki/kms_wiki_lock/kmsWikiLock.do";
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=h(form.getDocSubject())%></title>
</head>
<body>
	<h1 id="docSubject"><%=h(form.getDocSubject())%></h1>
	<p><%=msg("kmsWikiLock.fdLockTime")%>: <span id="fdLockTime"><%=h(form.getFdLockTime())%></span></p>
	<p><%=msg("kmsWikiLock.fdMethodType")%>: <span id="fdMethodType"><%=h(form.getFdMethodType())%></span></p>
	<p><a href="<%=action%>?method=edit&fdId=<%=h(form.getFdId())%>"><%=msg("kmsWiki.button.edit")%></a>
		<a href="<%=action%>?method=delete&fdId=<%=h(form.getFdId())%>"><%=msg("kmsWiki.button.delete")%></a></p>
</body>
</html>
