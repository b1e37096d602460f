<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/sys/help/resource/page.jspf"%>
<%@ page import="com.selnotix.kmss.sys.help.forms.SysHelpMainForm,com.selnotix.kmss.sys.help.forms.SysHelpCatelogForm"%>
<%-- One help document: its catalogs, numbered (1, 1.1 ...), with their text. --%>
<%
	SysHelpMainForm form = (SysHelpMainForm) request.getAttribute("sysHelpMainForm");
	String action = request.getContextPath() + "/sys/help/sys_help_main/sysHelpMain.do";
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=h(form.getDocSubject())%></title></head>
<body>
	<h1 id="docSubject"><%=h(form.getDocSubject())%></h1>
	<p><%=msg("sysHelpMain.fdModuleName")%>: <span id="fdModuleName"><%=h(form.getFdModuleName())%></span> (<%=h(form.getFdModulePath())%>)</p>
	<p><%=msg("sysHelpMain.docStatus")%>: <span id="docStatus"><%=h(form.getDocStatus())%></span> <%=h(form.getDocPublishTime())%></p>
	<ul id="catelogs">
	<% for (SysHelpCatelogForm cate : form.getSysHelpCatelogList()) { %>
		<li><%=h(cate.getFdCateIndex())%> <%=h(cate.getDocSubject())%><div><%=h(cate.getDocContent())%></div></li>
	<% } %>
	</ul>
	<p><a href="<%=action%>?method=edit&fdId=<%=h(form.getFdId())%>"><%=msg("button.edit")%></a>
		<a href="<%=action%>?method=updateToPublish&fdId=<%=h(form.getFdId())%>"><%=msg("sysHelpMain.publish")%></a></p>
</body>
</html>
