/*
 * Main SMS message service. Adding a message first sends it as a notification to all its receivers
 * and then saves it. updateSendNotify tells one person about an existing message. getSmsDataList
 * narrows a page of messages down to those addressed to one receiver. Both notification paths go
 * through the injected core notify service, which must be set before either is called.
 */
package com.selnotix.kmss.sys.sms.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.notify.interfaces.NotifyReplace;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.sms.model.SysSmsMain;
import com.selnotix.kmss.sys.sms.service.ISysSmsMainService;
import com.selnotix.kmss.sys.sms.service.ISysSmsSortofpeopleService;
import com.selnotix.kmss.util.ResourceUtil;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.List;

public class SysSmsMainServiceImp extends BaseServiceImp implements
		ISysSmsMainService {
	private ISysSmsSortofpeopleService sysSmsSortofpeopleService;
	
	/**
	 * 通知
	 */
	private ISysNotifyMainCoreService sysNotifyMainCoreService;

	public ISysNotifyMainCoreService getSysNotifyMainCoreService() {
		return sysNotifyMainCoreService;
	}

	public void setSysNotifyMainCoreService(
			ISysNotifyMainCoreService sysNotifyMainCoreService) {
		this.sysNotifyMainCoreService = sysNotifyMainCoreService;
	}

	@Override
	public Page getSmsDataList(String parentId, HQLInfo hqlInfo)
			throws Exception {
		// The database query applies paging first, so the receiver filter below works only on the
		// rows of that one page, and the totals count matches within it.
		Page page = getBaseDao().findPage(hqlInfo);
		List<SysSmsMain> allSmsList = (List<SysSmsMain>) page.getList();
		Page dataList = new Page();
		if (allSmsList.size() > 0) {
			for (int i = 0; i < allSmsList.size(); i++) {
				SysSmsMain sysSmsMain = allSmsList.get(i);
				List recivePeopleList = sysSmsMain.getFdRecPersons();
				if (recivePeopleList.size() > 0) {
					for (int j = 0; j < recivePeopleList.size(); j++) {
						SysOrgElement sysOrgElement = (SysOrgElement) recivePeopleList
								.get(j);
						// A message is added once for each receiver entry whose fdId equals
						// parentId.
						if (sysOrgElement.getFdId().equals(parentId)) {
							dataList.getList().add(sysSmsMain);
						}
					}
				}
				// The paging values are recomputed after every message, so the caller sees the
				// state left by the last pass.
				int total = dataList.getList().size();
				dataList.setRowsize(hqlInfo.getRowSize());
				dataList.setPageno(hqlInfo.getPageNo());
				dataList.setTotalrows(total);
				dataList.excecute();
			}
		}
		int allSize = dataList.getList().size();
		return dataList;
	}

	public void setSysSmsSortofpeopleService(
			ISysSmsSortofpeopleService sysSmsSortofpeopleService) {
		this.sysSmsSortofpeopleService = sysSmsSortofpeopleService;
	}
	public void updateSendNotify(SysSmsMain sysSmsMain, SysOrgElement person,String fdNotifyType)throws Exception {
		NotifyContext notifyContext = sysNotifyMainCoreService
				.getContext("sys-sms:sysSmsMain.fdNotifyType");
		notifyContext.setNotifyType(fdNotifyType);
		notifyContext.setFlag(2);
		List targets = new ArrayList();
		targets.add(person);
		notifyContext.setNotifyTarget(targets);
		// The subject is the sys-sms sysSmsMain.fdNotify text followed by the message body, and
		// the body also fills the fdNotifyTitle placeholder.
		notifyContext.setSubject(ResourceUtil.getString("sysSmsMain.fdNotify",
				"sys-sms") + sysSmsMain.getDocContent());
		NotifyReplace notifyReplace = new NotifyReplace();
		notifyReplace.addReplaceText("sys-sms:sysSmsMain.fdNotifyTitle",
				sysSmsMain.getDocContent());
		sysNotifyMainCoreService.sendNotify(sysSmsMain,
				notifyContext, notifyReplace);
		
	}
	
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		// The notification goes out before super.add saves the message, so if sending throws, this
		// call stores nothing.
		NotifyContext context = sysNotifyMainCoreService
				.getContext("sys-sms:sysSmsMain.mobile");
		SysSmsMain sysSmsMain = (SysSmsMain) modelObj;
		context.setSubject(sysSmsMain.getDocContent());
		List targets = new ArrayList();
		targets.addAll(sysSmsMain.getFdRecPersons());
		context.setNotifyTarget(targets);
				// No model and no replacement text are passed, so receivers get the raw message
				// body as the subject.
				sysNotifyMainCoreService.sendNotify(
				null, context, null);
		
		return super.add(modelObj);
	}

}
