/*
 * Stores stop requests for supervise mains and keeps a matching dynamic entry of type "5" in step
 * with each one. Adding a stop saves it, then saves a dynamic that carries the stop's description
 * and readers. When a workflow-finish event arrives for a stop, the linked main gets status "50"
 * and the stop's readers are merged into that dynamic. Deleting a stop first removes its dynamic
 * by model id, and deleteAllStop deletes every stop of a given main.
 */
package com.selnotix.kmss.km.supervise.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.supervise.model.KmSuperviseDynamic;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMain;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMainStop;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseDynamicService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainPlanService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainStopService;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainModel;
import com.selnotix.kmss.sys.quartz.interfaces.ISysQuartzCoreService;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowFinish;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

public class KmSuperviseMainStopServiceImp extends BaseServiceImp implements
		IKmSuperviseMainStopService, ApplicationListener {
	private IKmSuperviseMainService kmSuperviseMainService;
	private ISysQuartzCoreService sysQuartzCoreService;
	private IKmSuperviseMainPlanService kmSuperviseMainPlanService;
	private IKmSuperviseDynamicService kmSuperviseDynamicService;

	public void setKmSuperviseMainService(
			IKmSuperviseMainService kmSuperviseMainService) {
		this.kmSuperviseMainService = kmSuperviseMainService;
	}

	public void setSysQuartzCoreService(
			ISysQuartzCoreService sysQuartzCoreService) {
		this.sysQuartzCoreService = sysQuartzCoreService;
	}

	/**
	 * Looks the plan service up by bean name on the first call and caches it in the field.
	 */
	public IKmSuperviseMainPlanService getKmSuperviseMainPlanServiceImp() {
		if (kmSuperviseMainPlanService == null) {
			kmSuperviseMainPlanService = (IKmSuperviseMainPlanService) SpringBeanUtil
					.getBean("kmSuperviseMainPlanService");
		}
		return kmSuperviseMainPlanService;
	}

	public void setKmSuperviseDynamicService(
			IKmSuperviseDynamicService kmSuperviseDynamicService) {
		this.kmSuperviseDynamicService = kmSuperviseDynamicService;
	}

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		KmSuperviseMainStop stop = (KmSuperviseMainStop) modelObj;
		KmSuperviseMain main = stop.getKmSuperviseMain();
		// When the main is marked new, its current state is copied into the stop before the stop
		// is saved.
		if (main.getFdIsNew()) {
			stop.copyFrom(main); // 复制文档最新状态到停止更改文档中
		}
		String rtnVal = super.add(modelObj);
		// The dynamic is added after the stop is saved, and records the stop's fdId with this
		// service's model name; updateDynamic later uses that pair to find it.
		addDynamic(stop);
		return rtnVal;
	}

	/**
	 * 添加动态
	 */
	private void addDynamic(KmSuperviseMainStop kmSuperviseMainStop)
			throws Exception {
		KmSuperviseMain main = kmSuperviseMainStop.getKmSuperviseMain();
		// 添加动态
		KmSuperviseDynamic dynamic = new KmSuperviseDynamic();
		dynamic.setDocSubject(main.getDocSubject());
		dynamic.setFdContent(kmSuperviseMainStop.getFdStopDesc());
		dynamic.setFdType("5");
		dynamic.setFdSupervise(main);
		dynamic.setDocCreator(UserUtil.getUser());
		dynamic.setDocCreateTime(new Date());
		dynamic.setFdModelId(kmSuperviseMainStop.getFdId());
		dynamic.setFdModelName(getModelName());
		// Copies the readers into a new list, so the dynamic does not hold the stop's own list
		// object.
		List allReaders = kmSuperviseMainStop.getAuthAllReaders();
		List newAllReaders = new ArrayList();
		newAllReaders.addAll(allReaders);
		dynamic.setAuthAllReaders(newAllReaders);
		kmSuperviseDynamicService.add(dynamic);
	}

	@Override
	public void onApplicationEvent(ApplicationEvent event) {
		// Ignores null events and any event whose source is not a stop.
		if (event == null) {
			return;
		}
		Object obj = event.getSource();
		if (!(obj instanceof KmSuperviseMainStop)) {
			return;
		}

		if (event instanceof Event_SysFlowFinish) {
			KmSuperviseMainStop kmSuperviseMainStop = (KmSuperviseMainStop) obj;
			if (kmSuperviseMainStop instanceof ISysLbpmMainModel) {
				try {
					KmSuperviseMain main = kmSuperviseMainStop
							.getKmSuperviseMain();
					main.setFdOperator(kmSuperviseMainStop.getFdOperator()); // 记录操作人
					// Both docStatus and fdStatus become "50", the code the portlet shows as
					// stopped.
					main.setDocStatus("50");
					main.setFdStatus("50");
					kmSuperviseMainService.update(main);
					updateDynamic(kmSuperviseMainStop);
				} catch (Exception e) {
					// Checked exceptions are rethrown as KmssRuntimeException, because
					// onApplicationEvent cannot declare them.
					throw new KmssRuntimeException(e);
				}
			}
		}
	}

	/**
	 * 更新动态，添加阅读者
	 */
	private void updateDynamic(KmSuperviseMainStop kmSuperviseMainStop)
			throws Exception {
		String fdModelId = kmSuperviseMainStop.getFdId();
		String fdModelName = getModelName();
		// Finds the dynamic written by addDynamic through the stop's fdId and model name; the
		// stop's readers and the dynamic's list then go to ArrayUtil.concatTwoList, and the
		// dynamic's list is set back and saved.
		KmSuperviseDynamic dynamic = kmSuperviseDynamicService
				.findByModelIdAndModelName(fdModelId, fdModelName);
		List authAllReaders = kmSuperviseMainStop.getAuthAllReaders();
		List allReaders = dynamic.getAuthAllReaders();
		ArrayUtil.concatTwoList(authAllReaders, allReaders);
		dynamic.setAuthAllReaders(allReaders);
		kmSuperviseDynamicService.update(dynamic);
	}

	@Override
	public void deleteAllStop(String fdId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("kmSuperviseMainStop.fdId");
		hqlInfo
				.setWhereBlock(" kmSuperviseMainStop.kmSuperviseMain.fdId=:fdId ");
		hqlInfo.setParameter("fdId", fdId);
		// Selects only the ids of the main's stops; a null or empty result deletes nothing.
		List<String> list = this.findList(hqlInfo);
		if (list != null && list.size() > 0) {
			this.delete(list.toArray(new String[] {}));
		}
	}

	@Override
	public void delete(IBaseModel modelObj) throws Exception {
		// The dynamic is removed before the stop itself.
		kmSuperviseDynamicService.deleteByModelId(modelObj.getFdId());
		super.delete(modelObj);
	}
}
