<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.km.imissive.forms.KmImissiveSignMainForm"%>
<%-- A signed document registered offline (drafted elsewhere): its template, drafter, date and the number rule to number it by (fdNoId). --%>
<%!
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
<title>offline</title>
</head>
<body>
	<form method="post" action="<%=request.getContextPath()%>/km/imissive/km_imissive_sign_main/kmImissiveSignMain.do">
		<input type="hidden" name="method" value="save" />
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>" />
		<input type="hidden" name="fdTemplateId" value="<%=h(form.getFdTemplateId())%>" />
		<input type="hidden" name="fdIsOffLine" value="<%=h(form.getFdIsOffLine())%>" />
		<input type="hidden" name="fdDrafterId" value="<%=h(form.getFdDrafterId())%>" />
		<input type="text" name="fdDraftTime" value="<%=h(form.getFdDraftTime())%>" />
		<input type="text" name="docSubject" value="<%=h(form.getDocSubject())%>" />
		<input type="hidden" name="fdNoId" value="<%=h(request.getAttribute("fdNoId"))%>" />
	</form>
</body>
</html>
