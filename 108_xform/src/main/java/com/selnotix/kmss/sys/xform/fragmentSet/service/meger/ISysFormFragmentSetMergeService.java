/*
 * Declares the steps that merge a fragment set into a form template, each driven by a
 * MegerContext. The steps cover designer HTML, the generated JSP, metadata XML and multilingual
 * content, plus a conflict check for one template and a conflict map covering every target of a
 * SynchronousContext.
 */
package com.selnotix.kmss.sys.xform.fragmentSet.service.meger;

import java.util.List;
import java.util.Map;

import org.dom4j.DocumentException;

public abstract interface ISysFormFragmentSetMergeService {
  public abstract String execMegerHtml(MegerContext paramMegerContext);

  public abstract void execMegerJsp(MegerContext paramMegerContext)
      throws Exception;

  public abstract String execMegerXml(MegerContext paramMegerContext)
      throws DocumentException;

  public abstract List<Map<String, String>> isConflict(
      MegerContext paramMegerContext)
          throws Exception;

  public abstract String execMegerMultiLang(MegerContext paramMegerContext);

  public abstract Map<String, List<Map<String, String>>> getConfilctControls(
      SynchronousContext synchronousContext)
          throws Exception;
}
