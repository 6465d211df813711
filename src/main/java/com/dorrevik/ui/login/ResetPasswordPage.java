package com.dorrevik.ui.login;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrevik.CallbackListener;
import com.dorrevik.net.DataRequest;

/**
 * Sends an account's new password to the account service; once it is taken, the login view shows
 * the name, the new password and what the account is bound to.
 */
public class ResetPasswordPage extends FrameLayout {
    static final String RESET_URL = "http://account.dorrevik.example/user/resetPassword";

    final Context context;
    final UserInfo userInfo;
    /** Hears of a failed request. */
    public CallbackListener errorListener;

    final LinearLayout loginView;
    final TextView nameView;
    final TextView passwordView;
    final TextView bindView;
    private final TextView errorView;
    private final ProgressBar progress;
    /**
     * Set while a request runs; only finishReset clears it, and until then resetPassword does
     * nothing.
     */
    private boolean resetting;

    public ResetPasswordPage(Context context, UserInfo userInfo) {
        super(context);
        this.context = context;
        this.userInfo = userInfo;
        loginView = new LinearLayout(context);
        loginView.setOrientation(LinearLayout.VERTICAL);
        nameView = new TextView(context);
        passwordView = new TextView(context);
        bindView = new TextView(context);
        loginView.addView(nameView);
        loginView.addView(passwordView);
        loginView.addView(bindView);
        errorView = new TextView(context);
        progress = new ProgressBar(context);
        addView(loginView);
        addView(errorView);
        addView(progress);
        // No child equals null, so all three views start hidden.
        showView(null);
    }

    /** Starts a reset to the given password; a reset already under way is not started again. */
    public void resetPassword(String newPassword) {
        if (resetting) {
            return;
        }
        resetting = true;
        // Only the progress bar shows while the request runs.
        showView(progress);
        // Sent as a GET query holding the user's id, name and the new password.
        Uri uri = Uri.parse(RESET_URL).buildUpon().appendQueryParameter("id", userInfo.id)
                .appendQueryParameter("name", userInfo.name).appendQueryParameter("password", newPassword).build();
        new DataRequest(uri, new ResetPasswordCallback(this, newPassword)).execute();
    }

    void hideProgress() {
        // Hides only the progress bar; the other views stay as they are.
        progress.setVisibility(GONE);
    }

    /** Shows one of the page's views and hides the others. */
    void showView(View view) {
        // Only direct children are switched; the text views inside loginView keep their own
        // visibility.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(getChildAt(i) == view ? VISIBLE : GONE);
        }
    }

    void showError(String text) {
        errorView.setText(text);
        showView(errorView);
    }

    void finishReset() {
        resetting = false;
    }
}
