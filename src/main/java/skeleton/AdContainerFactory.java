/*
 * Static entry point for building AdContainer objects, whose package-private constructor is out of
 * reach from other packages.
 */
package skeleton;

import android.view.View;

/**
 * Wraps an ad slot's placeholder view in an AdContainer.
 */
public class AdContainerFactory {
    public static AdContainer create(View placeholder) {
        return new AdContainer(placeholder);
    }
}
