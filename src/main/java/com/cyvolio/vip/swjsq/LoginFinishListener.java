/*
 * A user-info callback for LoginActivity. On success it shows the returned member info and
 * finishes the activity unless it is already finishing. Errors are ignored, which leaves the
 * activity open.
 */
package com.cyvolio.vip.swjsq;

class LoginFinishListener implements UserInfoCallback {

    final LoginActivity owner;
    
    LoginFinishListener(LoginActivity loginActivity) {
        owner = loginActivity;
    }
    
    @Override
    public void onError(MemberException e) {
    }

    @Override
    public void onSuccess(MemberInfo data) {

        owner.showLoginResult(data);
        if (!owner.isFinishing()) {
            owner.finish();
        }
    }
}
