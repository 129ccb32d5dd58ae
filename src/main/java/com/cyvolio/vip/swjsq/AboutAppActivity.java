/*
 * Shows the about screen: a version label and a list whose entries come from a string array
 * resource, with item clicks passed to a separate listener. It can also start another installed
 * app by its package name. Pause and resume are reported to the analytics agent.
 */
package com.cyvolio.vip.swjsq;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

public class AboutAppActivity extends AbstractBarActivity {

    private static final String tag = AboutAppActivity.class.getSimpleName();

    /**
     * Set in initViews from R.array.about_items before the adapter and click listener are created,
     * so it is null only until onCreate has run.
     */
    String[] aboutItems = null; // item names

    /**
     * 启动其他的应用
     */
    void launchPackage(String packageName) {
        // Create the Intent used to start this package
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        // Adds the launcher category and main action to the package's launch intent; the flags
        // open it in its own task and clear any activities above it there.
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setAction(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // Start activity
        startActivity(intent);
    }

    private void initViews() {
        // The "V" prefix goes before versionName.versionCode, e.g. versionName "1.2" with code 5
        // shows "V1.2.5".
        String version = "V" + ApplicationSwjsq.getInstance().getVersionString();
        ((TextView) findViewById(R.id.app_version)).setText(version);

        aboutItems = getResources().getStringArray(R.array.about_items);

        ListView lv = (ListView) findViewById(R.id.lv_about);
        lv.setAdapter(new AboutListAdapter(this));
        lv.setOnItemClickListener(new AboutAppItemClickListener(this));

    }

    private void initTitle() {
        setTitle(R.string.about_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initTitle();

        initViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
