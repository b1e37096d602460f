/*
 * Turns stock-list rows, fetched by primary key, into a JSON array for the client. Each element
 * carries the row's own fields plus its parent stock's fdNo and the names of its stocker and
 * provider. The stock date is formatted in the request's locale.
 */
package com.selnotix.kmss.km.asset.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.asset.model.KmAssetApplyStockList;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyStockListService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.util.DateUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class KmAssetApplyStockListServiceImp extends BaseServiceImp
		implements IKmAssetApplyStockListService {
	
	@Override
	public JSONArray loadStockList(String[] fdId,HttpServletRequest request) throws Exception{
		
		JSONArray jsonArr = new JSONArray();
		// The read is logged through UserOperHelper before any row is converted.
		List<KmAssetApplyStockList> stockLists = findByPrimaryKeys(fdId);
		UserOperHelper.logFindAll(stockLists, this.getModelName());
		for (KmAssetApplyStockList stockList : stockLists) {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("fdId", stockList.getFdId());
			// Assumes each row has a parent stock; getFdAssetApplyStock is dereferenced without a
			// null check.
			jsonObj.put("stockFdNo", stockList.getFdAssetApplyStock().getFdNo());
			jsonObj.put("fdName", stockList.getFdName());
			jsonObj.put("fdStandard", stockList.getFdStandard());
			jsonObj.put("fdMeasure", stockList.getFdMeasure());
			jsonObj.put("fdPrice", stockList.getFdPrice());
			jsonObj.put("fdStockAmount", stockList.getFdStockAmount());
			jsonObj.put("fdReceiveAmount", stockList.getFdReceiveAmount());
			// The stocker and provider keys are omitted, not set to null, when the reference is
			// missing.
			if (stockList.getFdStocker() != null){
				jsonObj.put("fdStocker", stockList.getFdStocker().getFdName());
			}
			if (stockList.getFdProvider() != null) {
				jsonObj.put("fdProvider", stockList.getFdProvider().getFdName());
			}
			// DateUtil formats with the "date" pattern for the caller's locale, so the same stock
			// date can read differently per user.
			jsonObj.put("fdDate", DateUtil.convertDateToString(
					stockList.getFdStockDate(), "date", request.getLocale()));
			jsonArr.add(jsonObj);
		}
		return jsonArr;
	}
}
