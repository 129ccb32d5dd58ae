/*
 * Maps taps on the About screen's list rows, by position, to contact actions: copying an
 * identifier to the clipboard with a toast and then opening another app through the activity's
 * launchPackage, opening a web page in a viewer, opening the dialer, or opening the instruction
 * screen. Any exception thrown by these actions is caught and printed, so a missing app or handler
 * does not crash the screen.
 */
package com.cyvolio.vip.swjsq;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

class AboutAppItemClickListener implements AdapterView.OnItemClickListener {
    final AboutAppActivity activity;

    AboutAppItemClickListener(AboutAppActivity aboutAppActivity) {
        this.activity = aboutAppActivity;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        try {
            // Positions 0 to 4 follow the list's row order and any other position does nothing, so
            // reordering rows means updating these cases.
            switch (position) {
                case 0:
                    ((ClipboardManager) this.activity.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText(null, "demo_official_account"));
                    Toast.makeText(this.activity, "已复制官方微信公众号到剪切板", Toast.LENGTH_SHORT).show();
                    this.activity.launchPackage("com.tencent.mm");
                    break;
                case 1:
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse("http://social.example/official"));
                    this.activity.startActivity(intent);
                    break;
                case 2:
                    // A DIAL intent only fills in the number; the user still has to place the
                    // call.
                    Intent dialIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:400 555 0100"));
                    dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.activity.startActivity(dialIntent);
                    break;
                case 3:
                    InstructionActivity.launch(this.activity);
                    break;
                case 4:
                    ((ClipboardManager) this.activity.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText(null, "100000001"));
                    Toast.makeText(this.activity, "已复制官方QQ到剪切板", Toast.LENGTH_SHORT).show();
                    this.activity.launchPackage("com.tencent.mobileqq");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
