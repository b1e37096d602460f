/*
 * Holds the state of one synchronisation run: a source model, the target models, a reference id, a
 * text flag for new-version syncing, and the conflicts found. The merge service reads src as a
 * fragment set history and each target as a SysFormTemplateHistory. Its conflict result has the
 * same map shape as conflictMap, keyed by target fdId.
 */
package com.selnotix.kmss.sys.xform.fragmentSet.service.meger;

import com.selnotix.kmss.common.model.IBaseModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SynchronousContext {
  private String fdRefId;

  public String getFdRefId() {
    return this.fdRefId;
  }

  public void setFdRefId(String fdRefId) {
    this.fdRefId = fdRefId;
  }

  private IBaseModel src;
  /**
   * Unlike conflictMap, targets has no default and stays null until it is set.
   */
  private List<IBaseModel> targets;

  public IBaseModel getSrc() {
    return this.src;
  }

  public void setSrc(IBaseModel src) {
    this.src = src;
  }

  public List<IBaseModel> getTargets() {
    return this.targets;
  }

  public void setTargets(List<IBaseModel> targets) {
    this.targets = targets;
  }

  public SynchronousContext(IBaseModel src, List<IBaseModel> targets) {
    this.src = src;
    this.targets = targets;
  }

  public SynchronousContext() {
  }

  /**
   * Defaults to the text "false"; it is a String, so callers compare text rather than test a
   * boolean.
   */
  private String isSynchronousNewVersion = "false";

  public String isSynchronousNewVersion() {
    return this.isSynchronousNewVersion;
  }

  public void setSynchronousNewVersion(String isSynchronousNewVersion) {
    this.isSynchronousNewVersion = isSynchronousNewVersion;
  }

  private Map<String, List<Map<String, String>>> conflictMap = new HashMap();

  public Map<String, List<Map<String, String>>> getConflictMap() {
    return this.conflictMap;
  }

  public void setConflictMap(
      Map<String, List<Map<String, String>>> conflictMap) {
    this.conflictMap = conflictMap;
  }

  /**
   * Returns true only while no conflict entry exists. A null map set through setConflictMap makes
   * this call throw NullPointerException.
   */
  public boolean isSuccess() {
    return this.conflictMap.isEmpty();
  }
}
