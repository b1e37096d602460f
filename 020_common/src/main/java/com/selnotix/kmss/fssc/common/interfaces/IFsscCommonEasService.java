package com.selnotix.kmss.fssc.common.interfaces;

import java.util.Map;

/**
 * Per the login notes, every later request passes the sessionId that login returns, so call login
 * before importVoucher. On success, the result is the user name followed by the session id.
 */
public interface IFsscCommonEasService {
	
	/**
	* @return Map<String,String> 
	#4.Dealer_Login
	Dealer_Login 登录用于获取合法登录身份。Web服务接口中，每次请求都要传入Dealer_Login回传的sessionId。
	webservice接口：Dealer_Login
	
		登录操作
			xmlapi:(url:/lyeas/Login.jsp  请求方式:post)
			传入参数：
			username---EAS的登录用户名
			password---EAS的密码
			返回参数：
			登录成功:返回格式固定的字符串"{username}SessionId",即在字符串前放上登录用的用户名，成功时Result=登录用的用户名+SessionId
			登录失败:直接返回错误的相关信息，见下面的返回状态码；
			返回状态码：
			
			0  正确 
			1  用户名与SESSIONID不匹配。 2  登录密码不正确。 3  通过输入的用户名无法找到用户。 				4  阻止用户登录。 5  已经超过最大访问用户数。 
			6  无效的客户端版本号。 7  用户不能在此计算机登录系统。
			8  传入的参数中，版本号或身分证二进制数据为空。
			9  用户未启用。 10  以上都没有。 11  密码是空值。 
	(webservice接口：Dealer_Logout
			登出操作
			xmlapi:(url:/lyeas/ Logout.jsp  请求方式:post)
		传入参数：
		SessionId---由操作返回的SessionID数据
		返回参数：
		成功返回”0000“
		失败返回“999”
	 */
	public Map<String,String> login() throws Exception;
	
	/**
	 * xmlapi:(url:/lyeas/CreateVoucher.jsp  请求方式:post)
		传入参数：
		SessionId---登录操作返回的SessionID数据
		sourceBillId---数据传送总表的单据id
		xmlVoucherData---汇总生成一个vouchersEntity对象
		
		返回参数：
		返回实体对象的json数据
	 */
	public Map<String,String> importVoucher(Map<String,Object> map) throws Exception;
}
