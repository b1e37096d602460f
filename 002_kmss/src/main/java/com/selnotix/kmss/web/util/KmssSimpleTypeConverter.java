/*
 * Type converter that trims surrounding whitespace from converted Strings; the false flag keeps
 * blank input as an empty string, not null.
 */
package com.selnotix.kmss.web.util;

import org.springframework.beans.SimpleTypeConverter;
import org.springframework.beans.propertyeditors.StringTrimmerEditor;

public class KmssSimpleTypeConverter extends SimpleTypeConverter
{
  public KmssSimpleTypeConverter()
  {
    registerCustomEditor(String.class, new StringTrimmerEditor(false));
  }
}
