/*
 * Request bean that wraps a Message with its type, command and a Parameter, alongside id, user,
 * password and total fields reached through getters and setters; the two argument-taking
 * constructors fill in the whole message in one step.
 */
package com.selnotix.kmss.third.im.kk.dto;

public class Request {
	public Request(){

	}

	/**
	 * Builds a message whose parameter carries the sender account and name plus text and url;
	 * appid and number stay unset.
	 */
	public Request(String msg_type, String msg_cms, String fromAccount, String fromNname, String text, String url){
		Message message = new Message();
		message.setType(msg_type);
		message.setCmd(msg_cms);
		Parameter parameter = new Parameter();
		parameter.setFromAccount(fromAccount);
		parameter.setFromName(fromNname);
		parameter.setText(text);
		parameter.setUrl(url);
		message.setParameter(parameter);
		this.setMessage(message);
	}

	/**
	 * Builds a message whose parameter carries the sender account and name plus appid and number
	 * in place of text and url.
	 */
	public Request(String msg_type, String msg_cms, String fromAccount, String fromNname, String appId, String number, boolean isPerson){
		Message message = new Message();
		message.setType(msg_type);
		message.setCmd(msg_cms);
		Parameter parameter = new Parameter();
		parameter.setFromAccount(fromAccount);
		parameter.setFromName(fromNname);
		parameter.setAppid(appId);
		parameter.setNumber(number);
		message.setParameter(parameter);
		this.setMessage(message);
	}

	private String id;
	private String user;
	private String password;
	
	private Message message;
	
	private int total;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	
	public Message getMessage() {
		return message;
	}
	public void setMessage(Message message) {
		this.message = message;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getTotal() {
		return total;
	}
}
