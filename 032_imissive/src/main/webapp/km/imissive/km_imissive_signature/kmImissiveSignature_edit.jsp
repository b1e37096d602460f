<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.km.imissive.forms.KmImissiveSignatureForm"%>
<%-- A new (add: save) or an existing (edit: update) KmImissiveSignature record. --%>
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
	boolean isAdd = "add".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmImissiveSignature")%></title>
</head>
<body>
	<h1><%=msg("table.kmImissiveSignature")%></h1>
	<form method="post" action="<%=request.getContextPath()%>/km/imissive/km_imissive_signature/kmImissiveSignature.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label><%=msg("kmImissiveSignature.fdDocumentId")%> <input type="text" name="fdDocumentId" value="<%=h(form.getFdDocumentId())%>"></label></p>
		<p><label><%=msg("kmImissiveSignature.fdSignature")%> <input type="text" name="fdSignature" value="<%=h(form.getFdSignature())%>"></label></p>
		<p><input type="submit" value="<%=msg("kmImissive.button.save")%>"></p>
	</form>
</body>
</html>
