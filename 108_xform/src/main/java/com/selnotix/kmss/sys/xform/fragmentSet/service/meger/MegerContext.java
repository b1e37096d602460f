/*
 * Carries the inputs of one merge step: the template being changed and the fragment set merged
 * into it, both typed as AbstractFormTemplate. The merge implementation casts the fragment set to
 * SysFormFragmentSetHistory. Its getConfilctControls reuses one context and swaps only the
 * template for each target.
 */
package com.selnotix.kmss.sys.xform.fragmentSet.service.meger;

import com.selnotix.kmss.sys.xform.base.model.AbstractFormTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MegerContext {
  public MegerContext(AbstractFormTemplate template,
      AbstractFormTemplate fragmentSet) {
    this.template = template;
    this.fragmentSet = fragmentSet;
  }

  public MegerContext() {
  }

  private AbstractFormTemplate template;
  private AbstractFormTemplate fragmentSet;
  /**
   * Starts as an empty list so callers can read it without a null check.
   */
  private List<Map<String, String>> confilctControls = new ArrayList();

  public List<Map<String, String>> getConfilctControls() {
    return this.confilctControls;
  }

  public void setConfilctControls(
      List<Map<String, String>> confilctControls) {
    this.confilctControls = confilctControls;
  }

  public AbstractFormTemplate getTemplate() {
    return this.template;
  }

  public void setTemplate(AbstractFormTemplate template) {
    this.template = template;
  }

  public AbstractFormTemplate getFragmentSet() {
    return this.fragmentSet;
  }

  public void setFragmentSet(AbstractFormTemplate fragmentSet) {
    this.fragmentSet = fragmentSet;
  }
}
