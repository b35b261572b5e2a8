/*
 * Base intro page for the material intro screen library. It inflates one shared layout, fills
 * title and text from resource ids kept in fields, and shows a permission button only when a
 * subclass has set grant. Subclasses change these fields in their constructors, which run before
 * onCreateView, so the view always picks up their values.
 */
package krk.timerlock.timervault;

import agency.tango.materialintroscreen.SlideFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * First page of the older intro: what the app is. The other pages of the older intro extend it with
 * their own title and text; a permission page also sets grant, the action of its button, and holds
 * the intro with the same message until its permission is held.
 */
public class WelcomeSlide extends SlideFragment {
    /**
     * These hold resource ids, not strings; the defaults make this class itself the first page.
     */
    int title = R.string.lbl_intro1_title;
    int text = R.string.lbl_intro1_text;
    /**
     * Null on the first page, which leaves the permission button with the visibility the layout
     * inflates it with.
     */
    View.OnClickListener grant;

    @Override
    public int backgroundColor() {
        return R.color.colorPrimary;
    }

    @Override
    public int buttonsColor() {
        return R.color.text_clr;
    }

    @Override
    public String cantMoveFurtherErrorMessage() {
        // Every page shows this same message when the library refuses to move on.
        return getResources().getString(R.string.grant_permission_to_move);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.intro_slide, container, false);
        ((TextView) view.findViewById(R.id.tvSlideTitle)).setText(title);
        ((TextView) view.findViewById(R.id.tvSlideText)).setText(text);
        if (grant != null) {
            View grantButton = view.findViewById(R.id.btnSlidePermission);
            grantButton.setVisibility(View.VISIBLE);
            grantButton.setOnClickListener(grant);
        }
        return view;
    }
}
