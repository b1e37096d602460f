/*
 * Calculates the integral earned by the target of a logged action, such as a document. Compared
 * with the person calculation, it uses the rule's object-side values and adds a level factor
 * derived from the log's operate method and parameter. saveDetail stores one target detail record;
 * when the context names an owner, it looks up that organisation element to fill in the owner's
 * name and department.
 */
package com.selnotix.kmss.kms.integral.calculate;

import com.selnotix.kmss.kms.integral.model.KmsIntegralTargetDetail;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralTargetDetailService;
import com.selnotix.kmss.kms.log.model.KmsLogApp;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

/**
 * 计算目标积分
 * 
 * @Path com.selnotix.kmss.kms.integral.calculate.KmsIntegralTargetCalculate
 */
public class KmsIntegralTargetCalculate extends AbstractKmsIntegralCalculate {

	/**
	 * 知识的积分数据服务类
	 */
	IKmsIntegralTargetDetailService kmsIntegralTargetDetailService = null;

	public void setKmsIntegralTargetDetailService(
			IKmsIntegralTargetDetailService kmsIntegralTargetDetailService) {
		this.kmsIntegralTargetDetailService = kmsIntegralTargetDetailService;
	}

	/**
	 * Used only in saveDetail, and only when the context has a non-null owner.
	 */
	private ISysOrgCoreService sysOrgCoreService;

	public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}

	/**
	 * 经验值计算公式【公式结构：系数-业务规则】【模块-业务规则】*【服务器设置】*【等级系数】。
	 * 系统经验值应等于个人经验值总和
	 * 
	 * @param logContext
	 * @return
	 * @throws Exception
	 */
	@Override
	protected int calculateExp(KmsLogContext logContext) throws Exception {
		// Same factors as the person calculation, plus a level factor placed between the rule
		// value and the role balance.
		return calculate(getRuleExp(logContext), getLevelFactor(logContext),
				getRoleBalance(logContext), logContext.getModuleBalance(),
				logContext.getCategoryBalance());
	}

	/**
	 * 铜板兑换系统金币，系统金币等于经验值
	 * 
	 * @param logContext
	 * @return
	 * @throws Exception
	 */
	@Override
	protected int calculateRiches(KmsLogContext logContext) throws Exception {
		return calculate(getRuleRiches(logContext), getLevelFactor(logContext),
				getRoleBalance(logContext), logContext.getModuleBalance(),
				logContext.getCategoryBalance());
	}

	/**
	 * 获取等级系数 根据不同的操作目标规则规则获取等级系数
	 * 
	 * @param logContext
	 * @return
	 * @throws Exception
	 */
	private float getLevelFactor(KmsLogContext logContext) throws Exception {
		KmsLogApp log = logContext.getLog();
		// The factor is 1 unless the method is evaluation or introduce and the parameter is all
		// digits.
		return KmsInteralLevelFactor.getFactorValue(log.getFdOprateMethod(),
				log.getFdParam());
	}

	/**
	 * 获得经验值计算公式
	 * 
	 * @return
	 */
	private int getRuleExp(KmsLogContext logContext) {
		// Reads the object-side experience value rather than the person-side one.
		return getRule(logContext).getFdObjectExpValue();
	}

	/**
	 * 获得铜板值计算公式
	 * 
	 * @return
	 */
	private int getRuleRiches(KmsLogContext logContext) {
		return getRule(logContext).getFdObjectRichesValue();
	}

	/**
	 * 保存数据数据
	 * 
	 * @param logContext
	 *            日志上下文
	 */
	@Override
	protected void saveDetail(KmsLogContext logContext, int exp, int riche)
			throws Exception {
		KmsLogApp log = logContext.getLog();
		KmsIntegralTargetDetail targetDetail = new KmsIntegralTargetDetail();
		targetDetail.setDocCreateTime(log.getFdCreateTime());
		// 目标Id
		targetDetail.setFdTarget(log.getFdTargetId());
		// 经验值
		targetDetail.setExp(exp);
		// 铜板值
		targetDetail.setRiche(riche);
		// 模块名
		targetDetail.setModelname(log.getModelName());
		targetDetail.setFdStatus(logContext.getStatus());
		// The owner id is stored even when it is null. The name and department are filled in only
		// when an owner is present.
		String orgId = logContext.getOwner();
		targetDetail.setOwnerId(orgId);
		if (orgId != null) {
			SysOrgElement person = this.getOrgPerson(orgId);
			targetDetail.setFdOwnerName(person.getFdName());
			// The parent element's id is used as the owner's department; an element without a
			// parent leaves the department unset.
			if (person.getFdParent() != null) {
				targetDetail.setFdOwnerDepartId(person.getFdParent().getFdId());
			}
		}
		targetDetail.setFdSource(log.getFdId());
		targetDetail.setFdRule(log.getFdOprateMethod());
		this.kmsIntegralTargetDetailService.add(targetDetail);
	}

	private SysOrgElement getOrgPerson(String orgId) throws Exception {
		return this.sysOrgCoreService.findByPrimaryKey(orgId);
	}
}
