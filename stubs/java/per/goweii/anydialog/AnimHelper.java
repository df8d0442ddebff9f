// Stand-in for AnyDialog (per.goweii.anydialog): ready-made animations that drop a view in from the top.
package per.goweii.anydialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

public class AnimHelper {

    public static Animator createTopInAnim(View target) {
        return ObjectAnimator.ofPropertyValuesHolder(target,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, -target.getBottom(), 0),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f)).setDuration(300);
    }

    public static Animator createTopOutAnim(View target) {
        return ObjectAnimator.ofPropertyValuesHolder(target,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, -target.getBottom()),
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f)).setDuration(300);
    }
}
