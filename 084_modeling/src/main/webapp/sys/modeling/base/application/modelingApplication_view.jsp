<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.modeling.base.forms.ModelingApplicationForm"%>
<%-- One modeling application (view), or its start page (index). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-modeling-base");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	ModelingApplicationForm form = (ModelingApplicationForm) request.getAttribute("modelingApplicationForm");
	String action = request.getContextPath() + "/sys/modeling/base/modelingApplication.do";
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=h(form.getFdAppName())%></title></head>
<body>
	<h1 id="fdAppName"><%=h(form.getFdAppName())%></h1>
	<p><%=msg("modelingApplication.fdAppDesc")%>: <span id="fdAppDesc"><%=h(form.getFdAppDesc())%></span></p>
	<p><%=msg("modelingApplication.fdCategory")%>: <span id="fdCategoryName"><%=h(form.getFdCategoryName())%></span></p>
	<p><%=msg("modelingApplication.fdValid")%>: <span id="fdValid"><%=h(form.getFdValid())%></span>,
		<%=msg("modelingApplication.fdPublish")%>: <span id="fdPublish"><%=h(form.getFdPublish())%></span>,
		<%=msg("modelingApplication.fdVersion")%>: <span id="fdVersionName"><%=h(form.getFdVersionName())%></span>
		<span id="fdVersionId" hidden><%=h(form.getFdVersionId())%></span></p>
	<p><%=msg("modelingApplication.docCreator")%>: <%=h(form.getDocCreatorName())%>, <%=h(form.getDocCreateTime())%></p>
	<p><a href="<%=action%>?method=edit&fdId=<%=h(form.getFdId())%>"><%=msg("button.edit")%></a></p>
</body>
</html>
