/*
 * Pairs a message resource key with the values for its %key% placeholders and renders the final
 * text.
 */
package com.selnotix.kmss.sys.lbpm.engine.integrate.notify;

import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 消息key及其文本替换参数的包装
 */
public class NotifyMessageKey {

	private String msgKey;
	
	/**
	 * 消息替换定义
	 * key为消息模板中要替换的占位名(模板中写作%key%),NotifyTextHolder为替换值
	 */
	private Map<String, NotifyTextHolder> replaceHolderMap = null;

	public NotifyMessageKey(){
	}
	
	public NotifyMessageKey(String msgKey) {
		this.msgKey = msgKey;
	}

	public String getMsgKey() {
		return msgKey;
	}

	public void setMsgKey(String msgKey) {
		this.msgKey = msgKey;
	}

	/**
	 * 设置文本替换的项,例如模板中为%msgReplacedText1%时传入key=msgReplacedText1
	 */
	public void addReplaceParameter(String key, NotifyTextHolder holder) {
		getReplaceHolderMap().put(key, holder);
	}
	public void addReplaceParameter(String key, String value) {
		getReplaceHolderMap().put(key, new NotifyTextHolder(value));
	}
	
	/**
	 * Keys present in replaceMap overwrite existing entries.
	 */
	public void addReplaceMap(Map<String, NotifyTextHolder> replaceMap){
		getReplaceHolderMap().putAll(replaceMap);
	}
	
	public Map<String, NotifyTextHolder> getReplaceHolderMap() {
		if(replaceHolderMap == null){
			replaceHolderMap = new HashMap<String, NotifyTextHolder>();
		}
		return replaceHolderMap;
	}
	
	/**
	 * Looks the template up by msgKey; when StringUtil.isNull reports nothing found, the key
	 * itself is returned as text. Otherwise each %key% is replaced by its holder's replaceText,
	 * with null becoming an empty string. Example: template "Flow %name% ended" with name mapped
	 * to "Leave" gives "Flow Leave ended", and placeholders with no entry stay as written. Only
	 * replaceText is used here, not the holder's expression or sources.
	 */
	public String getMsgText(){
		String bstr = ResourceUtil.getString(msgKey);
        if (StringUtil.isNull(bstr)) {
            return msgKey;
        }
        if (getReplaceHolderMap() != null) {
             Iterator<String> keys = getReplaceHolderMap().keySet().iterator();
             while (keys.hasNext()) {
                String key = keys.next();
                NotifyTextHolder th = getReplaceHolderMap().get(key);
                String fromTxt = "%" + key + "%";
                Object repObj = th.getReplaceText();
                String repTxt = null;
                if(repObj == null){
                    repTxt = "";
                } else {
                    repTxt = repObj.toString();
                }
                bstr = StringUtil.replace(bstr, fromTxt, repTxt);
            }
            return bstr;
        }
        return bstr;
	}
}
