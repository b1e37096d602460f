/*
 * Keeps lifecycle records (KmAssetCardLife) of asset cards in step with asset application
 * documents and with asset cards added as surplus. For a document, addAssetCardOperation first
 * loads the document's existing records into a map keyed by card id. It then walks the document's
 * detail rows, builds a Chinese description for each card and updates the record for that document
 * and card, or adds one. Each card it handles is removed from the map, and whatever stays in the
 * map is deleted at the end, so cards dropped from a re-submitted document lose their record. The
 * workflow finish listener feeds finished documents into this path; a document with no detail rows
 * has all its records deleted.
 */
package com.selnotix.kmss.km.asset.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.asset.model.KmAssetApplyBase;
import com.selnotix.kmss.km.asset.model.KmAssetApplyChange;
import com.selnotix.kmss.km.asset.model.KmAssetApplyChangeList;
import com.selnotix.kmss.km.asset.model.KmAssetApplyDeal;
import com.selnotix.kmss.km.asset.model.KmAssetApplyDealList;
import com.selnotix.kmss.km.asset.model.KmAssetApplyDivert;
import com.selnotix.kmss.km.asset.model.KmAssetApplyDivertList;
import com.selnotix.kmss.km.asset.model.KmAssetApplyGet;
import com.selnotix.kmss.km.asset.model.KmAssetApplyGetList;
import com.selnotix.kmss.km.asset.model.KmAssetApplyIn;
import com.selnotix.kmss.km.asset.model.KmAssetApplyInList;
import com.selnotix.kmss.km.asset.model.KmAssetApplyInventory;
import com.selnotix.kmss.km.asset.model.KmAssetApplyInventoryDetail;
import com.selnotix.kmss.km.asset.model.KmAssetApplyRent;
import com.selnotix.kmss.km.asset.model.KmAssetApplyRentList;
import com.selnotix.kmss.km.asset.model.KmAssetApplyRepair;
import com.selnotix.kmss.km.asset.model.KmAssetApplyRepairList;
import com.selnotix.kmss.km.asset.model.KmAssetApplyReturn;
import com.selnotix.kmss.km.asset.model.KmAssetApplyReturnList;
import com.selnotix.kmss.km.asset.model.KmAssetCard;
import com.selnotix.kmss.km.asset.model.KmAssetCardLife;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyBaseService;
import com.selnotix.kmss.km.asset.service.IKmAssetCardLifeService;
import com.selnotix.kmss.km.asset.service.IKmAssetCardService;
import com.selnotix.kmss.km.asset.util.FormatUtil;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowFinish;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.EnumerationTypeUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.map.HashedMap;
import org.apache.log4j.Logger;
import org.springframework.context.ApplicationListener;

/**
 * Acts both as the lifecycle record service and as a listener for workflow finish events, so
 * records are written when a document's flow ends as well as when addAssetCardOperation is called
 * directly.
 */
public class KmAssetCardLifeServiceImp extends BaseServiceImp implements IKmAssetCardLifeService, ApplicationListener<Event_SysFlowFinish> {
    /**
     * Failures in card lookup, record saving and text building are logged here rather than
     * rethrown, so a bad row usually leaves the rest of the document processed.
     */
    private static Logger log = Logger.getLogger(KmAssetCardLifeServiceImp.class);

    /**
     * Used only in the stock-in branch to load each card from the comma-separated id list; the
     * other branches take the card straight from the detail row.
     */
    private IKmAssetCardService kmAssetCardService;
    private IKmAssetApplyBaseService kmAssetApplyBaseService;

    public IKmAssetCardService getKmAssetCardService() {
        return kmAssetCardService;
    }

    public void setKmAssetCardService(IKmAssetCardService kmAssetCardService) {
        this.kmAssetCardService = kmAssetCardService;
    }

    public IKmAssetApplyBaseService getKmAssetApplyBaseService() {
        return kmAssetApplyBaseService;
    }

    public void setKmAssetApplyBaseService(IKmAssetApplyBaseService kmAssetApplyBaseService) {
        this.kmAssetApplyBaseService = kmAssetApplyBaseService;
    }

    /**
     * Dispatches on the concrete document type, and each branch produces one record per (document,
     * card) pair with an operation type such as 入库, 领用 or 调拨. Re-running it for the same document
     * is idempotent in count: existing records for a pair are reused through getCardLifeByModeId,
     * and records for cards no longer listed are removed at the end.
     */
    @Override
    public void addAssetCardOperation(IBaseModel model) throws Exception {
        // The map must be loaded before any branch runs, because branches remove from it the card
        // ids they still cover and the leftovers are deleted afterwards.
        if (model instanceof KmAssetApplyBase) {
            //获取资产对应的Map：key - 资产卡片的id   value - 资产操作的对象
            Map<String, KmAssetCardLife> modelAndCardMap = getModeAndCardMap(model.getFdId());
            //从入库确认入口进来
            if (model instanceof KmAssetApplyIn) {
                KmAssetApplyIn applyIn = (KmAssetApplyIn) model;
                // A null flag counts as false. In that case no record is written, yet the cleanup
                // after the branches still runs with a full map, so every earlier record of this
                // document is deleted.
                if (applyIn.getFdIsCreateCard() != null && applyIn.getFdIsCreateCard()) {
                    List<KmAssetApplyInList> applyInLists = applyIn.getKmAssetApplyInList();

                    // An empty or null detail list means the document no longer touches any card,
                    // so all its records are deleted by document id instead of row by row.
                    if (!CollectionUtils.isEmpty(applyInLists)) {
                        for (int i = 0; i < applyInLists.size(); i++) {
                            KmAssetApplyInList applyInList = applyInLists.get(i);
                            //获取cardId
                            String cardIds = applyInList.getFdAsssetCardIds();
                            // The row carries card ids as one comma-separated string; a row
                            // without ids is skipped and writes nothing.
                            if (!StringUtil.isNull(cardIds)) {
                                //入库信息
                                StringBuffer bufferOperContent = new StringBuffer();
                                // The text is built once per row and shared by every card in that
                                // row. With a missing purchase date it reads like
                                // "采购日期：无；入库单价：1,200.00；入库日期：…", and the stock-in date comes from
                                // the document's publish time.
                                bufferOperContent.append("采购日期：");
                                if (applyInList.getFdStockList().getFdStockDate() != null) {
                                    bufferOperContent.append(DateUtil.convertDateToString(applyInList.getFdStockList().getFdStockDate(), DateUtil.PATTERN_DATE));
                                } else {
                                    bufferOperContent.append("无");
                                }
                                bufferOperContent
                                        .append("；入库单价：")
                                        .append(FormatUtil.formatNumberThousandth(applyInList.getFdStockList().getFdPrice()))
                                        .append("；入库日期：")
                                        .append(DateUtil.convertDateToString(applyIn.getDocPublishTime(), DateUtil.PATTERN_DATE));
                                //获取 资产卡片对象
                                String[] cards = cardIds.split(",");
                                // Empty pieces from input such as "a,,b" are skipped by the
                                // isNotNull check, so only "a" and "b" are looked up.
                                for (int j = 0; j < cards.length; j++) {
                                    if (StringUtil.isNotNull(cards[j])) {
                                        KmAssetCard card = null;
                                        try {
                                            // A lookup error is logged and leaves card null, so
                                            // the id is skipped instead of stopping the whole
                                            // document.
                                            card = (KmAssetCard) kmAssetCardService.findByPrimaryKey(cards[j]);
                                        } catch (Exception e) {
                                            log.error(e);
                                        }
                                        if (card == null) {
                                            continue;
                                        }
                                        //[重要]对比，本次操作中存在的卡片信息
                                        if (modelAndCardMap.get(card.getFdId()) != null) {
                                            //删除map中本次操作的cardid
                                            modelAndCardMap.remove(card.getFdId());
                                        }
                                        //查询数据库中存在的资产名片对象
                                        List<KmAssetCardLife> cardLifeList = getCardLifeByModeId(model.getFdId(), card.getFdId());
                                        // Set to true only when a stored record for this document
                                        // and card exists; it decides between update and add
                                        // below.
                                        Boolean isUpdate = false;
                                        KmAssetCardLife cardLife;
                                        //如果存在，则更新
                                        if (CollectionUtils.isNotEmpty(cardLifeList)) {
                                            // Only the first matching record is reused; any
                                            // further records for the same pair are left as they
                                            // are.
                                            cardLife = cardLifeList.get(0);
                                            isUpdate = true;
                                        }else{
                                            //如果不存在新建
                                            cardLife = new KmAssetCardLife();
                                            // A fresh id is assigned only for new records; a
                                            // reused record keeps its stored id.
                                            cardLife.setFdId(IDGenerator.generateID());
                                            isUpdate = false;
                                        }
                                        String fdOperContent = bufferOperContent.toString();
                                        cardLife.setFdOperContent(fdOperContent);
                                        cardLife.setFdOperType("入库");
                                        //将入库单中的信息赋值到数据库中
                                        cardLife.setFdApplyDate(applyIn.getFdCreateDate());
                                        cardLife.setFdApplyPerson(applyIn.getFdCreator());
                                        cardLife.setFdApplyModelid(applyIn.getFdId());
                                        cardLife.setFdApplyModelNo(applyIn.getFdNo());
                                        // The model class name, together with id and number, lets
                                        // a record point back to the kind of document that created
                                        // it.
                                        cardLife.setFdApplyModelname(ModelUtil.getModelClassName(applyIn));
                                        cardLife.setFdAssetCardFdid(card);
                                        // Unlike updateCardLife, save errors here are not caught,
                                        // so a failed add or update ends the stock-in processing
                                        // with an exception.
                                        if(isUpdate){
                                            update(cardLife);
                                        }else{
                                            add(cardLife);
                                        }
                                    }
                                }
                            }
                        }
                    }else{
                        //如果该文档提交后没有list明细，应删除本单据对数据库里的之前的影响
                        deleteCardLIfeByModelid(model.getFdId());
                    }
                }
            } else if (model instanceof KmAssetApplyGet) {
                //从领用确认入口进来
                KmAssetApplyGet applyGet = (KmAssetApplyGet) model;
                // The remaining document branches share one pattern: take the card from each row,
                // drop its id from the cleanup map, build the text and pass it to updateCardLife.
                List<KmAssetApplyGetList> list = applyGet.getFdItems();
                if (!CollectionUtils.isEmpty(list)) {
                    for (int i = 0; i < list.size(); i++) {
                        KmAssetApplyGetList getlist = list.get(i);
                        // The card is used without a null check, so every row is expected to
                        // reference a card.
                        KmAssetCard card = getlist.getFdAssetCard();
                        //[重要]对比，本次操作中存在的卡片信息
                        if (modelAndCardMap.get(card.getFdId()) != null) {
                            //删除map中本次操作存在的cardid
                            modelAndCardMap.remove(card.getFdId());
                        }
                        // Person, department and address fall back to 无 when missing, while the
                        // receive date is passed to the date formatter as it stands.
                        StringBuffer buffer = new StringBuffer();
                        buffer
                                .append("领用日期：")
                                .append(DateUtil.convertDateToString(getlist.getFdGetDate(), DateUtil.PATTERN_DATE))
                                .append("；责任人：")
                                .append(getlist.getFdGetPerson() == null ? "无" : getlist.getFdGetPerson().getFdName())
                                .append("；使用部门：")
                                .append(getlist.getFdGetDept() == null ? "无" : getlist.getFdGetDept().getFdName())
                                .append("；存放地点：")
                                .append(getlist.getFdAssetAddress() == null ? "无" : getlist.getFdAssetAddress().getFdAddress());
                        // The operation type string is stored as given and is what distinguishes
                        // this record from others of the same card.
                        updateCardLife(applyGet,card,buffer.toString(),"领用");
                    }
                }else{
                    //如果该文档提交后没有list明细，应删除本单据在数据库里的之前的影响
                    deleteCardLIfeByModelid(model.getFdId());
                }
                //从调拨确认环节进来
            } else if (model instanceof KmAssetApplyDivert) {
                KmAssetApplyDivert divert = (KmAssetApplyDivert) model;
                List<KmAssetApplyDivertList> list = divert.getFdItems();
                if (!CollectionUtils.isEmpty(list)) {
                    for (int i = 0; i < list.size(); i++) {
                        KmAssetApplyDivertList divertList = list.get(i);
                        KmAssetCard card = divertList.getFdAssetCard();
                        StringBuffer buffer = new StringBuffer();
                        if (modelAndCardMap.get(card.getFdId()) != null) {
                            //删除map中本次操作存在的cardid
                            modelAndCardMap.remove(card.getFdId());
                        }
                        // The original value comes from the card rather than the row, and the
                        // reason comes from the document header, so every row of one transfer
                        // repeats the same reason.
                        buffer.append("调拨日期：")
                                .append(divertList.getFdDivertDate() == null ? "无" : DateUtil.convertDateToString(divertList.getFdDivertDate(), DateUtil.PATTERN_DATE))
                                .append("；原使用部门：")
                                .append(divertList.getFdOldDept() == null ? "无" : divertList.getFdOldDept().getFdName())
                                .append("；现使用部门：")
                                .append(divertList.getFdNowDept() == null ? "无" : divertList.getFdNowDept().getFdName())
                                .append("；原责任人：")
                                .append(divertList.getFdGetPerson() == null ? "无" : divertList.getFdGetPerson().getFdName())
                                .append("；现责任人：")
                                .append(divertList.getFdNowPerson() == null ? "无" : divertList.getFdNowPerson().getFdName())
                                .append("；原值：")
                                .append(card.getFdFirstValue() != null ? FormatUtil.formatNumberThousandth(card.getFdFirstValue()) : "无")
                                .append("；调拨原因：")
                                .append(StringUtil.isNotNull(divert.getFdReason()) ? divert.getFdReason() : "无");
                        // Saving goes through updateCardLife, so a failure on one card is logged
                        // and the loop goes on with the next row.
                        updateCardLife(divert,card,buffer.toString(),"调拨");
                    }
                }else{
                    //如果该文档提交后没有list明细，应删除本单据在数据库里的之前的影响
                    deleteCardLIfeByModelid(model.getFdId());
                }
                //从维修环节进来
            } else if (model instanceof KmAssetApplyRepair) {
                KmAssetApplyRepair repair = (KmAssetApplyRepair) model;
                List<KmAssetApplyRepairList> list = repair.getFdItems();
                if (!CollectionUtils.isEmpty(list)) {
                    for (int i = 0; i < list.size(); i++) {
                        KmAssetApplyRepairList repairList = list.get(i);
                        KmAssetCard card = repairList.getFdAssetCard();
                        if (modelAndCardMap.get(card.getFdId()) != null) {
                            //删除map中本次操作存在的cardid
                            modelAndCardMap.remove(card.getFdId());
                        }
                        // The repair period is taken from the document header, so all rows get the
                        // same start and end; a null formatted date is written as 无.
                        String fdStartDate = DateUtil.convertDateToString(repair.getFdStartDate(), DateUtil.PATTERN_DATE);
                        String fdEndDate = DateUtil.convertDateToString(repair.getFdEndDate(), DateUtil.PATTERN_DATE);
                        StringBuffer buffer = new StringBuffer();
                        // The repair cost is formatted with thousand separators, so a value of
                        // 1500 reads as "1,500" in the text, depending on FormatUtil's pattern.
                        buffer.append("外部维修单位：")
                                .append(StringUtil.isNotNull(repairList.getFdForeignRepairAdd()) ? repairList.getFdForeignRepairAdd() : "无")
                                .append("；维修费用：")
                                .append(FormatUtil.formatNumberThousandth(repairList.getFdMoney()))
                                .append("；维修起止日期：")
                                .append(fdStartDate == null ? "无" : fdStartDate)
                                .append("--")
                                .append(fdEndDate == null ? "无" : fdEndDate)
                                .append("；维修方式：")
                                .append(StringUtil.isNotNull(repairList.getFdRepairType()) ? repairList.getFdRepairType() : "无");
                        updateCardLife(repair,card,buffer.toString(),"维修");
                    }
                }else{
                    //如果该文档提交后没有list明细，应删除本单据在数据库里的之前的影响
                    deleteCardLIfeByModelid(model.getFdId());
                }

                //从处置环节进来
            } else if (model instanceof KmAssetApplyDeal) {
                KmAssetApplyDeal deal = (KmAssetApplyDeal) model;
                List<KmAssetApplyDealList> list = deal.getFdApplyDealList();
                if (!CollectionUtils.isEmpty(list)) {
                    for (int i = 0; i < list.size(); i++) {
                        KmAssetApplyDealList dealList = list.get(i);
                        KmAssetCard card = dealList.getFdAssetCard();
                        if (modelAndCardMap.get(card.getFdId()) != null) {
                            //删除map中本次操作存在的cardid
                            modelAndCardMap.remove(card.getFdId());
                        }
                        // The stored deal type code is turned into its display label through the
                        // enumeration named by the column key; an unknown code gives null and is
                        // written as 无.
                        String fdDealType = EnumerationTypeUtil.getColumnEnumsLabel("km_asset_apply_deal_fd_deal_type", dealList.getFdDealType());
                        StringBuffer buffer = new StringBuffer();
                        // If building the text throws, the error is logged and the record is still
                        // saved with whatever text had been appended up to that point.
                        try {
                            buffer.append("处置类型：")
                                    .append(fdDealType == null ? "无" : fdDealType)
                                    .append("；处置原因：")
                                    .append(StringUtil.isNotNull(deal.getFdReason()) ? deal.getFdReason() : "无")
                                    .append("；原值：")
                                    .append(card.getFdFirstValue() != null ? FormatUtil.formatNumberThousandth(card.getFdFirstValue()) : "无")
                                    .append("；净值：")
                                    .append(dealList.getFdNetValue() != null ? FormatUtil.formatNumberThousandth(dealList.getFdNetValue()) : "无")
                                    .append("；报废变卖值：")
                                    .append(dealList.getFdDealMoney() != null ? FormatUtil.formatNumberThousandth(dealList.getFdDealMoney()) : "无");
                        } catch (Exception e1) {
                            log.error(e1);
                        }
                        updateCardLife(deal,card,buffer.toString(),"处置");
                    }
                }else{
                    //如果该文档提交后没有list明细，应删除本单据在数据库里的之前的影响
                    deleteCardLIfeByModelid(model.getFdId());
                }

                //变更环节进来
            } else if (model instanceof KmAssetApplyChange) {
                KmAssetApplyChange change = (KmAssetApplyChange) model;
                List<KmAssetApplyChangeList> list = change.getFdApplyChangeList();
                if (!CollectionUtils.isEmpty(list)) {
                    for (int i = 0; i < list.size(); i++) {
                        KmAssetApplyChangeList changeList = list.get(i);
                        KmAssetCard card = changeList.getFdAssetCard();
                        if (modelAndCardMap.get(card.getFdId()) != null) {
                            //删除map中本次操作存在的cardid
                            modelAndCardMap.remove(card.getFdId());
                        }
                        // The change date is the time of processing, not a date stored on the
                        // document, so running the method again changes this part of the text.
                        StringBuffer buffer = new StringBuffer();
                        buffer
                                .append("变更日期：")
                                .append(DateUtil.convertDateToString(new Date(), DateUtil.PATTERN_DATE))
                                .append("；原使用部门：")
                                .append(changeList.getFdOldDept() == null ? "无" : changeList.getFdOldDept().getFdName())
                                .append("；现使用部门：")
                                .append(changeList.getFdNewDept() == null ? "无" : changeList.getFdNewDept().getFdName())
                                .append("；原责任人：")
                                .append(changeList.getFdOldResponsiblePerson() == null ? "无" : changeList.getFdOldResponsiblePerson().getFdName())
                                .append("；现责任人：")
                                .append(changeList.getFdResponsiblePerson() == null ? "无" : changeList.getFdResponsiblePerson().getFdName())
                                .append("；原存放地点：")
                                .append(changeList.getFdOldAddress() == null ? "无" : changeList.getFdOldAddress().getFdAddress())
                                .append("；现存放地点：")
                                .append(changeList.getFdNewAddress() == null ? "无" : changeList.getFdNewAddress().getFdAddress());
                        updateCardLife(change,card,buffer.toString(),"变更");
                    }
                }else{
                    //如果该文档提交后没有list明细，应删除本单据在数据库里的之前的影响
                    deleteCardLIfeByModelid(change.getFdId());
                }
                //从借用环节进来
            } else if (model instanceof KmAssetApplyRent) {
                // Lending unit, department, lender and reason all come from the document header,
                // so each lent card gets the same text apart from its card link; the lender shown
                // is the document creator.
                KmAssetApplyRent rent = (KmAssetApplyRent) model;
                List<KmAssetApplyRentList> list = rent.getFdApplyRentList();
                if (!CollectionUtils.isEmpty(list)) {
                    for (int i = 0; i < list.size(); i++) {
                        KmAssetApplyRentList changeList = list.get(i);
                        KmAssetCard card = changeList.getFdAssetCard();
                        if (modelAndCardMap.get(card.getFdId()) != null) {
                            //删除map中本次操作存在的cardid
                            modelAndCardMap.remove(card.getFdId());
                        }
                        String fdStartDate = DateUtil.convertDateToString(rent.getFdStartDate(), DateUtil.PATTERN_DATE);
                        String fdEndDate = DateUtil.convertDateToString(rent.getFdEndDate(), DateUtil.PATTERN_DATE);
                        StringBuffer buffer = new StringBuffer();
                        buffer
                                .append("借用期限：")
                                .append(fdStartDate == null ? "无" : fdStartDate)
                                .append("--")
                                .append(fdEndDate == null ? "无" : fdEndDate)
                                .append("；借出单位：")
                                .append(rent.getFdRentBranch() == null ? "无" : rent.getFdRentBranch().getFdName())
                                .append("；借出部门：")
                                .append(rent.getFdRentDept() == null ? "无" : rent.getFdRentDept().getFdName())
                                .append("；借出人：")
                                .append(rent.getFdCreator() == null ? "无" : rent.getFdCreator().getFdName())
                                .append("；借用单位：")
                                .append(StringUtil.isNotNull(rent.getFdForeignBranch()) ? rent.getFdForeignBranch() : "无")
                                .append("；借用部门：")
                                .append(StringUtil.isNotNull(rent.getFdForeignDept()) ? rent.getFdForeignDept() : "无")
                                .append("；借出事由：")
                                .append(StringUtil.isNotNull(rent.getFdReason()) ? rent.getFdReason() : "无");
                        updateCardLife(rent,card,buffer.toString(),"借用");
                    }
                }else{
                    //如果该文档提交后没有list明细，应删除本单据在数据库里的之前的影响
                    deleteCardLIfeByModelid(model.getFdId());
                }
                //从归还环节进来
            } else if (model instanceof KmAssetApplyReturn) {
                // The return date and post-return address are read per row, so cards in one return
                // can show different dates and places.
                KmAssetApplyReturn applyReturn = (KmAssetApplyReturn) model;
                List<KmAssetApplyReturnList> list = applyReturn.getFdApplyReturnList();
                if (!CollectionUtils.isEmpty(list)) {
                    for (int i = 0; i < list.size(); i++) {
                        KmAssetApplyReturnList applyReturnList = list.get(i);
                        KmAssetCard card = applyReturnList.getFdAssetCard();
                        if (modelAndCardMap.get(card.getFdId()) != null) {
                            //删除map中本次操作存在的cardid
                            modelAndCardMap.remove(card.getFdId());
                        }
                        StringBuffer buffer = new StringBuffer();
                        buffer
                                .append("归还日期：")
                                .append(DateUtil.convertDateToString(applyReturnList.getFdDate(), DateUtil.PATTERN_DATE))
                                .append("；归还后存放地点：")
                                .append(applyReturnList.getFdAddress() == null ? "无" : applyReturnList.getFdAddress().getFdAddress());
                        updateCardLife(applyReturn,card,buffer.toString(),"归还");
                    }
                }else{
                    //如果该文档提交后没有list明细，应删除本单据在数据库里的之前的影响
                    deleteCardLIfeByModelid(model.getFdId());
                }

                //从盘点环节进来
            } else if (model instanceof KmAssetApplyInventory) {
                // The 原 values are read from the card as it stands now and the 现 values from the
                // counted detail, so the text compares the stored card with what the count found;
                // the count date is the document's creation date.
                KmAssetApplyInventory applyInventory = (KmAssetApplyInventory) model;
                List<KmAssetApplyInventoryDetail> list = applyInventory.getFdDetail();
                if (!CollectionUtils.isEmpty(list)) {
                    for (int i = 0; i < list.size(); i++) {
                        KmAssetApplyInventoryDetail detail = list.get(i);
                        KmAssetCard card = detail.getFdAssetCard();
                        if (modelAndCardMap.get(card.getFdId()) != null) {
                            //删除map中本次操作存在的cardid
                            modelAndCardMap.remove(card.getFdId());
                        }
                        // This text must be built before anything else changes the card, since the
                        // 原 values are read from it at this moment.
                        StringBuffer buffer = new StringBuffer();
                        buffer
                                .append("盘点日期：")
                                .append(DateUtil.convertDateToString(applyInventory.getFdCreateDate(), DateUtil.PATTERN_DATE))
                                .append("；原使用部门：")
                                .append(card.getDocDept() == null ? "无" : card.getDocDept().getFdName())
                                .append("；现使用部门：")
                                .append(detail.getDocDept() == null ? "无" : detail.getDocDept().getFdName())
                                .append("；原责任人：")
                                .append(card.getFdResponsiblePerson() == null ? "无" : card.getFdResponsiblePerson().getFdName())
                                .append("；现责任人：")
                                .append(detail.getFdResponsiblePerson() == null ? "无" : detail.getFdResponsiblePerson().getFdName())
                                .append("；原存放地点：")
                                .append(card.getFdAssetAddress() == null ? "无" : card.getFdAssetAddress().getFdAddress())
                                .append("；现存放地点：")
                                .append(detail.getFdAssetAddress() == null ? "无" : detail.getFdAssetAddress().getFdAddress());
                        updateCardLife(applyInventory,card,buffer.toString(),"盘点");
                    }
                }else{
                    //如果该文档提交后没有list明细，应删除本单据在数据库里的之前的影响
                    deleteCardLIfeByModelid(model.getFdId());
                }
            }
            // Leftover entries are records for cards this document no longer lists. Example:
            // earlier records for cards A, B and C, and the document now has rows for A and C
            // only, so the map ends up holding B and its record is deleted.
            deleteCardLifeOfMap(modelAndCardMap);
        } else if (model instanceof KmAssetCard) {
            // An asset card passed in directly gets a single 盘盈 record, and only when fdTask is
            // set; a card without it writes nothing.
            KmAssetCard card = (KmAssetCard) model;
            if(card.getFdTask()!=null){
                //查询数据库中存在的资产名片对象
                List<KmAssetCardLife> cardLifeList = getCardLifeByModeId(card.getFdId(), card.getFdId());
                Boolean isUpdate = false;
                //如果存在，则更新
                KmAssetCardLife cardLife;
                if (CollectionUtils.isNotEmpty(cardLifeList)) {
                    cardLife = cardLifeList.get(0);
                    isUpdate = true;
                }else{
                    //如果不存在则新增
                    cardLife = new KmAssetCardLife();
                    cardLife.setFdId(IDGenerator.generateID());
                    isUpdate = false;
                }
                // Apply date, number and person come from the card's own creation data, because no
                // application document is involved.
                cardLife.setFdApplyDate(card.getDocCreateTime());
                cardLife.setFdApplyModelid(card.getFdId());
                cardLife.setFdApplyModelNo(card.getFdCode());
                cardLife.setFdApplyModelname(ModelUtil.getModelClassName(card));
                cardLife.setFdApplyPerson(card.getDocCreator());
                cardLife.setFdAssetCardFdid(card);
                StringBuffer buffer = new StringBuffer();
                // The text reuses the 盘点日期 label with the card's creation date, plus the card's
                // current storage address or 无.
                buffer
                        .append("盘点日期：")
                        .append(DateUtil.convertDateToString(card.getDocCreateTime(), DateUtil.PATTERN_DATE))
                        .append("；存放地点：")
                        .append(card.getFdAssetAddress() == null ? "无" : card.getFdAssetAddress().getFdAddress());
                cardLife.setFdOperContent(buffer.toString());
                cardLife.setFdOperType("盘盈");
                // Save errors are logged and not rethrown, so a card save is not aborted by a
                // failed lifecycle record.
                try {
                    if(isUpdate){
                        update(cardLife);
                    }else {
                        add(cardLife);
                    }
                } catch (Exception e) {
                    log.error(e);
                }
            }
        }else{
            // Any other model type is only logged; nothing is written or deleted.
            log.error("addAssetCardOperation model is not extends KmAssetApplyBase !");
        }
    }

    /**
     * 保存单据对资产卡片的生命周期记录
     * 1.如果该单据对该卡片已有记录，更新
     * 2.如果没有，新建
     */
    private void updateCardLife(KmAssetApplyBase model, KmAssetCard card, String content, String type) throws Exception {
        //获取该资产及该单据在数据库中对应的生命周期存在的对象
        List<KmAssetCardLife> cardLifeList = getCardLifeByModeId(model.getFdId(), card.getFdId());
        // The lookup uses both document id and card id, so a card listed twice in one document
        // shares and overwrites one record; the last row processed wins.
        Boolean isUpdate = false;
        KmAssetCardLife cardLife;
        //如果原本存在本单据修改资产的生命周期对象
        if (CollectionUtils.isNotEmpty(cardLifeList)) {
            //拿出来更新
            cardLife = cardLifeList.get(0);
            isUpdate = true;
        } else {
            //如果没有，生成新对象进行保存就可以了
            cardLife = new KmAssetCardLife();
            cardLife.setFdId(IDGenerator.generateID());
            isUpdate = false;
        }
        // Reference fields are reset on every call, so an updated record always reflects the
        // document's current number, creator and class.
        cardLife.setFdApplyDate(model.getFdCreateDate());
        cardLife.setFdApplyModelid(model.getFdId());
        cardLife.setFdApplyModelNo(model.getFdNo());
        cardLife.setFdApplyModelname(ModelUtil.getModelClassName(model));
        cardLife.setFdApplyPerson(model.getFdCreator());
        cardLife.setFdAssetCardFdid(card);

        StringBuffer buffer = new StringBuffer();
        cardLife.setFdOperContent(content);
        cardLife.setFdOperType(type);
        // Save errors are logged and swallowed, so callers looping over rows continue with the
        // next card even when one record fails.
        try {
            //判断该修改卡片生命周期为更新还是新增操作
            if(isUpdate){
                //更新操作
                update(cardLife);
            }else{
                //新增操作
                add(cardLife);
            }
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * 获得相应资产卡片的生命周期对象列表
     *
     * @param cardFdid
     * @return
     */
    @Override
    public ArrayList<KmAssetCardLife> getCardLife(String cardFdid) {
        // Reads every lifecycle record that links to the given card, whatever document created it.
        HQLInfo hql = new HQLInfo();
        hql.setWhereBlock("fdAssetCardFdid.fdId = :cardFdid ");
        hql.setParameter("cardFdid", cardFdid);
        // Descending fdId puts records in reverse order of their generated ids, so the newest
        // entry first holds only as far as IDGenerator ids sort by creation.
        hql.setOrderBy("fdId desc"); // 按fdId降序排列
        try {
            // The cast assumes the base findList returns an ArrayList at runtime.
            return (ArrayList<KmAssetCardLife>) findList(hql);
        } catch (Exception e) {
            log.error(e);
        }
        // A query failure yields null rather than an empty list, so callers must check for null.
        return null;
    }

    /**
     * 获取单据id对应的map（key - 资产卡片id  value - 生命周期对象）
     *
     * @param modeId
     * @return
     * @throws Exception
     */
    public Map<String, KmAssetCardLife> getModeAndCardMap(String modeId) throws Exception {
        // The map is filled from every record whose document id matches, and is returned empty
        // when there are none, never null.
        Map<String, KmAssetCardLife> map = new HashedMap();
        HQLInfo hql = new HQLInfo();
        hql.setWhereBlock("fdApplyModelid = :modeId");
        hql.setParameter("modeId", modeId);
        List<KmAssetCardLife> list = findList(hql);
        if (CollectionUtils.isNotEmpty(list)) {
            for (KmAssetCardLife card : list) {
                // Records without a card link are skipped, so they never enter the map and are
                // never removed by the cleanup pass.
                if (card.getFdAssetCardFdid() == null) {
                    //防止报空指针
                    continue;
                }
                // Only the first record per card is kept. Later duplicates for the same card stay
                // out of the map and survive the cleanup, even when the card is dropped from the
                // document.
                if (map.get(card.getFdAssetCardFdid().getFdId()) != null) {
                    //同一卡片只保留第一条
                    continue;
                }
                map.put(card.getFdAssetCardFdid().getFdId(), card);
            }
            // Both branches return the same map; the empty case just leaves it unfilled.
            return map;
        } else {
            //如果没有，返回空Map
            return map;
        }
    }

    /**
     * 根据modeId 和 cardFdid 获得相应的KmAssetCardLife
     *
     * @param modeId
     * @param cardFdid
     * @return
     */
    public List<KmAssetCardLife> getCardLifeByModeId(String modeId, String cardFdid) throws Exception {
        HQLInfo hql = new HQLInfo();
        // Both conditions must match, so the list holds the records one document created for one
        // card; callers only ever use its first element.
        hql.setWhereBlock("fdAssetCardFdid.fdId = :cardFdid and fdApplyModelid = :modeId");
        hql.setParameter("cardFdid", cardFdid);
        hql.setParameter("modeId", modeId);
        return findList(hql);
    }

    /**
     * 对cardlife进行删除操作
     * @param deleteMap
     * @throws Exception
     */
    public void deleteCardLifeOfMap(Map<String, KmAssetCardLife> deleteMap) throws Exception {
        // A null map is ignored, and null values are skipped, so the method can take a map that
        // has only been partly cleared.
        if (deleteMap != null) {
            for (String key : deleteMap.keySet()) {
                KmAssetCardLife deleteInfo = deleteMap.get(key);
                if (deleteInfo != null) {
                    delete(deleteInfo);
                }
            }
        }
    }

    /**
     * Deletes every record a document created, one at a time through the base delete, used when a
     * document's detail list is empty. The query result is iterated directly, so it is expected
     * never to be null.
     */
    @Override
    public void deleteCardLIfeByModelid(String modeId) throws Exception {
        HQLInfo hql = new HQLInfo();
        hql.setWhereBlock("fdApplyModelid = :modeId ");
        hql.setParameter("modeId", modeId);
        List<KmAssetCardLife> list = findList(hql);
        for (KmAssetCardLife kmAssetCardLife : list) {
            delete(kmAssetCardLife);
        }
    }

    /**
     * Runs when a workflow finishes and hands the finished document to addAssetCardOperation, so
     * lifecycle records follow the final state of the document.
     */
    @Override
    public void onApplicationEvent(Event_SysFlowFinish event_sysFlowFinish) {
        if (event_sysFlowFinish == null) {
            return;
        }
        if (!(event_sysFlowFinish instanceof Event_SysFlowFinish)) {
            return;
        }
        Object obj = event_sysFlowFinish.getSource();
        // Only application documents are handled here, so the asset card 盘盈 branch is reached only
        // through direct calls, never through this event.
        if (!(obj instanceof KmAssetApplyBase)) {
            return;
        }

        KmAssetApplyBase assetCardOperation = (KmAssetApplyBase) obj;
        // Errors are logged with their stack trace and not rethrown, so a lifecycle failure does
        // not disturb whoever published the flow finish event.
        try {
            addAssetCardOperation(assetCardOperation);
        } catch (Exception e) {
            log.error("流程结束事件监听，添加资产生命周期信息失败", e);
        }
    }
}
