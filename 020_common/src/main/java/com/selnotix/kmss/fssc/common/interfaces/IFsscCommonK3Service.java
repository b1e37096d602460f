package com.selnotix.kmss.fssc.common.interfaces;

import java.util.List;
import java.util.Map;

/**
 * Per the notes, isExist returns "success" or "false" as a string, not a boolean. synVoucher
 * prefers fdSql when it is present and returns a raw List.
 */
public interface IFsscCommonK3Service {
	
	/**
	 * isExist:(  根据fortune_voucher_number字段判断此记录历史是否已经存在)
	 * 首先判断 fdVoucherNum 是否有值
	 * 有值则判断是否在DB存在
	 * 存在则判断也errorMessage 为1 表示已导入过。
	 * @param map  keyookId / fdVoucherNum
	 * @return       value： success/false
	 */
	public Map<String,String> isExist(Map<String,Object> map) throws Exception;
	
	/**
	 * synVoucher:( 同步凭证到 K3 远程服务 )
	 * fdSql 存在则优先用fdSql拼接查询
	 * 否则，查询mainModelName 得出 t_fortune_voucher 表名
	 * 然后让同步表fd_state field为'1'，标识可以同步.
	 * 
	 * @param map  key: ytableName ：明细表名
	 * 			mainModelName : 主表建模名称
	 * 			fdSql ： 后台拼接的sql
	 * @return
	 */
	public List synVoucher(Map<String,Object> map) throws Exception;
	
}
