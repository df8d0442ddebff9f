// Stand-in for NavigationTabBar (devlight.io.library.ntb): a row of icon+title tabs bound to a ViewPager; a tapped tab selects its page and the selected page's tab is highlighted.
package devlight.io.library.ntb;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A row of child tab layouts, one per model, rebuilt by setModels; the selected tab is only shown
 * at full alpha on its model's color, and the others at half alpha. The library's bar is a single
 * View that draws its tabs and animates the change of tab.
 */
public class NavigationTabBar extends LinearLayout {

    public static class Model {
        private final Drawable icon;
        private final int color;
        private String title;

        Model(Drawable icon, int color) {
            this.icon = icon;
            this.color = color;
        }

        public static class Builder {
            private final Model model;

            public Builder(Drawable icon, int color) {
                model = new Model(icon, color);
            }

            public Builder title(String title) {
                model.title = title;
                return this;
            }

            public Model build() {
                return model;
            }
        }
    }

    private ArrayList<Model> models = new ArrayList<>();
    private ViewPager viewPager;
    private boolean behaviorEnabled;

    public NavigationTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setModels(ArrayList<Model> models) {
        this.models = models;
        removeAllViews();
        for (int i = 0; i < models.size(); i++) {
            Model model = models.get(i);
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(getContext());
            icon.setImageDrawable(model.icon);
            TextView title = new TextView(getContext());
            title.setText(model.title);
            title.setGravity(Gravity.CENTER);
            tab.addView(icon);
            tab.addView(title);
            final int index = i;
            tab.setOnClickListener(v -> {
                if (viewPager != null) {
                    viewPager.setCurrentItem(index);
                }
                select(index);
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        select(viewPager == null ? 0 : viewPager.getCurrentItem());
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        select(viewPager.getCurrentItem());
    }

    /** Hiding on scroll (a CoordinatorLayout behavior) is not drawn here; the flag is kept. */
    public void setBehaviorEnabled(boolean enabled) {
        behaviorEnabled = enabled;
    }

    /** Brings the bar back into view. */
    public void show() {
        setVisibility(VISIBLE);
        setTranslationY(0);
    }

    private void select(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            boolean selected = i == index;
            tab.setSelected(selected);
            tab.setAlpha(selected ? 1f : 0.5f);
            tab.setBackgroundColor(selected ? models.get(i).color : 0);
        }
    }
}
