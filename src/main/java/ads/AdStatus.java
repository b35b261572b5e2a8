/*
 * Two states only: not yet loaded, and loaded and ready.
 */
package ads;

/**
 * Load state of an ad holder.
 */
public enum AdStatus {
    AD_INIT,
    AD_LOADED
}
