<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.third.ywork.forms.YworkDocSynergyForm"%>
<%-- One YworkDocSynergy. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	YworkDocSynergyForm form = (YworkDocSynergyForm) request.getAttribute("yworkDocSynergyForm");
	String action = request.getContextPath() + "/third/ywork/ywork_doc_synergy/yworkDocSynergy.do";
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>YworkDocSynergy</title></head>
<body>
	<h1>YworkDocSynergy</h1>
	<p>fdName: <span id="fdName"><%=h(form.getFdName())%></span></p>
	<p>fdBusinessId: <span id="fdBusinessId"><%=h(form.getFdBusinessId())%></span></p>
	<p>fdCompanyId: <span id="fdCompanyId"><%=h(form.getFdCompanyId())%></span></p>
	<p>fdCompanyName: <span id="fdCompanyName"><%=h(form.getFdCompanyName())%></span></p>
	<p>fdData: <span id="fdData"><%=h(form.getFdData())%></span></p>
	<p>fdHead: <span id="fdHead"><%=h(form.getFdHead())%></span></p>
	<p>fdSourceShareId: <span id="fdSourceShareId"><%=h(form.getFdSourceShareId())%></span></p>
	<p>fdUserId: <span id="fdUserId"><%=h(form.getFdUserId())%></span></p>
	<p>fdUserName: <span id="fdUserName"><%=h(form.getFdUserName())%></span></p>
	<p>fdDocId: <span id="fdDocId"><%=h(form.getFdDocId())%></span></p>
	<p>fdStatus: <span id="fdStatus"><%=h(form.getFdStatus())%></span></p>
	<p>fdErrorContent: <span id="fdErrorContent"><%=h(form.getFdErrorContent())%></span></p>
	<p><a href="<%=action%>?method=edit&fdId=<%=h(form.getFdId())%>">edit</a>
		<a href="<%=action%>?method=delete&fdId=<%=h(form.getFdId())%>">delete</a></p>
</body>
</html>
