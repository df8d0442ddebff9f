// Stand-in for AnyDialog (per.goweii.anydialog): fills the dialog's views once they exist.
package per.goweii.anydialog;

public interface IDataBinder {
    void bind(AnyDialog dialog);
}
