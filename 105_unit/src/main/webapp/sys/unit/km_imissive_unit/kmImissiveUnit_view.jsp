<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.unit.forms.KmImissiveUnitForm,com.selnotix.kmss.sys.unit.model.SysUnitSecretary"%>
<%-- A unit, with its secretaries (listSecretary). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-unit");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	KmImissiveUnitForm form = (KmImissiveUnitForm) request.getAttribute("kmImissiveUnitForm");
	String action = request.getContextPath() + "/sys/unit/km_imissive_unit/kmImissiveUnit.do";
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=h(form.getFdName())%></title>
</head>
<body>
	<h1 id="fdName"><%=h(form.getFdName())%></h1>
	<table border="1">
		<tr><th><%=msg("kmImissiveUnit.fdShortName")%></th><td id="fdShortName"><%=h(form.getFdShortName())%></td></tr>
		<tr><th><%=msg("kmImissiveUnit.fdCode")%></th><td id="fdCode"><%=h(form.getFdCode())%></td></tr>
		<tr><th><%=msg("kmImissiveUnit.fdNature")%></th><td id="fdNature"><%=h(form.getFdNature())%></td></tr>
		<tr><th><%=msg("kmImissiveUnit.fdCategory")%></th><td id="fdCategoryName"><%=h(form.getFdCategoryName())%></td></tr>
		<tr><th><%=msg("kmImissiveUnit.fdParent")%></th><td id="fdParentName"><%=h(form.getFdParentName())%></td></tr>
		<tr><th><%=msg("kmImissiveUnit.fdSocialCreditCode")%></th><td id="fdSocialCreditCode"><%=h(form.getFdSocialCreditCode())%></td></tr>
		<tr><th><%=msg("kmImissiveUnit.fdPronounsCode")%></th><td id="fdPronounsCode"><%=h(form.getFdPronounsCode())%></td></tr>
		<tr><th><%=msg("kmImissiveUnit.fdAddress")%></th><td id="fdAddress"><%=h(form.getFdAddress())%></td></tr>
		<tr><th><%=msg("kmImissiveUnit.fdEmail")%></th><td id="fdEmail"><%=h(form.getFdEmail())%></td></tr>
		<tr><th><%=msg("kmImissiveUnit.fdOrder")%></th><td id="fdOrder"><%=h(form.getFdOrder())%></td></tr>
		<tr><th><%=msg("kmImissiveUnit.fdIsAvailable")%></th><td id="fdIsAvailable"><%=h(form.getFdIsAvailable())%></td></tr>
		<tr><th><%=msg("kmImissiveUnit.fdContent")%></th><td id="fdContent"><%=h(form.getFdContent())%></td></tr>
		<tr><th><%=msg("kmImissiveUnit.fdUnitLeader")%></th><td id="fdUnitLeaderName"><%=h(form.getFdUnitLeaderName())%></td></tr>
		<tr><th><%=msg("kmImissiveUnit.fdSecretary")%></th><td id="fdSecretaryNames"><%=h(form.getFdSecretaryNames())%></td></tr>
		<tr><th><%=msg("kmImissiveUnit.docCreator")%></th><td id="docCreatorName"><%=h(form.getDocCreatorName())%></td></tr>
		<tr><th><%=msg("kmImissiveUnit.docCreateTime")%></th><td id="docCreateTime"><%=h(form.getDocCreateTime())%></td></tr>
	</table>
	<% java.util.List secretaries = (java.util.List) request.getAttribute("listSecretary");
	if (secretaries != null) for (Object o : secretaries) { SysUnitSecretary s = (SysUnitSecretary) o; %>
	<p class="secretary"><%=s.getFdPerson() == null ? "" : h(s.getFdPerson().getFdName())%></p>
	<% } %>
	<p><a href="<%=action%>?method=edit&fdId=<%=h(form.getFdId())%>"><%=msg("button.edit")%></a>
		<a href="<%=action%>?method=copy&fdCopyId=<%=h(form.getFdId())%>"><%=msg("button.copy")%></a></p>
</body>
</html>
