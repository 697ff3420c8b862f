/*
 * Forwards a click on its view to LoginActivity.attemptLogin, always passing false.
 */
package to.freedom.android;

import android.view.View;

class LoginClickListener implements View.OnClickListener {
    final LoginActivity loginActivity;

    LoginClickListener(LoginActivity loginActivity){
        this.loginActivity = loginActivity;
    }

    @Override
    public void onClick(View view) {
        loginActivity.attemptLogin(false);
    }
}
