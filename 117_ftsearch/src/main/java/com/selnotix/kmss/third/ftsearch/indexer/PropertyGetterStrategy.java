/*
 * Declares one lookup returning a value from an object by string key.
 */
package com.selnotix.kmss.third.ftsearch.indexer;

public interface PropertyGetterStrategy
{
  public abstract Object getter (Object obj, String s);
}
