/*
 * Backs a mobile expense-note feature with five operations. getMobileNote reads notes by
 * semicolon-separated ids and builds one JSON row per note, adding the logged-in user, company
 * currency, ledger invoices with summed totals, and attachments. createExpenseNote_new inserts or
 * updates a note from a JSON payload, then binds invoices and attachments to it.
 * updateRelationNote stores an expense detail id on notes, and getMobileNotePage then hides those
 * notes from the creator's paged list. getAttData lists a model's attachments with icon names;
 * collaborators are fetched from Spring by bean name on first use and cached in fields.
 */
package com.selnotix.kmss.fssc.mobile.service.spring;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.eop.basedata.model.EopBasedataCompany;
import com.selnotix.kmss.eop.basedata.model.EopBasedataCostCenter;
import com.selnotix.kmss.eop.basedata.model.EopBasedataExpenseItem;
import com.selnotix.kmss.eop.basedata.model.EopBasedataTaxRate;
import com.selnotix.kmss.eop.basedata.util.EopBasedataFsscUtil;
import com.selnotix.kmss.fssc.common.interfaces.IFsscCommonLedgerService;
import com.selnotix.kmss.fssc.common.interfaces.IFsscCommonMobileService;
import com.selnotix.kmss.fssc.common.util.FsscCommonUtil;
import com.selnotix.kmss.fssc.common.util.FsscNumberUtil;
import com.selnotix.kmss.fssc.mobile.model.FsscMobileNote;
import com.selnotix.kmss.fssc.mobile.service.IFsscMobileNoteService;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.EnumerationTypeUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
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

import org.apache.commons.lang.StringUtils;
import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Code inside the class reaches its collaborators only through the getters, so the public fields
 * may still be null if read directly before a getter has run.
 */
public class FsscCommonMobileServiceImp implements IFsscCommonMobileService {

	public IFsscMobileNoteService fsscMobileNoteService;

	public ISysOrgCoreService sysOrgCoreService;

	public IFsscCommonLedgerService fsscCommonLedgerService;

	/**
	 * Looks up the bean on the first call and caches it in the field; later calls return the
	 * cached instance.
	 */
	public IFsscMobileNoteService getFsscMobileNoteService() {
		if (fsscMobileNoteService == null) {
			fsscMobileNoteService = (IFsscMobileNoteService) SpringBeanUtil
					.getBean("fsscMobileNoteService");
		}
		return fsscMobileNoteService;
	}

	public ISysOrgCoreService getSysOrgCoreService() {
		if (sysOrgCoreService == null) {
			sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil
					.getBean("sysOrgCoreService");
		}
		return sysOrgCoreService;
	}

	public IFsscCommonLedgerService getFsscCommonLedgerService() {
		if (fsscCommonLedgerService == null) {
			fsscCommonLedgerService = (IFsscCommonLedgerService) SpringBeanUtil.getBean("fsscCommonLedgerService");
		}
		return fsscCommonLedgerService;
	}

	/**
	 * Built from the runtime class, so a subclass logs under its own name.
	 */
	public Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * Static, so the DAO stored by the first getBaseDao call is shared by every instance of this
	 * class.
	 */
	public static IBaseDao baseDao;

	public IBaseDao getBaseDao() {
		if (baseDao == null) {
			baseDao = (IBaseDao) SpringBeanUtil
					.getBean("KmssBaseDao");
		}
		return baseDao;
	}
	/**
	 * 根据id获取个人事项数据
	 *
	 * @param ids  id集合，分号隔开
	 */
	@Override
	public JSONObject getMobileNote(String ids) throws Exception {
		JSONObject rtn = new JSONObject();
		JSONArray data=new JSONArray();
		try {
			// The id string is split on semicolons, so "a;b" queries two notes; a null ids throws
			// here and ends as a failure result.
			List<FsscMobileNote> list = getBaseDao().getHibernateSession()
					.createQuery("from FsscMobileNote where fdId in(:ids)")
					.setParameterList("ids", Arrays.asList(ids.split(";")))
					.list();
			// The real user and department come from the logged-in user rather than from each
			// note, so every row gets the same values.
			SysOrgPerson person = UserUtil.getUser();
			SysOrgElement dept=person.getFdParent();
			// comp lives outside the loop, so a note without a company id keeps the company loaded
			// for an earlier note; after the loop it holds the last company loaded, and the
			// invoice steps below use it for every invoice.
			EopBasedataCompany comp=null;
			for(FsscMobileNote note:list){
				String fdCompanyId = note.getFdCompanyId();
				if(StringUtil.isNotNull(fdCompanyId))
					comp=(EopBasedataCompany) getBaseDao().findByPrimaryKey(fdCompanyId,EopBasedataCompany.class, true);
				JSONObject obj=new JSONObject();
				obj.put("fdNoteId",note.getFdId());
				// A fresh id is generated on every call for the row itself, while fdNoteId keeps
				// the link back to the stored note.
				obj.put("fdId",IDGenerator.generateID());
				obj.put("fdDesc",note.getFdSubject());
				obj.put("fdMoney",note.getFdMoney());
				obj.put("fdCompanyId",note.getFdCompanyId());
				obj.put("fdCostCenterId",note.getFdCostCenterId());
				obj.put("fdRealUserId",person.getFdId());
				obj.put("fdRealUserName",person.getFdName());
				obj.put("fdDeptId",dept==null?"":dept.getFdId());
				obj.put("fdDeptName",dept==null?"":dept.getFdName());
				obj.put("fdCostCenterName",note.getFdCostCenterName());
				obj.put("fdStartArea",note.getFdEndPlace());
				obj.put("fdStartAreaId",note.getFdEndAreaId());
				obj.put("fdEndArea",note.getFdEndPlace());
				obj.put("fdEndAreaId",note.getFdEndAreaId());
				obj.put("fdHappenDate",DateUtil.convertDateToString(note.getFdHappenDate(), DateUtil.PATTERN_DATE));
				// Each row reports one travel day, whatever the note holds.
				obj.put("fdTravelDays",1);
				obj.put("fdExpenseItemId",note.getFdExpenseItemId());
				obj.put("fdExpenseItemName",note.getFdExpenseItemName());
				// Currency fields are added only when a company was loaded; a company with no
				// account currency throws here and the whole call reports failure.
				if(comp!=null){
					obj.put("fdCurrencyId",comp.getFdAccountCurrency().getFdId());
					obj.put("fdCurrencyName",comp.getFdAccountCurrency().getFdName());
				}
				data.add(obj);
			}
			if(FsscCommonUtil.checkHasModule("/fssc/ledger/")){
				// Column positions used below: 0 number, 1 code, 2 billing date, 3 fdJshj total, 4
				// tax, 5 type code, 6 note id, 7 fdJym check code, 8 check status, 9 state, 10
				// purchaser name, 11 purchaser tax number. An invoice matches if either its model
				// id or its note id is among the requested ids.
				String hql="select fdInvoiceNumber,fdInvoiceCode,fdBillingDate,fdJshj,fdTotalTax,fdInvoiceType,fdNoteId,fdJym,fdCheckStatus,fdState,fdPurchaserName,fdPurchaserTaxNo from FsscLedgerInvoice where fdModelId in(:ids) or  fdNoteId in(:ids)";
				List<Object[]> ilist=getBaseDao().getHibernateSession()
						.createQuery(hql)
						.setParameterList("ids", Arrays.asList(ids.split(";")))
						.list();
				// Sums invoice totals per note id, passing 2 as the scale to getAddition; two
				// invoices of 100 and 50.5 on one note give 150.5.
				Map<String,Double> invoiceMoney=new HashMap<String,Double>();
				for (Object[] o:ilist) {
					JSONObject in=new JSONObject();
					if(comp!=null){
						in.put("fdCompanyId",comp.getFdId());
						in.put("fdCompanyName",comp.getFdName());
					}
					in.put("fdInvoiceNo",o[0]);
					in.put("fdInvoiceCode",o[1]);
					in.put("fdCheckCode",o[7]);
					in.put("fdInvoiceDate",DateUtil.convertDateToString((Date)o[2], DateUtil.PATTERN_DATE));
					// A null or blank total counts as 0.0; appending "" lets any numeric column
					// type pass through Double.valueOf.
					Double fdInvoiceMoney=0.0;
					if(o[3]!=null&&StringUtil.isNotNull(o[3]+"")){
						fdInvoiceMoney=Double.valueOf(o[3]+"");
					}
					// A null note id reaches the else branch, where toString throws, so the whole
					// call reports failure.
					if(StringUtil.isNotNull((String) o[6])&&invoiceMoney.containsKey(o[6])){
						invoiceMoney.put(o[6].toString(),
								FsscNumberUtil.getAddition(invoiceMoney.get(o[6]), fdInvoiceMoney, 2));
					}else{
						invoiceMoney.put(o[6].toString(),fdInvoiceMoney);
					}
					Double fdTax=0.0;
					if(o[4]!=null&&StringUtil.isNotNull(o[4]+"")){
						fdTax=Double.valueOf(o[4]+"");
					}
					in.put("fdInvoiceMoney",fdInvoiceMoney);
					in.put("fdTax",fdTax);
					// Net amount is total minus tax, for example 113 - 13 = 100.
					in.put("fdNoTax",FsscNumberUtil.getSubtraction(fdInvoiceMoney, fdTax,2));
					//计算发票税率
					try {
						// The rate is tax divided by net amount (4 places), times 100 (2 places):
						// 13 / 100 = 0.13, which becomes 13.0. It is looked up among tax rates of
						// the company or with no company, and the first match's id is used. Any
						// exception, such as one from the division or the query, is only logged,
						// and fdTaxRate is then left out.
						Double rate=FsscNumberUtil.getDivide(fdTax, in.getDouble("fdNoTax"), 4);
						rate=FsscNumberUtil.getMultiplication(rate,100.0, 2);
						List<EopBasedataTaxRate> rlist=getBaseDao().getHibernateSession()
								.createQuery("select eopBasedataTaxRate from EopBasedataTaxRate eopBasedataTaxRate "
										+ "left join eopBasedataTaxRate.fdCompanyList company " +
										"where (company.fdId=:fdCompanyId or company is null) and eopBasedataTaxRate.fdRate=:fdRate")
								.setParameter("fdCompanyId",comp!=null?comp.getFdId():"")
								.setParameter("fdRate",rate).list();
						if(rlist.size()>0){
							in.put("fdTaxRate",rlist.get(0).getFdId());
						}
					} catch (Exception e) {
						e.printStackTrace();
						logger.error("获取汇率失败：",e);
					}
					in.put("fdVatInvoice","01".equals(o[5])?true:false);
					// fdInvoiceTypeId keeps the raw type code, and fdInvoiceType gets its label
					// from the fssc_invoice_type enumeration.
					in.put("fdInvoiceType",EnumerationTypeUtil.getColumnEnumsLabel("fssc_invoice_type", o[5]+""));
					in.put("fdInvoiceTypeId", o[5]+"");
					// Appending "" turns a null column into the text null instead of leaving the
					// key out.
					in.put("fdCheckStatus", o[8]+"");
					in.put("fdState",o[9]+"");
					in.put("fdPurchName",o[10] != null ? String.valueOf(o[10]) : null);
					in.put("fdTaxNumber",o[11] != null ? String.valueOf(o[11]) : null);
					in.put("fdId",IDGenerator.generateID());
					// The invoice is appended to the invoices array of each row whose fdNoteId
					// equals its note id, and the array is created on first use.
					for(int k=0;k<data.size();k++){
						JSONObject note=data.getJSONObject(k);
						if(o[6].toString().equals(note.get("fdNoteId"))){
							if(note.containsKey("invoices")){
								JSONArray invoices=note.getJSONArray("invoices");
								invoices.add(in);
							}else{
								JSONArray invoices=new JSONArray();
								invoices.add(in);
								note.put("invoices",invoices);
							}
						}
					}
				}
				// Writes each summed total onto the first row with that note id; rows whose note
				// has no invoice get no fdInvoiceMoney key.
				Iterator<String> it=invoiceMoney.keySet().iterator();
				while(it.hasNext()){
					String key=it.next();
					for(int i=0;i<data.size();i++){
						JSONObject obj=data.getJSONObject(i);
						if(obj.getString("fdNoteId").equals(key)){
							obj.put("fdInvoiceMoney", invoiceMoney.get(key));
							break;
						}
					}
				}
			}
			
			//附件id集合
			JSONArray aids = new JSONArray();
			// When the fdOcrCompany switch is "1", OCR invoices and their fdInfoId are used;
			// otherwise iqubic invoices and their fdMainId. Attachments belong to those ids, and
			// map links each id back to its note.
			if(FsscCommonUtil.checkHasModule("/fssc/ocr/") || FsscCommonUtil.checkHasModule("/fssc/iqubic/")){
				String _hql="";
				String fdOcrCompany=EopBasedataFsscUtil.getSwitchValue("fdOcrCompany");
				if("1".equals(fdOcrCompany)){
					_hql="select fdNoteId,fdInfoId from FsscOcrInvoice where fdNoteId in(:fdNoteId)";
				}else{
					_hql="select fdNoteId,fdMainId from FsscIqubicInvoice where fdNoteId in(:fdNoteId)";
				}
				List<Object[]> ids1 = getBaseDao().getHibernateSession().createQuery(_hql)
						.setParameterList("fdNoteId", Arrays.asList(ids.split(";")))
						.list();
				List<String> mainIds = new ArrayList<String>();
				Map<String,String> map = new HashMap<String,String>();
				for (Object[] obj : ids1) {
					mainIds.add(obj[1].toString());
					map.put(obj[1].toString(), obj[0].toString());
				}
				// Skips the attachment query when no invoice matched, so no empty list is bound to
				// the IN clause.
				if(!ArrayUtil.isEmpty(ids1)) {
					List<SysAttMain> atts = getBaseDao().getHibernateSession()
							.createQuery("from SysAttMain where fdModelId in(:fdId)").setParameterList("fdId", mainIds)
							.list();
					for (SysAttMain att : atts) {
						JSONObject a = new JSONObject();
						String name = att.getFdFileName();
						// Names over 20 characters are shortened to the first 10, "...", and the
						// last 7, which is 20 characters in all; a 30-character name loses its
						// middle 10. A null file name throws and the call reports failure.
						if (name.length() > 20) {
							name = name.substring(0, 10) + "..." + name.substring(name.length() - 7, name.length());
						}
						a.put("title", name);
						a.put("value", att.getFdId());
						for (int k = 0; k < data.size(); k++) {
							JSONObject note = data.getJSONObject(k);
							// Every attachment here was fetched by a key of map, so the lookup
							// always finds a note id.
							if (map.get(att.getFdModelId()).equals(note.get("fdNoteId"))) {
								if (note.containsKey("attachments")) {
									JSONArray attas = note.getJSONArray("attachments");
									attas.add(a);
								} else {
									JSONArray attas = new JSONArray();
									attas.add(a);
									note.put("attachments", attas);
								}
							}
						}
					}
				}
			}
			// Attachments bound directly to a note, for example by createExpenseNote_new, are
			// appended to the same attachments array. These entries also carry an id key.
			List<SysAttMain> alist=getBaseDao().getHibernateSession()
					.createQuery("from SysAttMain where fdModelId in(:ids)")
					.setParameterList("ids", Arrays.asList(ids.split(";")))
					.list();
			for (SysAttMain att:alist) {
				JSONObject a=new JSONObject();
				String name = att.getFdFileName(); 
				if(name.length()>20){
					name = name.substring(0,10)+"..."+name.substring(name.length()-7,name.length());
				}
				a.put("title", name);
				a.put("value", att.getFdId());
				a.put("id", att.getFdId());
				for(int k=0;k<data.size();k++){
					JSONObject note=data.getJSONObject(k);
					if(att.getFdModelId().equals(note.get("fdNoteId"))){
						if(note.containsKey("attachments")){
							JSONArray attas=note.getJSONArray("attachments");
							attas.add(a);
						}else{
							JSONArray attas=new JSONArray();
							attas.add(a);
							note.put("attachments",attas);
						}
					}
				}
			}
			rtn.put("data", data);
			rtn.put("result","success");
		} catch (Exception e) {
			// The message holds the exception's string form; the stack trace goes only to the log.
			rtn.put("result", "failure");
			rtn.put("message", "获取报销列表数据出错："+e);
			logger.error("",e);
		}
		return rtn;
	}

	@Override
	public JSONObject updateRelationNote(Map<String, String> map) {
		JSONObject rtn = new JSONObject();
		try {
			Iterator<String> it=map.keySet().iterator();
			while(it.hasNext()){
				String fdId=it.next().toString();
				String fdExpenseDetailId=map.get(fdId);
				String sql = "update com.selnotix.kmss.fssc.mobile.model.FsscMobileNote note set note.fdExpenseDetailId =:fdExpenseDetailId where note.fdId=:fdId";
				Query query = getBaseDao().getHibernateSession().createQuery(sql);
				query.setParameter("fdId", fdId);
				query.setParameter("fdExpenseDetailId", fdExpenseDetailId);
				query.executeUpdate();
			}
			rtn.put("result", "success");
		} catch (Exception e) {
			e.printStackTrace();
			rtn.put("result", "failure");
		}
		return rtn;
	}

	/**
	 * 通过对象传过来的参数
	 */
	@Override
	public JSONObject createExpenseNote_new(String params) throws Exception {
		JSONObject rtn = new JSONObject();
		// Parsing and the loginName read sit outside the try, so malformed JSON or a missing
		// loginName raises an exception to the caller instead of a failure result.
		JSONObject object = JSONObject.fromObject(params);
		String fdLoginName = object.getString("loginName");
		JSONObject obj = getPersonByLoinName(fdLoginName);
		FsscMobileNote note = null;
		boolean update=true;
		try {
			// Upsert by the payload's fdId: an existing note is updated, otherwise a new note is
			// created with that same id.
			note = (FsscMobileNote) getBaseDao().findByPrimaryKey(object.getString("fdId"), FsscMobileNote.class, true);
			if(note == null){
				note = new FsscMobileNote();
				note.setFdId(object.getString("fdId"));
				update=false;
			}
			// If no person matches the login name, the creator is left unchanged; a new note then
			// has no creator and never shows in getMobileNotePage, which filters on it.
			JSONObject personObj = obj.containsKey("data") ? obj.getJSONObject("data") : new JSONObject();
			if (!personObj.isEmpty()) {
				String fdPersonId = personObj.containsKey("id") ? personObj.getString("id") : "";
				SysOrgPerson person = (SysOrgPerson)getSysOrgCoreService().findByPrimaryKey(fdPersonId, SysOrgPerson.class);
				note.setDocCreator(person);
			}
			// Cost center id, name and code are copied only when the id is non-empty and found; an
			// unknown id leaves the note's previous values.
			if (object.containsKey("fdCostCenterId")) {
				String fdCostCenterId = object.get("fdCostCenterId") != null ? object.get("fdCostCenterId").toString() : "";
				if(StringUtil.isNotNull(fdCostCenterId)){
					EopBasedataCostCenter costCenter=(EopBasedataCostCenter) getBaseDao()
							.findByPrimaryKey(fdCostCenterId,EopBasedataCostCenter.class, true);
					if(costCenter!=null){
						note.setFdCostCenterId(costCenter.getFdId());
						note.setFdCostCenterName(costCenter.getFdName());
						note.setFdCostCenterCode(costCenter.getFdCode());
					}
				}
			}
			if (object.containsKey("fdExpenseItemId")) {
				String fdExpenseItemId = object.get("fdExpenseItemId") != null
						? object.get("fdExpenseItemId").toString() : "";
				if(StringUtil.isNotNull(fdExpenseItemId)){
					EopBasedataExpenseItem item=(EopBasedataExpenseItem) getBaseDao()
							.findByPrimaryKey(fdExpenseItemId,EopBasedataExpenseItem.class, true);
					if(item!=null){
						note.setFdExpenseItemId(item.getFdId());
						note.setFdExpenseItemName(item.getFdName());
						note.setFdExpenseItemCode(item.getFdCode());
					}
				}
			}
			// Date strings longer than 8 characters are parsed with DateUtil.PATTERN_DATE, shorter
			// ones as compact yyyyMMdd; an unparseable value is ignored and the old date kept.
			SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd");
			if (object.containsKey("fdHappenDate")) {
				String fdHappenDate=object.getString("fdHappenDate");
				try {
					if(fdHappenDate.length()>8){
						note.setFdHappenDate(DateUtil.convertStringToDate(fdHappenDate, DateUtil.PATTERN_DATE));
					}else{
						note.setFdHappenDate(sdf.parse(fdHappenDate));
					}
				} catch (Exception e) {
					// 日期无法解析时忽略
				}
			}
			if (object.containsKey("fdStartPlace")) {
				// Place and description text arrives URL-encoded and is decoded as UTF-8, so "+"
				// becomes a space.
				String fdStartPlace = URLDecoder.decode(object.getString("fdStartPlace"), "UTF-8");
				note.setFdStartPlace(fdStartPlace);
			}
			if (object.containsKey("fdEndPlace")) {
				String fdArrivalPlace = URLDecoder.decode(object.getString("fdEndPlace"), "UTF-8");
				note.setFdEndPlace(fdArrivalPlace);
			}
			if (object.containsKey("fdEndArea")) {
				String fdEndArea = object.getString("fdEndArea");
				// The area id is the part after the first "__"; a value without "__" throws, and
				// because saving comes later, nothing is stored.
				note.setFdEndAreaId(fdEndArea.split("__")[1]);
			}
			if (object.containsKey("fdAcount")) {
				String fdAcount = object.getString("fdAcount");
				if(StringUtil.isNotNull(fdAcount)){
					// A non-numeric amount throws before the save, so the note is not stored.
					Double mon = Double.parseDouble(fdAcount);
					note.setFdMoney(mon);
				}
			}
			if (object.containsKey("fdDesc")) {
				String fdDesc = URLDecoder.decode(object.getString("fdDesc"), "UTF-8");
				note.setFdSubject(fdDesc);
			} else {
				object.put("fdDesc", "");
			}
			object.put("fdId", note.getFdId());
			object.put("fdExpenseItemName", note.getFdExpenseItemName());
			// Saving follows all field updates; later failures in invoice or attachment linking
			// leave the note saved but still report failure.
			if(update){
				getFsscMobileNoteService().update(note);
			}else{
				getFsscMobileNoteService().add(note);
			}
			// Binds the one ledger invoice to this note as both model and note, which is what
			// getMobileNote later matches on.
			if(object.containsKey("fdInvoiceId") && FsscCommonUtil.checkHasModule("/fssc/ledger/")){
				String fdInvoiceId=object.getString("fdInvoiceId");
				if (StringUtil.isNotNull(fdInvoiceId)){
					String[] fdInvoiceIds = {fdInvoiceId};
					JSONObject valueJson = new JSONObject();
					valueJson.put("fdModelId",note.getFdId());
					valueJson.put("fdModelName",FsscMobileNote.class.getName());
					valueJson.put("fdNoteId",note.getFdId());
					getFsscCommonLedgerService().updatePropertys(fdInvoiceIds,valueJson);
				}
			}
			//电子发票更新fdNoteId
			if(object.containsKey("fdBillingNo")&&object.containsKey("fdBillingCode")&&FsscCommonUtil.checkHasModule("/fssc/wxcard/")){
				String fdBillingNo=object.getString("fdBillingNo");
				String fdBillingCode = object.getString("fdBillingCode");
				if(StringUtil.isNotNull(fdBillingNo) && StringUtil.isNotNull(fdBillingCode)){
					String hql="update com.selnotix.kmss.fssc.wxcard.model.FsscWxcardInvoice set fdNoteId=:fdId where fdBillingNo=:fdBillingNo and fdBillingCode=:fdBillingCode ";
					Query query=getFsscMobileNoteService().getBaseDao().getHibernateSession()
							.createQuery(hql);
					query.setParameter("fdId", note.getFdId());
					query.setParameter("fdBillingNo", fdBillingNo);
					query.setParameter("fdBillingCode", fdBillingCode);
					query.executeUpdate();
				}
			}
			// Entries without a relations key have their value, an attachment id, rebound to this
			// note; getMobileNote then finds them by model id and sends the same id back as value.
			if(object.containsKey("attachments")){
				JSONArray attachments=object.getJSONArray("attachments");
				List<String> ids=new ArrayList<String>();
				for(int i=0;i<attachments.size();i++){
					JSONObject att=attachments.getJSONObject(i);
					if(!att.containsKey("relations")){
						ids.add(att.getString("value"));
					}
				}
				if(!ArrayUtil.isEmpty(ids)){
					String hql="update SysAttMain set fdModelId=:fdId,fdModelName=:fdName where fdId in(:ids)";
					Query query=getFsscMobileNoteService().getBaseDao().getHibernateSession()
							.createQuery(hql);
					query.setParameter("fdId", note.getFdId());
					query.setParameter("fdName", FsscMobileNote.class.getName());
					query.setParameterList("ids", ids);
					query.executeUpdate();
				}
			}
			rtn.put("result", "success");
		}catch (Exception e) {
			// No logging here; only the exception text in the message shows the cause.
			rtn.put("result", "failure");
			rtn.put("message", "保存发票出错:"+e);
		}
		return rtn;
	}

	@Override
	public JSONObject getPersonByLoinName(String fdLoginName) throws Exception {
		JSONObject rtn = new JSONObject();
		SysOrgPerson person = getSysOrgCoreService().findByLoginName(fdLoginName);
		if (person == null) {
			rtn.put("result", "failure");
			rtn.put("message", "根据员工工号未能找到对应员工信息.");
			return rtn;
		}
		JSONObject obj = new JSONObject();
		obj.put("id", person.getFdId());
		obj.put("name", person.getFdName());
		obj.put("type", person.getFdOrgType());
		rtn.put("result", "success");
		rtn.put("data", obj);
		return rtn;
	}

	@Override
	public void getMobileNotePage(Page page,
			Map<String, String> params) throws Exception {
		String fdCategoryId = params.get("fdCategoryId");
		String fdPaymentTemplateId = params.get("fdPaymentTemplateId");
		String fdCompanyId = params.get("fdCompanyId");
		String keyWord = params.get("keyWord");

		boolean fdCategoryFalg=false;
		String fdCategoryHql = "";
		String hql = "select count(*) from com.selnotix.kmss.fssc.mobile.model.FsscMobileNote fsscMobileNote where fsscMobileNote.docCreator.fdId=:docCreatorId";

		if(StringUtil.isNotNull(keyWord)){
			hql += " and (fsscMobileNote.fdExpenseItemName like :keyWord  or fsscMobileNote.fdCostCenterName like :keyWord)";
		}

		//根据费用类别筛选事项
		if (StringUtils.isNotEmpty(fdCategoryId)) {
			fdCategoryHql = " and (fsscMobileNote.fdExpenseItemId in (select fsscExpenseItemConfig.fdItemList.fdId "
					+ "from com.selnotix.kmss.fssc.expense.model.FsscExpenseItemConfig fsscExpenseItemConfig "
					+ "where  fsscExpenseItemConfig.fdCategory.fdId=:fdCategoryId "
					+ " and  fsscExpenseItemConfig.fdCompany.fdId=:fdCompanyId  ))";
			hql += fdCategoryHql;
			fdCategoryFalg=true;
		}
		//根据付款模板筛选事项
		else if (StringUtils.isNotEmpty(fdPaymentTemplateId)) {
			fdCategoryHql = " and (fsscMobileNote.fdExpenseItemId in (select fsscPaymentItemConfig.fdItems.fdId "
					+ "from com.selnotix.kmss.fssc.payment.model.FsscPaymentItemConfig fsscPaymentItemConfig  where "
					+ "  fsscPaymentItemConfig.docCategory.fdId=:fdCategoryId "
					+ "and fsscPaymentItemConfig.fdCompany.fdId=:fdCompanyId ))";
			hql += fdCategoryHql;
			fdCategoryFalg=true;
		}
		//费用申请单中已使用过的，不再显示(首页、费用类别、付款类别都需要去掉已使用过的事项)
		hql += " and fsscMobileNote.fdExpenseDetailId is null";
		Query query=getFsscMobileNoteService().getBaseDao().getHibernateSession().createQuery(hql);
		query.setParameter("docCreatorId", UserUtil.getUser().getFdId());

		if(StringUtil.isNotNull(keyWord)){
			query.setParameter("keyWord", "%"+keyWord+"%");
		}
		//根据费用类别筛选事项
		if (StringUtils.isNotEmpty(fdCategoryId)) {
			query.setParameter("fdCategoryId", fdCategoryId);
		}
		//根据付款模板筛选事项
		else if (StringUtils.isNotEmpty(fdPaymentTemplateId)) {
			query.setParameter("fdCategoryId", fdPaymentTemplateId);
		}
		// The flag is set only when a category or template clause was appended, so fdCompanyId is
		// bound only when the query names it.
		if(fdCategoryFalg){
			query.setParameter("fdCompanyId",fdCompanyId);
		}
		Number cnt = (Number) query.uniqueResult();
		// The totals are stored before excecute is called; start and row size are read only after
		// it.
		page.setTotalrows(cnt==null?0:cnt.intValue());
		page.setTotal(cnt==null?0:cnt.intValue());
		// Each list row is an Object array: id, subject, end place, item name, item id, cost
		// center name, cost center id, happen date, money, create time, creator id, creator name,
		// newest first.
		hql = "select fdId,fdSubject,fdEndPlace,fdExpenseItemName,fdExpenseItemId,fdCostCenterName,";
		hql += "fdCostCenterId,fdHappenDate,fdMoney,docCreateTime,docCreator.fdId,docCreator.fdName from com.selnotix.kmss.fssc.mobile.model.FsscMobileNote fsscMobileNote";
		hql += " where docCreator.fdId=:docCreatorId ";

		if(StringUtil.isNotNull(keyWord)){
			hql += " and (fsscMobileNote.fdExpenseItemName like :keyWord  or fsscMobileNote.fdCostCenterName like :keyWord)";
		}

		if (fdCategoryFalg) {
			hql += fdCategoryHql;
		}
		//同上
		hql += " and fsscMobileNote.fdExpenseDetailId is null order by docCreateTime desc";
		query=getFsscMobileNoteService().getBaseDao().getHibernateSession().createQuery(hql);
		query.setParameter("docCreatorId", UserUtil.getUser().getFdId());
		if(StringUtil.isNotNull(keyWord)){
			query.setParameter("keyWord", "%"+keyWord+"%");
		}
		//根据费用类别筛选事项
		if (StringUtils.isNotEmpty(fdCategoryId)) {
			query.setParameter("fdCategoryId",
					fdCategoryId);
		}
		//根据付款模板筛选事项
		else if (StringUtils.isNotEmpty(fdPaymentTemplateId)) {
			query.setParameter("fdCategoryId",
					fdPaymentTemplateId);
		}
		if (fdCategoryFalg) {
			query.setParameter("fdCompanyId",
					fdCompanyId);
		}
		page.excecute();
		query.setFirstResult(page.getStart());
		query.setMaxResults(page.getRowsize());
		page.setList(query.list());
	}

	/**
	 * 发票—附件清单
	 */
	@Override
	public Object getAttData(HttpServletRequest request) throws Exception {
		List<Map<String,String>> rtnList = new ArrayList<Map<String,String>>();
		String fdId = request.getParameter("fdId");
		//业务附件
		List<SysAttMain> attList = getFsscMobileNoteService().getBaseDao().getHibernateSession().createQuery("select t from SysAttMain t where t.fdModelId=:fdModelId")
				.setParameter("fdModelId",fdId).list();
		Map<String,String> iconMap = new HashMap<String,String>();
		String[] iconArr = new String[] {"aiv","aud","bmp","documents","excel","gif","html","image","jpg","js","movie","mp4","outlook","pdf","png","ppt","text","tif","video","visio","vsd","word","zip"};
		int len = iconArr.length;
		for(int i=0;i<len;i++){
			iconMap.put(iconArr[i], iconArr[i]);
		}
		for (SysAttMain att : attList) {
			Map<String,String> map = new HashMap<String,String>();
			String fileName = att.getFdFileName();
			if(StringUtil.isNotNull(fileName)){
				// The suffix is the text after the last dot; a name without a dot yields the whole
				// name.
				String suffix_name = fileName.substring(fileName.lastIndexOf(".")+1, fileName.length());
				String icon_name = "";
				// doc maps to word, xls and xlsx to excel, and ppt and pptx to ppt; other suffixes
				// must exactly match a known icon name. Matching is case-sensitive, so DOC or docx
				// falls back to documents.
				if("doc".equals(suffix_name)){
					icon_name = "word";
				} else if("xlsx".equals(suffix_name) || "xls".equals(suffix_name)){
					icon_name = "excel";
				} else if("pptx".equals(suffix_name) || "ppt".equals(suffix_name)){
					icon_name = "ppt";
				} else{
					icon_name = iconMap.get(suffix_name);
				}

				if(StringUtil.isNull(icon_name)){
					icon_name = "documents";
				}

				map.put("fdId", att.getFdId());
				map.put("icon", icon_name);
				map.put("fileName",fileName);
				rtnList.add(map);
			}
		}
		return rtnList;
	}
}
