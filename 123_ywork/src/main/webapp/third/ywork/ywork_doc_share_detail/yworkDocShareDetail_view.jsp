<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.third.ywork.forms.YworkDocShareDetailForm"%>
<%-- One YworkDocShareDetail. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	YworkDocShareDetailForm form = (YworkDocShareDetailForm) request.getAttribute("yworkDocShareDetailForm");
	String action = request.getContextPath() + "/third/ywork/ywork_doc_share_detail/yworkDocShareDetail.do";
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>YworkDocShareDetail</title></head>
<body>
	<h1>YworkDocShareDetail</h1>
	<p>fdName: <span id="fdName"><%=h(form.getFdName())%></span></p>
	<p>fdBusinessId: <span id="fdBusinessId"><%=h(form.getFdBusinessId())%></span></p>
	<p>fdCodeUrl: <span id="fdCodeUrl"><%=h(form.getFdCodeUrl())%></span></p>
	<p>fdDocId: <span id="fdDocId"><%=h(form.getFdDocId())%></span></p>
	<p>fdShareId: <span id="fdShareId"><%=h(form.getFdShareId())%></span></p>
	<p>fdShareName: <span id="fdShareName"><%=h(form.getFdShareName())%></span></p>
	<p><a href="<%=action%>?method=edit&fdId=<%=h(form.getFdId())%>">edit</a>
		<a href="<%=action%>?method=delete&fdId=<%=h(form.getFdId())%>">delete</a></p>
</body>
</html>
