/*
 * Supplies list and view data for common records to anonymous pages. getDataCommonPage turns
 * request parameters into a paged HQL query over published, not-deleted records.
 * getAnonymJSONArray then shapes that page into JSON rows by the formatKey request attribute, or
 * stores the page on the request. getDataCommonView resolves a main record by fdId and fetches its
 * matching common record, which getAnonymJSONObject places on the request. Services are looked up
 * by bean name on first use and kept in fields, and image URLs are cached per anonym id.
 */
package com.selnotix.kmss.sys.anonym.data;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.anonym.base.data.IBaseDataBean;
import com.selnotix.kmss.sys.anonym.context.AnonymContext;
import com.selnotix.kmss.sys.anonym.model.SysAnonymCommon;
import com.selnotix.kmss.sys.anonym.model.SysAnonymMain;
import com.selnotix.kmss.sys.anonym.service.ISysAnonymCommonService;
import com.selnotix.kmss.sys.anonym.service.ISysAnonymMainService;
import com.selnotix.kmss.sys.anonym.util.SysAnonymUtil;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.portal.util.PortletTimeUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CommonDataBean implements IBaseDataBean {
    
    /**
     * Null until getSysAttMainService first looks it up.
     */
    protected ISysAttMainCoreInnerService sysAttMainService = null;
    
    protected ISysAnonymMainService sysAnonymMainService;
    
    protected ISysAnonymMainService getSysAnonymMainService() {
        if (sysAnonymMainService == null) {
            sysAnonymMainService = (ISysAnonymMainService) SpringBeanUtil.getBean("sysAnonymMainService");
        }
        return sysAnonymMainService;
    }
    
    protected ISysAnonymCommonService sysAnonymCommonService;

    protected ISysAnonymCommonService getSysAnonymCommonServiceImp() {
        if (sysAnonymCommonService == null) {
            sysAnonymCommonService = (ISysAnonymCommonService) SpringBeanUtil.getBean("sysAnonymCommonService");
        }
        return sysAnonymCommonService;
    }
    
    /**
     * Read once when the bean is created; getUrlPrefix normalizes it later.
     */
    protected String urlPrefix = ResourceUtil.getKmssConfig(
            "kmss.urlPrefix").get("kmss.urlPrefix");

    public String getUrlPrefix() {
        if (urlPrefix != null && !urlPrefix.matches("^.+/$")) {
            urlPrefix = urlPrefix.concat("/");
        }
        return urlPrefix;
    }

    public void setUrlPrefix(String urlPrefix) {
        this.urlPrefix = urlPrefix;
    }

    public ISysAttMainCoreInnerService getSysAttMainService() {
        if (sysAttMainService == null) {
            sysAttMainService = (ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService");
        }
        return sysAttMainService;
    }

    /**
     * Reads paging, sorting and filter parameters, always adds the published and not-deleted
     * conditions, then lets changeFindPageHQLInfo adjust the query before the common service runs
     * it.
     */
    @SuppressWarnings("unchecked")
    public Page getDataCommonPage(RequestContext request) throws Exception {
        //获取到参数，分页操作
        String s_pageno = request.getParameter("pageno");
        String s_rowsize = request.getParameter("rowsize");
        String orderby = request.getParameter("orderby");
        String ordertype = request.getParameter("ordertype");
        String fdModelName = request.getParameter("fdModelName");
        String fdCategoryId= request.getParameter("fdCategoryId");
        boolean isReserve = false;
        // Only "down", in any case, reverses the order; any other value keeps the default
        // direction.
        if (ordertype != null && "down".equalsIgnoreCase(ordertype)) {
            isReserve = true;
        }
        int pageno = 0;
        int rowsize = SysConfigParameters.getRowSize();
        // Page number stays 0 unless a positive number is given, and row size falls back to the
        // system setting. A non-numeric value makes parseInt throw.
        if (s_pageno != null && s_pageno.length() > 0
                && Integer.parseInt(s_pageno) > 0) {
            pageno = Integer.parseInt(s_pageno);
        }
        if (s_rowsize != null && s_rowsize.length() > 0
                && Integer.parseInt(s_rowsize) > 0) {
            rowsize = Integer.parseInt(s_rowsize);
        }

        // 排序字段只允许属性名，防止HQL注入
        if (StringUtil.isNull(orderby) || !orderby.matches("[\\w.,\\s]+")) {
            orderby = "sysAnonymCommon.fdId";
        }

        // Appends " desc" only when no direction is already given: "docPublishTime" with "down"
        // becomes "docPublishTime desc", while "fdId asc" is left as is.
        if (isReserve && !orderby.trim().matches("(?is).*\\s(asc|desc)")) {
            orderby = orderby + " desc";
        }

        HQLInfo hqlInfo = new HQLInfo(); // 组装获取信息
        // Starts from the new HQLInfo's where block; linkString joins each condition with " and ".
        String whereBlock = hqlInfo.getWhereBlock();
        String scope = request.getParameter("scope");
        String hasImage = request.getParameter("hasImage");
        if(StringUtil.isNotNull(hasImage)) {
        	// Only the exact value "true" adds the image filter; any other value is ignored.
        	if ("true".equals(hasImage)) {
        		whereBlock = StringUtil.linkString(whereBlock, " and ", "sysAnonymCommon.hasImage = :hasImage");
        		hqlInfo.setParameter("hasImage", true);
        	}
        }
        
        if(StringUtil.isNotNull(scope)) {
        	// "no" turns the time window off; any other scope becomes a start date from
        	// PortletTimeUtil, and only records published after it are kept.
        	if (!"no".equals(scope)) {
                whereBlock = StringUtil.linkString(whereBlock, " and ", "sysAnonymCommon.docPublishTime > :fdStartTime");
                hqlInfo.setParameter("fdStartTime", PortletTimeUtil.getDateByScope(scope));
            }
        }
        if(StringUtil.isNotNull(fdModelName)) {
        	whereBlock = StringUtil.linkString(whereBlock, " and ", "sysAnonymCommon.fdModelName = :fdModelName");
        	hqlInfo.setParameter("fdModelName", fdModelName);
        }
        if(StringUtil.isNotNull(fdCategoryId)) {
        	whereBlock = StringUtil.linkString(whereBlock, " and ", "sysAnonymCommon.sysAnonymCate.fdId = :fdCateId");
        	hqlInfo.setParameter("fdCateId", fdCategoryId);
        }
        // Added unconditionally, so unpublished records never appear whatever the request asks.
        whereBlock = StringUtil.linkString(whereBlock, " and ", "sysAnonymCommon.fdStatus = :fdStatus");
        hqlInfo.setParameter("fdStatus",1);//只查询发布的
        whereBlock = StringUtil.linkString(whereBlock, " and ", "(sysAnonymCommon.fdDelete = :fdDelete or sysAnonymCommon.fdDelete is NULL )");
        hqlInfo.setParameter("fdDelete",1);
        hqlInfo.setWhereBlock(whereBlock);
        hqlInfo.setOrderBy(orderby);
        hqlInfo.setPageNo(pageno);
        hqlInfo.setRowSize(rowsize);
        // Runs after order and paging are set, so conditions and order built from the raw request
        // can override them.
        this.changeFindPageHQLInfo(request.getRequest(), hqlInfo);
        return getSysAnonymCommonServiceImp().findPage(hqlInfo);
    }

    /**
     * If no main record matches fdId, the common service is queried with three nulls and its
     * result is returned unchanged.
     */
    public SysAnonymCommon getDataCommonView(RequestContext request) throws Exception {
        String fdId = request.getParameter("fdId");
        String fdAnonymId = null;
        String categoryModelId = null;
        String categoryModelName = null;
    	SysAnonymMain sysAnonymMain = (SysAnonymMain) getSysAnonymMainService().findByPrimaryKey(fdId, SysAnonymMain.class, true);
        if(sysAnonymMain != null) {
        	fdAnonymId = sysAnonymMain.getFdId();
        	categoryModelId = sysAnonymMain.getFdModelId();
        	categoryModelName = sysAnonymMain.getFdModelName();
        }
        return getSysAnonymCommonServiceImp().findByModelIdAndModelNameAndAnonymId(categoryModelId, categoryModelName, fdAnonymId);
    }
    
    /**
     * Order matters: the request-driven builder runs first, so getFindPageOrderBy only fills in an
     * order when the builder left none.
     */
    public void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo)
            throws Exception {
        HQLHelper.by(request).buildHQLInfo(hqlInfo, SysAnonymCommon.class);
        hqlInfo.setOrderBy(getFindPageOrderBy(request, hqlInfo.getOrderBy()));
        SysAnonymUtil.buildHqlInfoDate(hqlInfo, request, SysAnonymCommon.class);
        SysAnonymUtil.buildHqlInfoModel(hqlInfo, request);
    }

    @SuppressWarnings("unchecked")
	protected String getFindPageOrderBy(HttpServletRequest request,
                                        String curOrderBy) throws Exception {
        // A non-null order is returned untouched; only a null one is derived from the data
        // dictionary.
        if (curOrderBy == null) {
            String className = getSysAnonymCommonServiceImp().getModelName();
            if (StringUtil.isNull(className)) {
                return null;
            }

            SysDictModel model = SysDataDict.getInstance().getModel(className);
            if (model == null) {
                return null;
            }

            String modelName = ModelUtil.getModelTableName(className);
            Map<String, SysDictCommonProperty> propertyMap = model.getPropertyMap();
            // With fdOrder and fdName the order becomes "alias.fdOrder,alias.fdName"; with only
            // fdId it becomes "alias.fdId desc". If neither fdOrder nor fdId exists, the result is
            // an empty string rather than null.
            curOrderBy = "";
            if (propertyMap.get("fdOrder") != null) {
                curOrderBy += modelName + ".fdOrder";
                if (propertyMap.get("fdName") != null) {
                    curOrderBy += "," + modelName + ".fdName";
                }
            } else if (propertyMap.get("fdId") != null) {
                curOrderBy += modelName + ".fdId desc";
            }
        }
        return curOrderBy;
	}

	@SuppressWarnings("unchecked")
	@Override
    public JSONArray getAnonymJSONArray(RequestContext request) throws Exception {
		String formatKey = (String) request.getAttribute("formatKey");
		JSONArray result = new JSONArray();
		// 图片新闻图片头条处理
		if("image".equals(formatKey) || "imageRich".equals(formatKey)) {
			request.setParameter("hasImage", "true");
		}
        Page commonsPage = this.getDataCommonPage(request);
        List<SysAnonymCommon> commons = (List<SysAnonymCommon>) commonsPage.getList();
        switch (formatKey) {
			// Rows whose record has no picture attachment are dropped, so the result can hold
			// fewer rows than the page.
			case "imageRich": {
        		for(SysAnonymCommon common : commons) {
					JSONObject obj = new JSONObject();
					obj.put("fdId", common.getFdId());
					obj.put("text", common.getFdName());
					obj.put("created", DateUtil.convertDateToString(common.getDocCreateTime(), DateUtil.PATTERN_DATE));
					obj.put("href", transferViewHref(common));
					obj.put("catename", common.getSysAnonymCate().getFdName());
					obj.put("personName", common.getDocAuthorName());
					String imageUrl = transferImage(common);
					obj.put("image", imageUrl);
					if(imageUrl != null) {
						result.add(obj);
					}
				}
				break;
			}
			// Menu rows carry only title and link.
			case "textMenu": {
        		for(SysAnonymCommon common : commons) {
					JSONObject obj = new JSONObject();
					obj.put("text", common.getFdName());
					obj.put("href", transferViewHref(common));
					result.add(obj);
				}
				break;
			}
			case "classic": {
        		for(SysAnonymCommon common : commons) {
					JSONObject obj = new JSONObject();
					obj.put("text", common.getFdName());
					obj.put("created", DateUtil.convertDateToString(common.getDocCreateTime(), DateUtil.PATTERN_DATE));
					obj.put("href", transferViewHref(common));
					result.add(obj);
				}
				break;
			}
			// Unlike the image formats, rows are kept even when the image URL is null.
			case "classicRich": {
        		for(SysAnonymCommon common : commons) {
					JSONObject obj = new JSONObject();
					obj.put("text", common.getFdName());
					obj.put("created", DateUtil.convertDateToString(common.getDocCreateTime(), DateUtil.PATTERN_DATE));
					obj.put("href", transferViewHref(common));
					obj.put("personName", common.getDocAuthorName());
					obj.put("catename", common.getSysAnonymCate().getFdName());
					obj.put("catehref", transferCateHref(common));
					obj.put("description", common.getFdSummary());
					String imageUrl = transferImage(common);
					obj.put("image", imageUrl);
					result.add(obj);
				}
				break;
			}
			case "image": {
        		for(SysAnonymCommon common : commons) {
					JSONObject obj = new JSONObject();
					obj.put("text", common.getFdName());
					obj.put("href", transferViewHref(common));
					obj.put("creater", common.getDocCreatorName());
					obj.put("createTime", DateUtil.convertDateToString(common.getDocCreateTime(), DateUtil.PATTERN_DATETIME));
					String imageUrl = transferImage(common);
					obj.put("image", imageUrl);
					if(imageUrl != null) {
						result.add(obj);
					}
				}
				break;
			}
			// Table and default formats return an empty array and pass the page to the view
			// through the "queryPage" attribute; defaultList sets nothing.
			case "listTable": {
				request.setAttribute("queryPage", commonsPage);
				break;
			}
			case "defaultList": {
				break;
			}
			default: {
				request.setAttribute("queryPage", commonsPage);
				break;
			}
		}
        return result;
    }

	@Override
	public JSONObject getAnonymJSONObject(RequestContext request) throws Exception {
		String formatKey = (String) request.getAttribute("formatKey");
		SysAnonymCommon sysAnonymCommon = this.getDataCommonView(request);
		JSONObject result = new JSONObject();
		switch (formatKey) {
			case "html": {
				// Puts the raw document content on the request for the html format.
				request.setAttribute("html", sysAnonymCommon.getDocContent());
				break;
			}
			case "defaultView": {
				request.setAttribute("sysAnonymCommon", this.getSysAnonymCommonServiceImp().convertModelToForm(null, sysAnonymCommon, request));
				break;
			}
			default:  {
				request.setAttribute("sysAnonymCommon", this.getSysAnonymCommonServiceImp().convertModelToForm(null, sysAnonymCommon, request));
				break;
			}
		}
		return result;
	}

	@Override
	public AnonymContext getAnonymData(KmssMessages messages,HttpServletRequest request, HttpServletResponse response,
			AnonymContext anonymContext) throws Exception {
		// Returns the given context unchanged.
		return anonymContext;
	}

    /**
     * The link carries the anonym id, not the common record's own id, because getDataCommonView
     * looks the main record up by that id.
     */
    public String transferViewHref(SysAnonymCommon common) {
        StringBuilder sb = new StringBuilder();
        sb.append("/sys/anonym/sysAnonymData.do?method=dataView&fdId=");
        sb.append(common.getFdAnonymId());
        return sb.toString();
    }
    
    /**
     * Checks the cache first, keyed by anonym id plus "_filePicKey". On a miss it scans the common
     * record's attachments for the first one keyed "filePicKey". For attachment id "a1" it returns
     * "/sys/anonym/sysAnonymData.do?method=dataDownload&fdId=a1&open=1".
     */
    public String transferImage(SysAnonymCommon common) throws Exception {
    	StringBuilder sb = new StringBuilder("/sys/anonym/sysAnonymData.do?method=dataDownload");
    	// 查找常用中的缓存cache
		KmssCache cache = new KmssCache(SysAnonymMain.class);
		String cacheKey = common.getFdAnonymId() + "_filePicKey";
		Boolean flag = false;// 是否为图片
		Object cacheData = cache.get(cacheKey);
		if(cacheData != null) {
			return (String) cacheData;
		}
    	List<?> list = this.getSysAttMainService().findAttListByModel("com.selnotix.kmss.sys.anonym.model.SysAnonymCommon", common.getFdId());
    	SysAttMain sysAttMain;
    	for(int i=0;i<list.size();i++) {
    		sysAttMain = (SysAttMain) list.get(i);
    		String fileKey = sysAttMain.getFdKey();
    		if("filePicKey".equals(fileKey)) {
    			sb.append("&fdId=");
    			sb.append(sysAttMain.getFdId());
    			sb.append("&open=1");
    			flag = true;// 是图片
    			break;
    		}
    	}
    	// Only found URLs are cached, so records without a picture query the attachment service on
    	// every call.
    	if(!flag) {
    		return null;
    	}
    	cache.put(cacheKey, sb.toString());
    	return sb.toString();
    }

	/**
	 * Builds a list link filtered by the record's category id.
	 */
	public String transferCateHref(SysAnonymCommon common) {
		StringBuilder sb = new StringBuilder();
		sb.append("/sys/anonym/sysAnonymData.do?method=dataList&sysAnonymCate.fdId=");
		sb.append(common.getSysAnonymCate().getFdId());
		return sb.toString();
	}
}
