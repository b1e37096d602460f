/*
 * Authorization check for submitting supervise feedback. A request passes only when the main
 * record exists and has docStatus "30". Then fdType "1" (stage) allows only the main sponsor, and
 * fdType "0" (measure) allows the task sponsor, unit liaisons or configured departments according
 * to the record's switches. Every other case is denied.
 */
package com.selnotix.kmss.km.supervise.service.spring;

import com.selnotix.kmss.km.supervise.model.KmSuperviseMain;
import com.selnotix.kmss.km.supervise.model.KmSuperviseParamConfig;
import com.selnotix.kmss.km.supervise.model.KmSuperviseTask;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainService;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KmSuperviseBackValidator implements IAuthenticationValidator {
	private Log logger = LogFactory.getLog(KmSuperviseBackValidator.class);
	private IKmSuperviseMainService kmSuperviseMainService;

	public void setKmSuperviseMainService(
			IKmSuperviseMainService kmSuperviseMainService) {
		this.kmSuperviseMainService = kmSuperviseMainService;
	}

	@Override
	public boolean validate(ValidatorRequestContext validatorContext)
			throws Exception {
		// A missing fdMainId or an unknown fdType ends in false rather than an exception.
		String fdMainId = validatorContext.getParameter("fdMainId");
		String fdType = validatorContext.getParameter("fdType");
		String fdTaskId = validatorContext.getParameter("fdTaskId");
		KmSuperviseMain kmSuperviseMain = (KmSuperviseMain) kmSuperviseMainService
				.findByPrimaryKey(fdMainId);
		if (kmSuperviseMain != null && "30".equals(kmSuperviseMain
				.getDocStatus())) { // 督办流程只有发布状态才可以进行反馈
			if ("1".equals(fdType)) {
				return validateStage(kmSuperviseMain);
			} else if ("0".equals(fdType)) {
				return validateTask(kmSuperviseMain, fdTaskId);
			}
		}
		return false;
	}

	/**
	 * 验证措施反馈权限
	 * 
	 * @return
	 * @throws Exception
	 */
	private boolean validateTask(KmSuperviseMain kmSuperviseMain,
			String fdTaskId) throws Exception {
		// 挂靠机构
		boolean fdSysUnitEnable = kmSuperviseMain.getFdSysUnitEnable();
		List<KmSuperviseTask> tasks = kmSuperviseMain.getFdSuperviseTask();
		// Matching is by id string, unlike the object equality used in the list-building service.
		String userId = UserUtil.getUser().getFdId();
		// 如果开启登记单位参与反馈权限，则对相同登记单位下的单位联络人有权限进行反馈
		for (KmSuperviseTask task : tasks) {
			// With a blank fdTaskId every task is checked, so being eligible for any task of the
			// record grants access; with an id given, only that task counts.
			if (StringUtil.isNotNull(fdTaskId)
					&& !task.getFdId().equals(fdTaskId)) {
				continue;
			}
			// Liaisons of the task's own registered unit pass whenever the unit switch is on,
			// whatever the feedback setting.
			if (fdSysUnitEnable) {
				KmImissiveUnit fdUnit = task.getFdSysUnit();
				if (fdUnit != null) {
					List<SysOrgElement> superviseLiaison = fdUnit
							.getFdSuperViseLiaison();
					if (superviseLiaison != null && superviseLiaison.size() > 0) {
						for (SysOrgElement sysOrgElement : superviseLiaison) {
							if (userId.equals(sysOrgElement.getFdId())) {
								return true;
							}
						}
					}
				}
			}

			// 若措施责任人为自己，则有反馈权限
			SysOrgPerson fdSponsor = task.getFdSponsor();
			if (fdSponsor != null && userId.equals(fdSponsor.getFdId())) {
				return true;
			}

			// The system setting is read again on each loop pass; a blank per-record value falls
			// back to it.
			KmSuperviseParamConfig paramConfig = new KmSuperviseParamConfig();
			// 系统参数里反馈开启状态
			String feedbackEnable = paramConfig.getFeedbackEnable();
			// 督办主送是否开启反馈权限
			String fdFeedbackEnable = kmSuperviseMain.getFdFeedbackEnable();
			if (StringUtil.isNull(fdFeedbackEnable)) {
				fdFeedbackEnable = feedbackEnable;
			}
			if ("true".equals(fdFeedbackEnable)) {
				// With the unit switch on, the liaisons of the other units also qualify. With it
				// off, the task's configured departments or persons qualify instead, and are
				// matched by their own id.
				if (fdSysUnitEnable) {
					List<KmImissiveUnit> otherUnits = task.getFdOtherUnits();
					if (otherUnits != null && otherUnits.size() > 0) {
						for (KmImissiveUnit kmImissiveUnit : otherUnits) {
							List<SysOrgElement> superviseLiaison = kmImissiveUnit
									.getFdSuperViseLiaison();
							if (superviseLiaison != null
									&& superviseLiaison.size() > 0) {
								for (SysOrgElement sysOrgElement : superviseLiaison) {
									if (userId.equals(sysOrgElement.getFdId())) {
										return true;
									}
								}
							}
						}
					}
				}
				// 未开启登记单位参与反馈，但督办参数开启部门参与反馈，则相同部门下人有权限
				else {
					List<SysOrgElement> fdOUnits = task.getFdOUnits();
					if (fdOUnits != null && fdOUnits.size() > 0) {
						for (SysOrgElement sysOrgElement : fdOUnits) {// 措施配置的部门/人员
							if (userId.equals(sysOrgElement.getFdId())) {
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * 验证阶段反馈权限
	 * 
	 * @return
	 * @throws Exception
	 */
	private boolean validateStage(KmSuperviseMain kmSuperviseMain)
			throws Exception {
		// Only the sponsor of the main record passes. A record without a sponsor denies everyone.
		SysOrgPerson fdSponsor = kmSuperviseMain.getFdSponsor();
		if (fdSponsor != null) {
			String fdSponsorId = fdSponsor.getFdId();
			if (UserUtil.getUser().getFdId().equals(fdSponsorId)) {// 当前是主办人员
				return true;
			}
		}
		return false;
	}
}
