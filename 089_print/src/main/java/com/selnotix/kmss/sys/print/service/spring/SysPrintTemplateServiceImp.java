/*
 * Manages print templates and their sub-templates and related templates. convertFormToModel
 * rewrites prefixed template XML on the main form and on each sub and related form, dropping
 * sub-templates that lack a name or id, then hands off to the base conversion. getDataList lists a
 * model's templates in form mode 4 as id, name and isDefault maps. delete first makes the
 * earliest-created related template the new default and points the other related templates at it,
 * then removes the template.
 */
package com.selnotix.kmss.sys.print.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreInnerServiceImp;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.print.forms.SysPrintTemplateForm;
import com.selnotix.kmss.sys.print.model.SysPrintTemplate;
import com.selnotix.kmss.sys.print.service.ISysPrintTemplateService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.filter.security.ConverterContext;
import com.selnotix.kmss.web.filter.security.ConvertorBase64x;
import com.selnotix.kmss.web.filter.security.IConvertor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysPrintTemplateServiceImp extends BaseCoreInnerServiceImp
		implements ISysPrintTemplateService, IXMLDataBean {

	private final IConvertor convert = new ConvertorBase64x();

	@Override
	public IBaseModel convertFormToModel(IExtendForm form, IBaseModel model, RequestContext requestContext)
			throws Exception {
		SysPrintTemplateForm tempFrom = (SysPrintTemplateForm) form;
		String designHtml = tempFrom.getFdTmpXml();
		if (StringUtil.isNotNull(designHtml) && designHtml.startsWith(convert.getPrefix())) {
			tempFrom.setFdTmpXml(
					convert.convert(designHtml, new ConverterContext("fdTmpXml", requestContext.getRequest())));
		}
		// Sub-templates are gathered in a separate list and removed after the loop, because
		// removing from the list while iterating it would throw ConcurrentModificationException.
		if (!ArrayUtil.isEmpty(tempFrom.getFdSubTemplates())) {
			List<SysPrintTemplateForm> fdSubTemplates = tempFrom.getFdSubTemplates();
			List<SysPrintTemplateForm> delSubTemplates = new ArrayList<SysPrintTemplateForm>();
			for (SysPrintTemplateForm fdSubTemplate : fdSubTemplates) {
				// 名字或id为空的子模板从表单中移除，不参与转换
				if(StringUtil.isNull(fdSubTemplate.getFdName())||StringUtil.isNull(fdSubTemplate.getFdId())) {
					delSubTemplates.add(fdSubTemplate);
				}
				// Sub-templates marked for removal still go through the conversion; this does not
				// affect the outcome, since they are removed before the base conversion.
				String html = fdSubTemplate.getFdTmpXml();
				if (StringUtil.isNotNull(html) && html.startsWith(convert.getPrefix())) {
					fdSubTemplate.setFdTmpXml(
							convert.convert(html, new ConverterContext("fdTmpXml", requestContext.getRequest())));
				}
			}
			for(SysPrintTemplateForm delSubTemplate:delSubTemplates) {
				tempFrom.getFdSubTemplates().remove(delSubTemplate);
			}
		}
		// Related templates are converted but none are removed, unlike sub-templates.
		if (!ArrayUtil.isEmpty(tempFrom.getFdRelTemplates())) {
			List<SysPrintTemplateForm> fdRelTemplates = tempFrom.getFdRelTemplates();
			for (SysPrintTemplateForm fdRelTemplate : fdRelTemplates) {
				String html = fdRelTemplate.getFdTmpXml();
				if (StringUtil.isNotNull(html) && html.startsWith(convert.getPrefix())) {
					fdRelTemplate.setFdTmpXml(
							convert.convert(html, new ConverterContext("fdTmpXml", requestContext.getRequest())));
				}
			}
		}
		return super.convertFormToModel(form, model, requestContext);
	}

	@Override
	public IBaseModel getSysPrintTemplate(String fdmodelName, String fdModelId) throws Exception {
		return null;
	}

	public List getDataList(RequestContext requestInfo) throws Exception {
		String modelId = requestInfo.getParameter("modelId");
		String modelName = requestInfo.getParameter("modelName");
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(this.getModelName());
		// Only templates with form mode 4 for the given model id and name are listed.
		hqlInfo.setWhereBlock("fdModelId=:modelId and fdModelName=:modelName and fdFormMode=4");
		hqlInfo.setParameter("modelId", modelId);
		hqlInfo.setParameter("modelName", modelName);
		List<SysPrintTemplate> list = this.findList(hqlInfo);
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (SysPrintTemplate sysPrintTemplate : list) {
			Map<String, Object> elem = new HashMap<String, Object>();
			elem.put("fdId", sysPrintTemplate.getFdId());
			elem.put("fdName", sysPrintTemplate.getFdName());
			// A template with no parent template is flagged as the default, so isDefault is the
			// string "true" or "false".
			elem.put("isDefault", sysPrintTemplate.getFdParentTemplate() == null ? "true" : "false");
			result.add(elem);
		}
		return result;
	}

	@Override
	public void delete(IBaseModel modelObj) throws Exception {
		// Related templates are re-pointed before the base delete, so they no longer reference the
		// template being removed.
		updateRelTemplatesBeforeDel(modelObj.getFdId());
		super.delete(modelObj);
	}

	private void updateRelTemplatesBeforeDel(String id) throws Exception {
		SysPrintTemplate sysPrintTemplate = (SysPrintTemplate) findByPrimaryKey(id, SysPrintTemplate.class, true);
		// An unknown id or a template with no related templates leaves everything unchanged.
		if (sysPrintTemplate == null) {
			return;
		}
		List<SysPrintTemplate> relTemplates = sysPrintTemplate.getFdRelTemplates();
		if (relTemplates == null || relTemplates.isEmpty()) {
			return;
		}
		/* 按创建时间排序 */
		Collections.sort(relTemplates, new Comparator<SysPrintTemplate>() {

			// Sorts by creation time, oldest first; it never returns 0, so two templates created
			// at the same moment have no fixed order, and a null creation time throws
			// NullPointerException.
			@Override
			public int compare(SysPrintTemplate o1, SysPrintTemplate o2) {
				Date docCreateTime = o1.getDocCreateTime();
				Long createTime1 = docCreateTime.getTime();
				Date docCreateTime2 = o2.getDocCreateTime();
				Long createTime2 = docCreateTime2.getTime();
				return createTime1 < createTime2 ? -1 : 1;
			}

		});
		/*
		 * 将第一个创建的关联模板作为新的默认模板，相应的，其它新建的关联模板的默认模板指向该默认模板
		 */
		SysPrintTemplate newDefaultTempalte = relTemplates.get(0);
		// The oldest related template loses its default link and becomes the default itself.
		newDefaultTempalte.setFdDefaultTemplate(null);
		update(newDefaultTempalte);
		// Each remaining related template is pointed at the new default and saved one by one; for
		// example, with related templates created at t1 < t2 < t3, the t2 and t3 templates both
		// point at t1.
		for (int i = 1; i < relTemplates.size(); i++) {
			SysPrintTemplate relTemplate = relTemplates.get(i);
			relTemplate.setFdDefaultTemplate(newDefaultTempalte);
			update(relTemplate);
		}
	}

}
