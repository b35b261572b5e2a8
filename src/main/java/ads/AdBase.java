/*
 * Abstract base that gives every ad object a status, starting at AD_INIT.
 */
package ads;

public abstract class AdBase {
    protected AdStatus status = AdStatus.AD_INIT;
}
