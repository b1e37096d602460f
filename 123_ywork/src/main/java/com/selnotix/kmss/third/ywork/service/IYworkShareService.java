package com.selnotix.kmss.third.ywork.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.third.ywork.model.YworkDoc;
import com.selnotix.kmss.third.ywork.model.YworkShare;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

public interface IYworkShareService extends IBaseService {
    /**
     * <pre>
     * 导航应用的分享
     * 
     * 参数属性
     * pkValueId  标识modelId  用来区分是否存在导航应用对应的分享记录
     * </pre>
     * @param request 请求上下文
     * @param yworkShare 分享信息
     * @return
     */
    YworkDoc share(HttpServletRequest request, YworkShare yworkShare);
    /**
     * getData filters by a date range and by app codes passed together as one string.
     */
    String getData(Date fromDate, Date toDate, String appCodeList) throws Exception;
}
