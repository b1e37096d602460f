<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,java.util.List"%>
<%@ page import="com.selnotix.kmss.sys.lbpmext.businessauth.forms.LbpmExtBusinessAuthInfoForm,com.selnotix.kmss.sys.lbpmext.businessauth.forms.LbpmExtBusinessAuthDetailForm"%>
<%-- A new (add, clone: save) or an existing (edit: update) business authorization; its details are posted as they are. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-lbpmext-businessauth");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
	static String field(String name, String value) {
		return "<p><label>" + msg("lbpmExtBusinessAuthInfo." + name) + " <input type=\"text\" name=\"" + name
				+ "\" value=\"" + h(value) + "\"></label></p>";
	}
%>
<%
	LbpmExtBusinessAuthInfoForm form = (LbpmExtBusinessAuthInfoForm) request.getAttribute("lbpmExtBusinessAuthInfoForm");
	boolean isAdd = "add".equals(form.getMethod_GET()) || "true".equals(request.getAttribute("isCloneAction"));
	List details = form.getFdAuthDetails();
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.lbpmExtBusinessAuthInfo")%></title>
</head>
<body>
	<h1><%=msg("table.lbpmExtBusinessAuthInfo")%></h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/sys/lbpmext/businessauth/lbpmExtBusinessAuthInfo.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<input type="hidden" name="docStatus" value="<%=h(form.getDocStatus())%>">
		<input type="hidden" name="fdNumber" value="<%=h(form.getFdNumber())%>">
		<%=field("fdCategoryId", form.getFdCategoryId())%>
		<%=field("fdAuthorizedPersonId", form.getFdAuthorizedPersonId())%>
		<%=field("fdAuthorizedPostId", form.getFdAuthorizedPostId())%>
		<%=field("fdStartTime", form.getFdStartTime())%>
		<%=field("fdEndTime", form.getFdEndTime())%>
		<%=field("fdScope", form.getFdScope())%>
		<%=field("fdDesc", form.getFdDesc())%>
		<% for (int i = 0; i < details.size(); i++) {
			LbpmExtBusinessAuthDetailForm d = (LbpmExtBusinessAuthDetailForm) details.get(i);
			String p = "fdAuthDetails[" + i + "]."; %>
		<p class="detail"><%=h(d.getFdAuthorizerName())%> <%=h(d.getFdAuthName())%>
			<input type="hidden" name="<%=p%>fdId" value="<%=h(d.getFdId())%>">
			<input type="hidden" name="<%=p%>fdAuthorizerId" value="<%=h(d.getFdAuthorizerId())%>">
			<input type="hidden" name="<%=p%>fdAuthId" value="<%=h(d.getFdAuthId())%>">
			<input type="hidden" name="<%=p%>fdNumber" value="<%=h(d.getFdNumber())%>">
			<input type="hidden" name="<%=p%>fdType" value="<%=h(d.getFdType())%>">
			<input type="hidden" name="<%=p%>fdLimit" value="<%=h(d.getFdLimit())%>">
			<input type="hidden" name="<%=p%>fdMinLimit" value="<%=h(d.getFdMinLimit())%>">
		</p>
		<% } %>
		<p><input type="submit" value="<%=msg("lbpmExtBusinessAuthInfo.button.save")%>"></p>
	</form>
</body>
</html>
