/*
 * Builds the rows of a form template tree for one module name and key. Two sources are combined:
 * templates tied to documents with fdMode 3, and common templates. Each row is a four-element
 * string array of id, name, name again, and a type tag of "template" or "common". Template names
 * come from the document each template belongs to.
 */
package com.selnotix.kmss.sys.xform.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseCoreInnerModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IDocSubjectModel;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.xform.base.model.SysFormCommonTemplate;
import com.selnotix.kmss.sys.xform.base.service.ISysFormCommonTemplateService;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 生成自定义表单模板的树节点
 */
public class SysFormListService implements IXMLDataBean {
	private static final Log logger = LogFactory.getLog(SysFormListService.class);

	private ISysFormTemplateService sysFormTemplateService;
	private ISysFormCommonTemplateService sysCommonTemplateService;

	public void setSysFormTemplateService(
			ISysFormTemplateService sysFormTemplateService) {
		this.sysFormTemplateService = sysFormTemplateService;
	}

	public void setSysCommonTemplateService(
			ISysFormCommonTemplateService sysCommonTemplateService) {
		this.sysCommonTemplateService = sysCommonTemplateService;
	}

	public SysFormListService() {

	}

	@Override
	public List<?> getDataList(RequestContext requestInfo) throws Exception {
		// Both values are passed straight into the queries below without being checked, so they
		// filter exactly as supplied.
		String fdModelName = requestInfo.getParameter("fdModelName");
		String fdKey = requestInfo.getParameter("fdKey");
		List<Object> rtn = new ArrayList<Object>();
		// Document templates are added before common templates, so the tree shows them first.
		addTemplate(rtn, fdModelName, fdKey);
		addComTemplate(rtn, fdModelName, fdKey);
		return rtn;
	}

	private void addComTemplate(List<Object> list, String fdModelName,
			String fdKey) throws Exception {
		HQLInfo info = new HQLInfo();
		// Common templates are filtered only by module name and key, with no mode condition.
		info.setWhereBlock("fdModelName = :fdModelName and fdKey = :fdKey");
		info.setParameter("fdModelName", fdModelName);
		info.setParameter("fdKey", fdKey);
		List<?> temps = sysCommonTemplateService.findList(info);
		for (Iterator<?> it = temps.iterator(); it.hasNext();) {
			SysFormCommonTemplate model = (SysFormCommonTemplate) it.next();
			String[] obj = new String[4];
			obj[0] = model.getFdId();
			String name = model.getFdName();
			obj[1] = name;
			obj[2] = name;
			// The "common" tag lets the caller tell these rows apart from the "template" rows
			// added above.
			obj[3] = "common";
			list.add(obj);
		}
	}

	private void addTemplate(List<Object> list, String fdModelName, String fdKey)
			throws Exception {
		HQLInfo info = new HQLInfo();
		// Besides module name and key, only templates whose fdMode equals the integer 3 are
		// listed.
		info.setWhereBlock("fdModelName = :fdModelName and fdKey = :fdKey and fdMode = :fdMode");
		info.setParameter("fdModelName", fdModelName);
		info.setParameter("fdKey", fdKey);
		info.setParameter("fdMode", Integer.valueOf(3));
		List<?> temps = sysFormTemplateService.findList(info);
		for (Iterator<?> it = temps.iterator(); it.hasNext();) {
			IBaseCoreInnerModel model = (IBaseCoreInnerModel) it.next();
			String[] obj = new String[4];
			obj[0] = model.getFdId();
			// The name is taken from the document the template belongs to, found by the template's
			// fdModelId under the requested model name. It can be null when that document is not
			// found.
			String name = getModelSubject(model.getFdModelId(), fdModelName);
			obj[1] = name;
			obj[2] = name;
			obj[3] = "template";
			list.add(obj);
		}
	}

	private String getModelSubject(String fdModelId, String fdModelName)
			throws Exception {
		IBaseModel model = sysFormTemplateService.findByPrimaryKey(fdModelId,
				fdModelName, true);
		// A missing document yields a null name, which fills both name slots of the row.
		if (model == null) {
			return null;
		}
		// Documents that expose a subject use it as the name.
		if (model instanceof IDocSubjectModel) {
			return ((IDocSubjectModel) model).getDocSubject();
		}
		try {
			// Otherwise the fdName property is read reflectively. A model without that property,
			// or one whose value is not a String, throws.
			return (String) PropertyUtils.getSimpleProperty(model, "fdName");
		} catch (Exception e) {
			logger.warn("既没有 docSubject，又无法获取 fdName", e);
			// The failure is logged as a warning, and a fixed placeholder name is returned so the
			// row is still listed.
			return "<无名称>";
		}
	}
}
