/* Stand-in for material-intro-screen (agency.tango.materialintroscreen, not served here): a small working intro with only the members this app calls. */
package agency.tango.materialintroscreen;

import androidx.fragment.app.Fragment;

/** One page of a MaterialIntroActivity; a page that can't move further holds the intro on it. */
public class SlideFragment extends Fragment {
    public int backgroundColor() {
        return android.R.color.white;
    }

    public int buttonsColor() {
        return android.R.color.black;
    }

    public boolean canMoveFurther() {
        return true;
    }

    public String cantMoveFurtherErrorMessage() {
        return "";
    }
}
