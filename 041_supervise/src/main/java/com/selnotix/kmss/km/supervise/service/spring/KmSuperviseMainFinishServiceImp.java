/*
 * Manages completion records of a supervised item. Saving a record also writes a type "4" dynamic
 * entry that points back at it by id and model name. When that record's workflow-finish event
 * arrives, the parent item takes over the record's operator, description and real finish time, is
 * given status "40" and is saved, and the dynamic is then found again through the same id and
 * model name pair. Deleting a record removes its dynamics first, and two lookups by item id serve
 * bulk deletion and listing of completed records.
 */
package com.selnotix.kmss.km.supervise.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.supervise.model.KmSuperviseDynamic;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMain;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMainFinish;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseDynamicService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainFinishService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainPlanService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainService;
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

/**
 * 事项监察完成情况
 */
@SuppressWarnings("unchecked")
public class KmSuperviseMainFinishServiceImp extends BaseServiceImp implements
		IKmSuperviseMainFinishService,ApplicationListener {

	/**
	 * Used only by the event handler to save the parent item when a completion workflow ends; it
	 * is injected through its setter.
	 */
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
	 * Resolves the plan service from the Spring context by bean name on the first call and caches
	 * it in the field, so later calls reuse the same instance.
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

	/**
	 * 创建完成情况
	 */
	public String add(IBaseModel modelObj) throws Exception {
		// The model must be a completion record whose parent item is already set; when the item is
		// flagged new, the item's data is copied onto the record before the base save.
		KmSuperviseMainFinish finish = (KmSuperviseMainFinish) modelObj;
		KmSuperviseMain main = finish.getKmSuperviseMain();
		// 第一次修改完成情况，通过复制构进行添加
		if (main.getFdIsNew()) {
			finish.copyFrom(main);
		}

		String rtnVal = super.add(modelObj);// 保存事项监察完成情况

		// 添加动态
		addDynamic(finish);

		return rtnVal;

	}

	/**
	 * 添加事项的动态信息
	 * 
	 * @param kmSuperviseMainFinish
	 * @throws Exception
	 */
	private void addDynamic(KmSuperviseMainFinish kmSuperviseMainFinish)
			throws Exception {
		KmSuperviseMain main = kmSuperviseMainFinish.getKmSuperviseMain();
		KmSuperviseDynamic dynamic = new KmSuperviseDynamic();

		dynamic.setDocSubject(main.getDocSubject());// 标题
		dynamic.setFdContent(kmSuperviseMainFinish.getFdFinishDesc()); // 完成情况
		dynamic.setFdType("4"); // 类型
		dynamic.setFdSupervise(main); // 事项

		dynamic.setDocCreator(UserUtil.getUser()); // 当前操作者
		dynamic.setDocCreateTime(new Date()); // 创建时间

		// The dynamic is tied to this record only by id plus model name; updateDynamic and delete
		// find it again through that same pairing.
		dynamic.setFdModelId(kmSuperviseMainFinish.getFdId());
		dynamic.setFdModelName(getModelName()); // 动态所关联的完成情况模型名

		// 设置阅读者
		List allReaders = kmSuperviseMainFinish.getAuthAllReaders();
		// Readers are copied into a new list so the dynamic and the completion record never share
		// one list instance.
		List newAllReaders = new ArrayList();
		newAllReaders.addAll(allReaders);
		dynamic.setAuthAllReaders(newAllReaders);

		kmSuperviseDynamicService.add(dynamic);
	}

	/**
	 * 完成情况流程结束后，更新事项的完成状态及动态信息
	 */
	@SuppressWarnings({ "rawtypes" })
	@Override
	public void onApplicationEvent(ApplicationEvent event) {
		// Events whose source is not a completion record are ignored, and only a flow-finish event
		// on a workflow-enabled record changes anything.
		if (event == null)
			return;
		Object obj = event.getSource();
		if (!(obj instanceof KmSuperviseMainFinish))
			return;
		if (event instanceof Event_SysFlowFinish) {// 流程结束
			KmSuperviseMainFinish kmSuperviseMainFinish = (KmSuperviseMainFinish) obj;
			if (kmSuperviseMainFinish instanceof ISysLbpmMainModel) {
				try {
					KmSuperviseMain main = kmSuperviseMainFinish.getKmSuperviseMain();
					main.setFdOperator(kmSuperviseMainFinish.getFdOperator());
					// Document status and item status are both set to "40", and the item is saved
					// before its dynamic is touched.
					main.setDocStatus("40");
					main.setFdStatus("40");
					main.setFdFinishDesc(kmSuperviseMainFinish.getFdFinishDesc());//完成情况
					main.setFdRealFinishTime(kmSuperviseMainFinish.getFdRealFinishTime());//实际完成时间
					kmSuperviseMainService.update(main);
					//更新事项动态信息
					updateDynamic(kmSuperviseMainFinish);
				} catch (Exception e) {
					// The listener method cannot throw checked exceptions, so any failure is
					// rethrown unchecked to the event publisher.
					throw new KmssRuntimeException(e);
				}
			}
		}

	}

	/**
	 * 更新事项的动态信息
	 * 
	 * @param kmSuperviseMainFinish
	 * @throws Exception
	 */
	private void updateDynamic(KmSuperviseMainFinish kmSuperviseMainFinish)
			throws Exception {
		String fdModelId = kmSuperviseMainFinish.getFdId();
		String fdModelName = getModelName();//动态所关联的完成情况模型名
		// Looks up the dynamic that addDynamic wrote, using the same id and model name pair; its
		// reader list is passed with the record's readers to ArrayUtil.concatTwoList and then
		// stored back before saving.
		KmSuperviseDynamic dynamic = kmSuperviseDynamicService
				.findByModelIdAndModelName(fdModelId, fdModelName);

		List authAllReaders = kmSuperviseMainFinish.getAuthAllReaders();
		List allReaders = dynamic.getAuthAllReaders();
		ArrayUtil.concatTwoList(authAllReaders, allReaders);

		dynamic.setAuthAllReaders(allReaders);

		kmSuperviseDynamicService.update(dynamic); // 更新动态信息
	}

	/**
	 * 删除事项下的所有完成情况
	 */
	public void deleteAllFinish(String fdId) throws Exception {
		// Selects only the ids of the item's completion records and deletes them in one call;
		// nothing is deleted when the item has none.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("kmSuperviseMainFinish.fdId");
		hqlInfo
				.setWhereBlock(" kmSuperviseMainFinish.kmSuperviseMain.fdId=:fdId ");
		hqlInfo.setParameter("fdId", fdId);
		List<String> list = findList(hqlInfo);
		if (list != null && list.size() > 0) {
			delete(list.toArray(new String[0]));
		}
	}
	
	@Override
    public void delete(IBaseModel modelObj) throws Exception {
		// Dynamics tied to this record's id are removed before the record itself, so no dynamic is
		// left pointing at a deleted record.
		kmSuperviseDynamicService.deleteByModelId(modelObj.getFdId());
		super.delete(modelObj);
	}
    /**
     * 获取所有完成的完成情况 
     */
    public List<KmSuperviseMainFinish> findKmSuperviseMainFinishByMainId(String fdMainId) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        // Limits the result to the item's records with docStatus '30' and sorts them by id,
        // highest first.
        hqlInfo.setWhereBlock(" kmSuperviseMainFinish.kmSuperviseMain.fdId=:fdMainId and kmSuperviseMainFinish.docStatus = '30' ");
        hqlInfo.setParameter("fdMainId", fdMainId);
        hqlInfo.setOrderBy(" kmSuperviseMainFinish.fdId desc");
        return findList(hqlInfo);    
    }

}
