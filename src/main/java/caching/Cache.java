package caching;

/**
 * A cache; the caches hold their own entries.
 */
public interface Cache {
}
