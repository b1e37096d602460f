/*
 * Exposes plugin-registered stat portlets as JSON REST endpoints under
 * /data/sys-person/sysPersonPortlet. listPortlet runs each selected portlet's own action bean
 * inside the current request and merges the lui-source data it leaves behind with a link and an
 * icon. listStat filters and pages the stat portlet list by module name, and getListData shapes
 * that page into a two-column table with paging data. details maps selected model names to their
 * display names. Every endpoint reads the portlet list from PluginUtil.getStatPortletMap.
 */
package com.selnotix.kmss.sys.person.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.person.util.PluginUtil;
import com.selnotix.kmss.sys.portal.cloud.dto.CellDataVO;
import com.selnotix.kmss.sys.portal.cloud.dto.ColumnDataVO;
import com.selnotix.kmss.sys.portal.cloud.dto.IconDataVO;
import com.selnotix.kmss.sys.portal.cloud.dto.PageDataVO;
import com.selnotix.kmss.sys.portal.cloud.dto.RowDataVO;
import com.selnotix.kmss.sys.portal.cloud.dto.TableDataVO;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.RestResponse;
import com.oreilly.servlet.ParameterNotFoundException;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/data/sys-person/sysPersonPortlet")
public class SysPersonPortletController {
	
	/**
	 * Maps a model class name to an icon name for listPortlet. Models not listed here get an icon
	 * whose name is null.
	 */
	private static final Map<String,String> iconMap = new HashMap<String,String>();
	
	static {
		iconMap.put("com.selnotix.kmss.km.collaborate.model.KmCollaborateMain", "dialogue-communication");
		iconMap.put("com.selnotix.kmss.km.doc.model.KmDocKnowledge", "knowledge");
		iconMap.put("com.selnotix.kmss.km.imeeting.model.KmImeetingMain", "border");
		iconMap.put("com.selnotix.kmss.km.review.model.KmReviewMain", "collaboration");
		iconMap.put("com.selnotix.kmss.km.supervise.model.KmSuperviseMain", "employee-profile");
		iconMap.put("com.selnotix.kmss.sys.bookmark.model.SysBookmarkMain", "folder");
		iconMap.put("com.selnotix.kmss.sys.follow.model.SysFollowPersonConfig", "content-add");
		iconMap.put("com.selnotix.kmss.sys.task.model.SysTaskMain", "document-select");
		iconMap.put("com.selnotix.kmss.sys.time.model.SysTimeLeaveAmount", "document-timeliness");
	}

	@RequestMapping(value = "/listPortlet", produces = "application/json;charset=UTF-8")
	@ResponseBody
	public RestResponse<?> listPortlet(HttpServletRequest request,
			HttpServletResponse response) throws Exception {	
		RequestContext requestCtx = new RequestContext(request,true);
		JSONArray result = new JSONArray();
		// Each fdModelNames value is one model name. The output follows the request order and
		// skips blank or unknown names.
		String[] namesArr = requestCtx.getParameterValues("fdModelNames");
		if (namesArr != null && namesArr.length > 0) {
			JSONArray plugins = PluginUtil.getStatPortletMap();
			for (int idx = 0; idx < namesArr.length; idx ++ ) {
				String fdModelName = namesArr[idx];
				if (StringUtil.isNotNull(fdModelName)) {
					for (int i = 0; i < plugins.size(); i ++) {
						JSONObject json = (JSONObject) plugins.get(i);
						String modelName = json.getString("modelName");
						if (fdModelName.equals(modelName)) {
							JSONObject item = new JSONObject();
							// The url has the form "beanName?query". For example,
							// "fooAction?method=stat&x=1" gives bean "fooAction" and method
							// "stat". A url without "?" makes indexOf return -1, so substring
							// throws here, outside the try, and the whole request fails.
							String url = json.getString("url");
							String beanName = url.substring(0, url.indexOf("?"));
							Object action = SpringBeanUtil.getApplicationContext().getBean(beanName);
							// Cleared so that the attribute read after handleRequest comes from
							// this portlet's call and not from an earlier one in the loop.
							request.removeAttribute("lui-source");
							String[] params = url.substring(url.indexOf("?")+1).split("&");
							String methodName = null;
							for(String param : params){
								String[] ps = param.split("=");
								if("method".equals(ps[0])){
									methodName = ps[1];
								}
							}
							// The parsed method name reaches the invoked action through the
							// method_0 request attribute. It stays null when the query has no
							// method parameter.
							request.setAttribute("method_0", methodName);
							BaseAction controller = (BaseAction)action;
							try {
								controller.handleRequest(request, response);
								Object statResult = request.getAttribute("lui-source");
								// A list result contributes only its first element. Any other
								// value is converted to a JSONObject and merged whole.
								if(statResult instanceof List){
									JSONArray array = JSONArray.fromObject(statResult);
									item.putAll(array.getJSONObject(0));
								}else{
									JSONObject jsonObj = JSONObject.fromObject(statResult);
									item.putAll(jsonObj);
								}
								item.put("href",json.get("viewUrl"));
								IconDataVO icon = new IconDataVO();
								icon.setName(iconMap.get(fdModelName));
								item.put("icon", icon);
								result.add(item) ;
								break;
							} catch (Exception e) {
								e.printStackTrace();
								break;
							}
						}
					}
				}
			}
		}	
		return RestResponse.ok(result);
	}
	

	@RequestMapping(value = "/listStat", produces = "application/json;charset=UTF-8")
	@ResponseBody
	public RestResponse<?> listStat(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		RequestContext requestCtx = new RequestContext(request,true);
		JSONArray result = new JSONArray();
		int totalSize = 0;
		int pageno = 0;
		int rowsize = 0;
		try {
			String key = request.getParameter("q.key");
			String s_pageno = request.getParameter("pageno");
			String s_rowsize = request.getParameter("rowsize");
			pageno = 1;
			rowsize = SysConfigParameters.getRowSize();
			// pageno falls back to 1 and rowsize to the configured row size when the parameter is
			// missing or not positive. A non-numeric value throws NumberFormatException, which the
			// catch turns into an error response.
			if (s_pageno != null && s_pageno.length() > 0 && Integer.parseInt(s_pageno) > 0) {
				pageno = Integer.parseInt(s_pageno);
			}
			if (s_rowsize != null && s_rowsize.length() > 0 && Integer.parseInt(s_rowsize) > 0) {
				rowsize = Integer.parseInt(s_rowsize);
			}
			// For example, pageno 2 with rowsize 10 gives the half-open range 10 to 20.
			int startIndex = (pageno-1)*rowsize;
			int endIndex = startIndex + rowsize;
		
			JSONArray plugins = PluginUtil.getStatPortletMap();
			
			JSONArray tmpArray = new JSONArray();
			tmpArray.addAll(plugins);
			
			
			for (int i = 0; i < tmpArray.size(); i ++) {
				JSONObject json = (JSONObject) tmpArray.get(i);
				String moduleName = ResourceUtil.getString(json.getString("moduleName"));
				json.put("moduleName", moduleName);
				
				boolean ret = true ;
				if (StringUtil.isNotNull(key) && moduleName.indexOf(key) == -1 ) {
					ret = false ;
				}
				
				if (ret) {
					result.add(json);
				}
			}
			// totalSize is the filtered count before paging. With 15 matches, page 2 of size 10
			// trims endIndex to 15 and returns items 10 to 14. A start past the total clears the
			// result, and a start equal to the total gives an empty subList.
			totalSize = result.size();
			if(totalSize < startIndex) {
				result.clear();
			} else {
				if(totalSize < endIndex) {
					endIndex = totalSize;
				}
				result = JSONArray.fromObject(result.subList(startIndex, endIndex));
			}
		} catch(Exception e) {
			e.printStackTrace();
			return RestResponse.error("error.httpStatus.500", e.getMessage());
		}
		return RestResponse.ok(getListData(result, requestCtx, totalSize, pageno, rowsize));
	}

	/**
	 * Builds a table with two columns: a hidden fdId column that carries each entry's modelName,
	 * and a moduleName column titled from the sys-person:sysPersonLink.name message. The page data
	 * receives the offset listStat used as startIndex, the number of rows on this page and the
	 * filtered total.
	 */
	private TableDataVO getListData(JSONArray result,RequestContext request,int totalSize,int pageno,int rowsize) {
		TableDataVO table = new TableDataVO();
		List<RowDataVO> datas = new ArrayList<>();
		List<ColumnDataVO> columns = new ArrayList<>();
		ColumnDataVO col = new ColumnDataVO();
		col.setProperty("fdId");
		col.setRenderType("hidden");
		columns.add(col);
		
		col = new ColumnDataVO();
		col.setProperty("moduleName");
		col.setTitle(ResourceUtil.getString("sys-person:sysPersonLink.name"));
		columns.add(col);
		
		if(!result.isEmpty()) {
			RowDataVO rowData = null;
			List<CellDataVO> cells = null;
			CellDataVO cell = null;
			JSONObject json = null;
			for(int i=0;i<result.size();i++) {
				json = result.getJSONObject(i);
				rowData= new RowDataVO();
				cells = new ArrayList<>();
				
				cell = new CellDataVO();
				cell.setCol("fdId");
				cell.setValue(json.get("modelName"));
				cells.add(cell);
				
				cell = new CellDataVO();
				cell.setCol("moduleName");
				cell.setValue(json.get("moduleName"));
				cells.add(cell);
				
				rowData.setCells(cells);
				datas.add(rowData);
			}
		}
		table.setColumns(columns);
		table.setData(datas);
        int offset = (pageno - 1) * rowsize;
        PageDataVO page = new PageDataVO(offset, result.size(), totalSize);
		table.setPage(page);
		return table;
	}
	

	@RequestMapping(value = "/details", produces = "application/json;charset=UTF-8")
	@ResponseBody
	public RestResponse<?> details(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONArray result = new JSONArray();
		try{
			String[] moduleNames = request.getParameterValues("fdModelNames");
			// A missing parameter throws ParameterNotFoundException, which the catch below turns
			// into an error response like any other failure.
			if(moduleNames == null || moduleNames.length == 0) {
				throw new ParameterNotFoundException();
			}
			List<String> moduleList = Arrays.asList(moduleNames);
			JSONObject json = null;
			JSONObject tmp = null;
			for(String name : moduleList) {
				json = new JSONObject();
				JSONArray plugins = PluginUtil.getStatPortletMap();
				JSONArray tmpArray = new JSONArray();
				tmpArray.addAll(plugins);
				for (int i = 0; i < tmpArray.size(); i ++) {
					tmp = tmpArray.getJSONObject(i);
					// Only the first matching entry yields a row, with fdId set to the model name
					// and moduleName resolved to display text. Names with no match produce
					// nothing.
					if(name.equals(tmp.getString("modelName"))) {	
						json.put("fdId", name);
						json.put("moduleName", ResourceUtil.getString(tmp.getString("moduleName")));
						result.add(json);
						break;
					}
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
			return RestResponse.error("error.httpStatus.500", e.getMessage());
		}
		return RestResponse.ok(result);
	}
}
