/*
 * Numbers stock-in applications and, when their workflow finishes, turns each line into stock and
 * card records. add and update assign a flow number through a copy of the model typed as its base
 * class. onApplicationEvent reacts to Event_SysFlowFinish: for each line it raises the received
 * amount on the linked stock list. If card creation is ticked, it creates one card per unit or one
 * per line through createAssetCard. It then saves the application once and records a card-life
 * operation.
 */
package com.selnotix.kmss.km.asset.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.asset.model.KmAssetApplyBase;
import com.selnotix.kmss.km.asset.model.KmAssetApplyIn;
import com.selnotix.kmss.km.asset.model.KmAssetApplyInList;
import com.selnotix.kmss.km.asset.model.KmAssetApplyStockList;
import com.selnotix.kmss.km.asset.model.KmAssetCard;
import com.selnotix.kmss.km.asset.model.KmAssetCategory;
import com.selnotix.kmss.km.asset.model.KmAssetConfig;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyInService;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyStockListService;
import com.selnotix.kmss.km.asset.service.IKmAssetCardLifeService;
import com.selnotix.kmss.km.asset.service.IKmAssetCardService;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowFinish;
import com.selnotix.kmss.sys.xform.interfaces.XFormUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;

import org.apache.commons.beanutils.BeanUtils;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import com.selnotix.kmss.util.ClassUtils;

public class KmAssetApplyInServiceImp extends KmAssetApplyBaseServiceImp implements IKmAssetApplyInService,
        ApplicationListener {
    /**
     * Used by updateReceiveAmount to persist the raised received amount; set through
     * setKmApplyStockListService.
     */
    protected IKmAssetApplyStockListService kmApplyStockListService;

    /**
     * Writes the inherited kmAssetCardService field that createAssetCard uses to save new cards.
     */
    @Override
    public void setKmAssetCardService(IKmAssetCardService kmAssetCardService) {
        this.kmAssetCardService = kmAssetCardService;
    }

    public void setKmApplyStockListService(
            IKmAssetApplyStockListService kmApplyStockListService) {
        this.kmApplyStockListService = kmApplyStockListService;
    }

    /**
     * A model that is not a KmAssetApplyBase skips numbering and goes straight to the base add.
     */
    @Override
	public String add(IBaseModel modelObj) throws Exception {
		// 判断是否为草稿
    	if (modelObj instanceof KmAssetApplyBase) {
    		KmAssetApplyBase baseModel = (KmAssetApplyBase) modelObj;
    		String baseName = modelObj.getClass().getSuperclass().getName();
    		// 复制到基类的新实例上生成流水号
    		KmAssetApplyBase cloneModel = (KmAssetApplyBase) ClassUtils.forName(baseName).newInstance();
    		// Apache BeanUtils takes the destination first: modelObj's properties are copied onto
    		// cloneModel, whose runtime class is the superclass.
    		BeanUtils.copyProperties(cloneModel, modelObj);
    		// Generated for drafts too; the result is stored only when docStatus is not "10".
    		String fdNo = getSysNumberFlowService().generateFlowNumber(cloneModel);
    		if(!("10".equals(baseModel.getDocStatus()))){
    			baseModel.setFdNo(fdNo);
    		}
    	}
		return super.add(modelObj);
	}

    /**
     * An existing fdNo is never replaced; when it is empty, a number is generated, but it is
     * stored only for a non-"10" document.
     */
    @Override
    public void update(IBaseModel modelObj) throws Exception {
    	//处理解决流水号的方式，如果更新前没有流水号，则会生成一次，有则不生成。
    	if (modelObj instanceof KmAssetApplyBase) {
    		KmAssetApplyBase baseModel = (KmAssetApplyBase) modelObj;
    		// Named outright here, whereas add takes the runtime class's superclass.
    		String baseName = "com.selnotix.kmss.km.asset.model.KmAssetApplyBase";
    		// 复制到基类的新实例上生成流水号
    		KmAssetApplyBase cloneModel = (KmAssetApplyBase) ClassUtils.forName(baseName).newInstance();
    		BeanUtils.copyProperties(cloneModel, modelObj);
    		//如果流水号为空时
    		if(StringUtil.isNull(baseModel.getFdNo())){
    			String fdNo = getSysNumberFlowService().generateFlowNumber(cloneModel);
    			if(!("10".equals(baseModel.getDocStatus()))){
        			baseModel.setFdNo(fdNo);
        		}
    		}
    	}
        super.update(modelObj);
    }

    /**
     * Only Event_SysFlowFinish with a KmAssetApplyIn source does work; null events and other
     * sources return at once.
     */
    public void onApplicationEvent(ApplicationEvent event) {
        if (event == null) {
            return;
        }
        Object obj = event.getSource();
        if (!(obj instanceof KmAssetApplyIn)) {
            return;
        }
        if (event instanceof Event_SysFlowFinish) {
            try {
                KmAssetApplyIn kmAssetApplyIn = (KmAssetApplyIn) obj;
                // Set in memory only; the single baseDao update after the loop persists it
                // together with the line changes.
                kmAssetApplyIn.setDocPublishTime(new Date());
                // Iterates by index because createAssetCard re-reads the same line from the
                // application by that index.
                for (int i = 0; i < kmAssetApplyIn.getKmAssetApplyInList().size(); i++) {
                    KmAssetApplyInList item = kmAssetApplyIn.getKmAssetApplyInList().get(i);
                    item.getFdName();
                    // Runs for every line, whether or not cards are created.
                    updateReceiveAmount(item);
                    // 正式数据-且勾选了创建资产卡片的情况
                    if (kmAssetApplyIn.getFdIsCreateCard()) {
                        KmAssetCard card = new KmAssetCard();
                        StringBuffer fdAsssetCardIds = new StringBuffer();
                        // Split mode makes fdInNum cards of quantity 1 each, so fdInNum 3 gives
                        // three cards. Otherwise one card carries the whole quantity. With fdInNum
                        // 0 the split loop creates no card and the line's card id list is left
                        // unchanged.
                        if (kmAssetApplyIn.getFdIsUnpickByNums()) {
                            // 按入库数量拆分，逐个创建卡片，每张卡片的数量为1
                            for (int j = 0; j < item.getFdInNum(); j++) {
                                card = createAssetCard(kmAssetApplyIn, i);
                                fdAsssetCardIds.append(card.getFdId() + ",");
                            }
                        } else {
                            card = createAssetCard(kmAssetApplyIn, i);
                            fdAsssetCardIds.append(card.getFdId() + ",");
                        }

                        // Drops the trailing comma, so "a,b," is stored as "a,b".
                        if (fdAsssetCardIds.length() > 0) {
                            item.setFdAsssetCardIds(
                                    fdAsssetCardIds.toString().substring(0, fdAsssetCardIds.length() - 1));
                        }
                        // The line's code is taken from card, which in split mode is the last card
                        // created. This happens when the code rule is "2" or the line has no code
                        // yet.
                        if ("2".equals(new KmAssetConfig().getCodeRule()) || StringUtil.isNull(item.getFdCode())) {
                            item.setFdCode(card.getFdCode());
                        }

                    }
                }

                // One save of the application after all lines are processed.
                getBaseDao().update(kmAssetApplyIn);
            	// 正式数据-且选择创建资产时
            	if (kmAssetApplyIn.getFdIsCreateCard()) {
            		// The card-life service is looked up by bean name at call time rather than
            		// injected.
            		IKmAssetCardLifeService assetCardLifeService = (IKmAssetCardLifeService) SpringBeanUtil.getBean("kmAssetCardLifeService");
            		assetCardLifeService.addAssetCardOperation(kmAssetApplyIn);
            	}
            } catch (Exception e) {
                logger.error(e);
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
    }

    /*
     * 更新存货清单上已领用数量
     */
    private void updateReceiveAmount(KmAssetApplyInList kmAssetApplyInList)
            throws Exception {
        // The stock list is dereferenced without a null check, so each line must reference one.
        KmAssetApplyStockList kmAssetApplyStockList = kmAssetApplyInList.getFdStockList();

        // 清单已领用数量增加
        kmAssetApplyStockList.setFdReceiveAmount(
                kmAssetApplyStockList.getFdReceiveAmount() + kmAssetApplyInList.getFdInNum());
        kmApplyStockListService.update(kmAssetApplyStockList);
    }

    /**
     * Builds a card from line i and saves it through kmAssetCardService.add. It returns that card
     * so the caller can collect its fdId and fdCode. Status, category, permissions, content, stock
     * details and quantity all come from the line, its category, its stock list or the
     * application.
     */
    private KmAssetCard createAssetCard(KmAssetApplyIn kmAssetApplyIn, int i) throws Exception {
        KmAssetCard kmAssetCard = new KmAssetCard();
        KmAssetApplyInList kmAssetApplyInList = kmAssetApplyIn.getKmAssetApplyInList().get(i);
        kmAssetCard.setFdName(kmAssetApplyInList.getFdName());
        kmAssetCard.setFdAssetStatus("1");
        kmAssetCard.setFdAssetCategory(kmAssetApplyInList.getFdAssetCategory());
        kmAssetCard.setDocStatus("30");
        // 复制权限
        if (kmAssetApplyInList.getFdAssetCategory() != null) {
            Boolean isUseForm = kmAssetApplyInList.getFdAssetCategory().getFdUseForm();
            KmAssetCategory category = kmAssetApplyInList.getFdAssetCategory();
            kmAssetCard.setFdUseForm(isUseForm);
            ArrayUtil.concatTwoList(category.getAuthTmpReaders(), kmAssetCard.getAuthReaders());
            ArrayUtil.concatTwoList(category.getAuthTmpEditors(), kmAssetCard.getAuthEditors());
            ArrayUtil.concatTwoList(category.getAuthTmpAttCopys(), kmAssetCard.getAuthAttCopys());
            ArrayUtil.concatTwoList(category.getAuthTmpAttDownloads(), kmAssetCard.getAuthAttDownloads());
            ArrayUtil.concatTwoList(category.getAuthTmpAttPrints(), kmAssetCard.getAuthAttPrints());
            // Boolean.FALSE.equals and Boolean.TRUE.equals make a null fdUseForm set neither the
            // document content nor the extend file path.
            if (Boolean.FALSE.equals(isUseForm)) {
                kmAssetCard.setDocContent(category.getDocContent());
            }
            if (Boolean.TRUE.equals(category.getFdUseForm())) {
                kmAssetCard.setExtendFilePath(XFormUtil.getFileName(category, "assetMainDoc"));
            }
        }
        // 判断资产编码的维护方式
        if ("1".equals(new KmAssetConfig().getCodeRule())) {
            kmAssetCard.setFdCode(kmAssetApplyInList.getFdCode());
        }
        kmAssetCard.setFdNo(kmAssetApplyInList.getFdNo());
        kmAssetCard.setDocDeptCode(kmAssetApplyInList.getFdDeptCode());
        kmAssetCard.setFdApplyInList(kmAssetApplyInList);
        // Standard, measure, provider, buyer, buy date and first value all come from the line's
        // stock list, which must be non-null.
        KmAssetApplyStockList kmAssetApplyStockList = kmAssetApplyInList.getFdStockList();
        kmAssetCard.setFdStandard(kmAssetApplyStockList.getFdStandard());
        kmAssetCard.setFdMeasure(kmAssetApplyStockList.getFdMeasure());
        kmAssetCard.setFdProvider(kmAssetApplyStockList.getFdProvider());
        kmAssetCard.setFdBuyer(kmAssetApplyStockList.getFdStocker());
        kmAssetCard.setFdBuyDate(kmAssetApplyStockList.getFdStockDate());
        kmAssetCard.setFdFirstValue(kmAssetApplyStockList.getFdPrice());
        // The card records the application's flow number and creation date as its stock-in number
        // and date.
        kmAssetCard.setFdInDeptNo(kmAssetApplyIn.getFdNo());
        kmAssetCard.setFdInDeptDate(kmAssetApplyIn.getFdCreateDate());
        kmAssetCard.setDocCreateTime(kmAssetApplyIn.getFdCreateDate());
        kmAssetCard.setDocCreator(kmAssetApplyIn.getDocCreator());
        // Matches the caller's split mode: quantity 1 per card when splitting, else the line's
        // whole fdInNum.
        if (kmAssetApplyIn.getFdIsUnpickByNums()) {
            kmAssetCard.setFdNum(1);
        } else {
            kmAssetCard.setFdNum(kmAssetApplyInList.getFdInNum());
        }
        kmAssetCard.setFdFirstUnit("CNY");
        kmAssetCardService.add(kmAssetCard);
        return kmAssetCard;
    }
}
