/*
 * Records asset ledger flows and answers queries about them. Each incoming JSON row becomes a
 * FsscLedgerMaterialStock flow record, and the matching FsscLedgerMaterial ledger entry, keyed by
 * asset code, is created or refreshed from that row. Stock counting and matching are delegated to
 * the stock service; getStockInfo, matchMaterialStock and getDemandStockInfo wrap the results as
 * result "2" with data, or result "0" with the exception message. Adding a stock flow or deleting
 * any flow calls recalculate, which writes the stock service's "left" count back onto the ledger
 * entries for that code. updateMaterialStock deletes each row's matching flows and then adds the
 * whole batch again.
 */
package com.selnotix.kmss.fssc.ledger.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.fssc.base.model.FsscBaseMaterialInfo;
import com.selnotix.kmss.fssc.common.interfaces.IFsscCommonLedgerMaterialOperatService;
import com.selnotix.kmss.fssc.ledger.model.FsscLedgerMaterial;
import com.selnotix.kmss.fssc.ledger.model.FsscLedgerMaterialStock;
import com.selnotix.kmss.fssc.ledger.service.IFsscLedgerMaterialService;
import com.selnotix.kmss.fssc.ledger.service.IFsscLedgerMaterialStockService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.Query;

/**
 * 资产流水操作接口数据层实现
 *
 */
public class FsscLedgerMaterialOperatServiceImp extends ExtendDataServiceImp implements IFsscCommonLedgerMaterialOperatService {

	/**
	 * Stock flow service. It is used to add, find and delete flows, to get stock counts and money
	 * totals, and to open the Hibernate sessions used by the raw HQL queries below; it is set
	 * through the setter.
	 */
	protected IFsscLedgerMaterialStockService fsscLedgerMaterialStockService;

	public void setFsscLedgerMaterialStockService(
			IFsscLedgerMaterialStockService fsscLedgerMaterialStockService) {
		this.fsscLedgerMaterialStockService = fsscLedgerMaterialStockService;
	}

	/**
	 * Ledger material service. It loads base material info, adds and updates ledger entries, and
	 * queries them by code.
	 */
	protected IFsscLedgerMaterialService fsscLedgerMaterialService;

	public void setFsscLedgerMaterialService(
			IFsscLedgerMaterialService fsscLedgerMaterialService) {
		this.fsscLedgerMaterialService = fsscLedgerMaterialService;
	}

	/**
	 * 获取库存数量接口
	 *
	 * code 资产编码
	 * fdStockFlag 使用状态  stock 入库，demand 需求，cancel 退库,scrap 报废
	 *
	 */
	public JSONObject getStockInfo(JSONObject fromObject)  throws Exception {
		JSONObject rtnObj = new JSONObject();

		// Exceptions from the stock service are caught here and reported as result "0" with the
		// message, so callers check the result field instead of catching.
		try {
			Map<String, Integer> rtnMap = fsscLedgerMaterialStockService.getStockInfo(fromObject);

			rtnObj.put("result", "2");				//成功
			rtnObj.put("data", JSONObject.fromObject(rtnMap));
		} catch (Exception e) {
			rtnObj.put("result", "0");				//失败
			rtnObj.put("message",e.getMessage());

		}
		return rtnObj;
	}

	/**
	 * 入账匹配物料
	 */
	@Override
	public JSONObject matchMaterialStock(JSONObject fromObject)
			throws Exception {
		JSONObject rtnObj = new JSONObject();

		try {
			// Follows the same pattern: the matched array goes under data on success, and any
			// exception becomes result "0" with its message.
			JSONArray dataArr = fsscLedgerMaterialStockService.matchMaterialStock(fromObject);

			rtnObj.put("result", "2");				//成功
			rtnObj.put("data", dataArr);
		} catch (Exception e) {
			rtnObj.put("result", "0");				//失败
			rtnObj.put("message",e.getMessage());
		}
		return rtnObj;
	}

	/**
	 * 资产入账并产生资产流水(入库)
	 *
	 * fdCode 资产编号
	 * fdType 资产状态（1,报销入账后新增在途；2，领用生效后根据"领用流水"中的"资产类别"字段）改为未使用；
	 * 				3，归还生效后根据"领用流水"中的"资产编号"字段改为已归还、报废生效后根据"领用流水"中的"资产编号"改为已报废）
	 * fdStockFlag 使用状态  stock 入库，demand 需求，cancel 退库,scrap 报废
	 *
	 * 入库 财务报销单关联的资产入库生成入库流水需要入账,新增需求也需要入账(让需求和退库固定资产账面值为0)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public JSONObject addMaterialStock(JSONArray executeJson)
			throws Exception {
		// Loaded once per batch. Entries created in the loop below are put into this map, so a
		// later row with the same code reuses that entry instead of adding a second one.
		Map<String, FsscLedgerMaterial> mainMap = getMaterialMap();

		int len = executeJson.size();
		for (int i = 0; i < len; i++) {
			JSONObject obj = executeJson.getJSONObject(i);

			FsscLedgerMaterialStock stock = new FsscLedgerMaterialStock();

			// A missing key leaves the field null, except fdStockId, which falls back to the new
			// record's own fdId so that the flow refers to itself.
			stock.setFdStockId(obj.containsKey("fdStockId")?obj.getString("fdStockId"):stock.getFdId());
			stock.setFdModelId(obj.containsKey("fdModelId")? obj.getString("fdModelId"):null);
			stock.setFdModelName(obj.containsKey("fdModelName") ? obj.getString("fdModelName"):null);
			stock.setFdUnit(obj.containsKey("fdUnit") ? obj.getString("fdUnit") : null);
			stock.setFdPrice(obj.containsKey("fdPrice") && obj.get("fdPrice") != null ? obj.getDouble("fdPrice") :null);
			stock.setFdQuantity(obj.containsKey("fdQuantity") && obj.get("fdQuantity") != null ? obj.getInt("fdQuantity") : null);
			stock.setFdModel(obj.containsKey("fdModel") ? obj.getString("fdModel") : null);		//规格型号
			stock.setFdType(obj.containsKey("fdType") ? obj.getString("fdType") : null);		//资产状态
			stock.setFdMoney(obj.containsKey("fdMoney") && obj.get("fdMoney") != null ? obj.getDouble("fdMoney") : null);
			String fdStockFlag = obj.containsKey("fdStockFlag") && obj.get("fdStockFlag") != null ? obj.getString("fdStockFlag") : null;
			stock.setFdStockFlag(fdStockFlag);
			String fdCode = obj.containsKey("fdCode") ? obj.getString("fdCode") : null;
			stock.setFdCode(fdCode);
			stock.setFdDetailId(obj.containsKey("fdDetailId") ? obj.getString("fdDetailId") : null); //关联的行ID

			String fdMaterialId = obj.containsKey("fdMaterialId") ? obj.getString("fdMaterialId") : null; //明细物料值
			FsscBaseMaterialInfo materialInfo = null;
			// The ledger link is resolved only when the row names a material. For a code already
			// in the map, the existing entry's material is used and fdMaterialId is ignored.
			if(StringUtil.isNotNull(fdMaterialId)) {
				if(mainMap.containsKey(fdCode)) {
					//获取台账物料
					FsscLedgerMaterial ledgerMaterial = mainMap.get(fdCode) ;
					materialInfo = ledgerMaterial != null ? ledgerMaterial.getFdMaterial() : null;
				} else {
					// Unknown code: the base material is loaded and a new ledger entry is built
					// from it, copying the inventory flag, status, unit and type when the material
					// exists.
					materialInfo = (FsscBaseMaterialInfo)fsscLedgerMaterialService.findByPrimaryKey(fdMaterialId, FsscBaseMaterialInfo.class, true);
					FsscLedgerMaterial material = new FsscLedgerMaterial();
					material.setFdCode(fdCode);
					if(materialInfo != null) {
						material.setFdIsInventory(materialInfo.getFdIsInventory());			//是否盘点
						material.setFdStatus(materialInfo.getFdStatus());
						// A demand row leaves the ledger stock count unset. Any other flag seeds
						// it with the row quantity; for example, fdQuantity 5 gives fdStock 5
						// until recalculate replaces it.
						if(!"demand".equals(fdStockFlag)) {
							material.setFdStock(obj.containsKey("fdQuantity") && obj.get("fdQuantity") != null ? obj.getInt("fdQuantity") : null);
						}

						material.setFdUnit(materialInfo.getFdUnit());
						material.setFdType(materialInfo.getFdType());

						material.setFdMaterial(materialInfo);

					}

					material.setDocCreateTime(new Date());
					material.setDocAlterTime(new Date());
					fsscLedgerMaterialService.add(material);
					mainMap.put(fdCode, material);
				}
			}
			stock.setFdMaterial(materialInfo);

			// The entry is looked up by code after either branch, so the steps below expect an
			// entry for fdCode in the map, whether it was preloaded or added above in this batch.
			FsscLedgerMaterial material = mainMap.get(fdCode);

			if(obj.containsKey("userId")) {
				String fdUserId = obj.getString("userId") ;
				SysOrgPerson fdUser = (SysOrgPerson)fsscLedgerMaterialStockService.findByPrimaryKey(fdUserId, SysOrgPerson.class, true) ;
				stock.setFdUser(fdUser);
				//更新主数据 入账重新写入 可以避免批量修改的源数据修改入账后未修改对应的资产台账
				material.setFdPurchase(fdUser);
			}

			if(obj.containsKey("deptId")) {
				String fdDeptId = obj.getString("deptId") ;
				SysOrgElement fdDept = (SysOrgElement)fsscLedgerMaterialStockService.findByPrimaryKey(fdDeptId, SysOrgElement.class, true);
				stock.setFdUserDept(fdDept);

				//更新主数据 入账重新覆盖 可以避免批量修改的源数据修改入账后未修改对应的资产台账
				material.setFdPurchaseDept(fdDept);
			}

			// The phone is rewritten on every posting and becomes null when the row has no phone
			// key.
			material.setFdPhone(obj.containsKey("phone") ? obj.getString("phone") : null);			//联系电话
			// saveOrUpdate covers both an entry added just above and a preloaded entry whose
			// purchaser, department or phone changed in this row.
			fsscLedgerMaterialService.getBaseDao().getHibernateSession().saveOrUpdate(material);

			// The warehousing date is the posting time, not a value taken from the row.
			stock.setFdWarehousingDate(new Date());
			// The flow is added before the recount, so the new row is included in "left". Only
			// rows flagged "stock" trigger the recount.
			fsscLedgerMaterialStockService.add(stock);
			//流水新增后重新计算资产台账中的资产数量
			if("stock".equals(fdStockFlag)) {
				recalculate(stock.getFdCode());
			}
		}

		// Returns null whatever happens, so callers get no per-row result.
		return null;
	}

	/**
	 * 资产台账资产数量重新计算
	 */
	public void recalculate(String fdCode) throws Exception {
		// The count always uses flag "stock" whatever the changed flow's flag was, and takes the
		// "left" entry of the map the stock service returns.
		JSONObject params = new JSONObject();
		params.put("fdCode", fdCode);
		params.put("fdStockFlag", "stock");
		Map<String, Integer> valMap = fsscLedgerMaterialStockService.getStockInfo(params);
		/*
		 * 根据资产编号查询主数据
		 */
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("fsscLedgerMaterial.fdCode=:fdCode");
		hqlInfo.setParameter("fdCode", fdCode);
		List<FsscLedgerMaterial> ledgerMaterialList = fsscLedgerMaterialService.findList(hqlInfo);
		// Every ledger entry sharing the code gets the same count. When no entry has the code,
		// nothing is written.
		if(!ArrayUtil.isEmpty(ledgerMaterialList)) {
			Integer fdStock = valMap.get("left");
			for (FsscLedgerMaterial ledger : ledgerMaterialList) {
				ledger.setFdStock(fdStock);
				fsscLedgerMaterialService.update(ledger);
			}
		}
	}

	/**
	 * 资产流水删除
	 */
	@Override
	public JSONObject deleteMaterialStock(JSONObject executeJson)
			throws Exception {
		/**
		 * 根据流水使用状态删除
		 */
		HQLInfo hqlInfo = new HQLInfo();
		// Each non-empty key adds an AND condition, so every extra key narrows the deletion set.
		// For example, fdModelId M1 with fdDetailId D1 deletes only the flows matching both.
		String where = "";
		String fdStockFlag = executeJson.containsKey("fdStockFlag") ? executeJson.getString("fdStockFlag") : "";
		if(StringUtil.isNotNull(fdStockFlag)){
			where = StringUtil.linkString(where, " and ", "fsscLedgerMaterialStock.fdStockFlag=:fdStockFlag");
			hqlInfo.setParameter("fdStockFlag", fdStockFlag);
		}

		/**
		 * 根据业务模块删除
		 */
		String fdModelId = executeJson.containsKey("fdModelId") ? executeJson.getString("fdModelId") : "";
		if(StringUtil.isNotNull(fdModelId)){
			where = StringUtil.linkString(where, " and ", "fsscLedgerMaterialStock.fdModelId=:fdModelId");
			hqlInfo.setParameter("fdModelId", fdModelId);
		}

		/**
		 * 根据业务模块删除
		 */
		String fdModelName = executeJson.containsKey("fdModelName") ? executeJson.getString("fdModelName") : "";
		if(StringUtil.isNotNull(fdModelName)){
			where = StringUtil.linkString(where, " and ", "fsscLedgerMaterialStock.fdModelName=:fdModelName");
			hqlInfo.setParameter("fdModelName", fdModelName);
		}

		/**
		 * 根据资产状态类别删除
		 */
		String fdType = executeJson.containsKey("fdType") ? executeJson.getString("fdType") : "";
		if(StringUtil.isNotNull(fdType)){
			where = StringUtil.linkString(where, " and ", "fsscLedgerMaterialStock.fdType=:fdType");
			hqlInfo.setParameter("fdType", fdType);
		}

		/**
		 * 根据明细标识删除
		 */
		String fdDetailId = executeJson.containsKey("fdDetailId") ? executeJson.getString("fdDetailId") : "";
		if(StringUtil.isNotNull(fdDetailId)){
			where = StringUtil.linkString(where, " and ", "fsscLedgerMaterialStock.fdDetailId=:fdDetailId");
			hqlInfo.setParameter("fdDetailId", fdDetailId);
		}

		hqlInfo.setWhereBlock(where);

		List<FsscLedgerMaterialStock> stockList = fsscLedgerMaterialStockService.findList(hqlInfo);
		for (FsscLedgerMaterialStock stock : stockList) {
			// The delete comes before the recount so the removed flow no longer adds to "left".
			// The recount runs once per deleted flow, so it repeats when several flows share a
			// code.
			fsscLedgerMaterialStockService.delete(stock);
			//流水删除后重新计算资产台账中的资产数量
			recalculate(stock.getFdCode());
		}

		return null;
	}

	/**
	 * 资产修改（主要用于资产流水的修改逻辑）
	 */
	@Override
	public JSONObject updateMaterialStock(JSONArray executeJson)
			throws Exception {
		/*
		 * 先删除、后新增就是修改了，保证数据准确
		 */
		if(executeJson != null && !executeJson.isEmpty()){
			// All deletes finish before the single batch add. If deletes and adds alternated row
			// by row, a later row's filters, such as a shared fdModelId, could also remove flows
			// just added for an earlier row.
			int size = executeJson.size();
			for(int n=0 ; n<size ; n ++) {
				JSONObject obj = executeJson.getJSONObject(n);
				deleteMaterialStock(obj);
			}

			/*
			 * 新增入账
			 */
			addMaterialStock(executeJson);
		}
		return null;
	}

	/**
	 * 获取拆分分摊数量
	 */
	@Override
	public JSONObject getMaterialStock(JSONObject fromObject) throws Exception {
		JSONObject rtnObj = new JSONObject();
		StringBuilder hql = new StringBuilder();

		// Gives the remaining quantity per code as the type 1 quantities minus type 2 minus type
		// 3. For example, flows of 10 (type 1), 3 (type 2) and 2 (type 3) for one code give 5.
		hql.append("select t.fdCode,sum(case when t.fdType=:init  then t.fdQuantity else 0 end )-sum(case when t.fdType=:useing  then t.fdQuantity else 0 end )-sum(case when t.fdType=:used  then t.fdQuantity else 0 end ) ");

		hql.append(" from FsscLedgerMaterialStock t ");
		String where = " where t.fdStockFlag=:fdStockFlag";

		// codes is a semicolon-separated list turned into an IN clause; when it is empty, every
		// code that has "stock" flows is summed.
		String codes = fromObject.containsKey("codes") && fromObject.get("codes") != null ? fromObject.getString("codes") : "";
		if(StringUtil.isNotNull(codes)){
			where = StringUtil.linkString(where, " and ", HQLUtil.buildLogicIN("t.fdCode", ArrayUtil.convertArrayToList(codes.split(";"))));
		}
		hql.append(where);

		hql.append(" group by t.fdCode ");

		// Only flows flagged "stock" are counted. The type literals "1", "2" and "3" are bound as
		// parameters to match the CASE branches above.
		Query query = fsscLedgerMaterialStockService.getBaseDao().getHibernateSession().createQuery(hql.toString())
				.setParameter("fdStockFlag", "stock");
		query.setParameter("init", "1")
				.setParameter("useing", "2")
				.setParameter("used", "3");

		List<Object[]> result = query.list();
		// The result maps each code to its remaining quantity. Codes with no stock flows are left
		// out instead of being mapped to zero.
		for(Object[] obj : result) {
			rtnObj.put(String.valueOf(obj[0]), obj[1]);
		}

		return rtnObj;
	}


	/**
	 * 构造资产数据（用于报账系统选择资产）
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public void getStockPage(Page page,JSONObject params) throws Exception {
		// The same filters are used twice: first in a count query for the page totals, then in a
		// paged select that returns row maps.
		String hql = "select count(fdId) from com.selnotix.kmss.fssc.ledger.model.FsscLedgerMaterialStock ";
		String where = "";
		String fdStockFlag = params.containsKey("fdStockFlag") ? params.getString("fdStockFlag") : "";
		if(StringUtil.isNotNull(fdStockFlag)) {
			where= StringUtil.linkString(where, " and ", "fdStockFlag=:fdStockFlag");
		}

		// codes is split on ";" into an IN clause on fdCode, as in getMaterialStock.
		String codes = params.containsKey("codes") ? params.getString("codes") : "";
		if(StringUtil.isNotNull(codes)){
			where = StringUtil.linkString(where, " and ", HQLUtil.buildLogicIN("fdCode", ArrayUtil.convertArrayToList(codes.split(";"))));
		}

		String keyWord = params.containsKey("keyWord") ? params.getString("keyWord") : "";
		if(StringUtil.isNotNull(keyWord)){
			where = StringUtil.linkString(where, " and ", "(fdMaterial.fdName like :keyWord or fdCode like :keyWord)");
		}

		String fdType = params.containsKey("fdType") ? params.getString("fdType") : "";
		if(StringUtil.isNotNull(fdType)){
			where = StringUtil.linkString(where, " and ", "fdType=:fdType");
		}

		// Only flows whose fdStockId is in the available list are shown. When the list is empty,
		// "1=2" makes both queries return nothing. Because this clause is always appended, the
		// where text is never empty below.
		List<String> stockList = fsscLedgerMaterialStockService.getHaveStock();			// 查询需求可用库存
		if(!ArrayUtil.isEmpty(stockList)) {
			where = StringUtil.linkString(where, " and ", HQLUtil.buildLogicIN("fdStockId", stockList));
		} else {
			where = StringUtil.linkString(where, " and ", " 1=2 ");
		}
		if(StringUtil.isNotNull(where)) {
			hql += " where " + where ;
		}

		Query query = fsscLedgerMaterialStockService.getBaseDao().getHibernateSession().createQuery(hql);

		if(StringUtil.isNotNull(keyWord)){
			// The keyword is wrapped in % so it matches any substring of the material name or the
			// code.
			query.setParameter("keyWord", "%" +keyWord + "%");
		}
		if(StringUtil.isNotNull(fdStockFlag)) {
			query.setParameter("fdStockFlag", fdStockFlag);
		}
		if(StringUtil.isNotNull(fdType)) {
			query.setParameter("fdType", fdType);
		}

		Number cnt = (Number)query.uniqueResult();
		page.setTotal(cnt.intValue());
		page.setTotalrows(cnt.intValue());
		// Called after the totals are set and before getStart and getRowsize are read for the
		// second query.
		page.excecute();

		// The keys of each returned map are the "as" aliases. The material type name and id are
		// read through fdMaterial.fdType.
		hql = "select new map(fdId as fdId,fdMaterial.fdId as fdMaterialId,fdMaterial.fdName as fdMaterialName,fdMaterial.fdType.fdName as fdTypeName,fdMaterial.fdType.fdId as fdTypeId,fdCode as fdCode,fdUnit as fdUnit,fdPrice as fdPrice,fdModel as fdModel,fdMoney as fdMoney) from com.selnotix.kmss.fssc.ledger.model.FsscLedgerMaterialStock ";
		if(StringUtil.isNotNull(where)) {
			hql += " where " + where ;
		}

		query = fsscLedgerMaterialStockService.getBaseDao().getHibernateSession().createQuery(hql);

		if(StringUtil.isNotNull(keyWord)){
			query.setParameter("keyWord", "%" +keyWord + "%");
		}

		if(StringUtil.isNotNull(fdStockFlag)) {
			query.setParameter("fdStockFlag", fdStockFlag);
		}

		if(StringUtil.isNotNull(fdType)) {
			query.setParameter("fdType", fdType);
		}

		if(!ArrayUtil.isEmpty(stockList)) {
			where = StringUtil.linkString(where, " and ", HQLUtil.buildLogicIN("fdStockId", stockList));
		} else {
			where = StringUtil.linkString(where, " and ", " 1=2 ");
		}

		// The window comes from the page state computed by excecute above.
		query.setFirstResult(page.getStart());
		query.setMaxResults(page.getRowsize());

		List<Map> rtnList = new ArrayList<Map>();

		List<Map> resultList = query.list();
		int size = resultList.size();
		for(int i =0 ; i<size ; i++) {
			Map map = resultList.get(i);

			JSONObject row = new JSONObject();
			row.put("fdStockId", String.valueOf(map.get("fdId")));
			row.put("fdCode", String.valueOf(map.get("fdCode")));
			row.put("fdStockFlag", fdStockFlag);

			// Each row's quantity is the stock service's "left" value for that flow's id and code
			// under the requested flag, so one lookup runs per row on the page.
			Map<String, Integer> stockMap = fsscLedgerMaterialStockService.getStockInfo(row);
			map.put("fdQuantity", stockMap.get("left"));
			rtnList.add(map);
		}

		page.setList(rtnList);
	}

	/**
	 * 获取物料主数据
	 */
	@SuppressWarnings("unchecked")
	public Map<String, FsscLedgerMaterial> getMaterialMap() throws Exception {
		// Contains only ledger entries whose code belongs to a base material that is available and
		// has status "1". Keyed by code; when two entries share a code, the later one in the list
		// replaces the earlier.
		Map<String, FsscLedgerMaterial> rtnMap = new HashMap<String, FsscLedgerMaterial>();

		HQLInfo hqlInfo = new HQLInfo();
		StringBuilder where = new StringBuilder();
		where.append("fsscLedgerMaterial.fdCode in (select t.fdCode from FsscBaseMaterialInfo t where t.fdIsAvailable=:fdIsAvailable and t.fdStatus=:fdStatus)");

		hqlInfo.setWhereBlock(where.toString());
		hqlInfo.setParameter("fdIsAvailable", true);
		hqlInfo.setParameter("fdStatus","1");

		List<FsscLedgerMaterial> objList = fsscLedgerMaterialService.findValue(hqlInfo);
		for (FsscLedgerMaterial material : objList) {
			rtnMap.put(material.getFdCode(), material);
		}

		return rtnMap;
	}

	/**
	 * 获取 资产需求的入库和退库金额
	 */
	public JSONObject getDemandStockInfo(JSONObject params) throws Exception {
		JSONObject rtnObj = new JSONObject();
		try {

			JSONObject data = new JSONObject();

			HQLInfo hqlInfo = new HQLInfo() ;
			// Always limited to demand flows. The request's fdDemandId is matched against the
			// flows' fdModelId.
			String where = " fsscLedgerMaterialStock.fdStockFlag=:fdStockFlag ";		//需求
			hqlInfo.setParameter("fdStockFlag", "demand");

			String fdModelId = params.containsKey("fdDemandId") ? params.getString("fdDemandId") : "";
			if(StringUtil.isNotNull(fdModelId)){
				where = StringUtil.linkString(where, " and ", "fsscLedgerMaterialStock.fdModelId=:fdModelId");
				hqlInfo.setParameter("fdModelId", fdModelId);
			}

			String fdCode = params.containsKey("fdCode") ? params.getString("fdCode") : "";
			if(StringUtil.isNotNull(fdCode)){
				where = StringUtil.linkString(where, " and ", "fsscLedgerMaterialStock.fdCode=:fdCode");
				hqlInfo.setParameter("fdCode", fdCode);
			}

			hqlInfo.setWhereBlock(where);
			List<FsscLedgerMaterialStock> stockList = fsscLedgerMaterialStockService.findList(hqlInfo);
			// The stock ids are joined with ";" and the trailing separator is cut off; for
			// example, flows a and b give "a;b".
			String fdStockIds = "";
			for (FsscLedgerMaterialStock stock : stockList) {
				fdStockIds += stock.getFdStockId() +  ";";
			}

			if(StringUtil.isNotNull(fdStockIds)){
				JSONObject row = new JSONObject();
				row.put("fdStockId", fdStockIds.substring(0,fdStockIds.length()-1));
				row.put("fdCode", fdCode);
				row.put("fdStockFlag", "demand");
				// The stock service's object replaces rtnObj, and its result and data keys are
				// then overwritten below. When no flows match, rtnObj stays as it was created at
				// the start.
				rtnObj = fsscLedgerMaterialStockService.getStockMoneyInfo(row);
			}

			rtnObj.put("result", "2");				//成功
			// data is always the empty object created at the start of the method, whatever
			// getStockMoneyInfo returned under that key.
			rtnObj.put("data", data);

			return rtnObj;
		} catch (Exception e) {
			rtnObj.put("result", "0");				//失败
			rtnObj.put("message",e.getMessage());

		}
		return rtnObj;
	}

	/**
	 * 获取资产流水信息
	 * @param fromObject
	 * @return
	 * @throws Exception
	 */
	public JSONArray findMaterialStockInfo(JSONObject fromObject)
			throws Exception {
		// fdStockId, fdStockFlag and fdType filters combine with AND, and each matching flow adds
		// one object holding only its fdDetailId.
		JSONArray rtnArr = new JSONArray();

		HQLInfo hqlInfo = new HQLInfo();
		String where = "";

		String fdStockId = fromObject.containsKey("fdStockId") ? fromObject.getString("fdStockId") : "";
		if(StringUtil.isNotNull(fdStockId)){
			where = StringUtil.linkString(where, " and ", "fsscLedgerMaterialStock.fdStockId=:fdStockId");
			hqlInfo.setParameter("fdStockId", fdStockId);
		}

		String fdStockFlag = fromObject.containsKey("fdStockFlag") ? fromObject.getString("fdStockFlag") : "";
		if(StringUtil.isNotNull(fdStockFlag)){
			where = StringUtil.linkString(where, " and ", "fsscLedgerMaterialStock.fdStockFlag=:fdStockFlag");
			hqlInfo.setParameter("fdStockFlag", fdStockFlag);
		}

		String fdType = fromObject.containsKey("fdType") ? fromObject.getString("fdType") : "";
		if(StringUtil.isNotNull(fdType)){
			where = StringUtil.linkString(where, " and ", "fsscLedgerMaterialStock.fdType=:fdType");
			hqlInfo.setParameter("fdType", fdType);
		}

		hqlInfo.setWhereBlock(where);
		@SuppressWarnings("unchecked")
		List<FsscLedgerMaterialStock> resultList = fsscLedgerMaterialStockService.findList(hqlInfo) ;

		// The array keeps the order in which the stock service returned the flows.
		for(FsscLedgerMaterialStock stock : resultList) {
			JSONObject obj = new JSONObject();
			obj.put("fdDetailId", stock.getFdDetailId());

			rtnArr.add(obj);
		}

		return rtnArr;
	}
}
