/*
 * Intro slide that only sets its title and text strings.
 */
package krk.timerlock.timervault;

/**
 * Intro page: what the vault keeps.
 */
public class FeaturesSlide extends WelcomeSlide {

    public FeaturesSlide() {
        title = R.string.lbl_intro2_title;
        text = R.string.lbl_intro2_text;
    }
}
