/*
 * Evaluates a formula script for one request against a document model. It loads the stored
 * document by fdId, or builds a fresh instance of the named model class, then collects the page's
 * current field values into a map. Both go to a FormulaParser whose variable provider is a
 * ForumlaCalculationVarProviderExtend over that map. An empty script returns null before the dao
 * is used.
 */
package com.selnotix.kmss.sys.xform.base.service.controls.formulaCalculation.formulaParser;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.formula.parser.FormulaParser;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * 公式计算控件的服务: 以表单当前(页面上已修改)的值计算公式
 * <p>
 * 请求参数: script 公式, returnType 返回类型(可为空), modelName 主文档模型, fdId 主文档ID,
 * extendFilePath 表单文件(新建的文档), changeData 页面上的字段值(JSON对象, 字段名为键)
 */
public class FormulaCalculationParserService {

	private IBaseDao baseDao;

	public void setBaseDao(IBaseDao baseDao) {
		this.baseDao = baseDao;
	}

	public Object getDataJSON(RequestContext requestContext) throws Exception {
		String script = requestContext.getParameter("script");
		if (StringUtil.isNull(script)) {
			return null;
		}
		String modelName = requestContext.getParameter("modelName");
		IBaseModel model = null;
		String fdId = requestContext.getParameter("fdId");
		if (StringUtil.isNotNull(fdId)) {
			// If no record is found, model stays null and the branch below builds a new instance,
			// so an unknown id behaves like a new document.
			model = baseDao.findByPrimaryKey(fdId, modelName, true);
		}
		if (model == null) {
			Class<?> modelClass = ClassUtils.forName(modelName);
			// Checked before the cast below, so a class that is not an IBaseModel fails with
			// IllegalArgumentException and is never instantiated.
			if (!IBaseModel.class.isAssignableFrom(modelClass)) {
				throw new IllegalArgumentException("modelName is not a model class: " + modelName);
			}
			model = (IBaseModel) modelClass.newInstance();
			String extendFilePath = requestContext.getParameter("extendFilePath");
			if (model instanceof IExtendDataModel && StringUtil.isNotNull(extendFilePath)) {
				((IExtendDataModel) model).setExtendFilePath(extendFilePath);
			}
		}
		// Each top-level key of changeData becomes one map entry, and nested values stay as the
		// library's JSON types. A missing or empty parameter leaves the map empty.
		Map<String, Object> changeData = new HashMap<String, Object>();
		String changeJson = requestContext.getParameter("changeData");
		if (StringUtil.isNotNull(changeJson)) {
			JSONObject json = JSONObject.fromObject(changeJson);
			for (Iterator<?> it = json.keys(); it.hasNext();) {
				String key = (String) it.next();
				changeData.put(key, json.get(key));
			}
		}
		FormulaParser parser = FormulaParser.getInstance(model,
				new ForumlaCalculationVarProviderExtend(changeData), modelName);
		String returnType = requestContext.getParameter("returnType");
		// When returnType is empty, the one-argument overload is used and the parser picks the
		// result type.
		if (StringUtil.isNotNull(returnType)) {
			return parser.parseValueScript(script, returnType);
		}
		return parser.parseValueScript(script);
	}
}
