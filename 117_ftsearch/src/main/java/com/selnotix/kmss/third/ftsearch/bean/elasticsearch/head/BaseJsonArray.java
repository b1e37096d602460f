/*
 * Wraps a mutable list of BaseJsonObject entries as the base for JSON arrays: subclasses fill it
 * through getList, and toString delegates to the list's own text.
 */
package com.selnotix.kmss.third.ftsearch.bean.elasticsearch.head;

import java.util.ArrayList;
import java.util.List;

public class BaseJsonArray
{
  private List<BaseJsonObject> list = new ArrayList();

  public void setList(List<BaseJsonObject> list) {
    this.list = list;
  }

  public List<BaseJsonObject> getList() {
    return this.list;
  }

  public String toString() {
    return this.list.toString();
  }
}
