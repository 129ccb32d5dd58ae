/*
 * Every setContentView call looks up the bar in the new layout. When the bar is there, it wires
 * the tap listener, copies the current title into it and paints toolbarColor when that is nonzero.
 * setTitle stores the resource id and writes into the bar only once the bar exists.
 */
package com.cyvolio.vip.swjsq;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Base of the screens: the title bar (template_toolbar with its title_text) that each
 * screen draws itself. A tap on the bar closes the screen unless the screen binds its own.
 */
public abstract class AbstractBarActivity extends Activity {

    protected LinearLayout toolbarLayout;
    protected int titleResId;
    protected int toolbarColor;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Runs after the layout is set, because findViewById only sees views of the inflated
        // layout.
        initToolbar();
    }

    @Override
    public void setTitle(int titleId) {
        titleResId = titleId;
        super.setTitle(titleId);
        // Before setContentView the bar is null, and initToolbar later picks the title up through
        // getTitle().
        if (toolbarLayout != null) {
            ((TextView) toolbarLayout.findViewById(R.id.title_text)).setText(titleId);
        }
    }

    protected void initToolbar() {
        toolbarLayout = (LinearLayout) findViewById(R.id.template_toolbar);
        if (toolbarLayout != null) {
            toolbarLayout.setOnClickListener(new FinishOnClickListener(this));
            ((TextView) toolbarLayout.findViewById(R.id.title_text)).setText(getTitle());
            // Zero means no color was set, so a subclass must assign toolbarColor before
            // setContentView for it to apply.
            if (toolbarColor != 0) {
                toolbarLayout.setBackgroundColor(toolbarColor);
            }
        }
    }

    /**
     * Whether the login asks for a verify code; no screen does by default.
     */
    boolean needVerifyCode() {
        return false;
    }
}
