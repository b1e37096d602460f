/*
 * Computes stock levels from ledger movement rows, in which each row carries a quantity, a money
 * amount, a stock id, a code, a stock flag and a type code. An item's current stock is its type
 * "1" total minus its type "2" and type "3" totals. The query methods each sum over these three
 * codes, bound as the parameters init, useing and used. getStockInfo, matchMaterialStock and
 * getStockMoneyInfo also accept optional filters on stock id, code and stock flag. getStockData
 * runs getStockInfo once per given record, and the form hooks create and fill the model from the
 * request.
 */
package com.selnotix.kmss.fssc.ledger.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.common.util.FsscNumberUtil;
import com.selnotix.kmss.fssc.ledger.model.FsscLedgerMaterialStock;
import com.selnotix.kmss.fssc.ledger.service.IFsscLedgerMaterialStockService;
import com.selnotix.kmss.fssc.ledger.util.FsscLedgerUtil;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.Query;

/**
 * Relies on getBaseDao and findList, which are inherited from ExtendDataServiceImp because they
 * are not defined here; every query below goes through them.
 */
public class FsscLedgerMaterialStockServiceImp
		extends ExtendDataServiceImp
		implements IFsscLedgerMaterialStockService {

	/**
	 * Stays null until the first getSysNotifyMainCoreService call and is cached afterwards, so
	 * read it through the getter rather than directly.
	 */
	private ISysNotifyMainCoreService sysNotifyMainCoreService;

	@Override
	public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model,
											ConvertorContext convertorContext) throws Exception {
		// The parent conversion runs first and its result replaces model, so the type check below
		// sees the converted object.
		model = super.convertBizFormToModel(form, model, convertorContext);
		if (model instanceof FsscLedgerMaterialStock) {
			FsscLedgerMaterialStock fsscLedgerMaterialStock = (FsscLedgerMaterialStock) model;

		}
		return model;
	}

	/** 初始化表单数据 **/
	public IBaseModel initBizModelSetting(RequestContext requestContext)
			throws Exception {
		FsscLedgerMaterialStock fsscLedgerMaterialStock = new FsscLedgerMaterialStock();
		// The new, unsaved model is filled from request values by the shared ledger utility before
		// it is returned as the form's starting data.
		FsscLedgerUtil.initModelFromRequest(fsscLedgerMaterialStock, requestContext);

		return fsscLedgerMaterialStock;
	}

	/** 初始化表单生命周期 **/
	public void initCoreServiceFormSetting(IExtendForm form, IBaseModel model, RequestContext requestContext)
			throws Exception {
		FsscLedgerMaterialStock fsscLedgerMaterialStock = (FsscLedgerMaterialStock) model;

	}

	public ISysNotifyMainCoreService getSysNotifyMainCoreService() {
		// The Spring bean is looked up by name on first use and kept in the field, so later calls
		// skip the lookup.
		if (sysNotifyMainCoreService == null) {
			sysNotifyMainCoreService = (ISysNotifyMainCoreService) SpringBeanUtil.getBean(
					"sysNotifyMainCoreService");
		}
		return sysNotifyMainCoreService;
	}

	@Override
	public Map getStockData(List<FsscLedgerMaterialStock> dataList) throws Exception {
		// Keyed by each record's fdId; each value is a map that holds only fdLeft.
		Map ValMap = new HashMap();
		for (FsscLedgerMaterialStock materialStock: dataList) {
			JSONObject params = new JSONObject();
			// The record's own fdId is passed as the stock-id filter, so the sum covers rows whose
			// fdStockId equals it, narrowed further by the record's fdCode. One aggregate query
			// runs per list entry, and an empty list returns an empty map.
			params.put("fdStockId",materialStock.getFdId());
			params.put("fdCode",materialStock.getFdCode());
			Map<String,Integer> stockMap = getStockInfo(params);
			Map map = new HashMap();
			map.put("fdLeft",stockMap.get("left"));
			ValMap.put(materialStock.getFdId(),map);
		}
		return ValMap;
	}

	/**
	 * 获取资产当前数量(原始库存，已领用，已退库，库存)
	 * @param fdStockId  资产ID
	 * @param fdCode 资产编号
	 * @param fdType 类型
	 */
	public Integer getStockByType(String fdStockId, String fdCode,
									String fdType) throws Exception {
		// Sums fdQuantity over the rows that match every non-empty argument; with all three
		// arguments empty there is no where block, and the sum covers the whole table.
		HQLInfo hqlInfo=new HQLInfo();
		hqlInfo.setSelectBlock("sum(fsscLedgerMaterialStock.fdQuantity)");

		// The filter starts empty. Each non-empty argument is then added with "and", so the
		// arguments can only narrow the set.
		String where="";
		if(StringUtil.isNotNull(fdStockId)) {
			where = StringUtil.linkString(where, " and ",
					"fsscLedgerMaterialStock.fdStockId=:fdStockId");
			hqlInfo.setParameter("fdStockId", fdStockId);
		}
		if (StringUtil.isNotNull(fdCode)) {
			where = StringUtil.linkString(where, " and ",
					"fsscLedgerMaterialStock.fdCode=:fdCode");
			hqlInfo.setParameter("fdCode", fdCode);
		}
		if (StringUtil.isNotNull(fdType)) {
			where = StringUtil.linkString(where, " and ",
					"fsscLedgerMaterialStock.fdType=:fdType");
			hqlInfo.setParameter("fdType", fdType);
		}
		if (StringUtil.isNotNull(where)) {
			hqlInfo.setWhereBlock(where);
		}
		List<Integer> result = findList(hqlInfo);
		// A sum over no rows comes back as null, so both an empty list and a null first value give
		// 0. The value passes through String.valueOf so that whatever numeric type the sum returns
		// can be parsed as an int.
		return !ArrayUtil.isEmpty(result)&&result.get(0)!=null ? Integer.parseInt(String.valueOf(result.get(0))) : 0;
	}

	/**
	 * 获取资产当前数量(原始库存，已领用，已退库，库存)
	 * @param params  传入的资产id和资产编码
	 */
	@Override
	public Map<String,Integer> getStockInfo(JSONObject params) throws Exception{
		 Map<String,Integer> rtnMap = new HashMap<String,Integer>();
		 StringBuilder hql=new StringBuilder();
		 // Each column sums fdQuantity only for rows of one type code and adds 0 for all others,
		 // so a single pass yields all three totals; rows with any other type code count in none
		 // of them.
		 hql.append("select sum(case when t.fdType=:init  then t.fdQuantity else 0 end ),sum(case when t.fdType=:useing  then t.fdQuantity else 0 end ),sum(case when t.fdType=:used  then t.fdQuantity else 0 end )");
		 hql.append(" from FsscLedgerMaterialStock t");
		 String where = "";
		 String fdStockId = params.containsKey("fdStockId")?params.getString("fdStockId"):null;
		 if(StringUtil.isNotNull(fdStockId)){
		 	where = StringUtil.linkString(where, " and ", HQLUtil.buildLogicIN("t.fdStockId", ArrayUtil.convertArrayToList(fdStockId.split(";"))));
		 }
		 String fdCode = params.containsKey("fdCode")?params.getString("fdCode"):null;
		 if(StringUtil.isNotNull(fdCode)){
			 where = StringUtil.linkString(where, " and ", "t.fdCode=:fdCode");
		 }
		 String fdStockFlag = params.containsKey("fdStockFlag")?params.getString("fdStockFlag"):null;
		 if(StringUtil.isNotNull(fdStockFlag)){
			 where = StringUtil.linkString(where, " and ", "t.fdStockFlag=:fdStockFlag");
		 }
		 if(StringUtil.isNotNull(where)){
		 	// With no group by, the aggregate returns a single row even when nothing matches, and
		 	// its sums are then null.
		 	hql.append(" where ").append(where);
		 }
		 Query query = getBaseDao().getHibernateSession().createQuery(hql.toString());
		 // The three type parameters appear in the select list, so they are bound on every call.
		 // fdCode and fdStockFlag are bound only when their clause was added above; binding one
		 // without its clause, or the reverse, makes Hibernate reject the query.
		 query.setParameter("init", "1").setParameter("useing", "2").setParameter("used", "3");
		 if(StringUtil.isNotNull(fdCode)){
			 query.setParameter("fdCode",fdCode);
		 }
		 if(StringUtil.isNotNull(fdStockFlag)){
			 query.setParameter("fdStockFlag",fdStockFlag);
		 }
		List<Object[]> result = query.list();
		if(!ArrayUtil.isEmpty(result) && result.get(0)!=null){
			Object[] obj= result.get(0);
			rtnMap.put("init", obj[0]!=null ? Integer.parseInt(String.valueOf(obj[0])) : 0);
			rtnMap.put("useing", obj[1]!=null ? Integer.parseInt(String.valueOf(obj[1])) : 0);
			rtnMap.put("used", obj[2]!=null ? Integer.parseInt(String.valueOf(obj[2])) : 0);
			// Worked case: type 1 rows totalling 10, a type 2 row of 3 and a type 3 row of 2 give
			// left = 10 - 3 - 2 = 5; left goes negative if the last two exceed the first.
			rtnMap.put("left",rtnMap.get("init")-rtnMap.get("useing")-rtnMap.get("used"));
		}else{
			// Fallback so that callers can always read all four keys.
			rtnMap.put("init", 0);
			rtnMap.put("useing", 0);
			rtnMap.put("used", 0);
			rtnMap.put("left", 0);
		}
		 return rtnMap;	
	}
	
	/**
	 * 获取资产当前数量(原始库存，已领用，已退库，库存)
	 * @param params  传入的资产id和资产编码
	 */
	@Override
	public JSONArray matchMaterialStock(JSONObject params) throws Exception {
		JSONArray dataArray = new JSONArray();
		StringBuilder hql=new StringBuilder();
		// Same totals as getStockInfo, but with the stock id as the first column and grouped by
		// it, so each matching stock id yields its own row.
		hql.append("select t.fdStockId,sum(case when t.fdType=:init  then t.fdQuantity else 0 end ),sum(case when t.fdType=:useing  then t.fdQuantity else 0 end )");
		hql.append(",sum(case when t.fdType=:used  then t.fdQuantity else 0 end )");
		hql.append(" from FsscLedgerMaterialStock t");
		String where = "";
		String fdStockId = params.containsKey("fdStockId")?params.getString("fdStockId"):null;
		if(StringUtil.isNotNull(fdStockId)){
			where = StringUtil.linkString(where, " and ", HQLUtil.buildLogicIN("t.fdStockId", ArrayUtil.convertArrayToList(fdStockId.split(";"))));
		}
		String fdCode = params.containsKey("fdCode")?params.getString("fdCode"):null;
		if(StringUtil.isNotNull(fdCode)){
			where = StringUtil.linkString(where, " and ", "t.fdCode=:fdCode");
		}
		String fdStockFlag = params.containsKey("fdStockFlag")?params.getString("fdStockFlag"):null;
		if(StringUtil.isNotNull(fdStockFlag)){
			where = StringUtil.linkString(where, " and ", "t.fdStockFlag=:fdStockFlag");
		}
		if(StringUtil.isNotNull(where)){
			hql.append(" where ").append(where);
		}
		hql.append(" group by t.fdStockId");
		Query query = getBaseDao().getHibernateSession().createQuery(hql.toString());
		query.setParameter("init", "1").setParameter("useing", "2").setParameter("used", "3");
		if(StringUtil.isNotNull(fdCode)){
			query.setParameter("fdCode",fdCode);
		}
		if(StringUtil.isNotNull(fdStockFlag)){
			query.setParameter("fdStockFlag",fdStockFlag);
		}
		List<Object[]> result = query.list();
		for (Object[] obj: result) {
			JSONObject dataJson = new JSONObject();
			// A row carries the id plus three sums; a shorter row would still add an empty object
			// to the array.
			if(obj.length >= 4){
				dataJson.put("fdStockId", obj[0]!=null?String.valueOf(obj[0]):"");
				dataJson.put("init", obj[1]!=null?Integer.parseInt(String.valueOf(obj[1])):0);
				dataJson.put("useing", obj[2]!=null?Integer.parseInt(String.valueOf(obj[2])):0);
				dataJson.put("used", obj[3]!=null?Integer.parseInt(String.valueOf(obj[3])):0);
				// left is computed from the stored values read back as doubles, so init 10, useing
				// 3 and used 2 give 5.0.
				dataJson.put("left",dataJson.getDouble("init")-dataJson.getDouble("useing")-dataJson.getDouble("used"));
			}
			dataArray.add(dataJson);
		}
		return dataArray;
	}
	
	/**
	 * 获取资产当前金额(原始库存金额，已领用金额，已退库金额，库存金额)
	 * @param params  传入的资产id和资产编码
	 */
	@Override
	public JSONObject getStockMoneyInfo(JSONObject params) throws Exception {
		JSONObject rtnObj = new JSONObject();
		StringBuilder hql=new StringBuilder();
		// Sums fdMoney instead of fdQuantity, per stock id, with the same filters and parameter
		// binding as the quantity queries.
		hql.append("select t.fdStockId,sum(case when t.fdType=:init  then t.fdMoney else 0 end ),sum(case when t.fdType=:useing  then t.fdMoney else 0 end )");
		hql.append(",sum(case when t.fdType=:used  then t.fdMoney else 0 end )");
		hql.append(" from FsscLedgerMaterialStock t");
		String where = "";
		String fdStockId = params.containsKey("fdStockId")?params.getString("fdStockId"):null;
		if(StringUtil.isNotNull(fdStockId)){
			where = StringUtil.linkString(where, " and ", HQLUtil.buildLogicIN("t.fdStockId", ArrayUtil.convertArrayToList(fdStockId.split(";"))));
		}
		String fdCode = params.containsKey("fdCode")?params.getString("fdCode"):null;
		if(StringUtil.isNotNull(fdCode)){
			where = StringUtil.linkString(where, " and ", "t.fdCode=:fdCode");
		}
		String fdStockFlag = params.containsKey("fdStockFlag")?params.getString("fdStockFlag"):null;
		if(StringUtil.isNotNull(fdStockFlag)){
			where = StringUtil.linkString(where, " and ", "t.fdStockFlag=:fdStockFlag");
		}
		if(StringUtil.isNotNull(where)){
			hql.append(" where ").append(where);
		}
		hql.append(" group by t.fdStockId");
		Query query = getBaseDao().getHibernateSession().createQuery(hql.toString());
		query.setParameter("init", "1").setParameter("useing", "2").setParameter("used", "3");
		if(StringUtil.isNotNull(fdCode)){
			query.setParameter("fdCode",fdCode);
		}
		if(StringUtil.isNotNull(fdStockFlag)){
			query.setParameter("fdStockFlag",fdStockFlag);
		}
		List<Object[]> result = query.list();
		// Running totals across all stock ids, accumulated through FsscNumberUtil with 2 as the
		// last argument, the same as the per-row left below.
		Double init = 0.00;
		Double useing = 0.00;
		Double used = 0.00;
		JSONArray detailArr = new JSONArray();
		for (int n = 0; n < result.size(); n++) {
			JSONObject json = new JSONObject();
			Object[] obj = result.get(n);
			json.put("fdStockId", String.valueOf(obj[0]));
			json.put("init", obj[1]!=null?Double.parseDouble(String.valueOf(obj[1])):0.00);
			init = FsscNumberUtil.getAddition(init, obj[1]!=null?Double.parseDouble(String.valueOf(obj[1])):0.00,2);
			json.put("useing", obj[2]!=null?Double.parseDouble(String.valueOf(obj[2])):0.00);
			useing =  FsscNumberUtil.getAddition(useing, obj[2]!=null?Double.parseDouble(String.valueOf(obj[2])):0.00,2);
			json.put("used", obj[3]!=null?Double.parseDouble(String.valueOf(obj[3])):0.00);
			used =  FsscNumberUtil.getAddition(used, obj[3]!=null?Double.parseDouble(String.valueOf(obj[3])):0.00,2);
			// Per-stock left is init minus the sum of useing and used, e.g. 100.50 - (20.25 +
			// 10.00) = 70.25.
			json.put("left", FsscNumberUtil.getSubtraction(Double.parseDouble(json.get("init").toString()),Double.parseDouble(json.get("useing").toString())+Double.parseDouble(json.get("used").toString()),2));
			detailArr.add(json);
		}
		// The result holds the per-stock detail array and the grand totals; with no matching rows
		// the detail array is empty and every total is 0.
		rtnObj.put("detail",detailArr);
		rtnObj.put("init",init);
		rtnObj.put("useing",useing);
		rtnObj.put("used",used);
		// The overall left is taken from the grand totals rather than by adding up the per-stock
		// left values.
		rtnObj.put("left", FsscNumberUtil.getSubtraction(init,useing+used,2));
		return rtnObj;
	}

	@Override
	public List<String> getHaveStock() throws Exception {
		// Receives fdStockId values from the query below, which replaces this empty list.
		List<String> codeList = new ArrayList<>();
		StringBuilder hql=new StringBuilder();
		hql.append("select t.fdStockId ");
		hql.append(" from FsscLedgerMaterialStock t ");
		hql.append(" group by t.fdStockId");
		// Keeps only stock ids whose type 1 quantity total exceeds their type 2 and type 3 totals
		// combined, that is, whose computed left is above 0. There are no filters, so every stock
		// id in the table is considered.
		hql.append(" having sum(case when t.fdType=:init  then t.fdQuantity else 0 end )-sum(case when t.fdType=:useing  then t.fdQuantity else 0 end )-sum(case when t.fdType=:used  then t.fdQuantity else 0 end )>0");
		codeList = getBaseDao().getHibernateSession().createQuery(hql.toString()).setParameter("init", "1").setParameter("useing", "2").setParameter("used", "3").list();
		return codeList;
	}
}
