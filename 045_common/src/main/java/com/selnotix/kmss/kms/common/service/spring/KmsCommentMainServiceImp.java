/*
 * Saves comments on documents and keeps the commented document's comment count in step. The form
 * path decodes the content and rewrites @mentions into profile links through the at-user service.
 * It then notifies the mentioned users, records the mentions and saves the comment. Adding a
 * comment raises the count on the main model by one and deleting lowers it by one, when that model
 * carries a count.
 */
package com.selnotix.kmss.kms.common.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreInnerServiceImp;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.common.forms.KmsCommentMainForm;
import com.selnotix.kmss.kms.common.interfaces.comment.IKmsCommentCountModel;
import com.selnotix.kmss.kms.common.interfaces.comment.IKmsCommentModel;
import com.selnotix.kmss.kms.common.model.KmsCommentMain;
import com.selnotix.kmss.kms.common.service.IKmsCommentMainService;
import com.selnotix.kmss.kms.common.service.IKmsCommonAtUserService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.net.URLDecoder;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 评论主表 服务接口实现
 */
public class KmsCommentMainServiceImp extends BaseCoreInnerServiceImp implements
		IKmsCommentMainService {
	/**
	 * 人员服务接口
	 */
	private ISysOrgElementService sysOrgElementService;
	public void setSysOrgElementService(ISysOrgElementService sysOrgElementService) {
		this.sysOrgElementService = sysOrgElementService;
	}

	/**
	 * 消息通知服务接口
	 */
	private com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService sysNotifyMainCoreService;
	public void setSysNotifyMainCoreService(ISysNotifyMainCoreService sysNotifyMainCoreService) {
		this.sysNotifyMainCoreService = sysNotifyMainCoreService;
	}

	/**
	 * @指定人员服务接口
	 */
	private IKmsCommonAtUserService kmsCommonAtUserService;
	public void setKmsCommonAtUserService(IKmsCommonAtUserService kmsCommonAtUserService) {
		this.kmsCommonAtUserService = kmsCommonAtUserService;
	}
    /**
     * Stamps the creation time and sets the current user as commentator before the base add runs,
     * then adds 1 to the main document's comment count.
     */
    @Override
    public String add(IBaseModel modelObj) throws Exception {
    	KmsCommentMain commentMain = (KmsCommentMain) modelObj;
    	commentMain.setDocCreateTime(new Date());
    	commentMain.setDocCommentator(UserUtil.getUser());

        String fdId = super.add(modelObj);
        updateCommentCount(commentMain, 1);
        return fdId;
    }
    /**
     * The order matters: filter the mentions, convert the form, extract user ids, notify, write
     * at-records, then save through add(IBaseModel) so the timestamp and the count update still
     * apply.
     */
    @Override
	public String add(IExtendForm form, RequestContext requestContext)
			throws Exception {
    	KmsCommentMainForm commentForm = (KmsCommentMainForm) form;
    	String commentContent = "";
		// When _mobile is "1" the content is used as sent. Any other value, or no value,
		// URL-decodes it as UTF-8, so non-mobile clients must send encoded text.
		String _mobile = requestContext.getParameter("_mobile");
		if ("1".equals(_mobile)) {
			commentContent = commentForm.getFdCommentContent();
		} else {
			commentContent = URLDecoder.decode(commentForm.getFdCommentContent(), "utf-8");
		}
    	//过滤@标签
		commentContent = kmsCommonAtUserService.filterAtArea(commentContent,requestContext);
		commentForm.setFdCommentContent(commentContent);
		UserOperHelper.logAdd(this.getModelName());
		IBaseModel model = convertFormToModel(commentForm, null, requestContext);
		//@用户
		List<String> userIdList = kmsCommonAtUserService.getUserIds(commentContent, requestContext);
		this.sendNotifyByIds(userIdList, model);//发通知
		kmsCommonAtUserService.addAtRecord(userIdList, model.getFdId(), requestContext);
		return this.add(model);
	}
    /**
     * 数组通知用户
     * @param notifyUserIds
     * @param model
     * @throws Exception
     */
    public void sendNotifyByIds(List<String> notifyUserIds, IBaseModel model) throws Exception{
		int listSize = notifyUserIds.size();
		String[] notifyIdArr = notifyUserIds.<String>toArray(new String[listSize]);
		List orgElemList = sysOrgElementService.findByPrimaryKeys(notifyIdArr);
		KmsCommentMain commentMain=(KmsCommentMain) model;
		String fdModelId=commentMain.getFdModelId();
		String fdModelName=commentMain.getFdModelName();
		String docUrl = "";
		// The link stays empty unless both the model name and the id are set and the document is
		// found.
		if (StringUtil.isNotNull(fdModelName) && StringUtil.isNotNull(fdModelId)) {
			SysDictModel docModel = SysDataDict.getInstance().getModel(fdModelName);
			IBaseService baseService = (IBaseService) SpringBeanUtil.getBean(docModel.getServiceBean());
			IBaseModel baseModel = baseService.findByPrimaryKey(fdModelId);
			if (baseModel != null) {
				docUrl = ModelUtil.getModelUrl(baseModel);
			}
		}
		NotifyContext notifyContext = sysNotifyMainCoreService.getContext("kms-common:kmsCommentMain.notify");
		notifyContext.setNotifyType("todo");
		notifyContext.setNotifyTarget(orgElemList);
        notifyContext.setLink(docUrl);
        notifyContext.setFlag(2);
		// 提醒通知@人员
		HashMap replaceMap = new HashMap();
		// The docSubject placeholder is always filled with an empty string.
		replaceMap.put("docSubject", "");
		sysNotifyMainCoreService.send(commentMain, notifyContext, replaceMap);
	}
    /**
     * Lowers the count before the row is removed. It deletes through the DAO directly rather than
     * the base delete.
     */
    @Override
    public void delete(IBaseModel modelObj) throws Exception {
    	KmsCommentMain model = (KmsCommentMain) modelObj;

        updateCommentCount(model, -1);

        UserOperHelper.logDelete(model);
        getBaseDao().delete(model);
    }

    /**
     * A null count falls back to max(incre, 0). Example: null with +1 gives 1, null with -1 gives
     * 0, and 5 with -1 gives 4. Main models that do not carry a count are left unchanged.
     */
    private void updateCommentCount(KmsCommentMain model, int incre) throws Exception {
    	IKmsCommentModel mainModel = (IKmsCommentModel) getMainModel(model);
        // 检查是否需要更新评论数量
        if (mainModel instanceof IKmsCommentCountModel) {
            IKmsCommentCountModel countModel = (IKmsCommentCountModel) mainModel;
            Integer commentCount = countModel.getDocCommentCount();
            countModel.setDocCommentCount(commentCount != null ? commentCount + incre : Math.max(incre, 0));
            saveMainModel(mainModel);
        }
    }

}
