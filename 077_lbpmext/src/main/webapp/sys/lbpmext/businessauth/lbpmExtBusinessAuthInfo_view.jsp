<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.lbpmext.businessauth.forms.LbpmExtBusinessAuthInfoForm,com.selnotix.kmss.sys.lbpmext.businessauth.forms.LbpmExtBusinessAuthDetailForm"%>
<%-- One business authorization with its details. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-lbpmext-businessauth");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	LbpmExtBusinessAuthInfoForm form = (LbpmExtBusinessAuthInfoForm) request.getAttribute("lbpmExtBusinessAuthInfoForm");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.lbpmExtBusinessAuthInfo")%></title>
</head>
<body>
	<h1><%=msg("table.lbpmExtBusinessAuthInfo")%></h1>
	<p><%=msg("lbpmExtBusinessAuthInfo.fdNumber")%>: <span id="fdNumber"><%=h(form.getFdNumber())%></span></p>
	<p><%=msg("lbpmExtBusinessAuthInfo.fdCategoryId")%>: <span id="fdCategoryName"><%=h(form.getFdCategoryName())%></span></p>
	<p><%=msg("lbpmExtBusinessAuthInfo.fdAuthorizedPersonId")%>: <span id="fdAuthorizedPersonName"><%=h(form.getFdAuthorizedPersonName())%></span></p>
	<p><%=msg("lbpmExtBusinessAuthInfo.fdAuthorizedPostId")%>: <span id="fdAuthorizedPostName"><%=h(form.getFdAuthorizedPostName())%></span></p>
	<p><%=msg("lbpmExtBusinessAuthInfo.fdStartTime")%>: <span id="fdStartTime"><%=h(form.getFdStartTime())%></span></p>
	<p><%=msg("lbpmExtBusinessAuthInfo.fdEndTime")%>: <span id="fdEndTime"><%=h(form.getFdEndTime())%></span></p>
	<p><%=msg("lbpmExtBusinessAuthInfo.fdScope")%>: <span id="fdScope"><%=h(form.getFdScope())%></span></p>
	<p><%=msg("lbpmExtBusinessAuthInfo.fdDesc")%>: <span id="fdDesc"><%=h(form.getFdDesc())%></span></p>
	<p><%=msg("lbpmExtBusinessAuthInfo.docStatus")%>: <span id="docStatus"><%=h(form.getDocStatus())%></span></p>
	<table id="details" border="1">
		<% for (Object o : form.getFdAuthDetails()) {
			LbpmExtBusinessAuthDetailForm d = (LbpmExtBusinessAuthDetailForm) o; %>
		<tr>
			<td><%=h(d.getFdAuthorizerName())%></td>
			<td><%=h(d.getFdCateName())%></td>
			<td><%=h(d.getFdAuthName())%></td>
			<td><%=h(d.getFdLimit())%></td>
		</tr>
		<% } %>
	</table>
</body>
</html>
