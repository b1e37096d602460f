<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.km.imissive.forms.KmImissiveSignatureForm"%>
<%-- One KmImissiveSignature record. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "km-imissive");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	KmImissiveSignatureForm form = (KmImissiveSignatureForm) request.getAttribute("kmImissiveSignatureForm");
	String action = request.getContextPath() + "/km/imissive/km_imissive_signature/kmImissiveSignature.do";
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmImissiveSignature")%></title>
</head>
<body>
	<h1><%=msg("table.kmImissiveSignature")%></h1>
	<p><%=msg("kmImissiveSignature.fdDocumentId")%>: <span id="fdDocumentId"><%=h(form.getFdDocumentId())%></span></p>
	<p><%=msg("kmImissiveSignature.fdSignature")%>: <span id="fdSignature"><%=h(form.getFdSignature())%></span></p>
	<p><a href="<%=action%>?method=edit&fdId=<%=h(form.getFdId())%>"><%=msg("kmImissive.button.edit")%></a>
		<a href="<%=action%>?method=delete&fdId=<%=h(form.getFdId())%>"><%=msg("kmImissive.button.delete")%></a></p>
</body>
</html>
