// Stand-in for AnyDialog (per.goweii.anydialog): the in/out animation a dialog plays on its content.
package per.goweii.anydialog;

import android.animation.Animator;
import android.view.View;

public interface IAnim {
    Animator inAnim(View target);

    Animator outAnim(View target);
}
