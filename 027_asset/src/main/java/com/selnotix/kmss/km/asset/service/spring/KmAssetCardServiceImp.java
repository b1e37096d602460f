/*
 * Manages asset cards on top of the extend-data base service. It creates, updates, batch-edits,
 * locks, looks up and deletes cards, and it imports cards from a fixed 23-column Excel sheet.
 * updateImportDataSync reads each data row through getCellValue and resolves category, number
 * mapping, provider, department, person and address through maps kept for one run. It then adds or
 * updates each card and records progress in the instance fields importState, totalCount,
 * currentCount and result, which getImportProgress reports. buildTempletWorkBook writes a header
 * row in the same column order that getImportFields defines. add and update draw a flow number
 * from the number service when the code rule asks for one and the card has no code. delete first
 * removes task details, child links and life records that point at the card, and only then deletes
 * the card.
 */
package com.selnotix.kmss.km.asset.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.asset.forms.KmAssetCardForm;
import com.selnotix.kmss.km.asset.model.KmAssetAddress;
import com.selnotix.kmss.km.asset.model.KmAssetApplyTask;
import com.selnotix.kmss.km.asset.model.KmAssetApplyTaskDetail;
import com.selnotix.kmss.km.asset.model.KmAssetCard;
import com.selnotix.kmss.km.asset.model.KmAssetCardLife;
import com.selnotix.kmss.km.asset.model.KmAssetCategory;
import com.selnotix.kmss.km.asset.model.KmAssetConfig;
import com.selnotix.kmss.km.asset.service.IKmAssetAddressService;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyTaskDetailService;
import com.selnotix.kmss.km.asset.service.IKmAssetCardLifeService;
import com.selnotix.kmss.km.asset.service.IKmAssetCardService;
import com.selnotix.kmss.km.asset.service.IKmAssetCategoryService;
import com.selnotix.kmss.km.asset.util.AssetTaskUtil;
import com.selnotix.kmss.km.asset.util.UploadResultBean;
import com.selnotix.kmss.km.provider.model.KmProviderMain;
import com.selnotix.kmss.km.provider.service.IKmProviderMainService;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.IUserUpdateOper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.number.interfaces.ISysNumberFlowService;
import com.selnotix.kmss.sys.number.model.SysNumberMainMapp;
import com.selnotix.kmss.sys.number.service.ISysNumberMainMappService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.sys.search.service.ISysSearchExportExtendService;
import com.selnotix.kmss.sys.simplecategory.interfaces.SimpleCategoryUtil;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.sys.xform.interfaces.XFormUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.EnumerationTypeUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFComment;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.hibernate.Query;

/**
 * Besides the card service, it implements the search export extension, so exports can ask
 * getExportPropertyValue for a custom value of a property. It also inherits the base CRUD, lookup
 * and form handling that the methods below override or call through super.
 */
public class KmAssetCardServiceImp extends ExtendDataServiceImp implements
        IKmAssetCardService, ISysSearchExportExtendService {
    /**
     * Instance logger. Several methods catch exceptions, log them here and then return false or
     * null instead of rethrowing.
     */
    private Logger logger = Logger.getLogger(KmAssetCardServiceImp.class);

    /**
     * Injected category service. initBizModelSetting and updateBatch use it to load categories by
     * id, and getAssetCategoryByCategoryName uses it to search categories by name during import.
     */
    private IKmAssetCategoryService kmAssetCategoryService;

    /**
     * Injected organization element service. updateBatch uses it to load departments and persons
     * by id, and findDeptByPath and findPersonByPath use it to query by name.
     */
    private ISysOrgElementService sysOrgElementService;

    /**
     * Injected storage-address service. It is used for lookups by id in initBizModelSetting and
     * updateBatch, and through the getter for lookups by text during import.
     */
    private IKmAssetAddressService kmAssetAddressService;

    public IKmAssetAddressService getKmAssetAddressService() {
        return kmAssetAddressService;
    }

    public void setKmAssetAddressService(
            IKmAssetAddressService kmAssetAddressService) {
        this.kmAssetAddressService = kmAssetAddressService;
    }

    public ISysOrgElementService getSysOrgElementService() {
        return sysOrgElementService;
    }

    public void setSysOrgElementService(
            ISysOrgElementService sysOrgElementService) {
        this.sysOrgElementService = sysOrgElementService;
    }

    public IKmAssetCategoryService getKmAssetCategoryService() {
        return kmAssetCategoryService;
    }

    public void setKmAssetCategoryService(
            IKmAssetCategoryService kmAssetCategoryService) {
        this.kmAssetCategoryService = kmAssetCategoryService;
    }

    /**
     * Task-detail service, set only through its setter. add uses it to create the link between a
     * card and its apply task, and check and checkCard use it to query details.
     */
    private IKmAssetApplyTaskDetailService kmAssetApplyTaskDetailService;

    public void setKmAssetApplyTaskDetailService(
            IKmAssetApplyTaskDetailService kmAssetApplyTaskDetailService) {
        this.kmAssetApplyTaskDetailService = kmAssetApplyTaskDetailService;
    }

    /**
     * Flow-number service. Its getter overrides the base class accessor. add, update and the
     * import call generateFlowNumber on it to produce card codes.
     */
    private ISysNumberFlowService sysNumberFlowService;

    @Override
    public ISysNumberFlowService getSysNumberFlowService() {
        return sysNumberFlowService;
    }

    public void setSysNumberFlowService(
            ISysNumberFlowService sysNumberFlowService) {
        this.sysNumberFlowService = sysNumberFlowService;
    }

    private ISysNumberMainMappService sysNumberMainMappService;

    /**
     * Returns the number-mapping service. On the first call it looks the service up in the Spring
     * context by bean name, stores it in the field, and returns the stored instance on later
     * calls. The import uses it to find the number rule mapped to each asset category.
     */
    public ISysNumberMainMappService getSysNumberMainMappImp() {
        if (sysNumberMainMappService == null) {
            sysNumberMainMappService = (ISysNumberMainMappService) SpringBeanUtil
                    .getBean("sysNumberMainMappService");
        }
        return sysNumberMainMappService;
    }

    private IKmProviderMainService kmProviderMainService;

    /**
     * Returns the provider service, fetched lazily from the Spring context the same way as the
     * number-mapping service. The import uses it to resolve supplier names in column 8.
     */
    public IKmProviderMainService getKmProviderMainService() {
        if (kmProviderMainService == null) {
            kmProviderMainService = (IKmProviderMainService) SpringBeanUtil
                    .getBean("kmProviderMainService");
        }
        return this.kmProviderMainService;
    }

    /**
     * 异步导入时 <br>
     * -1:进行中 <br>
     * 1：完成
     */
    private int importState;

    /**
     * Number of the last row in the sheet being imported. Row 0 is the header, so this equals the
     * number of data rows. It is -1 when no import is in progress, and getImportProgress reports
     * it as the expected total.
     */
    private int totalCount;

    /**
     * Progress counter for the import. It starts at -1 and is increased before each data row is
     * handled, so for rows 1 to 10 it runs 0 to 9. The finally block of the import sets it back to
     * -1.
     */
    private int currentCount;

    /**
     * Counters and per-row messages of the latest import. Each import replaces it with a fresh
     * bean, and it stays in place after the import ends, so getImportProgress can still report the
     * final success, fail and ignore totals.
     */
    private UploadResultBean result = new UploadResultBean();

    /**
     * 初始化分类下的默认值，包括创建人，分类，单位，默认使用单据表单，模板文件，文档模板等
     */
    protected IBaseModel initBizModelSetting(RequestContext requestContext)
            throws Exception {
        // Without a fdTemplateId request parameter this returns null and builds no preset model.
        // Otherwise it loads the category, stamps the current user and time as creator and
        // alterer, and copies the category's form flag and measure onto the new card.
        String templateId = requestContext.getParameter("fdTemplateId");
        if (!StringUtil.isNotNull(templateId)) {
            return null;
        }
        KmAssetCategory category = (KmAssetCategory) kmAssetCategoryService
                .findByPrimaryKey(templateId);
        KmAssetCard model = new KmAssetCard();
        model.setFdAssetCategory(category);
        model.setDocCreator(UserUtil.getUser());
        model.setDocCreateTime(new Date());
        model.setDocAlter(UserUtil.getUser());
        model.setDocAlterTime(new Date());
        // The category's form flag decides where the body comes from. When the flag is FALSE, the
        // category's docContent is copied. When it is TRUE, the card points at the category's
        // XForm file under the "assetMainDoc" key. When the flag is null, neither is set.
        model.setFdUseForm(category.getFdUseForm());
        model.setFdMeasure(category.getFdMeasure());
        if (Boolean.FALSE.equals(category.getFdUseForm())) {
            model.setDocContent(category.getDocContent());
        }
        model.setFdUseForm(category.getFdUseForm());
        if (Boolean.TRUE.equals(category.getFdUseForm())) {
            model.setExtendFilePath(XFormUtil.getFileName(category,
                    "assetMainDoc"));
        }

        // 设置存放地点
        String fdAssetAddressId = requestContext
                .getParameter("fdAssetAddressId");
        // The storage address is optional. It is set only when the request carries a non-empty
        // fdAssetAddressId, and it is loaded by that id.
        if (StringUtil.isNotNull(fdAssetAddressId)) {
            KmAssetAddress fdAssetAddress = (KmAssetAddress) kmAssetAddressService
                    .findByPrimaryKey(fdAssetAddressId);
            model.setFdAssetAddress(fdAssetAddress);
        }
        return model;
    }

    @Override
    public JSONArray loadAssetCard(String[] fdIds) throws Exception {
        JSONArray jsonArr = new JSONArray();
        List<KmAssetCard> cardList = this.findByPrimaryKeys(fdIds);
        // 日志记录
        UserOperHelper.logFindAll(cardList, this.getModelName());
        for (KmAssetCard kmAssetCard : cardList) {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("fdCardId", kmAssetCard.getFdId());
            jsonObj.put("fdCardCode", kmAssetCard.getFdCode());
            jsonObj.put("fdCardName", kmAssetCard.getFdName());
            if (kmAssetCard.getFdAssetCategory() != null) {
                // The category name appears twice: fdCateName holds the raw text, and
                // fdAssetCategoryName holds the XML-escaped text.
                jsonObj.put("fdCateName", kmAssetCard.getFdAssetCategory()
                        .getFdName());
                jsonObj.put("fdAssetCategoryId", kmAssetCard
                        .getFdAssetCategory().getFdId());
                jsonObj.put("fdAssetCategoryName", StringUtil
                        .XMLEscape(kmAssetCard.getFdAssetCategory().getFdName()));
            } else {
                jsonObj.put("fdCateName", "");
                jsonObj.put("fdAssetCategoryId", "");
                jsonObj.put("fdAssetCategoryName", "");
            }
            jsonObj.put("fdCardStandard",
                    StringUtil.XMLEscape(kmAssetCard.getFdStandard()));
            if (kmAssetCard.getFdBuyDate() != null) {
                jsonObj.put("fdBuyDate", DateUtil.convertDateToString(
                        kmAssetCard.getFdBuyDate(), DateUtil.PATTERN_DATE));
            } else {
                jsonObj.put("fdBuyDate", "");
            }
            if (kmAssetCard.getFdAssetAddress() != null) {
                jsonObj.put("fdAssetAddressId", kmAssetCard.getFdAssetAddress()
                        .getFdId());
                // An address whose text is empty still supplies its id, but its name is written as
                // an empty string.
                if (StringUtil.isNotNull(kmAssetCard.getFdAssetAddress()
                        .getFdAddress())) {
                    jsonObj.put("fdAssetAddressName", StringUtil
                            .XMLEscape(kmAssetCard.getFdAssetAddress()
                                    .getFdAddress()));
                } else {
                    jsonObj.put("fdAssetAddressName", "");
                }
            } else {
                jsonObj.put("fdAssetAddressId", "");
                jsonObj.put("fdAssetAddressName", "");
            }
            if (kmAssetCard.getFdFirstValue() != null) {
                jsonObj.put("fdCardFirstValue", kmAssetCard.getFdFirstValue());
            } else {
                jsonObj.put("fdCardFirstValue", "");
            }
            // 添加责任人
            if (kmAssetCard.getFdResponsiblePerson() != null) {
                jsonObj.put("fdResponsiblePersonId",
                        kmAssetCard.getFdResponsiblePerson().getFdId());
                jsonObj.put("fdResponsiblePersonName",
                        kmAssetCard.getFdResponsiblePerson().getFdName());
            } else {
                jsonObj.put("fdResponsiblePersonId", "");
                jsonObj.put("fdResponsiblePersonName", "");
            }
            // 添加所在部门
            if (kmAssetCard.getDocDept() != null) {
                jsonObj.put("docDeptId", kmAssetCard.getDocDept().getFdId());
                jsonObj.put("docDeptName", kmAssetCard.getDocDept().getFdName());
            } else {
                jsonObj.put("docDeptId", "");
                jsonObj.put("docDeptName", "");
            }
            // returnDate is always today's date in PATTERN_DATE format. It does not depend on any
            // value stored on the card.
            jsonObj.put("returnDate", DateUtil.convertDateToString(new Date(),
                    DateUtil.PATTERN_DATE));

            jsonArr.add(jsonObj);
        }
        return jsonArr;
    }

    @Override
    protected void initCoreServiceFormSetting(IExtendForm form,
            IBaseModel model, RequestContext requestContext) throws Exception {
        // Initializes the custom form controls under the "assetMainDoc" key, using the card's own
        // category as the template. The model must therefore be a KmAssetCard that already has its
        // category set.
        KmAssetCard main = (KmAssetCard) model;

        // 初始化自定义表单控件
        dispatchCoreService.initFormSetting(form, "assetMainDoc", main
                .getFdAssetCategory(), "assetMainDoc", requestContext);
    }

    /**
     * 添加资产卡片
     */
    @Override
    public String add(IBaseModel modelObj) throws Exception {
        // A creator that is already set is kept; otherwise the current user becomes the creator.
        // The create and alter stamps are always refreshed before saving. Imported rows pass
        // through here too, because the import calls add for new cards.
        KmAssetCard card = (KmAssetCard) modelObj;
        if (card.getDocCreator() == null) {
			card.setDocCreator(UserUtil.getUser());
		}
        card.setDocCreateTime(new Date());
        card.setDocAlter(UserUtil.getUser());
        card.setDocAlterTime(new Date());
        // 自动生成编号
        KmAssetConfig kmAssetConfig = new KmAssetConfig();
        if ("2".equals(kmAssetConfig.getCodeRule())
                && StringUtil.isNull(card.getFdCode())) {
            String no = sysNumberFlowService.generateFlowNumber(card);
            card.setFdCode(no);
        }
        // super.add persists the card and returns its id. The id is needed below to build the view
        // URL stored on the task detail.
        String cardId = super.add(card);

        // 如果申请任务不为空，则自动生成关联关系
        if (card.getFdTask() != null) {
            KmAssetApplyTaskDetail applyTaskDetail = new KmAssetApplyTaskDetail();
            applyTaskDetail.setFdId(IDGenerator.generateID());
            applyTaskDetail.setFdName(card.getFdName());
            applyTaskDetail.setFdStatus("2");
            applyTaskDetail.setFdAssetCard(card);
            applyTaskDetail.setFdTask(card.getFdTask());
            // The recorded URL opens the card's view page. It includes the id that was just
            // returned by super.add.
            applyTaskDetail
                    .setFdOprUrlRecord("km/asset/km_asset_card/kmAssetCard.do?method=view&fdId="
                            + cardId);
            kmAssetApplyTaskDetailService.add(applyTaskDetail);

            // The life-cycle service is looked up from the Spring context on every call, not
            // injected.
            IKmAssetCardLifeService kmAssetCardLifeService = (IKmAssetCardLifeService) SpringBeanUtil
                    .getBean("kmAssetCardLifeService");

            kmAssetCardLifeService.addAssetCardOperation(card);
        }
        return cardId;
    }

    @Override
    public void update(IBaseModel modelObj) throws Exception {
        // Refreshes the alter user and alter time, then applies the same numbering rule as add. As
        // a result, a card saved without a code under rule "2" receives a generated code on its
        // next update.
        KmAssetCard card = (KmAssetCard) modelObj;
        card.setDocAlter(UserUtil.getUser());
        card.setDocAlterTime(new Date()); // 自动生成编号
        KmAssetConfig kmAssetConfig = new KmAssetConfig();
        if ("2".equals(kmAssetConfig.getCodeRule())
                && StringUtil.isNull(card.getFdCode())) {
            String no = sysNumberFlowService.generateFlowNumber(card);
            card.setFdCode(no);
        }
        super.update(card);
    }

    /**
     * @param fdIds       资产卡片id数组
     *                    <p>
     *                    selectItems 批量修改的字段
     *                    </p>
     */
    @Override
    public String updateBatch(String[] fdIds, KmAssetCardForm cardForm,
                              String[] selectItems) throws Exception {
        // Returns "0" without loading any card when no field was selected, whether selectItems is
        // null or empty.
        if (selectItems == null) {
            return "0";
        }
        if (selectItems.length == 0) {
            return "0";
        }
        // Each selected item is a number from 0 to 6. The codes map to name, standard, category,
        // department, responsible person, address and status, and each chosen value is copied from
        // the form onto every card. Codes outside 0 to 6 match no case and are skipped; a
        // non-numeric item makes Integer.parseInt throw. For example, {"0","5"} sets the form's
        // name and address on all cards.
        List<KmAssetCard> cards = this.findByPrimaryKeys(fdIds);
        int n = 0;
        ConvertorContext context = new ConvertorContext();
        context.setBaseService(this);
        context.setObjMap(new HashMap<>());
        for (KmAssetCard card : cards) {
            // The old values are captured before any field changes. This lets each log entry show
            // a before value and an after value for the field that was edited.
            String oldFdName = card.getFdName();
            String oldFdStandard = card.getFdStandard();
            KmAssetCategory oldFdAssetCategory = card.getFdAssetCategory();
            SysOrgElement oldDocDept = card.getDocDept();
            SysOrgElement oldFdResponsiblePerson = card
                    .getFdResponsiblePerson();
            KmAssetAddress oldFdAssetAddress = card.getFdAssetAddress();
            String oldFdAssetStatus = card.getFdAssetStatus();

            // updateOper is created only when logging is allowed for "updateBatch". Each case
            // checks the same condition again before it writes to updateOper.
            IUserUpdateOper updateOper = null;
            if (UserOperHelper.allowLogOper("updateBatch",
                    this.getModelName())) {
                updateOper = UserOperContentHelper.putUpdate(card);
            }
            for (String s : selectItems) {
                int item = Integer.parseInt(s);
                switch (item) {
                    case 0:
                        card.setFdName(cardForm.getFdName());
                        if (UserOperHelper.allowLogOper("updateBatch",
                                this.getModelName())) {
                            updateOper.putSimple("fdName", oldFdName,
                                    card.getFdName());
                        }
                        break;
                    case 1:
                        card.setFdStandard(cardForm.getFdStandard());
                        if (UserOperHelper.allowLogOper("updateBatch",
                                this.getModelName())) {
                            updateOper.putSimple("fdStandard", oldFdStandard,
                                    card.getFdStandard());
                        }
                        break;
                    case 2:
                        // References are loaded by the id submitted in the form, once per card.
                        // Because every card gets the same id, each card ends up with the same
                        // category, department, person or address.
                        card.setFdAssetCategory((KmAssetCategory) kmAssetCategoryService
                                .findByPrimaryKey(cardForm
                                        .getFdAssetCategoryId()));
                        if (UserOperHelper.allowLogOper("updateBatch",
                                this.getModelName())) {
                            updateOper.putSimple("fdAssetCategory",
                                    oldFdAssetCategory,
                                    card.getFdAssetCategory());
                        }
                        break;
                    case 3:
                        card
                                .setDocDept((SysOrgElement) sysOrgElementService
                                        .findByPrimaryKey(cardForm
                                                .getDocDeptId()));
                        if (UserOperHelper.allowLogOper("updateBatch",
                                this.getModelName())) {
                            updateOper.putSimple("docDept", oldDocDept, card
                                    .getDocDept());
                        }
                        break;
                    case 4:
                        card.setFdResponsiblePerson((SysOrgElement) sysOrgElementService
                                .findByPrimaryKey(cardForm
                                        .getFdResponsiblePersonId()));
                        if (UserOperHelper.allowLogOper("updateBatch",
                                this.getModelName())) {
                            updateOper.putSimple("fdResponsiblePerson",
                                    oldFdResponsiblePerson, card
                                            .getFdResponsiblePerson());
                        }
                        break;
                    case 5:
                        card.setFdAssetAddress((KmAssetAddress) kmAssetAddressService
                                .findByPrimaryKey(cardForm
                                        .getFdAssetAddressId()));
                        if (UserOperHelper.allowLogOper("updateBatch",
                                this.getModelName())) {
                            updateOper.putSimple("fdAssetAddress",
                                    oldFdAssetAddress, card.getFdAssetAddress());
                        }
                        break;
                    case 6:
                        card.setFdAssetStatus(cardForm.getFdAssetStatus());
                        if (UserOperHelper.allowLogOper("updateBatch",
                                this.getModelName())) {
                            updateOper.putSimple("fdAssetStatus",
                                    oldFdAssetStatus, card.getFdAssetStatus());
                        }
                        break;
                }
            }
            // n counts the cards that findByPrimaryKeys actually returned, so ids with no matching
            // card are not counted. For example, three cards found gives "3", even if five ids
            // were passed.
            n++;
        }
        // None of the cards is saved through update. Their changes are written by flushing the
        // Hibernate session, so the loaded cards must still be attached to that session.
        this.getBaseDao().flushHibernateSession();
        return Integer.toString(n);
    }

    /**
     * 资产卡片加锁
     */
    @Override
    public boolean updateLock(String fdId) {
        // Returns false if loading the card throws. The lock is set, and the session flushed, only
        // when the lock flag is null or false; in that case the method returns true. A card that
        // is already locked leaves the flag unchanged and returns false. This lets a caller use
        // the return value to see whether it was the one that acquired the lock.
        KmAssetCard card = null;
        try {
            card = (KmAssetCard) this.findByPrimaryKey(fdId);
        } catch (Exception e) {
            logger.error(e);
            return false;
        }
        // This condition is true exactly when the flag is not Boolean.TRUE: a null flag and a
        // false flag are both treated as unlocked.
        if (card.getFdIsLocked() == null
                || (card.getFdIsLocked() != null && card.getFdIsLocked()
                != true)
        ) {
            card.setFdIsLocked(true);
            this.getBaseDao().flushHibernateSession();
            return true;
        }
        return false;
    }

    /**
     * 资产卡片查重
     */
    @Override
    public boolean isExists(String fdCode, String fdCardId) {
        // Looks for another card with the same code. When fdCardId is given, that card is left out
        // of the search, so checking the code of a card being edited does not match the card
        // itself. A query failure is logged and reported as false, meaning "no duplicate".
        try {
            HQLInfo hqlInfo = new HQLInfo();
            String hql = "kmAssetCard.fdCode = :fdCode";
            hqlInfo.setParameter("fdCode", fdCode);
            if (StringUtil.isNotNull(fdCardId)) {
                hql += " and kmAssetCard.fdId <> :fdCardId";
                hqlInfo.setParameter("fdCardId", fdCardId);
            }
            hqlInfo.setWhereBlock(hql);
            List list = this.findList(hqlInfo);
            if (list != null && list.size() > 0) {
				return true;
			}
        } catch (Exception e) {
            logger.error(e);
            return false;
        }
        return false;
    }

    /**
     * 资产卡片解锁
     */
    @Override
    public boolean updateUnLock(String fdId) {
        // Clears the lock flag whether or not the card was locked, and returns true. If the lookup
        // fails, or returns null so that reading the name throws, the exception is caught, logged,
        // and false is returned.
        KmAssetCard card = null;
        try {
            card = (KmAssetCard) this.findByPrimaryKey(fdId);
            card.getFdName();
            card.setFdIsLocked(false);
            this.getBaseDao().flushHibernateSession();
            return true;
        } catch (Exception e) {
            logger.error(e);
            return false;
        }
    }

    /**
     * 根据资产编号获取资产卡片
     */
    @Override
    public KmAssetCard getKmAssetCardByFdCode(String fdCode) {
        // Returns the first card whose code equals fdCode. The query sets no ordering, so if
        // several cards share a code, which one comes back depends on the query. It returns null
        // when nothing matches or the query fails.
        try {
            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setWhereBlock("kmAssetCard.fdCode = :fdCode");
            hqlInfo.setParameter("fdCode", fdCode);
            List list = this.findList(hqlInfo);
            if (list != null && list.size() > 0) {
                return (KmAssetCard) list.get(0);
            }
        } catch (Exception e) {
            logger.error(e);
            return null;
        }
        return null;
    }

    /**
     * Attachment service, set through its setter. getCardPicIdsByCardId uses it to list the
     * attachments stored under a card.
     */
    protected ISysAttMainCoreInnerService sysAttMainService;

    public void setSysAttMainService(
            ISysAttMainCoreInnerService sysAttMainService) {
        this.sysAttMainService = sysAttMainService;
    }

    // 根据id获取所有卡片图片的id，多个附件用;隔开
    @Override
    public String getCardPicIdsByCardId(String fdId) throws Exception {
        // Lists the attachments stored under this card's model name, id and the "attachment" key,
        // and joins their ids with ";" with no trailing separator. Three attachments give "a;b;c",
        // and no attachments give an empty string. Errors are logged and rethrown.
        try {
            List<SysAttMain> attMainList = new ArrayList<SysAttMain>();
            StringBuffer sb = new StringBuffer();
            attMainList = sysAttMainService.findByModelKey(
                    "com.selnotix.kmss.km.asset.model.KmAssetCard", fdId,
                    "attachment");
            if (!ArrayUtil.isEmpty(attMainList)) {
                for (int i = 0; i < attMainList.size(); i++) {
                    SysAttMain sysAttMain = attMainList.get(i);
                    if (i == (attMainList.size() - 1)) {
                        sb.append(sysAttMain.getFdId());
                    } else {
                        sb.append(sysAttMain.getFdId()).append(";");
                    }
                }

            }
            return sb.toString();
        } catch (Exception e) {
            logger.error("获取资产卡片图片失败", e);
            throw e;
        }
    }

    @Override
    public Long getMyNum() throws Exception {
        // Counts the cards whose responsible person is the current user. It loads the matching
        // values and returns the size of that list, rather than running a count query.
        HQLInfo hql = new HQLInfo();
        hql.setWhereBlock(" kmAssetCard.fdResponsiblePerson.fdId=:fdUserId");
        hql.setParameter("fdUserId", UserUtil.getUser().getFdId());
        List list = this.findValue(hql);
        return new Long(list.size());
    }

    @Override
    public Long getAllNum() throws Exception {
        // The where block " 1=1" matches every card, so the result is the total number of cards,
        // again taken from the size of the loaded list.
        HQLInfo hql = new HQLInfo();
        hql.setWhereBlock(" 1=1");
        List list = this.findValue(hql);
        return new Long(list.size());
    }

    @Override
    public void delete(IBaseModel modelObj) throws Exception {
        // The steps run in a fixed order, so no row still points at the card when super.delete
        // removes it. First the task details that reference the card are removed by a bulk HQL
        // delete, which bypasses per-entity delete logic. Then the parent link is cleared on each
        // child card. Then the card's life records are deleted. Only after that is the card itself
        // deleted.
        Query query = getBaseDao()
                .getHibernateSession()
                .createQuery(
                        "DELETE FROM KmAssetApplyTaskDetail d WHERE d.fdAssetCard.fdId=:cardId");
        query.setParameter("cardId", modelObj.getFdId());
        query.executeUpdate();
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("kmAssetCard.fdParent.fdId = :fdId");
        hqlInfo.setParameter("fdId", modelObj.getFdId());
        List<KmAssetCard> kmAssetCardList = this.findList(hqlInfo);
        // Each child is saved through this class's update. That also stamps the current user and
        // time as alterer, and can generate a code for a child that has none under rule "2".
        for (KmAssetCard kmAssetCard : kmAssetCardList) {
            kmAssetCard.setFdParent(null);
            this.update(kmAssetCard);
        }
        HQLInfo hqlInfo1 = new HQLInfo();
        hqlInfo1.setWhereBlock("kmAssetCardLife.fdAssetCardFdid.fdId = :fdId");
        hqlInfo1.setParameter("fdId", modelObj.getFdId());

        IKmAssetCardLifeService kmAssetCardLifeService = (IKmAssetCardLifeService) SpringBeanUtil
                .getBean("kmAssetCardLifeService");
        List<KmAssetCardLife> kmAssetCardLifeList = kmAssetCardLifeService
                .findList(hqlInfo1);
        for (KmAssetCardLife kmAssetCardLife : kmAssetCardLifeList) {
            kmAssetCardLifeService.delete(kmAssetCardLife);
        }
        super.delete(modelObj);
    }

    @Override
    public Map check(String fdId) throws Exception {
        // Looks for a task detail of this card that has fdStatus 1 and whose task has docStatus 30
        // and fdStatus 2. Only the first match is examined. The method returns a map with fdTaskId
        // and fdDetailId when AssetTaskUtil grants the "pd" permission on that task and detail. It
        // returns null when there is no match or permission is refused.
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo
                .setWhereBlock("kmAssetApplyTaskDetail.fdAssetCard.fdId = :fdId and "
                        + "kmAssetApplyTaskDetail.fdStatus = 1"
                        + " and kmAssetApplyTaskDetail.fdTask.docStatus = 30"
                        + " and kmAssetApplyTaskDetail.fdTask.fdStatus = 2");
        hqlInfo.setParameter("fdId", fdId);
        List list = kmAssetApplyTaskDetailService.findList(hqlInfo);
        if (list.size() > 0) {
            KmAssetApplyTaskDetail kmAssetApplyTaskDetail = (KmAssetApplyTaskDetail) list
                    .get(0);
            KmAssetApplyTask kmAssetApplyTask = kmAssetApplyTaskDetail
                    .getFdTask();
            Map map = new HashMap();
            if (AssetTaskUtil.checkPermission(
                    "pd", kmAssetApplyTask,
                    kmAssetApplyTaskDetail)) {
                map.put("fdTaskId", kmAssetApplyTask.getFdId());
                map.put("fdDetailId", kmAssetApplyTaskDetail.getFdId());
                return map;
            }
        }
        return null;
    }

    @Override
    public boolean checkCard(String fdTaskId, String DetailId) throws Exception {
        // Loads the detail by DetailId and takes the task from that detail. It returns true only
        // when the detail's status is "1" and AssetTaskUtil grants the "pd" permission; every
        // other case returns false.
        KmAssetApplyTaskDetail kmAssetApplyTaskDetail = (KmAssetApplyTaskDetail) kmAssetApplyTaskDetailService
                .findByPrimaryKey(DetailId);
        KmAssetApplyTask kmAssetApplyTask = kmAssetApplyTaskDetail.getFdTask();
        if ("1".equals(kmAssetApplyTaskDetail.getFdStatus())) {
            if (AssetTaskUtil.checkPermission(
                    "pd", kmAssetApplyTask,
                    kmAssetApplyTaskDetail)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获得卡片导入表格的栏目。
     */
    private String[] getImportFields() {
        // The 23 field names, in column order. The order fixes the header written by
        // buildTempletWorkBook and must match the column indexes that updateImportDataSync reads:
        // index 0 is the name, 1 the code, 2 the category, and so on up to 22, the content. Each
        // name must also be a property in the data dictionary, which supplies the label and the
        // required flag for its column.
        String[] fields =
                {"fdName", "fdCode", "fdAssetCategory", "fdNo", "fdStandard",
                        "fdMeasure", "fdFirstValue", "fdFirstUnit",
                        "fdProvider", "fdCanUseYears", "docDeptCode",
                        "docDept", "fdAssetAddress", "fdResponsiblePerson",
                        "fdBuyer", "fdBuyDate", "fdInDeptNo", "fdInDeptDate",
                        "fdWarranty", "fdAssetStatus", "fdFirstUsedDate",
                        "fdExplanation", "fdContent"};
        return fields;
    }

    /**
     * 获得导入模板文件各栏目的批注。
     */
    private String[] getFieldComments() {
        // Holds one note per import column, aligned with getImportFields. Only indexes 7
        // (fdFirstUnit), 11 (docDept), 13 (fdResponsiblePerson) and 19 (fdAssetStatus) receive
        // resource text; the rest stay null, and a null entry adds nothing to the cell comment.
        String[] comments = new String[23];
        comments[7] = ResourceUtil.getString("kmAssetCard.import.comment1",
                "km-asset");
        comments[11] = ResourceUtil.getString("kmAssetCard.import.comment2",
                "km-asset");
        comments[13] = ResourceUtil.getString("kmAssetCard.import.comment3",
                "km-asset");
        comments[19] = ResourceUtil.getString("kmAssetCard.import.comment4",
                "km-asset");
        return comments;
    }

    /**
     * Builds a new header cell style on each call: centered both ways, with a solid light-green
     * fill and thin black borders on all four sides. buildTempletWorkBook calls this once per
     * column and then sets a bold font or a bold red font on the result.
     */
    private static HSSFCellStyle getStyle(HSSFWorkbook wb) {
        HSSFCellStyle style = wb.createCellStyle();
        style.setAlignment(HSSFCellStyle.ALIGN_CENTER);// 横向居中
        style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);// 纵向居中
        style.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);// 单元格样式
        style.setFillForegroundColor(IndexedColors.LIGHT_GREEN.index);// 淡绿色
        style.setBorderTop(HSSFCellStyle.BORDER_THIN);
        style.setBorderBottom(HSSFCellStyle.BORDER_THIN);
        style.setBorderLeft(HSSFCellStyle.BORDER_THIN);
        style.setBorderRight(HSSFCellStyle.BORDER_THIN);
        style.setTopBorderColor(IndexedColors.BLACK.index);
        style.setBottomBorderColor(IndexedColors.BLACK.index);
        style.setLeftBorderColor(IndexedColors.BLACK.index);
        style.setRightBorderColor(IndexedColors.BLACK.index);
        return style;
    }

    /**
     * Sizes the comment box by text length. Under 50 characters the box spans columns 1 to 2 and
     * rows 1 to 4. Over 150 characters it spans columns 1 to 3 and rows 1 to 7. From 50 to 150 it
     * spans columns 1 to 3 and rows 1 to 5, so an 80-character note gets the middle size. Callers
     * pass only non-empty text.
     */
    private static HSSFComment buildComment(HSSFPatriarch patr, String value) {
        HSSFClientAnchor anrhor = null;

        if (value.length() < 50) {
            anrhor = new HSSFClientAnchor(0, 0, 0, 0, (short) 1, 1, (short) 2,
                    4);
        } else if (value.length() > 150) {
            anrhor = new HSSFClientAnchor(0, 0, 0, 0, (short) 1, 1, (short) 3,
                    7);
        } else {
            anrhor = new HSSFClientAnchor(0, 0, 0, 0, (short) 1, 1, (short) 3,
                    5);
        }

        HSSFComment comment = patr.createComment(anrhor);

        comment.setString(new HSSFRichTextString(value));
        return comment;
    }

    @Override
    public HSSFWorkbook buildTempletWorkBook() throws Exception {

        // Builds a one-sheet workbook whose only content is the header row. Column width defaults
        // to 20 characters, and row 0 is 900 twips high (45 points), which leaves room for labels
        // that wrap.
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheet sheet = wb.createSheet(ResourceUtil.getString(
                "kmAssetCard.import.sheet1.title", "km-asset"));
        sheet.setDefaultColumnWidth(20);
        HSSFRow row = sheet.createRow(0);
        row.setHeight((short) 900);
        HSSFCell cell = null;
        // font1 (bold) is used for optional columns and font2 (bold, red) for required ones. Both
        // fonts are created once and shared by all header cells.
        HSSFFont font1 = wb.createFont();
        font1.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
        HSSFFont font2 = wb.createFont();
        font2.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
        font2.setColor(HSSFFont.COLOR_RED);
        HSSFPatriarch patr = sheet.createDrawingPatriarch();
        HSSFCellStyle style = null;
        // The dictionary's property map for this model supplies each column's label key and its
        // not-null flag.
        Map<String, SysDictCommonProperty> map = SysDataDict.getInstance()
                .getModel(this.getModelName()).getPropertyMap();
        String[] importFields = this.getImportFields();
        String val = null;
        StringBuffer comments = null;
        for (int i = 0; i < importFields.length; i++) {
            cell = row.createCell(i);
            val = importFields[i];
            SysDictCommonProperty property = map
                    .get(val);
            style = getStyle(wb);
            comments = new StringBuffer();
            // A property marked not-null gets the red font and starts its comment with the
            // "required" text.
            if (property.isNotNull()) {
                //字段必输标记
                style.setFont(font2);
                comments.append(ResourceUtil
                        .getString("km-asset:kmAssetCard.import.templet.required"));
            } else {
                style.setFont(font1);
            }
            // Builds the comment text: the required text and the column's note are joined with ",
            // " when both are present, and either one appears alone otherwise. For column 7, a
            // required column gives "required, note", while an optional one gives just the note. A
            // column with neither gets no comment.
            String[] fieldComments = getFieldComments();
            if (fieldComments != null && fieldComments.length > i) {
                if (StringUtil.isNotNull(comments.toString())
                        && StringUtil.isNotNull(fieldComments[i])) {
                    comments.append(", ");
                }
                if (StringUtil.isNotNull(fieldComments[i])) {
                    comments.append(fieldComments[i]);
                }
            }
            if (StringUtil.isNotNull(comments.toString())) {
                cell.setCellComment(buildComment(patr, comments.toString()));
            }
            // The header text is the resource string for the property's message key, so the label
            // follows the current language.
            cell.setCellValue(ResourceUtil.getString(property.getMessageKey()));
            cell.setCellStyle(style);
        }
        return wb;
    }

    /**
     * 扩展资产卡片的导出字段（这里解决资产分类显示路径问题）
     */
    public Object getExportPropertyValue(Object model,
                                         SysDictCommonProperty property) {
        // Handles only fdAssetCategory and returns null for every other property. For a card with
        // a category it returns the category's full path name from SimpleCategoryUtil instead of
        // the bare name. A missing category returns null, and a failure is logged and also returns
        // null.
        try {
            if (!"fdAssetCategory".equals(property.getName())) {
				return null;
			}
            Object cate = PropertyUtils.getProperty(
                    model, property.getName());
            if (cate == null) {
				return null;
			}
            return SimpleCategoryUtil
                    .getCategoryPathName((ISysSimpleCategoryModel) cate);
        } catch (Exception e) {
            logger.error("获取导出扩展信息失败：", e);
        }
        return null;
    }

    /**
     * 更新导入资产卡片数据
     */
    @Override
    public void updateImportData(HttpServletRequest request,
                                 HSSFWorkbook workBook) throws Exception {
        // Reads the isUpdate request parameter and runs the import in the calling thread.
        String isUpdate = request.getParameter("isUpdate");
        updateImportDataSync(isUpdate, workBook);
    }

    @Override
    public void updateImportDataSync(String isUpdate, HSSFWorkbook workBook)
            throws Exception {
        // Checking and setting importState under the instance lock means only one import runs per
        // service instance. A second call made while importState is -1 returns at once and leaves
        // the running import's progress untouched.
        synchronized (this) {
            if (importState == -1) {
                return;
            }
            importState = -1;
        }
        totalCount = 100;
        HSSFSheet sheet = workBook.getSheetAt(0);
        // 23 is the number of fields in getImportFields. Both the header width check and the
        // column loop depend on it.
        int columnCount = 23;
        importState = -1;
        totalCount = -1;
        currentCount = -1;
        // Existing cards are updated only when isUpdate is "true" or "on", which is the value a
        // plain HTML checkbox submits. Any other value, including null, leaves the import in
        // add-only mode.
        boolean updateFlag = "true".equals(isUpdate) || "on".equals(isUpdate);
        // A fresh result bean is created here, which discards the counters and messages of the
        // previous import.
        result = new UploadResultBean();

        try {
            KmAssetConfig config = new KmAssetConfig();
            String FileNo;

            // A sheet with no data row (last row index below 1), or with a header row shorter than
            // 23 cells, produces one message and one failure and returns. The finally block still
            // runs, so importState is reset to 1.
            if (sheet.getLastRowNum() < 1
                    || sheet.getRow(0).getLastCellNum() < columnCount) {
                String[] fdCodeArgs3 = {"1",
                        ResourceUtil.getString("kmAssetCard.import.fileIsEmpty",
                                "km-asset")};
                result.addErrorMsg(ResourceUtil.getString(
                        "kmAssetCard.import.message", "km-asset", null,
                        fdCodeArgs3));
                result.addFailCount();
                return;
            }
            // These maps live for a single import. They are keyed by cell text, or by category id
            // for auth and number mapping, so a value repeated on many rows is looked up once. A
            // lookup that returns null is stored too, but because get then returns null again, the
            // same text is looked up anew on the next row. providersMap stores lists, so an empty
            // list is reused.
            Map<String, KmAssetCategory> categoryMap = new HashMap<String, KmAssetCategory>(
                    16);
            Map<String, Boolean> categoryAuth = new HashMap<String, Boolean>(
                    16);
            Map<String, SysNumberMainMapp> numberMappMap = new HashMap<String, SysNumberMainMapp>(
                    16);
            Map<String, KmAssetAddress> addressMap = new HashMap<String, KmAssetAddress>(
                    16);
            Map<String, List> providersMap = new HashMap<String, List>(16);
            Map<String, SysOrgElement> deptMap = new HashMap<String, SysOrgElement>(
                    16);
            Map<String, SysOrgElement> personMap = new HashMap<String, SysOrgElement>(
                    16);
            // With rows 0 to 10, totalCount becomes 10. The loop starts at 1 so that the header
            // row is never imported.
            totalCount = sheet.getLastRowNum();
            for (int i = 1; i <= sheet.getLastRowNum(); i++) {
                currentCount++;
                // 是否存在错误
                boolean hasError = false;
                // willUpdate becomes true when column 1 finds an existing card with the same code
                // and updating is enabled. The row is then saved through update instead of add.
                boolean willUpdate = false;
                HSSFRow row = sheet.getRow(i);
                // 空行计入忽略数
                if (isBlankLine(row, columnCount)) {
                    String[] fdCodeArgs3 = {i + 1 + "",
                            ResourceUtil.getString(
                                    "kmAssetCard.import.lineEmpty", "km-asset")};
                    result.addErrorMsg(ResourceUtil.getString(
                            "kmAssetCard.import.messageIgore", "km-asset",
                            null, fdCodeArgs3));
                    result.addIgoreCount();
                    continue;
                }
                KmAssetCard card = new KmAssetCard();
                // Columns are handled in order 0 to 22. Column 2 has no case of its own because
                // column 1 reads it. A fatal problem sets j to columnCount and continues, which
                // ends the column loop; hasError then keeps the row from being saved.
                for (int j = 0; j < columnCount; j++) {
                    HSSFCell cell = row.getCell(j);
                    String value = getCellValue(cell);
                    switch (j) {
                        case 0:
                            // The name is required. A blank name fails the row before any category
                            // or number work is done.
                            if (StringUtil.isNotNull(value)) {
                                card.setFdName(value);
                            } else {
                                String[] fdCodeArgs3 = {i + 1 + "",
                                        ResourceUtil.getString(
                                                "kmAssetCard.fdName",
                                                "km-asset"),
                                        ResourceUtil.getString(
                                                "kmAssetCard.import.required",
                                                "km-asset")};
                                result
                                        .addErrorMsg(ResourceUtil
                                                .getString(
                                                        "kmAssetCard.import.message3",
                                                        "km-asset", null,
                                                        fdCodeArgs3));
                                result.addFailCount();
                                j = columnCount;
                                hasError = true;
                                continue;
                            }
                            break;
                        case 1:
                            // The category cell is read here, while handling the code column,
                            // because the code rule and the number mapping both depend on the
                            // category.
                            String categoryName = getCellValue(row.getCell(2));
                            FileNo = value;
                            if (StringUtil.isNull(categoryName)) {
                                String[] fdCodeArgs3 = {i + 1 + "",
                                        ResourceUtil.getString(
                                                "kmAssetCategory.name",
                                                "km-asset"),
                                        ResourceUtil.getString(
                                                "kmAssetCard.import.required",
                                                "km-asset")};
                                result
                                        .addErrorMsg(ResourceUtil
                                                .getString(
                                                        "kmAssetCard.import.message3",
                                                        "km-asset", null,
                                                        fdCodeArgs3));
                                result.addFailCount();
                                j = columnCount;
                                hasError = true;
                                continue;
                            }
                            KmAssetCategory cate = categoryMap.get(categoryName);
                            if (cate == null) {
                                cate = getAssetCategoryByCategoryName(categoryName);
                                categoryMap.put(categoryName, cate);
                            }
                            // A category that was found is accepted only if the current user may
                            // read it. The result of that check is cached by category id, and a
                            // refusal makes the row ignored instead of failed.
                            if (cate != null) {
                                Boolean isAuth = categoryAuth.get(cate
                                        .getFdId());
                                if (isAuth == null) {
                                    isAuth = hasAuth(cate);
                                    categoryAuth.put(cate.getFdId(), isAuth);
                                }
                                if (BooleanUtils.isTrue(isAuth)) {
                                    // On success the card gets the category, the category's
                                    // template permissions, and, when the category uses a form,
                                    // its XForm file.
                                    card.setFdAssetCategory(cate);
                                    extendCategoryAuth(cate, card);
                                    if (Boolean.TRUE.equals(cate.getFdUseForm())) {
                                        card.setFdUseForm(cate.getFdUseForm());
                                        card.setExtendFilePath(XFormUtil
                                                .getFileName(cate,
                                                        "assetMainDoc"));
                                    }
                                    // 获取系统编号配置
                                    String fdNoId = "";
                                    // Under code rule "1" the code must come from the sheet. An
                                    // empty code fails the row. A code that already exists is
                                    // counted as ignored unless updating is on; with updating on,
                                    // the row continues toward the update branch below.
                                    if ("1".equals(config.getCodeRule())) {
                                        if (StringUtil.isNull(FileNo)) {
                                            String[] fdCodeArgs = {
                                                    i + 1 + "",
                                                    ResourceUtil
                                                            .getString(
                                                                    "kmAssetCard.fdCode",
                                                                    "km-asset"),
                                                    ResourceUtil
                                                            .getString(
                                                                    "kmAssetCard.import.required",
                                                                    "km-asset")};
                                            result
                                                    .addErrorMsg(ResourceUtil
                                                            .getString(
                                                                    "kmAssetCard.import.message3",
                                                                    "km-asset",
                                                                    null,
                                                                    fdCodeArgs));
                                            result.addFailCount();
                                            j = columnCount;
                                            hasError = true;
                                            continue;
                                        }
                                        if (isExists(FileNo, "") && !updateFlag) {
                                            String[] fdCodeArgs2 = {
                                                    i + 1 + "",
                                                    ResourceUtil
                                                            .getString(
                                                                    "kmAssetCard.fdCode",
                                                                    "km-asset"),
                                                    ResourceUtil
                                                            .getString(
                                                                    "kmAssetCard.import.fdCode.isExists",
                                                                    "km-asset")};
                                            result
                                                    .addErrorMsg(ResourceUtil
                                                            .getString(
                                                                    "kmAssetCard.import.message3",
                                                                    "km-asset",
                                                                    null,
                                                                    fdCodeArgs2));
                                            result.addIgoreCount();
                                            j = columnCount;
                                            hasError = true;
                                            continue;
                                        }
                                        card.setFdCode(FileNo);
                                    } else {
                                        // Under any other rule a new code is generated from the
                                        // number rule mapped to the card's category. A category
                                        // with no mapping, or a mapping with no number, makes the
                                        // row ignored.
                                        String newFileNo;
                                        // 根据资产分类获取编号ID
                                        SysNumberMainMapp sysNumberMainMapp = numberMappMap
                                                .get(cate.getFdId());
                                        if (sysNumberMainMapp == null) {
                                            sysNumberMainMapp = (SysNumberMainMapp) getSysNumberMainMappImp()
                                                    .getSysNumberMainMapp(
                                                            "com.selnotix.kmss.km.asset.model.KmAssetCard",
                                                            cate.getFdId());
                                            numberMappMap.put(cate.getFdId(),
                                                    sysNumberMainMapp);
                                        }
                                        if (sysNumberMainMapp == null
                                                || sysNumberMainMapp
                                                .getFdNumber() == null) {
                                            String[] fdCodeArgs3 = {
                                                    i + 1 + "",
                                                    ResourceUtil
                                                            .getString(
                                                                    "kmAssetCard.import.addError",
                                                                    "km-asset"),
                                                    "sysNumberMainMapp is NullPointerException"};
                                            result
                                                    .addErrorMsg(ResourceUtil
                                                            .getString(
                                                                    "kmAssetCard.import.message3",
                                                                    "km-asset",
                                                                    null,
                                                                    fdCodeArgs3));
                                            result.addIgoreCount();
                                            j = columnCount;
                                            hasError = true;
                                            continue;
                                        }
                                        fdNoId = sysNumberMainMapp
                                                .getFdNumber().getFdId();
                                        // 获取系统编号
                                        newFileNo = sysNumberFlowService
                                                .generateFlowNumber(card,
                                                        fdNoId);
                                        // As in the other branch, a row whose code cell matches an
                                        // existing card is ignored when updating is off. Otherwise
                                        // the generated number becomes the card's code.
                                        if (isExists(FileNo, "") && !updateFlag) {
                                            String[] fdCodeArgs2 = {
                                                    i + 1 + "",
                                                    ResourceUtil
                                                            .getString(
                                                                    "kmAssetCard.fdCode",
                                                                    "km-asset"),
                                                    ResourceUtil
                                                            .getString(
                                                                    "kmAssetCard.import.fdCode.isExists",
                                                                    "km-asset")};
                                            result
                                                    .addErrorMsg(ResourceUtil
                                                            .getString(
                                                                    "kmAssetCard.import.message3",
                                                                    "km-asset",
                                                                    null,
                                                                    fdCodeArgs2));
                                            result.addIgoreCount();
                                            j = columnCount;
                                            hasError = true;
                                            continue;
                                        }
                                        card.setFdCode(newFileNo);
                                    }
                                    // 存在更新同步更新资产卡片名称和所属分类
                                    if (updateFlag
                                            && StringUtil.isNotNull(FileNo)
                                            && isExists(value, "")) {
                                        willUpdate = true;
                                        card.setFdCode(FileNo);
                                        KmAssetCard oldCard = getKmAssetCardByFdCode(FileNo);
                                        if (oldCard != null) {
                                            oldCard.setFdAssetCategory(card
                                                    .getFdAssetCategory());
                                            oldCard.setFdName(card.getFdName());
                                            KmAssetCategory cate1 = card
                                                    .getFdAssetCategory();
                                            card = oldCard;
                                            extendCategoryAuth(cate1, card);
                                        }
                                    }
                                } else {
                                    // Reached when the category exists but the user may not read
                                    // it. The row is counted as ignored instead of failed.
                                    String[] fdCodeArgs3 = {
                                            i + 1 + "",
                                            ResourceUtil.getString(
                                                    "kmAssetCategory.name",
                                                    "km-asset"),
                                            ResourceUtil.getString(
                                                    "kmAssetCard.import.authError",
                                                    "km-asset")};
                                    result.addErrorMsg(ResourceUtil.getString(
                                            "kmAssetCard.import.message3",
                                            "km-asset", null, fdCodeArgs3));
                                    result.addIgoreCount();
                                    j = columnCount;
                                    hasError = true;
                                    continue;
                                }
                            } else {
                                // Reached when no category's path name equals the cell text, for
                                // example when the path is misspelled. The row is counted as
                                // failed.
                                String[] fdCodeArgs3 = {
                                        i + 1 + "",
                                        ResourceUtil.getString(
                                                "kmAssetCategory.name",
                                                "km-asset"),
                                        ResourceUtil.getString(
                                                "kmAssetCard.import.error",
                                                "km-asset")};
                                result
                                        .addErrorMsg(ResourceUtil
                                                .getString(
                                                        "kmAssetCard.import.message3",
                                                        "km-asset", null,
                                                        fdCodeArgs3));
                                result.addFailCount();
                                j = columnCount;
                                hasError = true;
                                continue;
                            }
                            break;
                        case 3:
                            card.setFdNo(value);
                            break;
                        case 4:
                            card.setFdStandard(value);
                            break;
                        case 5:
                            card.setFdMeasure(value);
                            break;
                        case 6:
                            // Parses the first value with DecimalFormat, so "12.5" gives 12.5 and
                            // "12abc" stops at the letters and gives 12. An empty cell, or text
                            // that does not parse such as "abc", leaves the value at 0 and only
                            // logs the problem.
                            DecimalFormat decimal = new DecimalFormat("#.00");
                            double d_value = 0;
                            try {
                                if (StringUtil.isNotNull(value)) {
                                    d_value = decimal.parse(value).doubleValue();
                                }
                            } catch (Exception e) {
                                logger.error("", e);
                            }
                            card.setFdFirstValue(d_value);
                            break;
                        case 7:
                            // An empty currency cell defaults to "CNY". A value longer than three
                            // characters keeps only its last three, so "US Dollar USD" becomes
                            // "USD".
                            String fisrtUnit = "CNY";
                            if (StringUtil.isNotNull(value)) {
                                fisrtUnit = value.length() > 3 ? value
                                        .substring(value.length() - 3) : value;
                            }
                            card.setFdFirstUnit(fisrtUnit);
                            break;
                        case 8:
                            // Matches only valid providers whose name equals the cell text, and
                            // takes the first one. If none is found, or the query fails, a note is
                            // recorded but the row is still saved without a provider.
                            if (StringUtil.isNotNull(value)) {
                                try {
                                    List list = providersMap.get(value);
                                    if (list == null) {
                                        HQLInfo hqlInfo = new HQLInfo();
                                        hqlInfo
                                                .setWhereBlock(" fdName = :fdName and fdIsvalidate = :fdIsvalidate ");
                                        hqlInfo.setParameter("fdIsvalidate",
                                                Boolean.TRUE);
                                        hqlInfo.setParameter("fdName", value);
                                        list = getKmProviderMainService()
                                                .findList(hqlInfo);
                                        providersMap.put(value, list);
                                    }
                                    if (list != null && list.size() > 0) {
                                        card
                                                .setFdProvider((KmProviderMain) list
                                                        .get(0));
                                    } else {
                                        String[] fdCodeArgs3 = {
                                                i + 1 + "",
                                                ResourceUtil
                                                        .getString(
                                                                "kmAssetCard.fdProvider",
                                                                "km-asset")};
                                        result
                                                .addErrorMsg(ResourceUtil
                                                        .getString(
                                                                "kmAssetCard.import.messageIgore",
                                                                "km-asset",
                                                                null,
                                                                fdCodeArgs3));
                                    }
                                } catch (Exception e) {
                                    String[] fdCodeArgs3 = {
                                            i + 1 + "",
                                            ResourceUtil
                                                    .getString(
                                                            "kmAssetCard.fdProvider",
                                                            "km-asset")};
                                    result
                                            .addErrorMsg(ResourceUtil
                                                    .getString(
                                                            "kmAssetCard.import.messageIgore",
                                                            "km-asset", null,
                                                            fdCodeArgs3));
                                }
                            }
                            break;
                        case 9:
                            card.setFdCanUseYears(value);
                            break;
                        case 10:
                            card.setDocDeptCode(value);
                            break;
                        case 11:
                            // The department is resolved from a slash-separated path through
                            // findDeptByPath. If no department matches, a note naming the text is
                            // recorded and the row is still saved.
                            if (StringUtil.isNotNull(value)) {
                                try {
                                    SysOrgElement dept = deptMap.get(value);
                                    if (dept == null) {
                                        dept = findDeptByPath(value);
                                        deptMap.put(value, dept);
                                    }
                                    if (dept != null) {
                                        card.setDocDept(dept);
                                    } else {
                                        String[] fdCodeArgs3 = {
                                                i + 1 + "",
                                                ResourceUtil
                                                        .getString(
                                                                "kmAssetCard.docDept",
                                                                "km-asset"), value};
                                        result
                                                .addErrorMsg(ResourceUtil
                                                        .getString(
                                                                "kmAssetCard.import.messageIgore.dept",
                                                                "km-asset",
                                                                null,
                                                                fdCodeArgs3));
                                    }
                                } catch (Exception e) {
                                    String[] fdCodeArgs3 = {
                                            i + 1 + "",
                                            ResourceUtil
                                                    .getString(
                                                            "kmAssetCard.docDept",
                                                            "km-asset")};
                                    result
                                            .addErrorMsg(ResourceUtil
                                                    .getString(
                                                            "kmAssetCard.import.messageIgore",
                                                            "km-asset", null,
                                                            fdCodeArgs3));
                                }
                            }
                            break;
                        case 12:
                            // The address is looked up by the cell text even when the cell is
                            // empty, and the result, possibly null, is set on the card. Rows carry
                            // no error for an unmatched address.
                            KmAssetAddress assetAddress = addressMap
                                    .get(value);
                            if (assetAddress == null) {
                                assetAddress = (KmAssetAddress) getKmAssetAddressService()
                                        .getKmAssetAddress(value, null);
                                addressMap.put(value, assetAddress);
                            }
                            card.setFdAssetAddress(assetAddress);
                            break;
                        case 13:
                            // The responsible person is resolved by path through findPersonByPath.
                            // The buyer column below shares the same personMap, so a person named
                            // in both columns is looked up only once.
                            if (StringUtil.isNotNull(value)) {
                                try {
                                    SysOrgElement person = personMap
                                            .get(value);
                                    if (person == null) {
                                        person = findPersonByPath(value);
                                        personMap.put(value, person);
                                    }
                                    if (person != null) {
                                        card.setFdResponsiblePerson(person);
                                    } else {
                                        String[] fdCodeArgs3 = {
                                                i + 1 + "",
                                                ResourceUtil
                                                        .getString(
                                                                "kmAssetCard.fdResponsiblePerson",
                                                                "km-asset")};
                                        result
                                                .addErrorMsg(ResourceUtil
                                                        .getString(
                                                                "kmAssetCard.import.messageIgore",
                                                                "km-asset",
                                                                null,
                                                                fdCodeArgs3));
                                    }
                                } catch (Exception e) {
                                    String[] fdCodeArgs3 = {
                                            i + 1 + "",
                                            ResourceUtil
                                                    .getString(
                                                            "kmAssetCard.fdResponsiblePerson",
                                                            "km-asset")};
                                    result
                                            .addErrorMsg(ResourceUtil
                                                    .getString(
                                                            "kmAssetCard.import.messageIgore",
                                                            "km-asset", null,
                                                            fdCodeArgs3));
                                }
                            }
                            break;
                        case 14:
                            if (StringUtil.isNotNull(value)) {
                                try {
                                    SysOrgElement person = personMap
                                            .get(value);
                                    if (person == null) {
                                        person = findPersonByPath(value);
                                        personMap.put(value, person);
                                    }
                                    if (person != null) {
                                        card.setFdBuyer(person);
                                    } else {
                                        String[] fdCodeArgs3 = {
                                                i + 1 + "",
                                                ResourceUtil
                                                        .getString(
                                                                "kmAssetCard.fdBuyer",
                                                                "km-asset")};
                                        result
                                                .addErrorMsg(ResourceUtil
                                                        .getString(
                                                                "kmAssetCard.import.messageIgore",
                                                                "km-asset",
                                                                null,
                                                                fdCodeArgs3));
                                    }
                                } catch (Exception e) {
                                    String[] fdCodeArgs3 = {
                                            i + 1 + "",
                                            ResourceUtil.getString(
                                                    "kmAssetCard.fdBuyer",
                                                    "km-asset")};
                                    result
                                            .addErrorMsg(ResourceUtil
                                                    .getString(
                                                            "kmAssetCard.import.messageIgore",
                                                            "km-asset", null,
                                                            fdCodeArgs3));
                                }
                            }
                            break;
                        case 15:
                            // Dates go through DateUtil.convertStringToDate. A value that does not
                            // parse adds a note and leaves the date unset, but the row is still
                            // saved. The other two date columns follow the same rule.
                            if (StringUtil.isNotNull(value)) {
                                try {
                                    Date date = DateUtil
                                            .convertStringToDate(value);
                                    card.setFdBuyDate(date);
                                } catch (Exception e) {
                                    String[] fdCodeArgs3 = {
                                            i + 1 + "",
                                            ResourceUtil
                                                    .getString(
                                                            "kmAssetCard.fdBuyDate",
                                                            "km-asset")};
                                    result
                                            .addErrorMsg(ResourceUtil
                                                    .getString(
                                                            "kmAssetCard.import.messageIgore",
                                                            "km-asset", null,
                                                            fdCodeArgs3));
                                }
                            }
                            break;
                        case 16:
                            card.setFdInDeptNo(value);
                            break;
                        case 17:
                            if (StringUtil.isNotNull(value)) {
                                try {
                                    Date date = DateUtil
                                            .convertStringToDate(value);
                                    card.setFdInDeptDate(date);
                                } catch (Exception e) {
                                    String[] fdCodeArgs3 = {
                                            i + 1 + "",
                                            ResourceUtil
                                                    .getString(
                                                            "kmAssetCard.fdInDeptDate",
                                                            "km-asset")};
                                    result
                                            .addErrorMsg(ResourceUtil
                                                    .getString(
                                                            "kmAssetCard.import.messageIgore",
                                                            "km-asset", null,
                                                            fdCodeArgs3));
                                }
                            }
                            break;
                        case 18:
                            card.setFdWarranty(value);
                            break;
                        case 19:
                            // The status label in the sheet is mapped to its stored value through
                            // the "kmAssetCard_fdAssetStatus" enumeration. Unlike most columns, an
                            // empty status fails the whole row.
                            if (StringUtil.isNotNull(value)) {
                                try {
                                    String sValue = EnumerationTypeUtil
                                            .getColumnValueByLabel(
                                                    "kmAssetCard_fdAssetStatus",
                                                    value);
                                    card.setFdAssetStatus(sValue);
                                } catch (Exception e) {
                                    String[] fdCodeArgs3 = {
                                            i + 1 + "",
                                            ResourceUtil
                                                    .getString(
                                                            "kmAssetCard.fdAssetStatus",
                                                            "km-asset")};
                                    result
                                            .addErrorMsg(ResourceUtil
                                                    .getString(
                                                            "kmAssetCard.import.messageIgore",
                                                            "km-asset", null,
                                                            fdCodeArgs3));
                                }
                            } else {
                                String[] fdCodeArgs3 = {
                                        i + 1 + "",
                                        ResourceUtil.getString(
                                                "kmAssetCard.fdAssetStatus",
                                                "km-asset"),
                                        ResourceUtil.getString(
                                                "kmAssetCard.import.required",
                                                "km-asset")};
                                result
                                        .addErrorMsg(ResourceUtil
                                                .getString(
                                                        "kmAssetCard.import.message3",
                                                        "km-asset", null,
                                                        fdCodeArgs3));
                                result.addFailCount();
                                j = columnCount;
                                hasError = true;
                                continue;
                            }
                            break;
                        case 20:
                            if (StringUtil.isNotNull(value)) {
                                try {
                                    Date date = DateUtil
                                            .convertStringToDate(value);
                                    card.setFdFirstUsedDate(date);
                                } catch (Exception e) {
                                    String[] fdCodeArgs3 = {
                                            i + 1 + "",
                                            ResourceUtil
                                                    .getString(
                                                            "kmAssetCard.fdFirstUsedDate",
                                                            "km-asset")};
                                    result
                                            .addErrorMsg(ResourceUtil
                                                    .getString(
                                                            "kmAssetCard.import.messageIgore",
                                                            "km-asset", null,
                                                            fdCodeArgs3));
                                }
                            }
                            break;
                        case 21:
                            card.setFdExplanation(value);
                            break;
                        case 22:
                            card.setFdContent(value);
                            break;
                    }
                }
                // Only rows without a fatal error are saved. New cards are given docStatus "30"
                // and passed to add; cards matched by code are passed to update. Either path logs
                // the imported fields first, and the update path logs null as each old value.
                if (!hasError) {
                    try {
                        if (!willUpdate) {
                            card
                                    .setDocStatus("30");
                            // 记录操作日志
                            if (UserOperHelper.allowLogOper("importExcel", this.getModelName())) {
                                UserOperContentHelper.putAdd(card, new String[]{"docStatus", "fdName", "fdAssetCategory",
                                        "fdNo", "fdStandard", "fdMeasure", "fdFirstValue",
                                        "fdFirstUnit", "fdProvider", "fdCanUseYears", "docDeptCode",
                                        "docDept", "fdAssetAddress", "fdResponsiblePerson",
                                        "fdBuyer", "fdBuyDate", "fdInDeptNo", "fdInDeptDate",
                                        "fdWarranty", "fdAssetStatus", "fdFirstUsedDate",
                                        "fdExplanation", "fdContent"});
                            }
                            // This calls this class's add, so the creator and time stamps, code
                            // generation and task linking described there apply to imported cards
                            // as well.
                            add((IBaseModel) card);
                        }else{
                            // 记录操作日志
                            if (UserOperHelper.allowLogOper("importExcel", this.getModelName())) {
                                UserOperContentHelper.putUpdate(card).putSimple("fdName", null, card.getFdName())
                                        .putSimple("fdAssetCategory", null, card.getFdAssetCategory())
                                        .putSimple("fdNo", null, card.getFdNo())
                                        .putSimple("fdStandard", null, card.getFdStandard())
                                        .putSimple("fdMeasure", null, card.getFdMeasure())
                                        .putSimple("fdFirstValue", null, card.getFdFirstValue())
                                        .putSimple("fdFirstUnit", null, card.getFdFirstUnit())
                                        .putSimple("fdProvider", null, card.getFdProvider())
                                        .putSimple("fdCanUseYears", null, card.getFdCanUseYears())
                                        .putSimple("docDeptCode", null, card.getDocDeptCode())
                                        .putSimple("docDept", null, card.getDocDept())
                                        .putSimple("fdAssetAddress", null, card.getFdAssetAddress())
                                        .putSimple("fdResponsiblePerson", null, card.getFdResponsiblePerson())
                                        .putSimple("fdBuyer", null, card.getFdBuyer())
                                        .putSimple("fdBuyDate", null, card.getFdBuyDate())
                                        .putSimple("fdInDeptNo", null, card.getFdInDeptNo())
                                        .putSimple("fdInDeptDate", null, card.getFdInDeptDate())
                                        .putSimple("fdWarranty", null, card.getFdWarranty())
                                        .putSimple("fdAssetStatus", null, card.getFdAssetStatus())
                                        .putSimple("fdFirstUsedDate", null, card.getFdFirstUsedDate())
                                        .putSimple("fdExplanation", null, card.getFdExplanation())
                                        .putSimple("fdContent", null, card.getFdContent());
                            }
                            update((IBaseModel) card);
                        }
                        // A row counts as a success only after add or update returns. An exception
                        // instead records the row number and the exception's message, and counts
                        // the row as failed.
                        result.addSuccessCount();
                    } catch (Exception e) {
                        e.printStackTrace();
                        String[] fdCodeArgs3 = {
                                i + 1 + "",
                                ResourceUtil.getString(
                                        "kmAssetCard.import.addError",
                                        "km-asset"), e.getLocalizedMessage()};
                        result.addErrorMsg(ResourceUtil.getString(
                                "kmAssetCard.import.message3", "km-asset",
                                null, fdCodeArgs3));
                        result.addFailCount();
                    }
                }
            }
        } catch (Exception e) {
            // An unexpected error stops the import but is only logged. The counts collected up to
            // that point stay in result for getImportProgress.
            logger.error("资产卡片导入失败：", e);
        } finally {
            // importState is set to 1 under the same lock that guards the start, so a later call
            // can begin a new import. totalCount and currentCount are then reset to -1.
            synchronized (this) {
                importState = 1;
            }
            totalCount = -1;
            currentCount = -1;
        }
    }

    /**
     * 资产分类 是否存在访问权限
     */
    private boolean hasAuth(KmAssetCategory cate) throws Exception {
        // Administrators always pass. Other users pass when the category's reader list, expanded
        // to person ids, contains their id, or when the category's reader flag is set.
        if (UserUtil.getKMSSUser().isAdmin()) {
            return true;
        } else {
            boolean isadd = false;
            List authReaders = cate.getAuthAllReaders();
            List orgIds = ((ISysOrgCoreService) SpringBeanUtil
                    .getBean("sysOrgCoreService")).expandToPersonIds(
                    authReaders);
            String userId = UserUtil.getUser().getFdId();
            if (orgIds.contains(userId)) {
                isadd = true;
            } else if (cate.getAuthReaderFlag()) {
                isadd = true;
            }
            return isadd;
        }
    }

    /**
     * Replaces the card's reader, editor, copy, download and print lists with the category's
     * template lists. Because each list is cleared before it is refilled, applying this twice to
     * the same card, as the update path does, leaves no duplicate entries.
     */
    private void extendCategoryAuth(KmAssetCategory cate, KmAssetCard card) {
        List<SysOrgElement> authTmpReaders = cate.getAuthTmpReaders();
        List<SysOrgElement> authTmpEditors = cate.getAuthTmpEditors();
        List<SysOrgElement> authTmpAttCopys = cate.getAuthTmpAttCopys();
        List<SysOrgElement> authTmpAttDownloads = cate.getAuthTmpAttDownloads();
        List<SysOrgElement> authTmpAttPrints = cate.getAuthTmpAttPrints();
        card.getAuthReaders().clear();
        card.getAuthEditors().clear();
        card.getAuthAttCopys().clear();
        card.getAuthAttDownloads().clear();
        card.getAuthAttPrints().clear();
        for (SysOrgElement org : authTmpReaders) {
            card.getAuthReaders().add(org);
        }
        for (SysOrgElement org : authTmpEditors) {
            card.getAuthEditors().add(org);
        }
        for (SysOrgElement org : authTmpAttCopys) {
            card.getAuthAttCopys().add(org);
        }
        for (SysOrgElement org : authTmpAttDownloads) {
            card.getAuthAttDownloads().add(org);
        }
        for (SysOrgElement org : authTmpAttPrints) {
            card.getAuthAttPrints().add(org);
        }
    }

    /**
     * 根据部门路径获取机构或部门
     */
    public SysOrgElement findDeptByPath(String path) throws Exception {
        // 部门路径拆分
        String[] deptNames = path.split("/");
        // 拿到部门名称
        String name = deptNames[deptNames.length - 1];
        // Searches by the last path segment among available organizations with fdOrgType 1 or 2,
        // ordered by fdOrder. A one-segment path returns the first hit. A longer path must equal a
        // hit's parent names joined with "/" plus its own name, so "A/B/C" matches only a "C"
        // whose parents read "A/B". It returns null when nothing matches.
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo
                .setWhereBlock("sysOrgElement.fdName = :fdName and sysOrgElement.fdIsAvailable = :fdIsAvailable and sysOrgElement.fdOrgType in (1,2)");
        hqlInfo.setParameter("fdName", name);
        hqlInfo.setParameter("fdIsAvailable", Boolean.TRUE);
        hqlInfo.setOrderBy("sysOrgElement.fdOrder");
        List<SysOrgElement> list = getSysOrgElementService().findList(hqlInfo);
        if (!list.isEmpty()) {
            // 路径只有一级，直接返回第一个
            if (deptNames.length < 2) {
                return list.get(0);
            }
            for (SysOrgElement elem : list) {
                // 获取elem对象的完整路径名
                String _parentsName = StringUtil.linkString(elem
                        .getFdParentsNameOri("/"), "/", elem.getFdNameOri());
                if (path.equals(_parentsName)) {
                    return elem;
                }
            }
        }
        return null;
    }

    /**
     * A single name returns the first available element with that name, in fdId order. For a
     * longer path the slashes become underscores, and an element matches when getFdParentsName()
     * plus "_" plus its name equals that text and the element is available; "A/B/Tom" must match
     * "A_B_Tom". It returns null otherwise.
     */
    public SysOrgElement findPersonByPath(String path) throws Exception {
        String[] pathArray = path.split("/");
        String fdNames = path.replaceAll("/", "_");
        List listOrgs;
        if (pathArray.length == 1) {
            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setWhereBlock("sysOrgElement.fdName = :fdName");
            hqlInfo.setParameter("fdName", pathArray[0]);
            hqlInfo.setOrderBy("sysOrgElement.fdId");
            listOrgs = getSysOrgElementService().findList(hqlInfo);
            if (listOrgs != null && listOrgs.size() > 0) {
                for (int i = 0; i < listOrgs.size(); i++) {
                    SysOrgElement org = (SysOrgElement) listOrgs.get(i);
                    if (org.getFdIsAvailable()) {
                        return org;
                    }
                }
            }
        } else {
            int length = pathArray.length - 1;
            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setWhereBlock("sysOrgElement.fdName = :fdName");
            hqlInfo.setParameter("fdName", pathArray[length]);
            hqlInfo.setOrderBy("sysOrgElement.fdId");
            listOrgs = getSysOrgElementService().findList(hqlInfo);
            if (listOrgs != null && listOrgs.size() > 0) {
                for (int i = 0; i < listOrgs.size(); i++) {
                    SysOrgElement person = (SysOrgElement) listOrgs.get(i);
                    String currNames = person.getFdParentsName() + "_"
                            + person.getFdName();
                    if (currNames.equals(fdNames) && person.getFdIsAvailable()) {
                        return person;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 根据路径获取资产分类
     */
    protected KmAssetCategory getAssetCategoryByCategoryName(
            String categoryName) {
        // Queries by the last path segment using the name field for the current language. It
        // returns the first category whose full path name equals the trimmed input, so
        // "Office/Chairs" matches only a "Chairs" category under "Office". On no match or on an
        // error it returns null.
        try {
            String[] cateNameArray = categoryName.split("/");
            HQLInfo hql = new HQLInfo();
            String fdName_lang = SysLangUtil.getLangFieldName("fdName");
            hql.setWhereBlock("kmAssetCategory." + fdName_lang + " = :fdName");
            hql.setParameter("fdName", cateNameArray[cateNameArray.length - 1]);
            List<KmAssetCategory> list = kmAssetCategoryService.findList(hql);

            for (KmAssetCategory kmAssetCategory : list) {
                if (SimpleCategoryUtil.getCategoryPathName(kmAssetCategory)
                        .equals(categoryName.trim())) {
                    return kmAssetCategory;
                }

            }
        } catch (Exception e) {
            logger.error(e);
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 判断是否为空行
     */
    private boolean isBlankLine(HSSFRow row, int columnCount) {
        // A missing row counts as blank. So does a row whose first columnCount cells all read as
        // null, meaning absent or blank cells. A text cell holding only spaces reads as "" rather
        // than null, so that row is not blank.
        boolean result = true;
        if (row == null) {
			return result;
		}
        int i = 0;
        for (i = 0; i < columnCount; i++) {
            HSSFCell cell = row.getCell(i);
            String value = getCellValue(cell);
            if (value != null) {
				return false;
			}
        }
        return result;
    }

    /**
     * Absent and blank cells give null. Numeric cells that look like dates are formatted as
     * yyyy/MM/dd; other numbers use at most two decimals, so 3.14159 gives "3.14" and 5.0 gives
     * "5". Formulas with a numeric cached result are formatted the same way. Everything else is
     * read as trimmed text.
     */
    private String getCellValue(HSSFCell cell) {
        String value = "";
        if (cell == null) {
			value = null;
		} else if (cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
            //判断是否为日期类型，是则转化为日期格式
            if (cell.toString().contains("-") && checkDate(cell.toString())) {
                String anString = "";
                anString = new java.text.SimpleDateFormat("yyyy/MM/dd").format(cell.getDateCellValue());
                value = anString.toString();
            }else{
                DecimalFormat dformat = new DecimalFormat("#.##");
                dformat.setMaximumFractionDigits(2);
                value = dformat.format(cell.getNumericCellValue());
            }
        } else if (cell.getCellType() == HSSFCell.CELL_TYPE_BLANK) {
			value = null;
		} else if (cell.getCellType() == HSSFCell.CELL_TYPE_FORMULA
                && cell.getCachedFormulaResultType() == HSSFCell.CELL_TYPE_NUMERIC) {
            value = new DecimalFormat("#.##").format(cell.getNumericCellValue());
		} else {
            value = cell.getStringCellValue().trim();
        }
        return value;
    }

    /**
     * Accepts text in three dash-separated parts: a first number from 1 to 31, a middle part
     * ending with "月", and a last number from 1 to 9999. Any other shape, or a part that is not a
     * number, returns false.
     */
    private static boolean checkDate(String str){
        String [] dataArr = str.split("-");
        try {
            if (dataArr.length != 3) {
                return  false;
            }
            int x = Integer.parseInt(dataArr[0]);
            String y = dataArr[1];
            int z = Integer.parseInt(dataArr[2]);
            if (x >0 && x<32 && z>0 && z<10000 && y.endsWith("月") ) {
                return   true;
            }else {
                return  false;
            }
        } catch (Exception e) {
            return   false;
        }
    }

    @Override
    public JSONObject getImportProgress() throws Exception {
        // Gives a snapshot that callers can request, alongside or after an import, to read its
        // state, its counters and the current result totals. The error messages are copied into a
        // new map before being turned into JSON, and their integer keys become strings.
        JSONObject json = new JSONObject();
        json.put("importState", importState);
        json.put("totalCount", totalCount);
        json.put("currentCount", currentCount);
        JSONObject _result = new JSONObject();
        _result.put("failCount", result.getFailCount());
        _result.put("successCount", result.getSuccessCount());
        _result.put("ignoreCount", result.getIgnoreCount());
        Map<Integer, String> errorMsgs = new HashMap<Integer, String>(result
                .getErrorMsgs());
        JSONObject _errorMsgs = new JSONObject();
        for (Integer key : errorMsgs.keySet()) {
            _errorMsgs.put(key.toString(), errorMsgs.get(key));
        }
        _result.put("errorMsgs", _errorMsgs);
        json.put("result", _result);
        return json;
    }
}
