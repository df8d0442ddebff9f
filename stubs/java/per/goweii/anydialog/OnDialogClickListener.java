// Stand-in for AnyDialog (per.goweii.anydialog): click on a view of the dialog, by id.
package per.goweii.anydialog;

import android.view.View;

public interface OnDialogClickListener {
    void onClick(AnyDialog dialog, View view);
}
