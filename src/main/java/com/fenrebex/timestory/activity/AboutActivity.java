/*
 * Shows the about screen, with a back button that closes the activity and a label that joins the
 * app name to the installed package's version name, read from the package manager.
 */
package com.fenrebex.timestory.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.base.BaseActivity;

public class AboutActivity extends BaseActivity {
    private TextView tvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvVersion = findViewById(R.id.tv_version);
        // If the package lookup throws NameNotFoundException, the stack trace is printed and the
        // label keeps whatever text the layout gave it.
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            tvVersion.setText(getString(R.string.my_app_name) + " 版本" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
