/* Stand-in for material-intro-screen (agency.tango.materialintroscreen, not served here): a small working intro with only the members this app calls. */
package agency.tango.materialintroscreen;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/** Shows the added slides one at a time with Back and Next; Next on the last slide calls onFinish(). */
public class MaterialIntroActivity extends AppCompatActivity {
    private final List<SlideFragment> slides = new ArrayList<>();
    private int position = -1;
    private FrameLayout slideFrame;
    private LinearLayout buttonBar;
    private Button backButton;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        slideFrame = new FrameLayout(this);
        slideFrame.setId(View.generateViewId());
        root.addView(slideFrame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        buttonBar = new LinearLayout(this);
        backButton = new Button(this);
        backButton.setText("Back");
        backButton.setOnClickListener(v -> moveBack());
        nextButton = new Button(this);
        nextButton.setText("Next");
        nextButton.setOnClickListener(v -> moveNext());
        buttonBar.addView(backButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        buttonBar.addView(nextButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttonBar);
        setContentView(root);
    }

    public void addSlide(SlideFragment slide) {
        slides.add(slide);
        if (position < 0) showSlide(0);
        else updateButtons();
    }

    public void moveNext() {
        SlideFragment slide = slides.get(position);
        if (!slide.canMoveFurther()) {
            Toast.makeText(this, slide.cantMoveFurtherErrorMessage(), Toast.LENGTH_SHORT).show();
        } else if (position == slides.size() - 1) {
            onFinish();
        } else {
            showSlide(position + 1);
        }
    }

    public void moveBack() {
        if (position > 0) showSlide(position - 1);
    }

    /** Called once the last slide is passed. */
    public void onFinish() {
        finish();
    }

    private void showSlide(int index) {
        position = index;
        SlideFragment slide = slides.get(index);
        // This stub changes slides only through its Back and Next buttons, by replacing the
        // fragment in one frame, whereas the library keeps its slides in a ViewPager that the user
        // can also swipe between.
        getSupportFragmentManager().beginTransaction().replace(slideFrame.getId(), slide).commit();
        slideFrame.setBackgroundColor(ContextCompat.getColor(this, slide.backgroundColor()));
        buttonBar.setBackgroundColor(ContextCompat.getColor(this, slide.buttonsColor()));
        updateButtons();
    }

    private void updateButtons() {
        backButton.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        nextButton.setText(position == slides.size() - 1 ? "Finish" : "Next");
    }
}
