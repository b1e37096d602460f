package com.selnotix.kmss.tic.core.common.webservice;

import com.selnotix.kmss.sys.webservice2.interfaces.ISysWebservice;
import com.selnotix.kmss.sys.webservice2.util.JsonTextAdapter;

import javax.jws.WebService;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import net.sf.json.JSONObject;

@WebService
public interface ITicCoreWebService extends ISysWebservice{

	/**
	 * 调用FUNC的远程接口
	 * @param paramObj 接口参数，JSON 字符串，示例：{"key":"001","inParam":{"+PCNO":"BC12003940723"}}
	 *     - key FUNC 编号
	 *     - inParam FUNC 使用到的参数, 例如:+PCNO 类型为字符串，则 {"+PCNO":"BC12003940723"}
	 * @return JSONObject
	 *     - errcode 代码执行情况 0-成功 1-失败
	 *     - errMsg 异常信息，errcode = 1时，该字段不为空
	 *     - data 调用接口通过 OUTPARAM 来控制数据输出，即使 errCode = 0, 但是 data 可能为空，需要根据接口的实际情况来分析
	 */
	@XmlJavaTypeAdapter(JsonTextAdapter.class)
	JSONObject callFunc(String paramObj);

}
