/*
 * Helpers that swap or strip the forward: and redirect: prefixes of Spring MVC view names, so a
 * target can change without losing how it is dispatched.
 */
package com.selnotix.kmss.web.util;

import org.springframework.web.servlet.ModelAndView;

public final class ModelAndViewUtils
{
  /**
   * Keeps the old prefix, so redirect:/a.do replaced with /b.do becomes redirect:/b.do; a null
   * ModelAndView is ignored.
   */
  public static void replaceViewName(ModelAndView mv, String viewName)
  {
    if (mv == null) {
      return;
    }
    String _viewName = mv.getViewName();
    if (_viewName == null) {
      mv.setViewName(viewName);
    } else if (_viewName.startsWith("forward:")) {
      mv.setViewName("forward:" + viewName);
    } else if (_viewName.startsWith("redirect:")) {
      mv.setViewName("redirect:" + viewName);
    } else {
      mv.setViewName(viewName);
    }
  }

  /**
   * Removes only the first matching prefix, so forward:/x gives /x.
   */
  public static String stripPrefix(String viewName)
  {
    if (viewName == null) {
      return viewName;
    }
    if (viewName.startsWith("forward:"))
      return viewName.substring("forward:".length());
    if (viewName.startsWith("redirect:"))
      return viewName.substring("redirect:".length());
    return viewName;
  }
}
