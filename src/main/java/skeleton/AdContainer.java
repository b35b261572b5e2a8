/*
 * Wraps one placeholder view and changes only its visibility. prepare and load make it visible;
 * show hides it with GONE, so it no longer takes layout space. Calls may repeat in any order, and
 * the last one decides what is visible.
 */
package skeleton;

import android.view.View;

/**
 * The skeleton placeholder of an ad slot (the ad_container_skeleton view). It is shown while the
 * ad loads and hidden by show() once AdManager has put the ad into the slot. The placeholder sits
 * inside the ad frame, so when no ad comes AdManager's hiding of the frame takes it away too.
 */
public class AdContainer {
    private final View placeholder;

    /**
     * Package-private, so code in other packages gets instances through AdContainerFactory.
     */
    AdContainer(View placeholder) {
        this.placeholder = placeholder;
    }

    /** Shows the placeholder before the ad request. */
    public void prepare() {
        placeholder.setVisibility(View.VISIBLE);
    }

    /** Same as prepare(): the slot shows its placeholder while loading. */
    public void load() {
        prepare();
    }

    /** The ad is in its frame: the placeholder goes away. */
    public void show() {
        placeholder.setVisibility(View.GONE);
    }
}
