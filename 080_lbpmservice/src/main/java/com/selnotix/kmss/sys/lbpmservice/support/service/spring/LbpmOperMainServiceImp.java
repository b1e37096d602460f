/*
 * Service for LbpmOperMain records that keeps their default flag and soft-delete flag consistent
 * and resolves operation references. add and update clear the default flag on other records of the
 * same node type when the saved record is default. delete refuses default records and otherwise
 * marks the record deleted instead of removing it. getRefOperationsDefinition turns a referenced
 * record's operations into a new definition grouped by handler type, and initFdIsDeleted backfills
 * missing soft-delete flags.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.lbpm.engine.builder.OperationDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.OperationDefintionImp;
import com.selnotix.kmss.sys.lbpm.engine.builder.OperationsDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.OperationsDefinitionImp;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmOperMain;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmOperations;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmOperMainService;
import com.selnotix.kmss.sys.lbpmservice.taglib.MultiLangTextGroupTag;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LbpmOperMainServiceImp extends BaseServiceImp
        implements ILbpmOperMainService {

    private static final Logger logger = LoggerFactory.getLogger(LbpmOperMainServiceImp.class);

    @Override
	public String add(IBaseModel modelObj) throws Exception {
    	LbpmOperMain lbpmOperMain = (LbpmOperMain) modelObj;
    	// 如果当前设置默认则释放其他记录
    	if (lbpmOperMain.getFdIsDefault()) {
    		// The other defaults are cleared before this record is saved; the lookup excludes this
    		// record's own fdId.
    		releaseDefaultOfAnotherRecord(lbpmOperMain);
    	}
    	return super.add(modelObj);
    }

    @Override
    public void delete(IBaseModel modelObj) throws Exception {
        LbpmOperMain lbpmOperMain = (LbpmOperMain) modelObj;

        // The delete content is recorded for the operation log when either the delete-all or the
        // single-delete operation is logged for this model. This runs before the default check, so
        // it also runs for a delete that is then refused.
        if (UserOperHelper.allowLogOper("Service_DeleteAll",
                "com.selnotix.kmss.sys.lbpmservice.support.model.LbpmOperMain")
                || UserOperHelper.allowLogOper("Service_Delete",
                "com.selnotix.kmss.sys.lbpmservice.support.model.LbpmOperMain")) {
            UserOperContentHelper.putDelete(modelObj);
        }

        // 默认记录不允许删除
        if(lbpmOperMain.getFdIsDefault()) {
        	// Nothing has been changed yet when this throws, so a default record stays exactly as
        	// it was.
        	throw new KmssRuntimeException(
                    new KmssMessage("sys-lbpmservice-support:lbpmOperMain.deleteall.tip"));
        }

        // dispatchCoreService is not declared in this class; when it is set, it is told of the
        // delete before the record is flagged.
        if (dispatchCoreService != null) {
            dispatchCoreService.delete(modelObj);
        }

        // 逻辑删除
        lbpmOperMain.setFdIsDeleted(true);
        lbpmOperMain.setFdIsDefault(false);
        // The record is saved through the base update, not this class's override; with the default
        // flag already false, the release step would not apply anyway.
        super.update(lbpmOperMain);
    }

    @Override
    public void update(IBaseModel modelObj) throws Exception {
    	LbpmOperMain lbpmOperMain = (LbpmOperMain) modelObj;
    	// 如果当前设置默认则释放其他记录
    	if(lbpmOperMain.getFdIsDefault()) {
    		releaseDefaultOfAnotherRecord(lbpmOperMain);
    	}
    	super.update(modelObj);
    }

	/**
	 * 释放同一个节点中其他默认操作记录
	 * @param modelObj
	 * @throws Exception
	 */
	private void releaseDefaultOfAnotherRecord(LbpmOperMain modelObj) throws Exception {
        // 释放同一个节点中的其他默认记录
    	String whereBlock = new StringBuilder(
    			"lbpmOperMain.fdIsDefault = :fdIsDefault")
    			.append(" and lbpmOperMain.fdId != '")
    			.append(modelObj.getFdId())
    			.append("'")
    			.append(" and lbpmOperMain.fdNodeType= '")
    			.append(modelObj.getFdNodeType())
    			.append("'")
    			.toString();
    	// Matches records that are default, have a different fdId and share fdNodeType. Example:
    	// saving record B as default for node type X finds record A (default, type X) and clears
    	// it, but leaves a default record of type Y alone.
    	HQLInfo hqlInfo = new HQLInfo();
    	hqlInfo.setWhereBlock(whereBlock);
        hqlInfo.setParameter("fdIsDefault", Boolean.TRUE);
        List<LbpmOperMain> recordList = findList(hqlInfo);
        for(LbpmOperMain lbpmOperMain : recordList) {
        	lbpmOperMain.setFdIsDefault(new Boolean(false));
        	// Each cleared record is saved through the base update, one at a time.
        	super.update(lbpmOperMain);
        }
	}

    /**
     * A null definition yields null, and a definition without refId is returned unchanged.
     * Otherwise the LbpmOperMain with that id is loaded and its operations are copied into a new
     * definition. A missing record raises WorkflowRuntimeException, which passes through as is;
     * any other failure is wrapped in one.
     */
    @Override
    public OperationsDefinition getRefOperationsDefinition(
            OperationsDefinition operDef) {
        if (operDef == null) {
            return null;
        }
        try {
            if (StringUtil.isNull(operDef.getRefId())) {
                return operDef;
            }

            OperationsDefinition refOper = new OperationsDefinitionImp();

            LbpmOperMain operMain = (LbpmOperMain) findByPrimaryKey(
                    operDef.getRefId(), LbpmOperMain.class, true);
            if (operMain == null) {
                throw new WorkflowRuntimeException("对应配置引用操作不存在 id = "
                        + operDef.getRefId());
            }

            for (LbpmOperations oper : operMain.getFdOperations()) {
                String fdOperName = oper.getFdOperName();
                // With multi-language enabled, the name is taken from the operation's language
                // JSON for the user's language; an empty result or any exception keeps the stored
                // fdOperName.
                if (MultiLangTextGroupTag.isLangSuportEnabled()) {
                    try {
                        fdOperName = MultiLangTextGroupTag.getValueByUserLang(oper.getFdLangJson(), fdOperName);
                        if (StringUtil.isNull(fdOperName)) {
                            fdOperName = oper.getFdOperName();
                        }
                    } catch (Exception ignored) {
                    }
                }
                OperationDefinition defOperation = new OperationDefintionImp(
                        fdOperName,
                        oper.getFdOperType());

                // Operations are filed by handler type; an operation whose type is not drafter,
                // handler or historyhandler is left out of the result.
                if ("drafter".equals(oper.getFdHandlerType())) {
                    refOper.addDrafterOperation(defOperation);
                } else if ("handler".equals(oper.getFdHandlerType())) {
                    refOper.addHandlerOperation(defOperation);
                } else if ("historyhandler".equals(oper.getFdHandlerType())) {
                    refOper.addHistoryhandlerOperation(defOperation);
                }
            }
            return refOper;
        } catch (WorkflowRuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new WorkflowRuntimeException(e);
        }
    }

	/**
	 * Sets fdIsDeleted to false on every record where it is null. A failure is only logged, so the
	 * caller carries on.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void initFdIsDeleted() {
		try {
			// 补充逻辑删除标志
			HQLInfo hqlInfo = new HQLInfo();
			String whereBlock = "lbpmOperMain.fdIsDeleted is null";
			hqlInfo.setWhereBlock(whereBlock);
			List rtnList = findList(hqlInfo);
			for(int i=0; i<rtnList.size();i++) {
				LbpmOperMain lbpmOperMain = (LbpmOperMain)rtnList.get(i);
				lbpmOperMain.setFdIsDeleted(false);
				super.update(lbpmOperMain);
			}
		} catch (Exception e) {
			logger.error("", e);
		}
	}
}
