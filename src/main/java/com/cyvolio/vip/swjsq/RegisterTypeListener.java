/*
 * Switches RegisterActivityNew between phone and email registration when the radio selection
 * changes. It sets registerMode, gives the chosen radio the assist colour and the other the hint
 * colour, and shows only the matching input layout. SubmitClickListener reads registerMode to
 * decide which fields it validates and submits.
 */
package com.cyvolio.vip.swjsq;

import android.view.View;
import android.widget.RadioGroup;

class RegisterTypeListener implements RadioGroup.OnCheckedChangeListener
{
    final RegisterActivityNew activity;

    RegisterTypeListener(RegisterActivityNew activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // Any other id, such as -1 when the group is cleared, leaves mode, colours and layouts
        // unchanged.
        switch (checkedId)
        {
            case R.id.register_radio_mobile:
                activity.registerMode = RegisterType.phoneRegister;
                activity.phoneRadio.setTextColor(activity.getResources().getColor(R.color.assist));
                activity.emailRadio.setTextColor(activity.getResources().getColor(R.color.hint_text));
                activity.phoneLayout.setVisibility(View.VISIBLE);
                activity.emailLayout.setVisibility(View.GONE);
                break;
            case R.id.register_radio_email:
                activity.registerMode = RegisterType.emailRegister;
                activity.emailRadio.setTextColor(activity.getResources().getColor(R.color.assist));
                activity.phoneRadio.setTextColor(activity.getResources().getColor(R.color.hint_text));
                activity.emailLayout.setVisibility(View.VISIBLE);
                activity.phoneLayout.setVisibility(View.GONE);
                break;
        }
    }
}
