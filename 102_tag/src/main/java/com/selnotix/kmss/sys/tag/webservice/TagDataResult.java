package com.selnotix.kmss.sys.tag.webservice;

import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlTransient;

/**
 * 按开始时间分页取标签的返回：数据、状态码、信息与是否成功。
 */
public class TagDataResult {

	private List<Map<String, Object>> datas;

	private int code;

	private String msg;

	private boolean success;

	/** Not in the SOAP answer (JAXB binds no Map); the REST answer carries it. */
	@XmlTransient
	public List<Map<String, Object>> getDatas() {
		return datas;
	}

	public void setDatas(List<Map<String, Object>> datas) {
		this.datas = datas;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	/**
	 * This result marked as failed with the message.
	 */
	public TagDataResult getFailModel(String msg) {
		this.code = SysTagWebServiceConstant.RETURN_CONSTANT_STATUS_FAIL;
		this.msg = msg;
		this.success = false;
		return this;
	}
}
