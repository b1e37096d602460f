/*
 * Shared contract that twelve of the application service interfaces shown here extend, among them
 * the buy, deal, stock and task ones. It joins IBaseService with IExtendDataService and adds
 * template lookup by type, model-driven card locking, status and unlock updates, gathering of sub
 * cards, pre-update work on a form, and updates to related cards' life records.
 */
package com.selnotix.kmss.km.asset.service;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.asset.model.KmAssetApplyTemplate;
import com.selnotix.kmss.km.asset.model.KmAssetCard;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.web.action.ActionForm;

import java.util.List;

import net.sf.json.JSONArray;

public interface IKmAssetApplyBaseService extends IBaseService, IExtendDataService {
    /**
     * 获取流程配置
     * @param fdType
     * @return
     * @throws Exception
     */
    public KmAssetApplyTemplate getKmAssetApplyTemplateModel(String fdType) throws Exception;

    /**
     * Of the methods taking an IBaseModel, only this one returns a value, a JSONArray; the rest
     * are void.
     */
    public JSONArray updateLockedCards(IBaseModel modelObj) throws Exception;

    //修改为使用中
    public void updateCardStatus(IBaseModel modelObj) throws Exception;

    //修改解锁
    public void updateUnLock(IBaseModel modelObj) throws Exception;

    //获取所有下级子资产卡片
    public void getSubJoinCardsAll(KmAssetCard fdAssetCard);

    /**
     * 获取全部下级资产卡片和资产卡片本身
     *
     * @param cardSubList
     * @return
     */
    public List<KmAssetCard> getSubJoinCardsAndSelf(List<KmAssetCard> cardSubList);

    /**
     * 更新前处理功能
     *
     * @param modelForm
     * @throws Exception
     */
    public void updateBefore(ActionForm modelForm) throws Exception;

    /**
     * 更新关联资产的变动记录
     *
     * @param modelObj
     * @throws Exception
     */
    public void updateSubJoinCardLife(IBaseModel modelObj) throws Exception;
    
    public Long getNum() throws Exception;
}
