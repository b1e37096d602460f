package com.selnotix.kmss.fssc.common.interfaces;

import java.util.Map;

/**
 * The input maps are Object-valued, so the documented integer TicketId can be passed as a number.
 * Results of addOrUpdate, getUrl and updateBookkeeping come back as String values.
 */
public interface IFsscCommonVoucherService {
	/**
	 * 
	 * @param mapInfo (fticketId,userId,AddTicketInfoMap()中，否则是UpdateTicketInfoMap())
	 * true添加
	 * @return
	 * 
	 * @throws Exception 
	 */
	public  Map<String,String> addOrUpdate(Map<String,Object> mapInfo) throws Exception;
	
	/**
	 * 
	 * @param map (fticketId,moduleName)
	 * @return
	 * @throws Exception 
	 */
	public  Map<String,String> getUrl(Map<String,Object> map) throws Exception;
	
	/**
	 * @param map(const val MessageType = "1";   VoucherType = "5";     UserName = "Admin";      int TicketId   = 3435;)
	 * @return
	 * @throws Exception
	 */
	public  Map<String,String> updateBookkeeping(Map<String,Object> map) throws Exception;
	
	/**
	 * @param map(const val MessageType = "1";   VoucherType = "5";     UserName = "Admin";      int TicketId   = 3435;)
	 * @return
	 * @throws Exception
	 */
	public  Map<String,Object> getVoucherInfo(Map<String,String> map) throws Exception;

	public boolean checkHasVoucher(String fdModelId) throws Exception;
}
