package com.selnotix.kmss.sys.transport.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.web.upload.FormFile;

import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 高级明细表的数据导入
 */
public interface ISysTransportSeniorImportService extends IBaseService {

	/**
	 * 校验上传的Excel并导入明细表，结果以脚本写回页面
	 */
	public void detailTableValidate(FormFile file, HttpServletRequest request,
			HttpServletResponse response, Locale locale) throws Exception;

	/**
	 * 取下一页待渲染的数据
	 */
	public List getExcelRenderPageList(String key, String maxRenderNum);

	/**
	 * 导入结束后清除缓存
	 */
	public Boolean clearRenderCache(String key);

	/**
	 * 保存页面提交的一行明细数据
	 */
	public void updateImportData(IExtendForm form, RequestContext requestContext) throws Exception;
}
