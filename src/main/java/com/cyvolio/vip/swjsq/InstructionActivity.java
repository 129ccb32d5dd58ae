/*
 * Instruction screen with eight text views. onCreate binds the views, then starts
 * FetchConfigThread to load the content in the background. showContent posts
 * InstructionPopulateTask to a main-thread handler so the views are filled on the UI thread. The
 * list field holds the key-value content between those steps.
 */
package com.cyvolio.vip.swjsq;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.cyvolio.vip.swjsq.log.Utils;
import com.cyvolio.vip.swjsq.log.ViewUtil;

import java.util.List;

public class InstructionActivity extends AbstractBarActivity {

    private static final String tag = InstructionActivity.class.getSimpleName();

    TextView textOne;
    TextView textTwo;
    TextView textThree;
    TextView textFour;
    TextView textFive;
    TextView textSix;
    TextView textSeven;
    TextView textEight;

    /**
     * Created during field initialization on the main thread, so posted tasks run on the main
     * looper.
     */
    private Handler handler = new Handler();

    /**
     * Starts this screen from any given context with an explicit intent; no flags are added.
     */
    public static void launch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, InstructionActivity.class);
        context.startActivity(intent);
    }

    private void initTitle() {
        setTitle(R.string.instruction_app);
    }

    private void initViews() {
        textOne = (TextView) ViewUtil.findView(this, R.id.txt_instruction_one);
        textTwo = (TextView) ViewUtil.findView(this, R.id.txt_instruction_two);
        textThree = (TextView) ViewUtil.findView(this, R.id.txt_instruction_three);
        textFour = (TextView) ViewUtil.findView(this, R.id.txt_instruction_four);
        textFive = (TextView) ViewUtil.findView(this, R.id.txt_instruction_five);
        textSix = (TextView) ViewUtil.findView(this, R.id.txt_instruction_six);
        textSeven = (TextView) ViewUtil.findView(this, R.id.txt_instruction_seven);
        textEight = (TextView) ViewUtil.findView(this, R.id.txt_instruction_eight);

        // Logs the first label's text size in pixels.
        Utils.logDebugWithTag(tag, "------font size = " + textOne.getTextSize() + "px");
    }

    final void showContent() {
        // Posting lets a background thread such as the fetch thread call this safely; the views
        // are touched only when the task runs.
        handler.post(new InstructionPopulateTask(this));
    }

    //设置教程的内容
    List<KeyValue> list = null;

    private void loadContent() {
        // The fetch runs on its own thread, so onCreate returns without waiting for content.
        new FetchConfigThread(this).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction);

        initTitle();
        initViews();
        loadContent();
    }
}
