/*
 * Holds a positive size limit and an access-ordered map, so iteration runs from least to most
 * recently used.
 */
package cache;

import java.util.LinkedHashMap;

import caching.Cache;

public class LruCache implements Cache {
  private final int maxSize;
  private final LinkedHashMap map;

  public LruCache(int maxSize) {
    // Zero or negative sizes are rejected.
    if (maxSize <= 0) {
      throw new IllegalArgumentException("maxSize <= 0");
    }
    this.maxSize = maxSize;
    this.map = new LinkedHashMap(0, 0.75f, true);

  }

  @Override
  public final synchronized String toString() {
    return String.format("LruCache[maxSize=%d]", maxSize);
  }


}
