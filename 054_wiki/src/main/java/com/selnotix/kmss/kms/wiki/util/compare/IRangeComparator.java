package com.selnotix.kmss.kms.wiki.util.compare;

public interface IRangeComparator {
  /**
   * Return the number of ranges
   * @return number of ranges
   */
  public int getRangeCount();
  
  /**
   * Check if the range at index ourIndex and the range of the other
   * comparator at index otherIndex are equals.  
   * @param ourIndex the index of the range in this IRangeComparator.
   * @param other the other IRangeComparator to be compared with 
   * @param otherIndex the index of the range in the other IRangeComparator.
   * @return true if the range at index ourIndex equals to the other
   * range at index otherIndex, false if otherwise
   */
  public boolean rangesEqual(int ourIndex, IRangeComparator other,
    int otherIndex);
  
  /**
   * Return <code>true</code> if the range comparison can be skipped.
   * @param length the length used for the comparison
   * @param maxLength the maximum length used for the comparison
   * @param other  The other IRangeComparator
   * @return true if the range comparison can be skipped.
   */
  public boolean skipRangeComparison(int length, int maxLength,
    IRangeComparator other);
}
