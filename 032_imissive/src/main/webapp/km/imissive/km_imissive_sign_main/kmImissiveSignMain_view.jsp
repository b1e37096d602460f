<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.km.imissive.forms.KmImissiveSignMainForm"%>
<%-- One signed document. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "km-imissive");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	KmImissiveSignMainForm form = (KmImissiveSignMainForm) request.getAttribute("kmImissiveSignMainForm");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmImissiveSignMain")%></title>
</head>
<body>
	<h1 id="docSubject"><%=h(form.getDocSubject())%></h1>
	<p><%=msg("kmImissiveSignMain.docStatus")%>: <span id="docStatus"><%=h(form.getDocStatus())%></span></p>
	<p><%=msg("kmImissiveSignMain.fdTemplate")%>: <span id="fdTemplateName"><%=h(form.getFdTemplateName())%></span></p>
	<p><%=msg("kmImissiveSignMain.fdDrafter")%>: <span id="fdDrafterName"><%=h(form.getFdDrafterName())%></span></p>
	<p><%=msg("kmImissiveSignMain.fdDocNum")%>: <span id="fdDocNum"><%=h(form.getFdDocNum())%></span></p>
	<p><%=msg("kmImissiveSignMain.fdSignature")%>: <span id="fdSignatureName"><%=h(form.getFdSignatureName())%></span></p>
</body>
</html>
