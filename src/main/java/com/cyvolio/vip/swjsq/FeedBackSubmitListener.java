/*
 * On click, builds the feedback text from the activity's form and hands it, with the contact
 * field, to submitFeedback. The label of the checked radio button, if there is one, is appended to
 * the typed content.
 */
package com.cyvolio.vip.swjsq;

import android.view.View;
import android.widget.RadioButton;

/**
 * Submits the feedback content and the selected type when clicked.
 */
class FeedBackSubmitListener implements View.OnClickListener {

    final FeedBackActivity owner;

    FeedBackSubmitListener(FeedBackActivity activity) {
        owner = activity;
    }

    @Override
    public void onClick(View v) {
        String typeContent = "";
        int selection = owner.typeGroup.getCheckedRadioButtonId();
        // getCheckedRadioButtonId gives -1 when nothing is checked, which keeps the type text
        // empty. For example, content "slow" with the type "Bug" submits "slowBug".
        if (selection > 0) {
            RadioButton selected = (RadioButton) owner.typeGroup.findViewById(selection);
            typeContent = selected.getText().toString();
        }
        String content = owner.contentInput.getText().toString() + typeContent;
        // Text that is blank after trimming is dropped with no message. The check uses the
        // combined text, so a selected type alone is enough to submit.
        if (!content.trim().equals("")) {
            owner.submitFeedback(content, owner.contactInput.getText().toString());
        }
    }
}
