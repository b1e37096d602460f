/*
 * Calculates a person's share of integral for one log. Experience and riches each pass the rule's
 * person value, the operator's role balance and the context's module and category balances to the
 * inherited calculate. saveDetail then stores one person detail record, attributed to the log's
 * operator and carrying the computed values.
 */
package com.selnotix.kmss.kms.integral.calculate;

import com.selnotix.kmss.kms.integral.model.KmsIntegralPersonDetail;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralPersonDetailService;
import com.selnotix.kmss.kms.log.model.KmsLogApp;

/**
 * 计算个人积分
 * 
 * @Path com.selnotix.kmss.kms.integral.calculate.KmsIntegralPersonCalculate
 */
public class KmsIntegralPersonCalculate extends AbstractKmsIntegralCalculate {
    /**
     * 个人详细积分数据
     */
    IKmsIntegralPersonDetailService kmsIntegralPersonDetailService = null;

    /**
     * Must be set before saveDetail runs, because saveDetail writes through this service.
     */
    public void setKmsIntegralPersonDetailService(
            IKmsIntegralPersonDetailService kmsIntegralPersonDetailService) {
        this.kmsIntegralPersonDetailService = kmsIntegralPersonDetailService;
    }

    /**
     * 系数计算【业务规则】*【角色系数】*【模块-业务规则】*【服务器设置】
     */
    @Override
    protected int calculateExp(KmsLogContext logContext) throws Exception {
        // The arguments are, in order: the rule's person experience value, the role balance, and
        // the context's module and category balances.
        return calculate(getRuleExp(logContext), getRoleBalance(logContext),
                logContext.getModuleBalance(), logContext.getCategoryBalance());
    }

    /**
     * 铜板兑换系统金币，系统金币应等于经验值
     *
     * @param logContext
     * @return
     * @throws Exception
     */
    @Override
    protected int calculateRiches(KmsLogContext logContext) throws Exception {
        return calculate(getRuleRiches(logContext), getRoleBalance(logContext),
                logContext.getModuleBalance(), logContext.getCategoryBalance());
    }

    /**
     * 获得经验值计算公式
     *
     * @return
     */
    private int getRuleExp(KmsLogContext logContext) {
        // Uses the person-side value; the target calculator uses the object-side value of the same
        // rule instead.
        return getRule(logContext).getFdExpValue();
    }

    /**
     * 获得铜板值计算公式
     *
     * @return
     */
    private int getRuleRiches(KmsLogContext logContext) {
        return getRule(logContext).getFdRichesValue();
    }

    /**
     * 记录明细积分数据
     *
     * @param logContext
     * @param exp
     * @param riche
     */
    @Override
    protected void saveDetail(KmsLogContext logContext, int exp, int riche)
            throws Exception {
        KmsLogApp log = logContext.getLog();
        KmsIntegralPersonDetail personIntegral = new KmsIntegralPersonDetail();
        // The log's creation time is stored, so the detail is dated by the action rather than by
        // the calculation run.
        personIntegral.setDocCreateTime(log.getFdCreateTime());
        // 人员id
        personIntegral.setFdPersonId(log.getFdOperator());
        // 目标id,这里就是日志对应的目标
        personIntegral.setFdTarget(log.getFdTargetId());
        personIntegral.setFdPersonName(log.getFdOperatorName());
        personIntegral.setFdPersonDepartId(log.getFdOperatorDepartId());
        // 模块名
        personIntegral.setModelname(log.getModelName());
        // 经验值
        personIntegral.setExp(exp);
        // The status is copied from the context as it was set for this log.
        personIntegral.setFdStatus(logContext.getStatus());
        // 个人铜板值
        personIntegral.setRiche(riche);
        // 行为对应的日志ID
        personIntegral.setFdSource(log.getFdId());
        // 方法名称
        personIntegral.setFdRule(log.getFdOprateMethod());
        // Each call adds one record; nothing here checks whether a record already exists for the
        // same source log.
        this.kmsIntegralPersonDetailService.add(personIntegral);
    }
}
