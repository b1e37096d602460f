/*
 * Listens to process start events and copies template attachments only when the started process
 * has a parent. handleEvent resolves the process definition and loads the template model. When
 * that model is a form template, it parses the template's metadata XML into a data dictionary.
 * addSysAttMainsIfNecessary then clones the attachments stored under each templateAttachment field
 * of the template and saves them against the new process. CopyContext carries the source and
 * target ids and model names between these steps, and failures inside the copy block are logged,
 * not rethrown.
 */
package com.selnotix.kmss.sys.xform.base.service.controls.templateAttachment;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.config.dict.SysDictAttachmentProperty;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessDefinition;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.xform.base.model.AbstractFormTemplate;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateCoreService;
import com.selnotix.kmss.sys.xform.interfaces.ISysFormTemplateModel;
import com.selnotix.kmss.sys.xform.service.DictLoadService;
import com.selnotix.kmss.util.ArrayUtil;

import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 控件：模板附件功能监听流程启动事件
 *
 */
public class SysFromTemplateUploadAttachmentService implements IEventListener {

	private static Log logger = LogFactory
			.getLog(SysFromTemplateUploadAttachmentService.class);

	private ISysAttMainCoreInnerService sysAttMainService;
	private IBaseService baseService;
	DictLoadService sysFormDictLoadService;
	private ISysFormTemplateCoreService sysFormTemplateCoreService;

	/**
	 * Compared case-insensitively with each dictionary attachment property's type, to pick the
	 * fields whose attachments are copied.
	 */
	private static final String ATTACHMENT_CONTROL_TYEP = "templateAttachment";
	
	public void setSysAttMainService(
			ISysAttMainCoreInnerService sysAttMainService) {
		this.sysAttMainService = sysAttMainService;
	}

	public void setBaseService(IBaseService baseService) {
		this.baseService = baseService;
	}

	public void setSysFormDictLoadService(
			DictLoadService sysFormDictLoadService) {
		this.sysFormDictLoadService = sysFormDictLoadService;
	}
	
	public void setSysFormTemplateCoreService(
			ISysFormTemplateCoreService sysFormTemplateCoreService) {
		this.sysFormTemplateCoreService = sysFormTemplateCoreService;
	}

	/**
	 * 执行方法，主流程和子流程都会启动该事件，只针对子流程启动事件复制附件
	 */
	public void handleEvent(EventExecutionContext execution, String parameter)
			throws Exception {

		// 取到当前的流程对象
		LbpmProcess processInstance = execution.getProcessInstance();

		// 子流程的情况下才需要走以下事件
		if (processInstance.getFdParent() != null) {	
			// The instance's fdTemplateId serves as the key of the process definition, whose
			// fdTemplateModelName names the model class of the template record.
			String processDefinitionId = processInstance.getFdTemplateId();			
			if (logger.isInfoEnabled()) {
				logger.info("模板附件监听子流程启动事件: 流程定义id: "
						+ processDefinitionId);
			}			
			LbpmProcessDefinition lbpmProcessDefinition = (LbpmProcessDefinition) this.baseService
					.findByPrimaryKey(processDefinitionId,
							LbpmProcessDefinition.class, true);
			IBaseModel baseTemplateModel = null;
			// When no definition is found, nothing is copied and only an error is logged.
			if (lbpmProcessDefinition != null) {
				String fdTemplateModelId = processInstance.getFdTemplateModelId();
				String fdTemplateModelName = lbpmProcessDefinition.getFdTemplateModelName();
				try {
					baseTemplateModel = this.baseService
							.findByPrimaryKey(fdTemplateModelId,
									fdTemplateModelName, true);
					// Only template models implementing ISysFormTemplateModel go on to be copied;
					// any other result, null included, falls through silently.
					if (baseTemplateModel instanceof ISysFormTemplateModel) {
						
						CopyContext copyContext = new CopyContext();
						copyContext.setSourceId(fdTemplateModelId);
						copyContext.setSourceModelName(fdTemplateModelName);
						// 模板对象
						AbstractFormTemplate formTemplate = this.findTemplateModel(fdTemplateModelId,fdTemplateModelName);
						if(formTemplate != null){
							SysDictExtendModel sysDictModel = this.sysFormDictLoadService
									.loadExistFileDictByXML(formTemplate.getFdMetadataXml());
							// The target is the process instance itself, so the clones are
							// attached under the process's own id and model name.
							copyContext.setTargetId(processInstance.getFdId());
							copyContext.setTargetModelName(processInstance.getFdModelName());
							this.addSysAttMainsIfNecessary(sysDictModel, copyContext);
						}else{
							if (logger.isInfoEnabled()) {
								logger.info("模板附件监听子流程启动事件: 获取不到业务模板id="
										+ fdTemplateModelId + ",modelName=" + fdTemplateModelName + "的记录");
							}
						}
					}
				} catch (Exception e) {
					// Any failure while loading or copying is only logged, so the exception does
					// not reach the caller of handleEvent.
					if (logger.isErrorEnabled()) {
						logger.error("模板附件监听子流程启动事件:", e);
					}
				}
			} else {
				if (logger.isErrorEnabled()) {
					logger.error("模板附件监听子流程启动事件: 获取不到流程定义id为: "
							+ processDefinitionId + "的记录!");
				}
			}
		}
	}

	/**
	 * For each dictionary property of type templateAttachment, reads the source model's
	 * attachments stored under the property name as key and adds one clone per attachment pointed
	 * at the target. For example, two such fields holding 2 and 1 attachments produce 3 new
	 * records. A null dictionary only logs an error.
	 */
	public void addSysAttMainsIfNecessary(SysDictExtendModel sysDictExtendModel, CopyContext copyContext) throws Exception {
		if (sysDictExtendModel != null) {
			List<SysDictAttachmentProperty> attachmentPropertyList = sysDictExtendModel.getAttachmentPropertyList();
			for (SysDictAttachmentProperty attachmentProperty:attachmentPropertyList) {
				if(ATTACHMENT_CONTROL_TYEP.equalsIgnoreCase(attachmentProperty.getType())) {
					String fdKey = attachmentProperty.getName();
					
					List<SysAttMain> sysAttMains = this.sysAttMainService
							.findByModelKey(copyContext.getSourceModelName(),
									copyContext.getSourceId(), fdKey);
					
					if (sysAttMains != null && sysAttMains.size() > 0) {
						for (int i = 0; i < sysAttMains.size(); i++) {
							SysAttMain sysAttMain = sysAttMains.get(i);
							// The source record is cloned rather than changed; only the clone's
							// owner fields and creation time are reset before it is added.
							SysAttMain clone = (SysAttMain) sysAttMain.clone();
							clone.setFdModelId(copyContext.getTargetId());
							clone.setFdModelName(copyContext.getTargetModelName());
							clone.setDocCreateTime(new Date());
							if(logger.isInfoEnabled()){
								logger.info("模板附件监听子流程启动事件: 开始复制sysAttMain id=" + clone.getFdId()+","+copyContext);
							}
							this.sysAttMainService.add(clone);
						}
					}
					
				}
			}	
		} else {
			if(logger.isErrorEnabled()){
				logger.error("模板附件监听子流程启动事件: "+copyContext+",数据字典为null");
			}
		}
	}
	
	/**
	 * Returns the first template that exportData yields for the id and model name, or null when
	 * the result is empty.
	 */
	private AbstractFormTemplate findTemplateModel(String fdId, String fdModelName) throws Exception{
		List<AbstractFormTemplate> temps = (List<AbstractFormTemplate>) sysFormTemplateCoreService.exportData(fdId, fdModelName);
		if(!ArrayUtil.isEmpty(temps)){
			return temps.get(0);
		}
		return null;
	}

	/**
	 * Holds the source (template) and target (process) identity of one copy run; toString feeds
	 * the log messages.
	 */
	class CopyContext {
		private String sourceId;
		private String sourceModelName;
		private String targetId;
		private String targetModelName;
		public String getSourceId() {
			return sourceId;
		}
		public void setSourceId(String sourceId) {
			this.sourceId = sourceId;
		}
		public String getSourceModelName() {
			return sourceModelName;
		}
		public void setSourceModelName(String sourceModelName) {
			this.sourceModelName = sourceModelName;
		}
		public String getTargetId() {
			return targetId;
		}
		public void setTargetId(String targetId) {
			this.targetId = targetId;
		}
		public String getTargetModelName() {
			return targetModelName;
		}
		public void setTargetModelName(String targetModelName) {
			this.targetModelName = targetModelName;
		}
		@Override
		public String toString() {
			return "CopyContext [sourceId=" + sourceId + ", sourceModelName="
					+ sourceModelName + ", targetId=" + targetId
					+ ", targetModelName=" + targetModelName + "]";
		}
	}
}
