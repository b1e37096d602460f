package com.selnotix.kmss.fssc.common.interfaces;

import java.util.Map;

import net.sf.json.JSONObject;

/**
 * The signature is md5(md5(appkeys+secret)+timestamp+body). The concatenation order is fixed, so
 * reordering the parts gives a different digest. The example timestamp has ten digits, so it is in
 * seconds. checkInvoice and synInvoice take the same keys, but only checkInvoice documents a
 * success or failure code.
 */
public interface IFsscCommonBaiwangService {
	
	/**
	 *  发票核验
	 *  /api/VerifyInvoiceNumber
	 * 
	 * 	{
	 * 	    "timestamp":"1517285257",   //调用接口时间戳
	 * 	    "appkeys":"<APP_KEY>", //客户唯一标识
	 * 	    "signature":"<SIGNATURE>",  //校验码
	 * 	    "body":{                        //发票信息Json
	 * 	    "data":[                    //发票详细信息
	 * 	        {
	 * 	            "fpdm":"2222", //发票代码	              
	 * 	            "fphm":"12235", //发票号码
	 * 	              "je":"110.20",//合计金额，
	 * 	              "kprq":"20180305",//开票日期，
	 * 	              "jym":"343105"//校验码
	 * 	         }
	 * 			]
	 * 		}
	 * 	}
	 * 
	 * 
	 * 	参数解析：
	 * 		appkeys：每个合作伙伴都有一个独立的密钥，密钥被泄露后，
	 * 			会对其系统安全造成隐患。
	 * 		sign：采用 MD5对appkeys加secret进行编码的结果，不采用前面提到的base64
	 * 			加密方式；secret 是系统提供的秘钥，针对不同的外系统分配不同的秘钥，使用时
	 * 			应该妥善保存，不能泄漏！
	 * 		signature：md5( md5(appkeys+secret)+timeStamp+body )
	 * 			注：1、body包含发票信息数据，详细参照接口参数结构体文件中的 
	 * 					PlatformInvoiceNo 结构体，转换Json格式的字符串。
	 * 				2、发票信息为body 组装形式。
	 * 				
	 * 	返回值说明：
	 * 		{
	 * 			"code":"01", //详情见UmsConstants 查验结果代码 
	 * 			"message":"", //查验结果消息
	 * 			"data":{
	 * 					"fpdm":"2222", //发票代码	              
	 * 		            "fphm":"12235", //发票号码
	 * 		              "je":"110.20",//合计金额，
	 * 		              "kprq":"20180305",//开票日期，
	 * 		              "jym":"343105"//校验码
	 * 			}//发票详细信息，同body->data
	 * 		}
	 * 
	 * 
	 * @param md5Map
	 * @return
	 */
	public Map<String, Object> checkInvoiceVerification(JSONObject md5Map) throws Exception;
	
	/**
	 * 
	 * 	发票验真修改status状态
	 * 		/api/validinvoice
	 * 
	 * 		入参：	fpdm ： 发票代码
	 * 				fphm ： 发票号码	
	 * 				 gfmc ： 购方名称
	 * 				 gfnsrsbh ： 购方纳税人识别号
	 * 				 parent_id ： 主表id
	 * 				 fdInterfaceType ： 产品名称（主： 奥格 ， 辅：百望 ）
	 * 		出参：	code success , failure
	 * 				message
	 * 
	 * @param nmap
	 * @return
	 */
	public Map<String, Object> checkInvoice(Map<String, String> nmap) throws Exception;
	
	/**
	 * 
	 * 	发票同步
	 * 		/api/valid
	 * 
	 * 		入参：	fpdm ： 发票代码
	 * 				fphm ： 发票号码	
	 * 				 gfmc ： 购方名称
	 * 				 gfnsrsbh ： 购方纳税人识别号
	 * 				 parent_id ： 主表id
	 * 				 fdInterfaceType ： 产品名称（主： 奥格 ， 辅：百望 ）
	 * 		出参：
	 * 
	 * @param nmap
	 * @return
	 */
	public Map<String, Object> synInvoice(Map<String, String> nmap) throws Exception;
}
