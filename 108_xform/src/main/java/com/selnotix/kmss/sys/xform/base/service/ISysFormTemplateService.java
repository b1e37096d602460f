package com.selnotix.kmss.sys.xform.base.service;

import com.selnotix.kmss.common.service.IBaseCoreInnerService;
import com.selnotix.kmss.sys.xform.base.model.SysFormImExBaseModel;
import com.selnotix.kmss.sys.xform.util.ImportStatusEnumType;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Core template service. parseHtmlToJsp is deprecated, so new code should not depend on it.
 */
public interface ISysFormTemplateService extends IBaseCoreInnerService {
	/**
	 * 解析配置后的html文件，生成JSP
	 *
	 * @param html
	 * @return JSP格式的文本
	 * @throws Exception
	 */
	@Deprecated
	public String parseHtmlToJsp(String html) throws Exception;

	/**
	 * 获取多语言的值
	 *
	 * @param key
	 * @return
	 */
	public String getMultiLang(String key);

	/**
	 * 导出多语言
	 *
	 * @param types
	 * @param rows
	 * @param withOnline
	 * @return
	 * @throws Exception
	 */
	public List<SysFormImExBaseModel> exportMultiLangs(String[] types, String rows, boolean withOnline)
			throws Exception;

	/**
	 * 批量导出多语言
	 *
	 * @param ids
	 * @return
	 * @throws Exception
	 */
	public List<SysFormImExBaseModel> exportBatchMultiLangs(String[] ids) throws Exception;

	/**
	 * Both importMultiLang overloads return an ImportStatusEnumType instead of throwing; only the
	 * other one takes the content explicitly.
	 */
	public ImportStatusEnumType importMultiLang(String formats, Date importTime, String modelType, boolean reuse);

	public ImportStatusEnumType importMultiLang(String formats, String content, Date importTime, String modelType,
												boolean reuse);

	/**
	 * 清理历史表
	 *
	 * @throws Exception
	 */
	public void clearOldData() throws Exception;

	/**
	 * 清理单个表单（模板类型）的历史表
	 * @param modelName
	 * @param templateId
	 * @throws Exception
	 */
	public void clearOldData(String modelName, String templateId)
			throws Exception;

	/**
	 * Declares no checked exception and needs the current request along with the template id,
	 * model class and field key.
	 */
	public String getAuditShowContent(String formTemplateId,
			String modelClassName, String fieldKey,HttpServletRequest request);

	/**
	 * 根据表单模版id得到默认加载的子表单模板Id
	 * @param fdTemplateId 表单模版id
	 * @return
	 */
	public String getDefaultSubFormIdByTemplateId(String fdTemplateId)
			throws Exception;

}
