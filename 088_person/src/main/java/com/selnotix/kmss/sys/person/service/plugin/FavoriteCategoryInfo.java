/*
 * Mutable holder for one favourite category: its id, a message key for its display text, the model
 * name its dialog works on, and a dialog script string. FavoriteCategoryHelp treats two entries as
 * the same when id, msgKey and modelName match.
 */
package com.selnotix.kmss.sys.person.service.plugin;

public class FavoriteCategoryInfo {
  private String id;

  private String msgKey;

  private String modelName;

  private String dialogJS;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getMsgKey() {
    return msgKey;
  }

  public void setMsgKey(String msgKey) {
    this.msgKey = msgKey;
  }

  public String getModelName() {
    return modelName;
  }

  public void setModelName(String modelName) {
    this.modelName = modelName;
  }

  public String getDialogJS() {
    return dialogJS;
  }

  public void setDialogJS(String dialogJS) {
    this.dialogJS = dialogJS;
  }

  public FavoriteCategoryInfo() {}

  public FavoriteCategoryInfo(String id, String msgKey,
      String modelName, String dialogJS) {
    super();
    this.id = id;
    this.msgKey = msgKey;
    this.modelName = modelName;
    this.dialogJS = dialogJS;
  }

}
