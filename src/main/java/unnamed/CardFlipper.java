package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.widget.ViewFlipper;

/**
 * Turns a two-sided card (a ViewFlipper with the front and back as its children) over: the card
 * turns edge-on, the other side comes up, and it turns back flat.
 */
public final class CardFlipper {
    public enum FlipDirection { LEFT_RIGHT, BOTTOM_TOP }

    private CardFlipper() { }

    public static void flip(final ViewFlipper flipper, FlipDirection direction, final int durationMs) {
        final String property = direction == FlipDirection.BOTTOM_TOP ? "rotationX" : "rotationY";
        ObjectAnimator away = ObjectAnimator.ofFloat(flipper, property, 0f, 90f).setDuration(durationMs / 2);
        away.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                flipper.setInAnimation(null);
                flipper.setOutAnimation(null);
                flipper.showNext();
                ObjectAnimator.ofFloat(flipper, property, -90f, 0f).setDuration(durationMs / 2).start();
            }
        });
        away.start();
    }
}
