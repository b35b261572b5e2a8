/*
 * Wraps another cache and stores a comparator alongside it, both taken as given without null
 * checks.
 */
package cache;

import java.util.Comparator;

import caching.Cache;

public class OrderedCache implements Cache {

  private final Cache delegate;
  private final Comparator comparator;

  public OrderedCache(Cache delegate, Comparator comparator) {
    this.delegate = delegate;
    this.comparator = comparator;
  }
}
