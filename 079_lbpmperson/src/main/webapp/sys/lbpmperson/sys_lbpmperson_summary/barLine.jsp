<%@ page contentType="application/json; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true"%>
<%@ page import="com.selnotix.kmss.sys.lbpmperson.util.StatResult,net.sf.json.JSONObject"%>
<%-- A bar and line chart's data (request attribute result): title, axes and series, as JSON. --%>
<%
	StatResult result = (StatResult) request.getAttribute("result");
	JSONObject json = new JSONObject();
	json.put("title", result.getTitle());
	json.put("xAxis", JSONObject.fromObject(result.getxAxis()));
	json.put("yAxis", JSONObject.fromObject(result.getyAxis()));
	json.put("series", result.getSeriesData());
	out.print(json.toString());
%>
