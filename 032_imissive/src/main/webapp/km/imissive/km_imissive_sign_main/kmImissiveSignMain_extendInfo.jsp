<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil,java.util.List"%>
<%@ page import="com.selnotix.kmss.km.imissive.model.KmImissiveSignMain,com.selnotix.kmss.sys.organization.model.SysOrgElement"%>
<%-- The details asked before a signed document goes to outside signing: the document, its signer and phone, and
     the other co-signers (signPersons). --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	KmImissiveSignMain doc = (KmImissiveSignMain) request.getAttribute("kmImissiveSignMain");
	SysOrgElement signer = (SysOrgElement) request.getAttribute("fdSigner");
	List<?> persons = (List<?>) request.getAttribute("signPersons");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>sign</title>
</head>
<body>
	<% if (doc != null) { %>
	<h1 id="docSubject"><%=h(doc.getDocSubject())%></h1>
	<form method="post">
		<input type="hidden" name="signId" value="<%=h(doc.getFdId())%>" />
		<span id="fdSigner"><%=signer == null ? "" : h(signer.getFdName())%></span>
		<input type="text" name="phone" value="<%=h(request.getAttribute("phone"))%>" />
		<ul id="signPersons">
			<% if (persons != null) for (Object o : persons) { %>
			<li><%=h(((SysOrgElement) o).getFdName())%></li>
			<% } %>
		</ul>
	</form>
	<% } %>
</body>
</html>
