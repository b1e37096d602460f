/*
 * Exports the latest process definitions of templates as XML and imports one definition XML as a
 * new version of an existing template. exportDefinitions writes a <templates> wrapper and calls
 * exportDefinition for each model id, which appends one <template> element. importDefintions
 * parses the XML within a transaction and passes only the first child of the root to
 * importDefinition, which deploys its process element. Both directions use the two services, which
 * are supplied through the constructor or the setters and must be set before any call.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.model.IBaseTemplateModel;
import com.selnotix.kmss.sys.category.model.ISysCategoryBaseModel;
import com.selnotix.kmss.sys.lbpm.engine.support.def.InternalProcessDefinitionInfo;
import com.selnotix.kmss.sys.lbpm.engine.support.def.InternalProcessDefinitionService;
import com.selnotix.kmss.sys.lbpm.engine.support.def.XMLUtils;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmTemplateModel;
import com.selnotix.kmss.sys.lbpmservice.node.subprocess.util.TransactionUtils;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmTemplateService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.util.StringUtil;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionStatus;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DefinitionExportAndImportBean {

	private static final Logger logger = LoggerFactory.getLogger(DefinitionExportAndImportBean.class);

	/**
	 * With this constructor both services stay null until the setters are called.
	 */
	public DefinitionExportAndImportBean() {

	}

	public DefinitionExportAndImportBean(InternalProcessDefinitionService internalProcessDefinitionService,
			ILbpmTemplateService lbpmTemplateService) {
		this.internalProcessDefinitionService = internalProcessDefinitionService;
		this.lbpmTemplateService = lbpmTemplateService;
	}

	private InternalProcessDefinitionService internalProcessDefinitionService;

	public void setInternalProcessDefinitionService(
			InternalProcessDefinitionService internalProcessDefinitionService) {
		this.internalProcessDefinitionService = internalProcessDefinitionService;
	}

	private ILbpmTemplateService lbpmTemplateService;

	public void setLbpmTemplateService(ILbpmTemplateService lbpmTemplateService) {
		this.lbpmTemplateService = lbpmTemplateService;
	}

	/**
	 * Null values omit the attribute entirely; non-null values are escaped with
	 * StringUtil.XMLEscape and written with a leading space so attributes can be chained.
	 */
	private void addAttr(StringBuilder writer, String name, String value) {
		if (value == null)
			return;
		writer.append(" ").append(name).append("=\"").append(StringUtil.XMLEscape(value)).append("\"");
	}

	/**
	 * Appends one <template> element with attributes and the latest definition XML, and returns
	 * the template's subject, which may be null.
	 */
	private String exportDefinition(StringBuilder writer, String modelId, String modelName, String fdKey)
			throws Exception {
		if (logger.isDebugEnabled())
			logger.debug(String.format("准备导出数据 modelId=%s, modelName=%s, key=%s", modelId, modelName, fdKey));

		LbpmTemplate template = lbpmTemplateService.getLbpmTemplateByModel(modelId, modelName, fdKey);

		// Only custom and free-flow templates can be exported; any other type, or no template at
		// all, throws and aborts the whole exportDefinitions call after part of the output has
		// already been written.
		if (template == null || (template.getFdType() != LbpmTemplate.DEFINE_TEMPLATE
				&& template.getFdType() != LbpmTemplate.FREEFLOW_TEMPLATE))
			throw new UnsupportedOperationException("非自定义模版无法导出");

		ISysLbpmTemplateModel mainModel = (ISysLbpmTemplateModel) lbpmTemplateService.getMainModel(template);

		// Subject comes from the main model's name when it is a base template or a category;
		// otherwise it stays null, and the subject attribute is then omitted.
		String subject = null;
		if (mainModel instanceof IBaseTemplateModel) {
			IBaseTemplateModel baseTemplateModel = (IBaseTemplateModel) mainModel;
			subject = baseTemplateModel.getFdName();
		} else if (mainModel instanceof ISysCategoryBaseModel) {
			ISysCategoryBaseModel categoryModel = (ISysCategoryBaseModel) mainModel;
			subject = categoryModel.getFdName();
		}

		InternalProcessDefinitionInfo defInfo = internalProcessDefinitionService
				.getDefinitionByDefinitionTemplateId(template.getFdId());

		// 流程模板根元素
		writer.append("<template");
		// getLast() is the latest definition version; both defid and the definition body come from
		// it.
		addAttr(writer, "defid", defInfo.getLast().getDefinitionEntity().getFdId());
		addAttr(writer, "templateId", template.getFdId());
		addAttr(writer, "modelId", modelId);
		addAttr(writer, "modelName", modelName);
		addAttr(writer, "key", template.getFdKey());
		addAttr(writer, "subject", subject);
		writer.append(">");

		// 导出最新版本的定义细节内容
		writer.append("<definition>");
		// The detail XML is appended without escaping, so it must already be well-formed XML to
		// keep the output parseable.
		writer.append(defInfo.getLast().getDetailDefinitionXml());
		writer.append("</definition>");		
		
		writer.append("</template>");
		return subject;
	}

	public List<String> exportDefinitions(StringBuilder writer, String[] modelIds, String modelName, String fdKey)
			throws Exception {

		List<String> names = new ArrayList<>();

		// The log permission is checked once for the whole batch rather than for each model.
		boolean allowLogOper = UserOperHelper.allowLogOper("exportDefinition", null);

		writer.append("<templates>");

		// Models are exported in array order, so names.get(i) belongs to modelIds[i].
		for (String modelId : modelIds) {

			String subject = this.exportDefinition(writer, modelId, modelName, fdKey);

			if (allowLogOper)
				UserOperContentHelper.putFind(modelId, subject, modelName);

			names.add(subject);
		}

		writer.append("</templates>");

		return names;
	}


	// 导入流程定义，只导入definition
	private void importDefinition(String modelId, String modelName, Element template) throws Exception {

		// These attributes are used only for debug logging and the operation log; DOM getAttribute
		// returns an empty string for a missing attribute.
		String categoryId = template.getAttribute("categoryId");
		String categoryName = template.getAttribute("categoryName");
		String templateId = template.getAttribute("templateId");
		String modelIdXml = template.getAttribute("modelId");
		String modelNameXml = template.getAttribute("modelName");
		String subject = template.getAttribute("subject");
		String key = template.getAttribute("key");

		if (logger.isDebugEnabled())
			logger.debug(String.format(
					"导入流程模板 categoryId=%s, categoryName=%s, templateId=%s, modelIdXml=%s, modelNameXml=%s, subject=%s, key=%s :: select templateModelId=%s, templateModelName=%s",
					categoryId, categoryName, templateId, modelIdXml, modelNameXml, subject, key, modelId, modelName));

		// The target is the template of the selected model, looked up with a null key, so the ids
		// and key inside the XML do not decide where the import goes.
		LbpmTemplate tempEntity = lbpmTemplateService.getLbpmTemplateByModel(modelId, modelName, null);
		if (tempEntity == null) {
			throw new IllegalArgumentException("template is not exist");
		}

		// Expects the template element to contain a definition element with at least one process
		// element; only the first of each is used.
		Element definition = (Element) template.getElementsByTagName("definition").item(0);
		Element process = (Element) definition.getElementsByTagName("process").item(0);
		// 根元素是process
		String xml = XMLUtils.toString(process);

		// When operation logging is allowed, the full imported template XML is recorded against
		// the templateId taken from the XML.
		if (UserOperHelper.allowLogOper("importDefinition", null)) {
			String templateXml = XMLUtils.toString(template);
			UserOperContentHelper.putAdd(templateId, subject, LbpmTemplate.class.getName()).putSimple("templateXml", templateXml);
		}

		// Deploys the process XML as a new definition version under the existing template's id,
		// model name and key.
		internalProcessDefinitionService.deployNewDefinition(tempEntity.getFdId(), tempEntity.getFdModelName(), tempEntity.getFdKey(), xml);

		if (logger.isDebugEnabled())
			logger.debug("完成新版本发布");
	}

	/**
	 * 将导入的数据按照指定的模版模型id和名称导入，不考虑分类和名称等信息
	 */
	public void importDefintions(String templateModelId, String templateModelName, Reader reader) throws Exception {

		// The transaction starts before parsing, so a parse error is also rolled back, logged and
		// rethrown.
		TransactionStatus status = TransactionUtils.beginTransaction();
		try {
			Document document = XMLUtils.parse(reader);
			Element root = document.getDocumentElement();
			// 只导入第一个流程定义
			Iterator<org.w3c.dom.Node> childs = XMLUtils.childrenIterable(root).iterator();
			// Only the first child of the root is imported; a root with no children imports
			// nothing, and the transaction is still committed.
			if (childs.hasNext()) {
				org.w3c.dom.Node node = childs.next();
				this.importDefinition(templateModelId, templateModelName, (Element) node);
			}
			TransactionUtils.commit(status);

		} catch (Exception e) {
			// Any failure rolls back the deployment and is rethrown to the caller after logging.
			TransactionUtils.rollback(status);
			logger.error("导入模版出现错误：", e);
			throw e;

		}
	}
}
