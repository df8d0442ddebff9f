// Stand-in for AnyDialog (per.goweii.anydialog): a plain android.app.Dialog that shows the given layout, binds it once and wires the click ids it was given.
package per.goweii.anydialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

public class AnyDialog {
    private final Context context;
    private int gravity;
    private int layoutRes;
    private boolean cancelableOnTouchOutside = true;
    private boolean cancelableOnClickKeyBack = true;
    private IAnim anim;
    private IDataBinder binder;
    private final SparseArray<OnDialogClickListener> clicks = new SparseArray<>();
    private Dialog dialog;
    private View content;

    private AnyDialog(Context context) {
        this.context = context;
    }

    public static AnyDialog with(Context context) {
        return new AnyDialog(context);
    }

    public AnyDialog gravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public AnyDialog contentView(int layoutRes) {
        this.layoutRes = layoutRes;
        return this;
    }

    public AnyDialog cancelableOnTouchOutside(boolean cancelable) {
        this.cancelableOnTouchOutside = cancelable;
        return this;
    }

    public AnyDialog cancelableOnClickKeyBack(boolean cancelable) {
        this.cancelableOnClickKeyBack = cancelable;
        return this;
    }

    public AnyDialog contentAnim(IAnim anim) {
        this.anim = anim;
        return this;
    }

    public AnyDialog bindData(IDataBinder binder) {
        this.binder = binder;
        return this;
    }

    public AnyDialog onClick(int viewId, OnDialogClickListener listener) {
        clicks.put(viewId, listener);
        return this;
    }

    /** Builds the dialog and its views without showing it. */
    public void create() {
        if (dialog != null) {
            return;
        }
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout parent = new FrameLayout(context);
        content = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(gravity);
        dialog.setCancelable(cancelableOnClickKeyBack);
        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
        for (int i = 0; i < clicks.size(); i++) {
            final OnDialogClickListener listener = clicks.valueAt(i);
            View v = content.findViewById(clicks.keyAt(i));
            if (v != null) {
                v.setOnClickListener(view -> listener.onClick(this, view));
            }
        }
        if (binder != null) {
            binder.bind(this);
        }
    }

    public void show() {
        create();
        dialog.show();
        if (anim != null) {
            content.post(() -> anim.inAnim(content).start());
        }
    }

    /** Hides the dialog and keeps it for a later show(). */
    public void hide() {
        if (dialog != null) {
            dialog.hide();
        }
    }

    public void dismiss() {
        if (dialog == null) {
            return;
        }
        if (anim == null || !dialog.isShowing()) {
            dialog.dismiss();
            return;
        }
        Animator out = anim.outAnim(content);
        out.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                dialog.dismiss();
            }
        });
        out.start();
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findViewById(int id) {
        return content == null ? null : (V) content.findViewById(id);
    }
}
