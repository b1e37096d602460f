/*
 * Serves full-text search results as a JSON array of attachment entities. result reads paging,
 * replaces the requested model filter with a fixed list and builds search parameters. It then runs
 * either a plain search or a facet search on modelName through the searchBuilder bean. While an
 * empty page past the first comes back, it steps back one page. In the facet search it also stores
 * up to ten models, ranked by hit count, as the "modelList" request attribute. buildResultList
 * turns each hit into an AttachmentEntity through createEntity, which adds read and download URLs
 * through createAttEntityInfo when docKey resolves to an attachment record.
 */
package com.selnotix.kmss.kms.common.actions;

import com.selnotix.kmss.common.actions.BaseSearchAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.kms.common.forms.AttachmentEntity;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.ftsearch.config.LksField;
import com.selnotix.kmss.sys.ftsearch.db.service.SearchBuilder;
import com.selnotix.kmss.sys.ftsearch.search.LksHit;
import com.selnotix.kmss.sys.ftsearch.search.facet.FacetSearchResult;
import com.selnotix.kmss.sys.ftsearch.util.ResultModelName;
import com.selnotix.kmss.sys.ftsearch.util.SysFtsearchUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

/**
 * Attachment搜索引擎查询入口
 *
 */
public class KmsAttachmentOuterSearchAction extends BaseSearchAction {

	/**
	 * Filled on first use by getServiceImp from the "sysAttMainService" bean and then reused.
	 */
	protected ISysAttMainCoreInnerService sysAttMainCoreInnerServiceImp;
	private SearchBuilder searchBuilder;

	public ActionForward result(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		//设置分页条件
		String s_pageno = request.getParameter("pageno");
		String s_rowsize = request.getParameter("rowsize");
		int pageno = 1;
		// Defaults are page 1 and 10 rows; a non-numeric pageno or rowsize makes Integer.parseInt
		// throw NumberFormatException.
		int rowsize = 10;
		if (StringUtil.isNotNull(s_pageno)) {
			pageno = Integer.parseInt(s_pageno);
		}
		if (StringUtil.isNotNull(s_rowsize)) {
			rowsize = Integer.parseInt(s_rowsize);
		}

		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setPageNo(pageno);
		hqlInfo.setRowSize(rowsize);
		changeSearchPageHQLInfo(request, hqlInfo);

		getServiceImp(request);

		// 定义查询模块默认值
		String modelName = "KmsAskTopic;KmsMultimediaMain;KmsCircleTopic;SysTaskMain;KmsWikiMain;"
				+ "KmsMultidocKnowledge;SysNewsMain;KmsKmapsMain;KmKmapMain;KmsKmtopicMain;KmsExpertInfo";

		// 设置查询参数
		Map<String, String> parameters = new HashMap<String, String>();
		String dateFormat = ResourceUtil.getString("search.format", "sys-ftsearch-db");
		RequestContext requestContext = new RequestContext(request);
		// Removing and then setting modelName and outModel replaces whatever the client sent
		// before SysFtsearchUtil reads the request, so the search covers the fixed model list.
		requestContext.getParameterMap().remove("modelName");
		requestContext.setParameter("modelName", modelName);
		requestContext.getParameterMap().remove("outModel");
		requestContext.setParameter("outModel", "");
		parameters.put("notLocalFlag", null);

		SysFtsearchUtil.setParameters(parameters, requestContext, dateFormat);
		// pageno and rowsize are written after setParameters, so these parsed values replace any
		// it put in the map.
		parameters.put("pageno", pageno + "");
		parameters.put("rowsize", rowsize + "");

		// 搜索引擎
		Page page = new Page();
		String isFacet = request.getParameter("isFacet");

		// 是否需要获取facet结果
		String type = ResourceUtil.getKmssConfigString("sys.ftsearch.config.engineType");
		// 两种方式查询，一种取facet分类，一种是普通搜索
		if ("true".equals(isFacet) || (!"elasticsearch".equals(type) && StringUtil.isNotNull(type))) {
			page = getSearchBuilderServiceImp(request).search(parameters);
			// A requested page 5 that comes back empty is retried as 4, then 3, and so on; the
			// loop stops at page 1 even if that page is still empty.
			while (page.getList().size() == 0 && pageno > 1) {
				// 未取到任何数据需要取上一页数据
				parameters.put("pageno", (--pageno) + "");
				page = getSearchBuilderServiceImp(request).search(parameters);
			}
		} else {
			parameters.put("facetFields", "modelName");
			parameters.put("facetString", "");
			FacetSearchResult fsr = getSearchBuilderServiceImp(request).facetSearch(parameters);
			page = fsr.getPage();
			while (page.getList().size() == 0 && pageno > 1) {
				// 未取到任何数据需要取上一页数据
				parameters.put("pageno", (--pageno) + "");
				fsr = getSearchBuilderServiceImp(request).facetSearch(parameters);
				page = fsr.getPage();
			}
			page = fsr.getPage();
			if (page.getList().size() > 0) {
				// Each facet value's string is split on ";": the text after "%" in the second part
				// is the model key and the text after "%" in the third is its count, so
				// "p;q%KmsWikiMain;r%7" maps KmsWikiMain to 7. A value with fewer than three parts
				// throws ArrayIndexOutOfBoundsException, and a repeated key keeps the last count.
				Object[] array = fsr.get_facetMap().values().toArray();
				Map<String, Integer> map = new HashMap<String, Integer>();
				for (int i = 0; i < array.length; i++) {
					String[] parts = array[i].toString().split(";");
					int beginIndex1 = parts[1].indexOf("%");
					int beginIndex2 = parts[2].indexOf("%");
					String modelNameKey = parts[1].substring(beginIndex1 + 1);
					int modelCount = Integer.parseInt(parts[2].substring(beginIndex2 + 1));
					map.put(modelNameKey, modelCount);
				}

				List modelList = new ArrayList();
				List<Map.Entry<String, Integer>> mapList = new ArrayList<Map.Entry<String, Integer>>(map.entrySet());
				// 对查询结果的分类列表排序
				if (map.size() > 1) {
					Collections.sort(

							mapList, new Comparator<Map.Entry<String, Integer>>() {
								@Override
								public int compare(Map.Entry<String, Integer> o1, Map.Entry<String, Integer> o2) {
									return (o2.getValue() - o1.getValue());
								}
							});
				}

				// 取出ID，模块名称，数据数量
				for (int i = 0; i < mapList.size() && i != 10; i++) {
					Map<String, String> mapResult = new HashMap<String, String>();

					String mapKey = mapList.get(i).getKey();
					String mapName = ResultModelName.getModelName(mapKey);
					String mapCount = mapList.get(i).getValue().toString();

					mapResult.put("mapkey", mapKey);
					mapResult.put("mapName", mapName);
					mapResult.put("mapCount", mapCount);

					modelList.add(mapResult);
				}
				// The attribute is set only when the final page has hits, so an empty result
				// leaves modelList unset.
				request.setAttribute("modelList", modelList);
			}
		}

		// 组织返回数据
		List<?> resultList = this.buildResultList(request, page.getList());
		JSONArray jsonArray = JSONArray.fromObject(resultList);
		// Only the character encoding is set here; the content type is left to the container.
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(jsonArray.toString());

		return null;
	}

	protected List<?> buildResultList(HttpServletRequest request, List<?> results) throws Exception {
		List<AttachmentEntity> resultList = new ArrayList<AttachmentEntity>(results.size());

		String urlPrefix = new StringBuilder()
				.append(request.getScheme())
				.append("://")
				.append(request.getServerName())
				.append(":")
				.append(request.getServerPort())
				.append(request.getContextPath()).toString();
		// 对数据进行封装，得到link、title、subject、content、fileName、docKey、ekpDigest、mimeType、
		// creator、createTime、modelName、xmlcontent
		for (Iterator it = results.iterator(); it.hasNext();) {
			// Every element of the result list must be an LksHit, or the cast throws
			// ClassCastException.
			LksHit hit = (LksHit) it.next();

			AttachmentEntity entity = new AttachmentEntity();
			Map lksFieldsMap = hit.getLksFieldsMap();
			this.createEntity(lksFieldsMap, entity, urlPrefix, request);
			resultList.add(entity);
		}
		return resultList;
	}

	/**
	 * 构建返回对象
	 *
	 * @param lksFieldsMap
	 *            查询结果集
	 * @param entity
	 *            数据对象
	 * @param urlPrefix
	 *            文档连接前缀
	 * @throws Exception
	 */
	private void createEntity(Map lksFieldsMap, AttachmentEntity entity, String urlPrefix, HttpServletRequest request) throws Exception {
		LksField link = (LksField) lksFieldsMap.get("linkStr");
		LksField title = (LksField) lksFieldsMap.get("title");
		LksField subject = (LksField) lksFieldsMap.get("subject");
		LksField content = (LksField) lksFieldsMap.get("content");
		LksField fileName = (LksField) lksFieldsMap.get("fileName");
		LksField docKey = (LksField) lksFieldsMap.get("docKey");
		LksField ekpDigest = (LksField) lksFieldsMap.get("ekpDigest");
		LksField mimeType = (LksField) lksFieldsMap.get("mimeType");
		LksField createTime = (LksField) lksFieldsMap.get("createTime");
		LksField creator = (LksField) lksFieldsMap.get("creator");
		LksField modelName = (LksField) lksFieldsMap.get("modelName");
		LksField xmlContent = (LksField) lksFieldsMap.get("xmlcontent");

		String docInfo = "";
		if (docKey != null) {
			docInfo = docKey.getValue();
		}
		String linkArgu = null;
		// The text after the last "_" is the id used for highlighting: docKey "Model_abc" gives
		// "abc", and a key without "_" leaves linkArgu null.
		if (docInfo.lastIndexOf("_") > -1) {
			linkArgu = docInfo.substring(docInfo.lastIndexOf("_") + 1);
		}

		String linkUrl = "";
		if (link != null) {
			linkUrl = link.getValue();
		}
		// s_ftAttId is appended only for hits that carry a fileName field and have an id from
		// docKey.
		if (fileName != null && StringUtil.isNotNull(linkArgu)) {
			// 如果fileName存在(来源于附件)，需要标志高亮
			linkUrl = linkUrl + "&s_ftAttId=" + linkArgu;
		}

		String fdSummary = "";
		//过滤KmKmapMain模块的content内容
		if(modelName != null && "com.selnotix.kmss.km.kmap.model.KmKmapMain".equals(modelName.getValue())){
			content=null;
		}
		if (content != null) {
			fdSummary += content.getValue();
		}
		if (xmlContent != null) {
			fdSummary += xmlContent.getValue();
		}
		// fullText is used only when the hit has no ekpDigest; when both exist, only the digest is
		// added.
		if (ekpDigest != null) {
			fdSummary += ekpDigest.getValue();
		} else {
			LksField fullText = (LksField) lksFieldsMap.get("fullText");
			if (fullText != null) {
				fdSummary += fullText.getValue();
			}
		}

		// The subject comes from the first field present in this order: subject, title, fileName;
		// if none is present it is "".
		entity.setFdSubject(subject != null ? subject.getValue() : (title != null ? title.getValue() : (fileName != null ? fileName.getValue() : ""
		)));

		entity.setFdSummary(fdSummary);
		// Every hit must carry creator and createTime fields, because getValue is called on them
		// without a null check.
		entity.setDocCreator(creator.getValue());
		entity.setDocCreateTime(createTime.getValue());
		entity.setDocURL(urlPrefix + linkUrl);
		entity.setFdContentType(mimeType == null ? "" : mimeType.getValue());
		if (modelName != null) {
			entity.setFdModelName(ResultModelName.getModelName(modelName.getValue()));
		}
		SysAttMain sysAttMain = null;
		if (fileName != null && link != null) {
			entity.setFdIsAttachment(true);
		}
		if (docKey != null) {
			// A docKey with exactly two parts, such as "A_B", is looked up as fdModelName 'A' and
			// fdModelId 'B', and the first match is used; a key with three or more parts, such as
			// "A_B_C", is loaded by primary key "C".
			String[] arr = docKey.getValue().split("_");
			if (arr.length == 2) {
				List attlist = getServiceImp(request).findList("fdModelId='"
							+ quoteLiteral(arr[1]) + "' and fdModelName='" + quoteLiteral(arr[0]) + "'", null);
				if (attlist != null && attlist.size() > 0) {
					sysAttMain = (SysAttMain) attlist.get(0);
				}
			} else {
				sysAttMain = (SysAttMain) getServiceImp(request)
						.findByPrimaryKey(arr[2], null, true);
			}
			if (sysAttMain != null) {
				this.createAttEntityInfo(entity, sysAttMain, urlPrefix);
			}
		}
	}

	/**
	 * Doubles each single quote so the value stays inside the quoted HQL literal: "O'Neil" becomes
	 * "O''Neil", and null becomes "".
	 */
	private static String quoteLiteral(String value) {
		return value == null ? "" : value.replace("'", "''");
	}

	/**
	 * The read URL depends on the file extension: office types open in view mode, media types in
	 * read mode, and anything else in readDownload with open=1. Matching is case-sensitive, so
	 * ".DOCX" falls through to readDownload.
	 */
	private void createAttEntityInfo(AttachmentEntity entity, SysAttMain sysAttMain, String urlPrefix) {
		String File_EXT_READ = ";.doc;.xls;.mpp;.ppt;.xlc;.docx;.xlsx;.mppx;.pptx;.xlcx;.wps;.et;";
		String File_EXT_VIDEO = ";.flv;.mp4;.f4v;.mp4;.m3u8;.webm;.ogg;.theora;.mp4;.avi;.mpg;.wmv;.3gp;.mov;.asf;.asx;.wmv9;.rm;.rmvb;.wrf;.mp3;";
		String endFileName = "";
		// The extension starts at the last ".", so "a.b.docx" gives ".docx". A name without "."
		// has an empty extension.
		int dotIndex = sysAttMain.getFdFileName().lastIndexOf(".");
		endFileName = dotIndex > -1 ? sysAttMain.getFdFileName().substring(dotIndex) : "";
		// Both lists begin with ";", so the first listed type matches at index 0. Wrapping in ";" keeps
		// ".doc" from matching ".docx".
		if (File_EXT_READ.indexOf(";" + endFileName + ";") >= 0) {
			entity.setFdReadURL(urlPrefix + "/sys/attachment/sys_att_main/sysAttMain.do?method=view&fdId=" + sysAttMain.getFdId());
		} else if (File_EXT_VIDEO.indexOf(";" + endFileName + ";") >= 0) {
			entity.setFdReadURL(urlPrefix + "/sys/attachment/sys_att_main/sysAttMain.do?method=read&fdId=" + sysAttMain.getFdId());
		} else {
			entity.setFdReadURL(urlPrefix + "/sys/attachment/sys_att_main/sysAttMain.do?method=readDownload&open=1&fdId=" + sysAttMain.getFdId());
		}
		// A download URL is set for every attachment, whatever its type.
		entity.setFdDownloadURL(urlPrefix + "/sys/attachment/sys_att_main/sysAttMain.do?method=download&fdId=" + sysAttMain.getFdId());

	}

	/**
	 * The bean is fetched on the first call and kept in the field for later requests.
	 */
	@Override
	protected ISysAttMainCoreInnerService getServiceImp(HttpServletRequest request) {
		if (sysAttMainCoreInnerServiceImp == null) {
			sysAttMainCoreInnerServiceImp = (ISysAttMainCoreInnerService) getBean("sysAttMainService");
		}
		return sysAttMainCoreInnerServiceImp;
	}

	/**
	 * Same lazy lookup as getServiceImp, for the "searchBuilder" bean that runs both search modes.
	 */
	protected SearchBuilder getSearchBuilderServiceImp(HttpServletRequest request) {
		if (searchBuilder == null) {
			searchBuilder = (SearchBuilder) getBean("searchBuilder");
		}
		return searchBuilder;
	}
}
