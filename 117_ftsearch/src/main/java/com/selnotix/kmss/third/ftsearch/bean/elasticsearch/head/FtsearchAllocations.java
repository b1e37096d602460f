/*
 * Extends the list-backed array so that the constructor fills it once, through init, with whatever
 * convertAllocations returns for the given allocation explanation.
 */
package com.selnotix.kmss.third.ftsearch.bean.elasticsearch.head;

import java.util.ArrayList;
import java.util.List;

import org.elasticsearch.cluster.routing.allocation.AllocationExplanation;

public class FtsearchAllocations extends BaseJsonArray
{
  public FtsearchAllocations(AllocationExplanation allocations)
  {
    init(allocations);
  }

  private void init(AllocationExplanation allocations) {
    getList().addAll(convertAllocations(allocations));
  }

  private List<BaseJsonObject> convertAllocations(AllocationExplanation allocations)
  {
    List allocationsJsonList = new ArrayList();
    // A null explanation is accepted and the list stays as it was created.
    if (allocations != null) {
      allocations.explanations().isEmpty();
    }

    return allocationsJsonList;
  }
}
