/*
 * Receives a captcha image with its key and type, decodes the bytes into a bitmap for the
 * activity's captcha view and stores key and type, which SubmitClickListener sends with an email
 * registration.
 */
package com.cyvolio.vip.swjsq;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

class CaptchaListener implements VerifyCodeCallback
{
    final RegisterActivityNew activity;

    CaptchaListener(RegisterActivityNew activity)
    {
        this.activity = activity;
    }

    /**
     * Errors are ignored, so the previous image, key and type stay in place.
     */
    @Override
    public void onError(MemberException e)
    {
    }

    @Override
    public void onVerifyCode(byte[] codeImage, String verifyKey, String verifyType)
    {
        Bitmap bitmap = BitmapFactory.decodeByteArray(codeImage, 0,
                codeImage.length);
        activity.captchaImage.setImageBitmap(bitmap);
        activity.verifyKey = verifyKey;
        activity.verifyType = verifyType;
    }
}
