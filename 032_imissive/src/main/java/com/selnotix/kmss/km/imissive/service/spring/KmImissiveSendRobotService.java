/*
 * Runs a workflow robot node for outgoing documents and listens for finished receive flows to
 * resume it. When the send document has co-signing units, execute pauses the node and records a
 * sign relation for the paused process. Each finished receive flow with deliver type "3" can save
 * that unit's opinion, then counts finished co-signs with getSignEndCount. Once that count reaches
 * getSignUnitCount, updateAwakeSign is called for the send document. The send and receive
 * documents are linked through the receive document's fdMainId.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailList;
import com.selnotix.kmss.km.imissive.model.KmImissiveReturnOpinion;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveSignRelation;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReceiveMainService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegDetailListService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReturnOpinionService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSendMainService;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpmservice.node.robotnode.interfaces.RobotNodeService;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowFinish;
import com.selnotix.kmss.util.IDGenerator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

public class KmImissiveSendRobotService extends BaseServiceImp implements
		RobotNodeService, ApplicationListener {
	private IKmImissiveSendMainService kmImissiveSendMainService; // 主表

	public void setKmImissiveSendMainService(
			IKmImissiveSendMainService kmImissiveSendMainService) {
		this.kmImissiveSendMainService = kmImissiveSendMainService;
	}

	private IKmImissiveReturnOpinionService kmImissiveReturnOpinionService; // 保存意见

	public void setKmImissiveReturnOpinionService(
			IKmImissiveReturnOpinionService kmImissiveReturnOpinionService) {
		this.kmImissiveReturnOpinionService = kmImissiveReturnOpinionService;
	}

	private IKmImissiveRegDetailListService kmImissiveRegDetailListService; // 明细对象

	public void setKmImissiveRegDetailListService(
			IKmImissiveRegDetailListService kmImissiveRegDetailListService) {
		this.kmImissiveRegDetailListService = kmImissiveRegDetailListService;
	}

	private IKmImissiveReceiveMainService kmImissiveReceiveMainService; // 收文主表

	public void setKmImissiveReceiveMainService(
			IKmImissiveReceiveMainService kmImissiveReceiveMainService) {
		this.kmImissiveReceiveMainService = kmImissiveReceiveMainService;
	}

	private static Logger logger = LoggerFactory
			.getLogger(KmImissiveSendRobotService.class);

	/**
	 * With a sign unit count of zero or less, this returns without waiting.
	 */
	@Override
	public void execute(TaskExecutionContext context) throws Exception {
		KmImissiveSendMain sendMain = (KmImissiveSendMain) context
				.getMainModel();
		// 当会签单位数大于0时，流程走到会签则暂停执行任务并等待其他流程发来结束信号才继续执行流程。当所有会签单位都处理完毕，则继续执行流程
		if (sendMain.getSignUnitCount() > 0) {
			if (logger.isDebugEnabled()) {
				logger
						.debug(sendMain.getClass() + "进入会签,等待会签结果......");
			}
			// After asking to wait, it records the process instance id, node instance id and
			// activity type, so the paused node can be identified later.
			context.waitForSignal();
			String processId = context.getProcessInstance().getFdId();
			String taskId = context.getNodeInstance().getFdId();
			String activityType = context.getNodeInstance().getFdActivityType();
			KmImissiveSignRelation signRela = new KmImissiveSignRelation(
					processId, activityType, taskId);
			// The relation takes the send document's id as its own id.
			signRela.setFdId(sendMain.getFdId());
			kmImissiveSendMainService.addSign(sendMain, signRela);
		}
	}

	/**
	 * Returns silently in four cases: a null event, a source that is not a receive document, an
	 * event other than flow finish, or a deliver type other than "3".
	 */
	@Override
	public void onApplicationEvent(ApplicationEvent event) {
		if (event == null) {
			return;
		}
		Object obj = event.getSource();
		if (!(obj instanceof KmImissiveReceiveMain)) {
			return;
		}
		// 流程结束时,并且是会签的则执行唤起流程操作
		if (event instanceof Event_SysFlowFinish) {
			try {
				KmImissiveReceiveMain receiveMain = (KmImissiveReceiveMain) obj;
				// A null deliver type throws at this call, and the catch below rethrows it as
				// KmssRuntimeException.
				if (!receiveMain.getFdDeliverType().equals("3")) {// 不是会签情况，直接返回
					return;
				}
				// If no send document matches fdMainId, nothing is saved or counted.
				KmImissiveSendMain sendMain = (KmImissiveSendMain) kmImissiveSendMainService
						.findByPrimaryKey(receiveMain.getFdMainId(),
								KmImissiveSendMain.class, true);
				if (sendMain != null) {
					if (!receiveMain.getFdIsFromOut()) {
						signBackOpinion(receiveMain);// 非外部来文时,保存并回签意见
					}

					// The fixed arguments "1" and "3" are passed as they stand. Example: with a
					// sign unit count of 3, the first two finishes return at the check below, and
					// the third, whose count is 3, wakes the flow.
					int inCount = kmImissiveRegDetailListService
							.getSignEndCount(sendMain.getFdId(), "1", "3");
					if (inCount < sendMain.getSignUnitCount()) {// 实际会签单位数小于会签单位数时,不唤起流程
						return;

					}
					kmImissiveSendMainService.updateAwakeSign(sendMain);// 唤醒流程的动作
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new KmssRuntimeException(e);
			}
		} else {
			return;
		}
	}

	/**
	 * 保存会签意见
	 * 
	 * @param receiveMain
	 */
	private void signBackOpinion(KmImissiveReceiveMain receiveMain)
			throws Exception {
		// Builds a return opinion for the receive document's detail row. It gets a new id and the
		// send document's id, the unit comes from that detail row, and the text comes from the
		// review audit notes. The detail row is then marked with status "7". If no detail row is
		// found, getFdUnit throws, and the exception is wrapped.
		try {
			KmImissiveRegDetailList regDetail = (KmImissiveRegDetailList) kmImissiveRegDetailListService
					.findByPrimaryKey(receiveMain.getFdDetailId());
			KmImissiveReturnOpinion returnOpinion = new KmImissiveReturnOpinion();
			returnOpinion.setFdId(IDGenerator.generateID());
			returnOpinion.setFdImissiveId(receiveMain.getFdMainId());
			returnOpinion.setFdDetailId(receiveMain.getFdDetailId());
			returnOpinion.setFdDeliverType("3");
			returnOpinion.setFdUnit(regDetail.getFdUnit());
			// 从审批过程中获得审批意见
			String docContent = kmImissiveReceiveMainService
					.getAuditNoteByReview(receiveMain);
			returnOpinion.setDocContent(docContent);
			// The opinion is written through the opinion service's base DAO, not through its add
			// method.
			kmImissiveReturnOpinionService.getBaseDao().add(returnOpinion);
			regDetail.setFdStatus("7");// 已签收或已回签
			kmImissiveRegDetailListService.update(regDetail);
		} catch (Exception e) {
			e.printStackTrace();
			throw new KmssRuntimeException(e);
		}
	}
}
