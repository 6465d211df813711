/*
 * Handles the server's reply to a password reset for a ResetPasswordPage, updating that page's
 * views and user info and storing the new password on success. Both onSuccess and onFailure hide
 * the progress indicator first and call owner.finishReset last, whatever the outcome.
 */
package com.dorrevik.ui.login;

import android.text.TextUtils;

import com.dorrevik.android.base.data.DataCallback;
import com.dorrevik.storage.AccountStore;
import com.dorrevik.to.ResTO;
import com.dorrevik.util.R;
import com.dorrevik.util.Util;

final class ResetPasswordCallback implements DataCallback {

    /** 拥有者 */
    final ResetPasswordPage owner;

    /** 新密码 */
    private final String newPassword;

    /**
     * 创建一个<code>ResetPasswordCallback</code>
     * 
     * @param owner
     *            所属<code>ResetPasswordPage</code>
     * @param newPassword
     *            新密码
     */
    ResetPasswordCallback(ResetPasswordPage owner, String newPassword) {
        this.owner = owner;
        this.newPassword = newPassword;
    }

    /**
     * 处理返回结果
     */
    private void handleResult(ResTO result) {
        owner.hideProgress();
        // A reply counts as success only when errorMsg is null and errorCode is zero or negative.
        // For example, errorCode 0 with errorMsg "" takes the failure branch, and because the
        // message is empty it shows the generic reset-failed error instead of a toast.
        if (result.errorMsg == null && result.errorCode <= 0) {
            Util.showToast(owner.context,
                    owner.context.getString(R.string.dcn_resetting_success));
            owner.showView(owner.loginView);
            owner.nameView.setText(owner.userInfo.name);
            // Both the password field and userInfo.password take the new value, and AccountStore
            // persists it below under userInfo.id.
            owner.passwordView.setText(newPassword);
            owner.userInfo.password = newPassword;
            if (!TextUtils.isEmpty(owner.userInfo.bindInfo)) {
                owner.bindView.setText(owner.userInfo.bindInfo);
            } else {
                owner.bindView.setText(owner.context
                        .getString(R.string.dcn_not_bind));
            }
            AccountStore.getInstance(owner.context).savePassword(owner.userInfo.id, newPassword);
        } else {
            if (!TextUtils.isEmpty(result.errorMsg)) {
                Util.showToastLong(owner.context, result.errorMsg);
            } else {
                owner.showError(owner.context
                        .getString(R.string.dcn_resetting_failed));
            }
        }
        owner.finishReset();
    }

    @Override
    public final void onFailure(Throwable error) {
        owner.hideProgress();
        owner.showError(owner.context
                .getString(R.string.dcn_resetting_failed));
        if (owner.errorListener != null) {
            String errorMessage = "";
            if (error != null) {
                errorMessage = error.getMessage();
            }
            // Transport failures also reach errorListener when one is set, wrapped in an Error
            // whose message is empty when no throwable was passed.
            owner.errorListener.onError(new Error(errorMessage));
        }
        owner.finishReset();
    }

    @Override
    public final void onSuccess(Object result) {
        // The result must be a ResTO; any other object throws ClassCastException before any view
        // is touched.
        handleResult((ResTO) result);
    }
}
