/*
 * Builds a PageVO from a paged query and can wrap it in a RestResponse. The given class name is
 * first converted through ModelUtil, and then PageVOConvertor builds the page view from the
 * request and the page.
 */
package com.selnotix.kmss.common.rest.controller;

import com.selnotix.kmss.common.dto.PageVO;
import com.selnotix.kmss.common.rest.convertor.PageVOConvertor;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.web.RestResponse;
import com.sunbor.web.tag.Page;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 按照分页返回VO对象
 *
 */
public class ColumnDatasController extends BaseController {
    private final Log logger = LogFactory.getLog(ColumnDatasController.class);

    public PageVO convert(HttpServletRequest request, Page queryPage, @SuppressWarnings("rawtypes") Class clazz, String method) {
        // The model class name is derived from clazz.getName(), so clazz must not be null; method
        // is passed unchanged to the convertor.
        PageVOConvertor pageVOConvertor = new PageVOConvertor(request, queryPage, ModelUtil.getModelClassName(clazz.getName()), method);
        return pageVOConvertor.convert();
    }


    public RestResponse<?> convertResult(HttpServletRequest request, Page queryPage, @SuppressWarnings("rawtypes") Class clazz,
            String method) {
        // Same conversion as convert, with the result passed to the inherited result method.
        return result(request, convert(request, queryPage, clazz, method));
    }

}
