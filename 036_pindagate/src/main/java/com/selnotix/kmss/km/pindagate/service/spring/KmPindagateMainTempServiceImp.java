/*
 * Processes each question's attachment data before handing a questionnaire template to the base
 * service's add or update. The form variants read deletedAttachmentIds from each question's JSON
 * definition, delete those attachments, and write the definition back with that list emptied. The
 * model variants clear each question's statistics and re-point every attachment listed in
 * attachmentIds at that question's id and class name. All four paths skip questions with a blank
 * fdType. The attachment service is looked up lazily and cached in a field.
 */
package com.selnotix.kmss.km.pindagate.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.pindagate.forms.KmPindagateMainTempForm;
import com.selnotix.kmss.km.pindagate.forms.KmPindagateQuestionForm;
import com.selnotix.kmss.km.pindagate.model.KmPindagateMainTemp;
import com.selnotix.kmss.km.pindagate.model.KmPindagateQuestion;
import com.selnotix.kmss.km.pindagate.service.IKmPindagateMainTempService;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class KmPindagateMainTempServiceImp extends BaseServiceImp implements IKmPindagateMainTempService {

	/**
	 * Starts null and is filled on first use, so read it through getSysAttMainService rather than
	 * directly.
	 */
	protected ISysAttMainCoreInnerService sysAttMainService;

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		KmPindagateMainTemp kmPindagateMainTemp = (KmPindagateMainTemp) modelObj;
		// Statistics are cleared on the question objects before super.update saves the template.
		for (KmPindagateQuestion item : kmPindagateMainTemp.getFdItems()) {
			if (StringUtil.isNull(item.getFdType())) {
				continue;
			}

			// 清掉原来的统计数据
			item.setFdStatistic(null);

			// 设置附件归属模块信息
			String fdModelId = item.getFdId();
			String fdModelName = item.getClass().getName();
			String fdQuestionDef = item.getFdQuestionDef();
			// The question definition is a JSON object. Its attachmentIds value is a
			// semicolon-separated string such as "a1;a2", which is split into two keys for the
			// lookup.
			JSONObject jsObj = (JSONObject) JSONValue.parse(fdQuestionDef);
			String attachmentIds = (String) jsObj.get("attachmentIds");
			if (StringUtil.isNotNull(attachmentIds)) {
				String[] attachmentIdsArray = attachmentIds.split(";");
				List<SysAttMain> attList = getSysAttMainService()
						.findByPrimaryKeys(attachmentIdsArray);
				for (SysAttMain sysAttMain : attList) {
					sysAttMain.setFdModelId(fdModelId);
					sysAttMain.setFdModelName(fdModelName);
					// Each attachment gets its new model id and class name and is then saved
					// through the attachment service, one update per record.
					getSysAttMainService().update(sysAttMain);
				}
			}
		}
		super.update(kmPindagateMainTemp);
	}

	@Override
	public void update(IExtendForm form, RequestContext requestContext)
			throws Exception {
		KmPindagateMainTempForm kmPindagateMainTempForm = (KmPindagateMainTempForm) form;
		AutoArrayList itemList = kmPindagateMainTempForm.getFdItems();
		for (int i = 0; i < itemList.size(); i++) {
			KmPindagateQuestionForm item = (KmPindagateQuestionForm) itemList
					.get(i);
			if (StringUtil.isNull(item.getFdType())) {
				continue;
			}
			String fdQuestionDef = item.getFdQuestionDef();
			JSONObject jsObj = (JSONObject) JSONValue.parse(fdQuestionDef);
			String deletedAttachmentIds = (String) jsObj
					.get("deletedAttachmentIds");
			if (StringUtil.isNotNull(deletedAttachmentIds)) {
				String[] deletedAttachmentIdsArray = deletedAttachmentIds
						.split(";");
				getSysAttMainService().delete(deletedAttachmentIdsArray);
				// The emptied list is written back into the form's definition, so the saved JSON
				// no longer names attachments that were just deleted.
				jsObj.put("deletedAttachmentIds", "");
				item.setFdQuestionDef(jsObj.toString());
			}

		}

		// This runs only after every question's definition in the form has been rewritten, so
		// super.update receives the cleaned JSON.
		super.update(form, requestContext);
	}

	@Override
	public String add(IExtendForm form, RequestContext requestContext)
			throws Exception {
		KmPindagateMainTempForm kmPindagateMainTempForm = (KmPindagateMainTempForm) form;
		AutoArrayList itemList = kmPindagateMainTempForm.getFdItems();
		for (int i = 0; i < itemList.size(); i++) {
			KmPindagateQuestionForm item = (KmPindagateQuestionForm) itemList
					.get(i);
			if (StringUtil.isNull(item.getFdType())) {
				continue;
			}
			String fdQuestionDef = item.getFdQuestionDef();
			JSONObject jsObj = (JSONObject) JSONValue.parse(fdQuestionDef);
			String deletedAttachmentIds = (String) jsObj
					.get("deletedAttachmentIds");
			// Unlike the form update, add also skips the literal string "null", so that text is
			// never passed to delete as an ID.
			if (StringUtil.isNotNull(deletedAttachmentIds)
					&& !"null".equals(deletedAttachmentIds)) {
				String[] deletedAttachmentIdsArray = deletedAttachmentIds
						.split(";");
				getSysAttMainService().delete(deletedAttachmentIdsArray);
				jsObj.put("deletedAttachmentIds", "");
				item.setFdQuestionDef(jsObj.toString());
			}

		}

		return super.add(kmPindagateMainTempForm, requestContext);
	}

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		KmPindagateMainTemp kmPindagateMainTemp = (KmPindagateMainTemp) modelObj;
		// Follows the same steps as the model update: clear the statistics, then bind the listed
		// attachments to the question, before super.add stores the template.
		for (KmPindagateQuestion item : kmPindagateMainTemp.getFdItems()) {
			if (StringUtil.isNull(item.getFdType())) {
				continue;
			}

			// 清掉原来的统计数据
			item.setFdStatistic(null);

			// 设置附件归属模块信息
			String fdModelId = item.getFdId();
			String fdModelName = item.getClass().getName();
			String fdQuestionDef = item.getFdQuestionDef();
			JSONObject jsObj = (JSONObject) JSONValue.parse(fdQuestionDef);
			String attachmentIds = (String) jsObj.get("attachmentIds");
			if (StringUtil.isNotNull(attachmentIds)) {
				String[] attachmentIdsArray = attachmentIds.split(";");
				List<SysAttMain> attList = getSysAttMainService()
						.findByPrimaryKeys(attachmentIdsArray);
				for (SysAttMain sysAttMain : attList) {
					sysAttMain.setFdModelId(fdModelId);
					sysAttMain.setFdModelName(fdModelName);
					getSysAttMainService().update(sysAttMain);
				}
			}
		}
		return super.add(kmPindagateMainTemp);
	}

	public ISysAttMainCoreInnerService getSysAttMainService() {
		// Resolved from the Spring context by the bean name sysAttMainService the first time it is
		// needed, then reused afterwards.
		if (sysAttMainService == null) {
			sysAttMainService = (ISysAttMainCoreInnerService) SpringBeanUtil
					.getBean("sysAttMainService");
		}
		return sysAttMainService;
	}
}
