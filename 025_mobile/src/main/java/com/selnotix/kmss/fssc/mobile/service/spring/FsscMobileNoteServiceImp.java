/*
 * Manages mobile expense notes (FsscMobileNote) and the records that other finance modules tie to
 * them. Saving a note stamps its linked ledger invoices with the note's id and model name.
 * Deleting notes clears their dependent rows in whichever optional modules are installed, checked
 * by module path. Request handlers upload and relink image attachments, relink invoices, list
 * notes for a portlet along with their expense status, build notes from order JSON and check
 * purchaser tax data. Collaborating services are fetched from the Spring context by bean name on
 * first use and cached in fields.
 */
package com.selnotix.kmss.fssc.mobile.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.eop.basedata.model.EopBasedataCity;
import com.selnotix.kmss.eop.basedata.model.EopBasedataCompany;
import com.selnotix.kmss.eop.basedata.service.IEopBasedataCompanyService;
import com.selnotix.kmss.eop.basedata.service.IEopBasedataCostCenterService;
import com.selnotix.kmss.fssc.common.interfaces.IFsscCommonBaiwangService;
import com.selnotix.kmss.fssc.common.interfaces.IFsscCommonLedgerService;
import com.selnotix.kmss.fssc.common.interfaces.IFsscCommonWxcardService;
import com.selnotix.kmss.fssc.common.util.FsscCommonUtil;
import com.selnotix.kmss.fssc.mobile.model.FsscMobileNote;
import com.selnotix.kmss.fssc.mobile.service.IFsscMobileDataService;
import com.selnotix.kmss.fssc.mobile.service.IFsscMobileNoteService;
import com.selnotix.kmss.fssc.mobile.util.FsscMobileUtil;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.query.Query;

public class FsscMobileNoteServiceImp extends ExtendDataServiceImp implements IFsscMobileNoteService {
	/**
	 * Each service field starts null and is filled by its getter on first call. The methods in
	 * this class reach the services through those getters, so a direct field read may still see
	 * null.
	 */
	private ISysNotifyMainCoreService sysNotifyMainCoreService;
	private IEopBasedataCompanyService eopBasedataCompanyService;
	private IFsscMobileDataService fsscMobileDataService;
	private IEopBasedataCostCenterService eopBasedataCostCenterService;
	public IFsscCommonLedgerService fsscCommonLedgerService;
	public IFsscCommonBaiwangService fsscCommonBaiwangService;
	private ISysAttMainCoreInnerService sysAttMainService;
	private IFsscCommonWxcardService fsscCommonWxcardService;

	/**
	 * The superclass does the whole form-to-model conversion, and the note type adds no mapping of
	 * its own, so the converted model is returned as is.
	 */
	@Override
	public IBaseModel convertBizFormToModel(IExtendForm form,
			IBaseModel model, ConvertorContext context) throws Exception {
		model = super.convertBizFormToModel(form, model, context);
		if (model instanceof FsscMobileNote) {
			FsscMobileNote fsscMobileNote = (FsscMobileNote) model;
		}
		return model;
	}

	/**
	 * Lazy lookup: the bean is fetched by name once and then served from the field. The getters
	 * below all follow this pattern.
	 */
	public IEopBasedataCompanyService getEopBasedataCompanyService() {
		if (eopBasedataCompanyService == null) {
			eopBasedataCompanyService = (IEopBasedataCompanyService) SpringBeanUtil
					.getBean("eopBasedataCompanyService");
		}
		return eopBasedataCompanyService;
	}

	public IFsscMobileDataService getFsscMobileDataService() {
		if (fsscMobileDataService == null) {
			fsscMobileDataService = (IFsscMobileDataService) SpringBeanUtil
					.getBean("fsscMobileDataService");
		}
		return fsscMobileDataService;
	}

	public IEopBasedataCostCenterService getEopBasedataCostCenterService() {
		if (eopBasedataCostCenterService == null) {
			eopBasedataCostCenterService = (IEopBasedataCostCenterService) SpringBeanUtil
					.getBean("eopBasedataCostCenterService");
		}
		return eopBasedataCostCenterService;
	}

	/**
	 * Creation time and creator (the current user) are set before
	 * FsscMobileUtil.initModelFromRequest runs, so request-driven setup works on a note that
	 * already has both.
	 */
	public IBaseModel initBizModelSetting(RequestContext requestContext)
			throws Exception {
		FsscMobileNote fsscMobileNote = new FsscMobileNote();
		fsscMobileNote.setDocCreateTime(new Date());
		fsscMobileNote.setDocCreator(UserUtil.getUser());
      	FsscMobileUtil.initModelFromRequest(fsscMobileNote, requestContext);
		return fsscMobileNote;
	}

	public void initCoreServiceFormSetting(IExtendForm form,
			IBaseModel model, RequestContext requestContext) throws Exception {
		FsscMobileNote fsscMobileNote = (FsscMobileNote) model;
	}
	
	/**
	 * The fully qualified class name of the note model, written as fdModelName on invoices linked
	 * in add and update. It is the same string that FsscMobileNote.class.getName() yields in
	 * updateRelation and addNoteByDidiOrder.
	 */
	private static final String SUBJECT_MOBILE = "com.selnotix.kmss.fssc.mobile.model.FsscMobileNote";

	public ISysNotifyMainCoreService getSysNotifyMainCoreService() {
		if (sysNotifyMainCoreService == null) {
			sysNotifyMainCoreService = (ISysNotifyMainCoreService) SpringBeanUtil
					.getBean("sysNotifyMainCoreService");
		}
		return sysNotifyMainCoreService;
	}
   public IFsscCommonLedgerService getFsscCommonLedgerService() {
        if (fsscCommonLedgerService == null) {
            fsscCommonLedgerService = (IFsscCommonLedgerService) SpringBeanUtil
                    .getBean("fsscCommonLedgerService");
        }
        return fsscCommonLedgerService;
    }

    public IFsscCommonBaiwangService getFsscCommonBaiwangService() {
        if (fsscCommonBaiwangService == null) {
            fsscCommonBaiwangService = (IFsscCommonBaiwangService) SpringBeanUtil
                    .getBean("fsscCommonBaiwangService");
        }
        return fsscCommonBaiwangService;
    }
    
    public ISysAttMainCoreInnerService getSysAttMainService() {
        if(sysAttMainService == null){
            sysAttMainService = (ISysAttMainCoreInnerService)SpringBeanUtil.getBean("sysAttMainService");
        }
        return sysAttMainService;
    }
    
    /**
     * The bean name here is "fsscWxcardCommonService", which differs from the field name, so the
     * lookup depends on that exact bean id.
     */
    public IFsscCommonWxcardService getFsscCommonWxcardService() {
      	if (fsscCommonWxcardService == null) {
      		fsscCommonWxcardService = (IFsscCommonWxcardService) SpringBeanUtil.getBean("fsscWxcardCommonService");
      	}
      	return fsscCommonWxcardService;
      }
   /**
    * Invoices already tied to this note's id are found through the ledger service and stamped with
    * fdModelId = note id and fdModelName = SUBJECT_MOBILE, and only then is the note persisted.
    * The id is read from the note before super.add runs, so it must already be present on entry.
    */
   @Override
   public String add(IBaseModel modelObj) throws Exception {
       FsscMobileNote fsscMobileNote =(FsscMobileNote)modelObj;
       //关联发票信息
       List<String> noteIdList = new ArrayList<>();
       noteIdList.add(fsscMobileNote.getFdId());
       List<String> invoiceIdList = getFsscCommonLedgerService().getInvoiceList(noteIdList);
       JSONObject valueJson = new JSONObject();
       valueJson.put("fdModelId",fsscMobileNote.getFdId());
       valueJson.put("fdModelName",SUBJECT_MOBILE);
       // The array is sized to the list, so toArray fills it directly. For example, three invoice
       // ids give a three-slot array passed to updatePropertys. An empty list gives an empty
       // array.
       String[] invoiceArr = new String[invoiceIdList.size()];
       getFsscCommonLedgerService().updatePropertys(invoiceIdList.toArray(invoiceArr),valueJson);
       return super.add(fsscMobileNote);
   }
   /**
    * Repeats the invoice stamping from add for the note's current id, then saves the same object
    * through the superclass update.
    */
   @Override
   public void update(IBaseModel modelObj) throws Exception {
     FsscMobileNote fsscMobileNote =(FsscMobileNote)modelObj;
     //关联发票信息
     List<String> noteIdList = new ArrayList<>();
     noteIdList.add(fsscMobileNote.getFdId());
     List<String> invoiceIdList = getFsscCommonLedgerService().getInvoiceList(noteIdList);
     JSONObject valueJson = new JSONObject();
     valueJson.put("fdModelId",fsscMobileNote.getFdId());
     valueJson.put("fdModelName",SUBJECT_MOBILE);
     String[] invoiceArr = new String[invoiceIdList.size()];
     getFsscCommonLedgerService().updatePropertys(invoiceIdList.toArray(invoiceArr),valueJson);
     super.update(modelObj);
  }
    
   /**
    * "ids" is a semicolon-separated list, so "n1;n2" becomes ["n1","n2"]. A missing or empty
    * parameter deletes nothing but still reports success. Each installed module is cleaned before
    * the note rows are removed. Within a module, child rows go first because their deletes find
    * parents through subqueries on the invoice table, which would match nothing once the invoices
    * are gone.
    */
   @Override
   public JSONObject deleteNote(HttpServletRequest request) throws Exception {
       JSONObject rtn = new JSONObject();
       String idStr = request.getParameter("ids");
       try{
           if(StringUtil.isNotNull(idStr)){  
               String [] ids = idStr.split(";");
               if (FsscCommonUtil
                       .checkHasModule("/fssc/ledger/")) {
                   // Ledger details are located through their invoice's fdModelId, so this must
                   // run before the invoice delete below.
                   getBaseDao().getHibernateSession()
                   .createQuery("delete FsscLedgerDetail where docMain.fdId in(select fdId from FsscLedgerInvoice where fdModelId in(:ids))")
                   .setParameterList("ids",Arrays.asList(ids)).executeUpdate();
                   getBaseDao().getHibernateSession()
                   .createQuery("delete FsscLedgerInvoice where fdModelId in(:ids)")
                   .setParameterList("ids",Arrays.asList(ids)).executeUpdate();
               }
               if(FsscCommonUtil
                   .checkHasModule("/fssc/ocr/")){
                   // OCR info rows are reached through each invoice's fdInfoId, and flight and
                   // travel rows through docMain, so all three run while the invoices still exist.
                   getBaseDao().getHibernateSession()
                       .createQuery("delete FsscOcrInfo where fdId in(select fdInfoId from FsscOcrInvoice where fdNoteId in(:ids))")
                       .setParameterList("ids",Arrays.asList(ids)).executeUpdate();
                   getBaseDao().getHibernateSession()
                       .createQuery("delete FsscOcrFlight where docMain.fdId in(select fdId from FsscOcrInvoice where fdNoteId in(:ids))")
                       .setParameterList("ids",Arrays.asList(ids)).executeUpdate();
                   getBaseDao().getHibernateSession()
                       .createQuery("delete FsscOcrTravel where docMain.fdId in(select fdId from FsscOcrInvoice where fdNoteId in(:ids))")
                       .setParameterList("ids",Arrays.asList(ids)).executeUpdate();
                   getBaseDao().getHibernateSession()
                       .createQuery("delete FsscOcrInvoice where fdNoteId in(:ids)")
                       .setParameterList("ids",Arrays.asList(ids)).executeUpdate();
                   // Besides invoices owned by the given notes, this also removes OCR invoices
                   // whose own fdId is in the list, so the ids may be note ids or invoice ids.
                   getBaseDao().getHibernateSession()
                       .createQuery("delete FsscOcrInvoice where fdId in(:ids)")
                       .setParameterList("ids",Arrays.asList(ids)).executeUpdate();
               }
               if(FsscCommonUtil.checkHasModule("/fssc/iqubic/")){
                   getBaseDao().getHibernateSession()
                       .createQuery("delete FsscIqubicMain where fdId in(select fdMainId from FsscIqubicInvoice where fdNoteId in(:ids))")
                       .setParameterList("ids",Arrays.asList(ids)).executeUpdate();
                   getBaseDao().getHibernateSession()
                       .createQuery("delete FsscIqubicFlight where docMain.fdId in(select fdId from FsscIqubicInvoice where fdNoteId in(:ids))")
                       .setParameterList("ids",Arrays.asList(ids)).executeUpdate();
                   getBaseDao().getHibernateSession()
                     .createQuery("delete FsscIqubicItems where docMain.fdId in(select fdId from FsscIqubicInvoice where fdNoteId in(:ids))")
                     .setParameterList("ids",Arrays.asList(ids)).executeUpdate();
                   getBaseDao().getHibernateSession()
                       .createQuery("delete FsscIqubicInvoice where fdNoteId in(:ids)")
                       .setParameterList("ids",Arrays.asList(ids)).executeUpdate();
                   // As with OCR, invoice rows whose own id is in the list are removed as well.
                   getBaseDao().getHibernateSession()
                       .createQuery("delete FsscIqubicInvoice where fdId in(:ids)")
                       .setParameterList("ids",Arrays.asList(ids)).executeUpdate();
               }
               if(FsscCommonUtil.checkHasModule("/fssc/wxcard/")){
            	   // Card id, encrypt code, user id and blockchain flag are read before any wxcard
            	   // rows are deleted. Once the rows are gone, the data needed for the status sync
            	   // is lost. The column order here is the index order used by
            	   // synStatusInvoiceBatch.
            	   String hql = "select invoice.fdCardId, invoice.fdEncryptCode, invoice.fdUserId,invoice.fdIsBlockChain from com.selnotix.kmss.fssc.wxcard.model.FsscWxcardInvoice invoice where invoice.fdNoteId in(:ids)";
                   Query query = getBaseDao().getHibernateSession().createQuery(hql);
                   query.setParameterList("ids",Arrays.asList(ids));
                   List<Object[]> queryList = query.list();
                   if(!ArrayUtil.isEmpty(queryList)){
                	   synStatusInvoiceBatch(queryList);
                   }
            	   
            	   getBaseDao().getHibernateSession()
                       .createQuery("delete FsscWxcardInfoDetail where docMain.fdId in(select fdId from FsscWxcardInvoice where fdNoteId in(:ids))")
                       .setParameterList("ids",Arrays.asList(ids)).executeUpdate();
            	   getBaseDao().getHibernateSession()
                       .createQuery("delete FsscWxcardInvoice where fdNoteId in(:ids)")
                       .setParameterList("ids",Arrays.asList(ids)).executeUpdate();
                   
               }
               // Order records are not deleted; their link to the note is set to null, so they can
               // be attached to a new note later.
               if(FsscCommonUtil.checkHasModule("/fssc/didi/")){
            	   String hql = "update com.selnotix.kmss.fssc.didi.model.FsscDidiOrderInfo set fdNoteId=null where fdNoteId in(:ids)";
                   getBaseDao().getHibernateSession().createQuery(hql)
                       .setParameterList("ids",Arrays.asList(ids)).executeUpdate();
               }
               // Note rows are removed last, after every module's dependents.
               getBaseDao().getHibernateSession()
               .createQuery("delete FsscMobileNote where fdId in(:ids)")
               .setParameterList("ids",Arrays.asList(ids)).executeUpdate();
           }
           rtn.put("result", "success");
       }catch (Exception e) { 
           rtn.put("result", "failure");
           e.printStackTrace();
           throw e;
       }    
       return rtn;
   }
   
   /**
    * Groups rows by user id (column 2) into one JSON array per user of {card_id, encrypt_code},
    * then makes one batch status call per user with status 2. For example, rows (c1,e1,u1,0),
    * (c2,e2,u1,null) and (c3,e3,u2,1) give u1 → [{c1,e1},{c2,e2}]. The u2 row is skipped, so only
    * one call is made.
    */
   public void synStatusInvoiceBatch(List<Object[]> queryList) throws Exception {
		JSONObject json = new JSONObject();
		JSONArray itemListArr = new JSONArray();
		for(Object[] obj : queryList) {
			// 是否为区块链
			if(obj.length > 3 && obj[3] != null && "1".equals(String.valueOf(obj[3])))  {
				continue;
			}
			// A fresh array is used per row, and it is replaced by the user's existing array when
			// one exists, so each user's items build up in a single list.
			itemListArr = new JSONArray(); 
			String userId = (String)obj[2];
			if(json.containsKey(userId)) {
				itemListArr = json.getJSONArray(userId);
			}
			JSONObject param = new JSONObject();
			param.put("card_id",obj[0]);
			param.put("encrypt_code",obj[1]);
			itemListArr.add(param);
			json.put((String)obj[2], itemListArr);
		}
		Iterator iterator = json.keys();
		while(iterator.hasNext()) {
			String userId = (String)iterator.next();
			JSONArray dataArray = json.getJSONArray(userId);
			if(dataArray.size() > 0) {
				JSONObject params = new JSONObject();
				params.put("fd_user_id", userId);
				params.put("status", 2);
				params.put("data",dataArray);
				getFsscCommonWxcardService().batchSynStatusByInvoice(params);
			} 
		}
   }
   
   /**
    * Deletes a ledger invoice and its details by invoice number plus code. When no code is given,
    * the match is on a null code instead. The code parameter is bound only in the branch whose
    * where clause contains it, since binding a name that is absent from the query would fail.
    * Without the ledger module, nothing is deleted and success is still reported.
    */
   @Override
   public JSONObject deleteInvoiceDetail(HttpServletRequest request) throws Exception {
       JSONObject rtn = new JSONObject();
       try{
           if (FsscCommonUtil
                   .checkHasModule("/fssc/ledger/")) {
               Query query;
               String fdInvoiceCode = request.getParameter("fdInvoiceCode");
               String fdInvoiceNumber = request.getParameter("fdInvoiceNumber");
               String where = "";
               if(StringUtil.isNotNull(fdInvoiceCode)){
                   where = "  fdInvoiceCode=:fdInvoiceCode and fdInvoiceNumber=:fdInvoiceNumber";
               }else {
                   where = "  fdInvoiceCode is null and fdInvoiceNumber=:fdInvoiceNumber";
               }
               // Details are deleted first because they are selected through the invoice table,
               // which the second statement empties.
               query =getBaseDao().getHibernateSession()
                   .createQuery(
                       new StringBuilder("delete FsscLedgerDetail where docMain.fdId in(select fdId from FsscLedgerInvoice where ")
                           .append(where).append(" )").toString());
               if(StringUtil.isNotNull(fdInvoiceCode)){
                   query.setParameter("fdInvoiceCode", fdInvoiceCode);
               }
               query.setParameter("fdInvoiceNumber", fdInvoiceNumber);
               query.executeUpdate();
               query =getBaseDao().getHibernateSession()
                   .createQuery(
                       new StringBuilder("delete FsscLedgerInvoice where ").append(where).toString());
               if(StringUtil.isNotNull(fdInvoiceCode)){
                   query.setParameter("fdInvoiceCode", fdInvoiceCode);
               }
               query.setParameter("fdInvoiceNumber", fdInvoiceNumber);
               query.executeUpdate();
           }
           rtn.put("result", "success");
       }catch (Exception e) { 
           rtn.put("result", "failure");
           e.printStackTrace();
           throw e;
       }    
       return rtn;
   }
   /**
    * The raw request body is stored as the file itself. The attachment type is fixed to picture
    * and the content type to image/jpeg, and the key defaults to "invoice". The caller-supplied
    * fdId is set as the attachment id. The size comes from Content-Length, which the servlet API
    * reports as -1 when it is unknown, giving -1.0.
    */
   @Override
   public JSONObject saveAtt(HttpServletRequest request) throws Exception {
       String fdId = request.getParameter("fdId");
       String key = request.getParameter("key");
       if(StringUtil.isNull(key)){
           key="invoice";
       }
       String filename = request.getParameter("filename");
       InputStream in = request.getInputStream();
       
       SysAttMain att = new SysAttMain();
       att.setInputStream(in);
       att.setFdFileName(filename);
       att.setFdKey(key);
       att.setFdId(fdId);
       att.setFdAttType("pic");
       att.setFdContentType("image/jpeg");
       att.setFdSize(new Integer(request.getContentLength()).doubleValue());
       att.setDocCreateTime(new Date());
       this.getSysAttMainService().add(att);
       JSONObject rtn = new JSONObject();
       rtn.put("fdId", att.getFdId());
       rtn.put("fdName", filename);
       return rtn; 
   }
   
   /**
    * "params" is a JSON array of {fdAttId, fdModelId, fdModelName}. An entry is applied only when
    * it has an attachment id and a non-empty model id. Attachments already owned by OCR info or
    * iqubic main records keep their owner. The result is "success" whether or not anything
    * changed.
    */
   @Override
   public JSONObject updateAtt(HttpServletRequest request) throws Exception {
       String params = request.getParameter("params");
       JSONObject rtn = new JSONObject();
     if(StringUtil.isNotNull(params)){
       JSONArray data = JSONArray.fromObject(params);
       int size = data.size();
        for(int i=0;i<size;i++){
        JSONObject dataObj =data.getJSONObject(i);
        String fdAttId = dataObj.containsKey("fdAttId")?dataObj.getString("fdAttId"):"";
        if(StringUtil.isNotNull(fdAttId)){
          String fdModelId = dataObj.containsKey("fdModelId")?dataObj.getString("fdModelId"):"";
          String fdModelName = dataObj.containsKey("fdModelName")?dataObj.getString("fdModelName"):"";
          SysAttMain att =(SysAttMain) getSysAttMainService().findByPrimaryKey(fdAttId,SysAttMain.class,true);
          if(!"com.selnotix.kmss.fssc.ocr.model.FsscOcrInfo".equals(att.getFdModelName()) &&
              !"com.selnotix.kmss.fssc.iqubic.model.FsscIqubicMain".equals(att.getFdModelName()) && 
              StringUtil.isNotNull(fdModelId)) {
            att.setFdModelId(fdModelId);
            att.setFdModelName(fdModelName);
            getSysAttMainService().update(att);
          }
        } 
        }
      }
     rtn.put("result", "success");
       return rtn; 
   }
   
   /**
    * First every ledger invoice linked to fdId, by model id or by note id, is unlinked. Then those
    * listed in invoiceParam are linked again, so the final set matches the request exactly. With
    * an empty invoiceParam, the unlink still runs, leaving the note with no invoices.
    */
   @Override
   public void updateRelation(HttpServletRequest request)throws Exception{
    String attaParam = request.getParameter("attaParam");
    String invoiceParam = request.getParameter("invoiceParam");
    String fdId = request.getParameter("fdId");
    //更新关联的发票信息
    if(FsscCommonUtil
            .checkHasModule("/fssc/ledger/")){
          String hql = "update com.selnotix.kmss.fssc.ledger.model.FsscLedgerInvoice set fdModelId=null,fdModelName=null,fdNoteId=null where fdModelId =:fdId or fdNoteId =:fdId";
          Query query = getBaseDao().getHibernateSession().createQuery(hql);
          query.setParameter("fdId", fdId);
          query.executeUpdate();
      }
    
    if(StringUtil.isNotNull(invoiceParam) && FsscCommonUtil
            .checkHasModule("/fssc/ledger/")){
      JSONArray jsonArr = JSONArray.fromObject(invoiceParam);
      List<String> ids = new ArrayList<String>();
      for (int i = 0; i <jsonArr.size(); i++) {
          JSONObject invoice = jsonArr.getJSONObject(i);
          // json-lib's getString throws when the key is missing, so entries without fdId are
          // silently skipped here.
          try{
              ids.add(invoice.getString("fdId"));
          }catch (Exception e) {
          }
      }
      if(!ArrayUtil.isEmpty(ids)) {
          String hql = "update com.selnotix.kmss.fssc.ledger.model.FsscLedgerInvoice set fdModelId=:fdId,fdNoteId=:fdId,fdModelName=:fdName where fdId in(:ids)";
          Query query = getBaseDao().getHibernateSession().createQuery(hql);
          query.setParameter("fdId", fdId);
          query.setParameter("fdName", FsscMobileNote.class.getName());
          query.setParameterList("ids",ids);
          query.executeUpdate();
      }
    }
    if(StringUtil.isNotNull(attaParam)){
      JSONArray jsonArr = JSONArray.fromObject(attaParam);
      List<String> ids = new ArrayList<String>();
      for (int i = 0; i <jsonArr.size(); i++) {
        JSONObject att = jsonArr.getJSONObject(i);
        // Attachments carrying a "relations" key are left with their current owner. Only plain
        // entries with an fdId are moved to this note.
        if(!att.containsKey("relations") && att.containsKey("fdId")){
          ids.add(att.getString("fdId"));
        }
      } 
     if(!ArrayUtil.isEmpty(ids)) {
          String hql = "update SysAttMain set fdModelId=:fdId,fdModelName=:fdName where fdId in(:ids)";
          Query query = getBaseDao().getHibernateSession().createQuery(hql);
          query.setParameter("fdId", fdId);
          query.setParameter("fdName", FsscMobileNote.class.getName());
          query.setParameterList("ids",ids);
          query.executeUpdate();
      }
      return;
    } 
  }
   
   /**
    * With type "ower", only notes created by the current user are listed, newest id first and
    * without a total count. A map from expense detail id to its main document's docStatus is then
    * placed in the request as "statusMap" for the view.
    */
   @Override
   public Page listPortlet(HttpServletRequest request)throws Exception{
     Page page = Page.getEmptyPage();
     HQLInfo hqlInfo = new HQLInfo();
     hqlInfo.setGetCount(false);
     String type = request.getParameter("type");
     if("ower".equals(type)) {
         String where = "";
         where = StringUtil.linkString(hqlInfo.getWhereBlock(), " and " ,
                 "fsscMobileNote.docCreator.fdId=:creatorId");
         hqlInfo.setWhereBlock(where);
         hqlInfo.setParameter("creatorId", UserUtil.getUser().getFdId());
     }
     hqlInfo.setOrderBy("fsscMobileNote.fdId desc");
     page = this.findPage(hqlInfo);
     
     UserOperHelper.logFindAll(page.getList(), getModelName()); 
     List<FsscMobileNote> notes = page.getList();
     List<String> idList = new ArrayList<String>();
     for(FsscMobileNote note:notes){
         if(StringUtil.isNotNull(note.getFdExpenseDetailId()))
           idList.add(note.getFdExpenseDetailId());
     }
     Map statusMap = new HashMap<>();
     // The status query runs only when at least one listed note has an expense detail id, which
     // avoids building an empty IN clause.
     if(!ArrayUtil.isEmpty(idList)){
       List<Object[]> resultList = getBaseDao().getHibernateSession().createQuery(
           new StringBuilder("select t.fdId,t.docMain.docStatus  from FsscExpenseDetail t where ").
           append(HQLUtil.buildLogicIN("t.fdId",idList)).toString()).list();
       for(Object[] result:resultList){
         statusMap.put(result[0], result[1]);
       }
     }
     request.setAttribute("statusMap", statusMap);
     return page;
   }
   /**
    * Each array element becomes one note. Money and start date are copied, and the date is parsed
    * with DateUtil.PATTERN_DATE. The start place is matched against available cities by substring:
    * "Pudong" would match a city named "Pudong New Area". setMaxResults(1) keeps uniqueResult from
    * failing when several cities match. On a match, the start place is stored as the note's end
    * place along with the city's area id.
    */
   @Override
    public void addNoteByDidiOrder(JSONArray jsonObject) throws Exception{
	   int j = jsonObject.size();
       for (int i = 0; i < j; i++) {
           JSONObject t = jsonObject.getJSONObject(i);
           FsscMobileNote note =new FsscMobileNote();
           note.setFdMoney(t.optDouble("fdMoney"));
           String date = t.optString("fdStartTime");
           if(StringUtil.isNotNull(date)){
               note.setFdHappenDate(DateUtil.convertStringToDate(date, DateUtil.PATTERN_DATE));
           }
           String city = t.optString("fdStartPlace"); 
           if(StringUtil.isNotNull(city)){
        	   String hql = new StringBuilder("from ").append(EopBasedataCity.class.getName())
           		.append(" where fdName like :city and fdIsAvailable=:fdIsAvailable").toString();
	           EopBasedataCity area = (EopBasedataCity) getBaseDao().getHibernateSession().createQuery(hql)
	           		.setParameter("city", new StringBuilder("%").append(city).append("%").toString())
	           		.setParameter("fdIsAvailable",true)
	           		.setMaxResults(1).uniqueResult();
	           if(area!=null){
	        	   note.setFdEndPlace(city);
	        	   note.setFdEndAreaId(area.getFdArea().getFdId());
	           }
           }
           // This goes through this class's add, so invoice stamping runs and the note gets its id
           // before the ledger invoice and order are linked to it below.
           add(note);
           if(FsscCommonUtil.checkHasModule("/fssc/ledger/") && StringUtil.isNotNull(t.optString("fdInvoiceLedgerId"))){
               String hql = "update com.selnotix.kmss.fssc.ledger.model.FsscLedgerInvoice set fdNoteId=:fdNoteId where fdId=:fdId";
               getBaseDao().getHibernateSession()
               .createQuery(hql)
               .setParameter("fdNoteId", note.getFdId())
               .setParameter("fdId", t.optString("fdInvoiceLedgerId"))
               .executeUpdate();
           }
           // The order record is linked to the new note whether or not the ledger module is
           // installed.
           String hql = "update com.selnotix.kmss.fssc.didi.model.FsscDidiOrderInfo set fdNoteId=:fdNoteId where fdId=:fdId";
           getBaseDao().getHibernateSession()
           .createQuery(hql)
           .setParameter("fdNoteId", note.getFdId())
           .setParameter("fdId", t.optString("fdId"))
           .executeUpdate();
       }
    }
	
	/**
	 * When a company id is given, that company's name and duty paragraph are compared with the
	 * invoice's purchaser name and tax number by FsscMobileUtil.getIsCurrent. fdIsCurrent stays
	 * null without a company id, and no params yields an empty object.
	 */
	@Override
	public JSONObject checkTaxNumberAndPurchName(HttpServletRequest request)
			throws Exception  {
		JSONObject rtnJson = new JSONObject();
		String fdIsCurrent = null;
		String params = request.getParameter("params");
		if(StringUtil.isNotNull(params)){
			JSONObject param  = JSONObject.fromObject(params);
			String fdCompanyId = param.optString("fdCompanyId");
			String fdInvoiceType  = param.optString("fdInvoiceType");
			String fdTaxNumber = param.optString("fdTaxNumber");
			String fdPurchName = param.optString("fdPurchName");
			if(StringUtil.isNotNull(fdCompanyId)){
				EopBasedataCompany company =(EopBasedataCompany)findByPrimaryKey(fdCompanyId, EopBasedataCompany.class ,true);
				fdIsCurrent = FsscMobileUtil.getIsCurrent(company.getFdName(),company.getFdDutyParagraph(),fdPurchName,fdTaxNumber,fdInvoiceType);
			}
			rtnJson.put("fdIsCurrent", fdIsCurrent);
		}
		return rtnJson;
	}
	
	  /**
	   * Returns the ledger service's invoice info for the one note under the key "data".
	   */
	  @Override
      public JSONObject getNoteInvoice(HttpServletRequest request) throws Exception{
	      JSONObject rtn = new JSONObject();
	      String fdNoteId = request.getParameter("fdNoteId");
          List<String> noteIdList = new ArrayList<>();
          noteIdList.add(fdNoteId);
          JSONArray arr = getFsscCommonLedgerService().getInvoiceInfo(noteIdList);
          rtn.put("data", arr);
          return rtn;
      }
	

}
