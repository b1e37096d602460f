/*
 * Contract for asset cards, built on IExtendDataService rather than on IBaseService directly. It
 * covers loading cards as JSON by id, batch updates from a form limited to named keys, code
 * existence checks, and locking and unlocking by an id string. It also covers lookups and counts,
 * and Excel import and export through Apache POI HSSF workbooks.
 */
package com.selnotix.kmss.km.asset.service;

import com.selnotix.kmss.km.asset.forms.KmAssetCardForm;
import com.selnotix.kmss.km.asset.model.KmAssetCard;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.sys.number.interfaces.ISysNumberFlowService;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * 资产卡片接口
 */
public interface IKmAssetCardService extends IExtendDataService {
	// 读取资产卡片
	public JSONArray loadAssetCard(String[] idAttrs) throws Exception;

	/**
	 * 批量更新资产卡片信息
	 * 
	 * @param fdIds
	 * @param form
	 * @param updateKeys
	 * @throws Exception
	 */
	public String updateBatch(String[] fdIds, KmAssetCardForm form, String[] updateKeys)
			throws Exception;

	/**
	 * 当前资产编号是否存在资产卡片中
	 * 
	 * @param fdId
	 * @param spareKey
	 * @return
	 */
	public boolean isExists(String fdId, String spareKey);

	/**
	 * 锁定资产卡片
	 * 
	 * @param idAttrs
	 * @return
	 */
	public boolean updateLock(String idAttrs);

	/**
	 * 解锁资产卡片
	 * 
	 * @param idAttrs
	 * @return
	 */
	public boolean updateUnLock(String idAttrs);

	public ISysNumberFlowService getSysNumberFlowService();

	public KmAssetCard getKmAssetCardByFdCode(String fdCode);
	
	public String getCardPicIdsByCardId(String cardId) throws Exception;
	
	public Long getAllNum() throws Exception;
	
	public Long getMyNum() throws Exception;
	
	public boolean checkCard(String modelName,String modelId) throws Exception;
	
	public Map check(String data) throws Exception;

	public HSSFWorkbook buildTempletWorkBook() throws Exception;

	/**
	 * Two import entry points take the same workbook type: this one takes the HTTP request and the
	 * next takes a file id string. getImportProgress takes no argument, so it cannot name which
	 * import it reports on.
	 */
	public void updateImportData(HttpServletRequest request, HSSFWorkbook wb) throws Exception;

	public void updateImportDataSync(String fileid, HSSFWorkbook wb) throws Exception;

	public JSONObject getImportProgress() throws Exception;
}
