/*
 * Creates one multidoc knowledge document from a batch import module: it fills in the subject,
 * category, creator and a single author entry, and can reject a repeated subject. It then stores
 * the uploaded file as an attachment and finally saves the document and runs its workflow while
 * acting as the creator. The order matters: the category is set before the subject check, the
 * attachment is linked to the document before it is persisted, and persistence and workflow start
 * happen together inside the user switch. All collaborating services are injected through the
 * setters before storage is called.
 */
package com.selnotix.kmss.kms.multidoc.service.spring;

import com.selnotix.kmss.kms.common.exception.KmsRepeatException;
import com.selnotix.kmss.kms.common.interfaces.IKmsIstorageBatchModuleService;
import com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeCategory;
import com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeMainAuthor;
import com.selnotix.kmss.kms.knowledge.service.IKmsKnowledgeCategoryService;
import com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge;
import com.selnotix.kmss.kms.multidoc.service.IKmsMultidocKnowledgeService;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.authentication.background.IBackgroundAuthService;
import com.selnotix.kmss.sys.doc.model.SysDocAuthor;
import com.selnotix.kmss.sys.property.util.SysPropertyUtil;
import com.selnotix.kmss.sys.workflow.engine.WorkflowEngineContext;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfProcessSubService;
import com.selnotix.kmss.util.Runner;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KmsMultidocIstorageBatchService implements IKmsIstorageBatchModuleService {

	private Logger logger = LoggerFactory.getLogger(this.getClass());
	private ISysAttMainCoreInnerService sysAttMainService;
	private IKmsKnowledgeCategoryService kmsKnowledgeCategoryService;
	private IKmsMultidocKnowledgeService kmsMultidocKnowledgeService;
	/**
	 * Holds the service that runs the save and workflow steps under the creator's identity; it is
	 * the only field declared public.
	 */
	public IBackgroundAuthService backgroundAuthService;
	private ISysWfProcessSubService sysWfProcessSubService;

	public void setSysAttMainService(ISysAttMainCoreInnerService sysAttMainService) {
		this.sysAttMainService = sysAttMainService;
	}

	public void setKmsKnowledgeCategoryService(IKmsKnowledgeCategoryService kmsKnowledgeCategoryService) {
		this.kmsKnowledgeCategoryService = kmsKnowledgeCategoryService;
	}

	public void setKmsMultidocKnowledgeService(IKmsMultidocKnowledgeService kmsMultidocKnowledgeService) {
		this.kmsMultidocKnowledgeService = kmsMultidocKnowledgeService;
	}

	public void setBackgroundAuthService(IBackgroundAuthService backgroundAuthService) {
		this.backgroundAuthService = backgroundAuthService;
	}

	public void setSysWfProcessSubService(ISysWfProcessSubService sysWfProcessSubService) {
		this.sysWfProcessSubService = sysWfProcessSubService;
	}

	@Override
	public void storage(KmsIstorageModule module) throws Exception {
		KmsMultidocKnowledge kmsMultidocKnowledge = new KmsMultidocKnowledge();
		kmsMultidocKnowledge.setDocSubject(module.getFdName());
		// 文档分类
		KmsKnowledgeCategory cate = (KmsKnowledgeCategory)kmsKnowledgeCategoryService.findByPrimaryKey(module.getFdCategoryId());
		kmsMultidocKnowledge.setDocCategory(cate);
		// 是否检测名称重复
		if(module.getCheckSubject()) {
			// The subject check receives the document with both subject and category already set,
			// which is why the category lookup comes first.
			JSONObject validInfo = kmsMultidocKnowledgeService.checkSubject(kmsMultidocKnowledge);
			// The result is read as a Boolean under the key fdIsExist; when it is true the
			// document is logged with its category name and subject, then KmsRepeatException
			// aborts this storage call.
			boolean exist = (Boolean)validInfo.get("fdIsExist");
			if(exist) {
				logger.error("分类：{}, 文档：{}, 已经存在，该文档知识仓库批量入库定时任务中被忽略", cate.getFdName(), kmsMultidocKnowledge.getDocSubject());
				throw new KmsRepeatException();
			}
		}
		kmsMultidocKnowledge.setDocCreator(module.getDocCreator());
		// The status value "20", zero expiry, no index pinning and a zero delete flag are fixed
		// for every imported document; the module does not supply them.
		kmsMultidocKnowledge.setDocStatus("20");
		kmsMultidocKnowledge.setDocExpire(0L);
		kmsMultidocKnowledge.setDocIsIndexTop(false);
		kmsMultidocKnowledge.setDocCreateTime(new Date());
		kmsMultidocKnowledge.setDocDeleteFlag(0);
		kmsMultidocKnowledge.setDocType(KmsMultidocKnowledge.class.getName());
		// The author list always has exactly one entry: the creator, with author flag 0 and a
		// back-reference to this document.
		KmsKnowledgeMainAuthor kmsKnowledgeMainAuthor = new KmsKnowledgeMainAuthor();
		kmsKnowledgeMainAuthor.setFdAuthorFag(0);
		kmsKnowledgeMainAuthor.setFdSysOrgElement(kmsMultidocKnowledge.getDocCreator());
		kmsKnowledgeMainAuthor.setFdSysDocBaseInfo(kmsMultidocKnowledge);
		List<SysDocAuthor> fdDocAuthorList = new ArrayList<>();
		fdDocAuthorList.add(kmsKnowledgeMainAuthor);
		kmsMultidocKnowledge.setFdDocAuthorList(fdDocAuthorList);
		// 保存附件
		InputStream file = module.getFdFile();
		// The attachment is registered under the key "attachment" against the not-yet-saved
		// document, and its size is whatever file.available() reports at this moment, before the
		// stream is consumed.
		SysAttMain sysAttMain = sysAttMainService.addAttachment(kmsMultidocKnowledge, "attachment", file, module.getFdFileName(), "byte", Double.valueOf(file.available()),null);
		// The creator id is copied onto the attachment and written back with a separate update,
		// since addAttachment is not given the creator.
		sysAttMain.setFdCreatorId(kmsMultidocKnowledge.getDocCreator().getFdId());
		sysAttMainService.update(sysAttMain);
		// 分类的扩展属性文件路径
		kmsMultidocKnowledge.setExtendFilePath(SysPropertyUtil.getExtendFilePath(cate));
		// 通知设置
		kmsMultidocKnowledge.setFdIsNotify("0");
		// Notification is turned off with an empty recipient list so that the batch save does not
		// notify anyone.
		kmsMultidocKnowledge.setFdNotifyTypeForUpdate("0");
		kmsMultidocKnowledge.setFdNotifyPersons(new ArrayList<>());
		// switchUser runs the runner as the document creator and passes the document in as its
		// parameter; inside, the document is persisted through the base DAO first, then a workflow
		// context is built under the "mainDoc" key for its category and started with doAction.
		backgroundAuthService.switchUser(kmsMultidocKnowledge.getDocCreator(), new Runner() {
			@Override
			public Object run(Object parameter) throws Exception {
				KmsMultidocKnowledge doc = (KmsMultidocKnowledge) parameter;
				kmsMultidocKnowledgeService.getBaseDao().add(doc);
				WorkflowEngineContext subContext = sysWfProcessSubService.init(doc, "mainDoc", doc.getDocCategory(), "mainDoc");
				sysWfProcessSubService.doAction(subContext, doc);
				return null;
			}
		}, kmsMultidocKnowledge);
	}
}
