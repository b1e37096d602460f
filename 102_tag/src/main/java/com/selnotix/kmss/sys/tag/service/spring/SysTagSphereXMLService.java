/*
 * Produces the tag data for a sphere-style display as a one-element list holding a map with "xml"
 * and "count". getDataList loads tags only when the type is "top": tags of one category when
 * categoryId is given, otherwise the result of findYearByAllCategory(30). getTagXml cuts the list
 * into groups of six with getTagList. It emits each group as a circle element with a vertical
 * offset, and getXmlforearchList writes one tag element per name.
 */
package com.selnotix.kmss.sys.tag.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.tag.model.SysTagTags;
import com.selnotix.kmss.sys.tag.model.SysTagYearLog;
import com.selnotix.kmss.sys.tag.service.ISysTagTagsService;
import com.selnotix.kmss.sys.tag.service.ISysTagYearLogService;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only injected services and no per-request state.
 */
public class SysTagSphereXMLService implements IXMLDataBean {

	private ISysTagYearLogService sysTagYearLogService;
	private ISysTagTagsService sysTagTagsService;

	public void setSysTagYearLogService(ISysTagYearLogService sysTagYearLogService) {
		this.sysTagYearLogService = sysTagYearLogService;
	}

	public void setSysTagTagsService(ISysTagTagsService sysTagTagsService) {
		this.sysTagTagsService = sysTagTagsService;
	}

	public List getDataList(RequestContext requestInfo) throws Exception {
		String categoryId = requestInfo.getParameter("categoryId");
		String type = requestInfo.getParameter("type");
		List<SysTagYearLog> yearLogList = new ArrayList<SysTagYearLog>();
		List rtnList = new ArrayList();
		String xml = "";
		int count = 0;
		// 只处理type为top的情况，其他类型返回空列表
		if ("top".equals(type)) {
			if (StringUtil.isNotNull(categoryId)) {
				yearLogList = sysTagTagsService.findTagsByCategory(categoryId);
			} else {
				// Without a category, 30 is passed, which matches the 30 slots getTagXml can
				// place.
				yearLogList = sysTagTagsService.findYearByAllCategory(30);
			}
			UserOperHelper.setEventType(ResourceUtil.getString("sys-tag:sysTagTop.portlet"));
			UserOperContentHelper.putFinds(yearLogList);
		}

		if (yearLogList != null) {
			count = yearLogList.size();
		}

		// Zero tags give an empty xml string rather than an empty tags element.
		if (count == 0) {
			xml = "";
		} else if (count > 0) {
			xml = getTagXml(yearLogList, type);
		}
		Map map = new HashMap();
		map.put("xml", xml);
		map.put("count", count);
		rtnList.add(map);
		return rtnList;
	}

	/**
	 * Rows sit at offsets 0, +100, -100, +200 and -200, six tags each. Lists under 19 use only the
	 * first three rows, so at most 18 tags, and items past the thirtieth are dropped. With 20
	 * tags, the rows hold tags 0-5, 6-11, 12-17 and 18-19, and the fifth group is empty and emits
	 * nothing.
	 */
	private String getTagXml(List yearLogList, String type) throws Exception {
		String xml = "";
		xml += "<tags>";

		int z = 0;
		List center = new ArrayList();
		List upc = new ArrayList();
		List bottomc = new ArrayList();
		List up = new ArrayList();
		List bottom = new ArrayList();

		if (yearLogList.size() < 19) {
			center = getTagList(yearLogList, 0, 6);
			upc = getTagList(yearLogList, 6, 12);
			bottomc = getTagList(yearLogList, 12, 18);
			xml += this.getXmlforearchList(center, z, type);
			xml += this.getXmlforearchList(upc, z + 100, type);
			xml += this.getXmlforearchList(bottomc, z - 100, type);
		} else {
			center = getTagList(yearLogList, 0, 6);
			upc = getTagList(yearLogList, 6, 12);
			bottomc = getTagList(yearLogList, 12, 18);
			up = getTagList(yearLogList, 18, 24);
			bottom = getTagList(yearLogList, 24, 30);
			xml += this.getXmlforearchList(center, z, type);
			xml += this.getXmlforearchList(upc, z + 100, type);
			xml += this.getXmlforearchList(bottomc, z - 100, type);
			xml += this.getXmlforearchList(up, z + 200, type);
			xml += this.getXmlforearchList(bottom, z - 200, type);
		}
		xml += "</tags>";
		return xml;
	}

	/**
	 * An empty or null group returns an empty string. Types "top" and "view" give identical
	 * markup, and any other type gives an empty circle element. Elements are cast to SysTagTags.
	 */
	private String getXmlforearchList(List list, int z, String type) {
		String xml = "";
		if (list != null && list.size() > 0) {
			xml = "<circle y='" + z + "' >";
			if ("top".equals(type)) {
				for (int i = 0; i < list.size(); i++) {
					// Names are XML-escaped because they go inside a single-quoted attribute.
					String tagName = StringUtil.XMLEscape(((SysTagTags) list.get(i)).getFdName());
					xml += "<tag label='" + tagName + "'  />";
				}
			} else if ("view".equals(type)) {
				for (int i = 0; i < list.size(); i++) {
					String tagName = StringUtil.XMLEscape(((SysTagTags) list.get(i)).getFdName());
					xml += "<tag label='" + tagName + "'  />";
				}
			}
			xml += "</circle>";
		}
		return xml;
	}

	/**
	 * Copies the items from start inclusive to end exclusive, stopping early at the list's end.
	 * For example, size 10 with start 6 and end 12 copies items 6 to 9, and size 4 with start 6
	 * returns an empty list.
	 */
	private List getTagList(List results, int start, int end) throws Exception {
		List tagList = new ArrayList();
		if (results.size() >= start && results.size() - 1 >= end) {
			for (int i = start; i < end; i++) {
				tagList.add(results.get(i));
			}
		} else if (results.size() >= start && results.size() - 1 < end) {
			for (int i = start; i < results.size(); i++) {
				tagList.add(results.get(i));
			}
		} else {
			return tagList;
		}
		return tagList;
	}
}
