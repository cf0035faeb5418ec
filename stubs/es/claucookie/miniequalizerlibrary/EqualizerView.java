// Stand-in for an equaliser bars view (not served here): three bars that bounce while animating.
package es.claucookie.miniequalizerlibrary;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class EqualizerView extends LinearLayout {
    private final ObjectAnimator[] animators = new ObjectAnimator[3];
    private int duration = 2000;
    private boolean animating;

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < animators.length; i++) {
            View bar = new View(context);
            // Bars are always white and the duration starts fixed; the library reads colour and
            // duration from XML attributes, which this stub ignores.
            bar.setBackgroundColor(Color.WHITE);
            bar.setPivotY(0);
            addView(bar, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            animators[i] = ObjectAnimator.ofFloat(bar, "scaleY", 0.2f, 1f, 0.4f + 0.2f * i, 0.2f);
            animators[i].setRepeatCount(ValueAnimator.INFINITE);
        }
        setRotation(180);
    }

    public void setAnimationDuration(int duration) {
        this.duration = duration;
    }

    public void animateBars() {
        animating = true;
        for (ObjectAnimator animator : animators) {
            animator.setDuration(duration);
            animator.start();
        }
    }

    public void stopBars() {
        animating = false;
        for (ObjectAnimator animator : animators) animator.cancel();
    }

    public boolean isAnimating() {
        return animating;
    }
}
