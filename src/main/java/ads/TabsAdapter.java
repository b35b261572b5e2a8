package ads;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager2 adapter backed by two parallel lists. Index i of fragments and index i of titles
 * belong to the same tab.
 */
public class TabsAdapter extends FragmentStateAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();  // Tab titles

    public TabsAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Returns the stored instance rather than a new one. Position must be below
        // getItemCount().
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

    /**
     * Add a new fragment with its tab title.
     *
     * @param fragment The fragment to display in the tab
     * @param title    The title for the tab
     */
    public void addFragment(Fragment fragment, String title) {
        // Both lists grow together so their indices stay aligned.
        fragments.add(fragment);
        titles.add(title);
    }
}
