/*
 * Builds a ResetPasswordPage for a fixed account (id 42, name hero, password old) and calls
 * resetPassword. It then checks the toast, the page's views, the in-memory and stored password,
 * the request sent, and what reaches errorListener.
 */
package com.dorrevik.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.dorrevik.CallbackListener;
import com.dorrevik.util.R;
import com.obsalia.bighero.MainActivity;
import com.obsalia.bighero.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The password reset page and each outcome of a reset. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordPageTest {
	private final List<String> errors = new ArrayList<String>();
	private Activity activity;

	private ResetPasswordPage reset(String bindInfo, String password) throws Exception {
		activity = Host.start(MainActivity.class);
		UserInfo user = new UserInfo();
		user.id = "42";
		user.name = "hero";
		user.password = "old";
		user.bindInfo = bindInfo;
		ResetPasswordPage page = new ResetPasswordPage(activity, user);
		// Records only the messages of errors the page reports, so a refusal and a failed request
		// can be told apart.
		page.errorListener = new CallbackListener() {
			public void onError(Error error) {
				errors.add(error.getMessage());
			}
		};
		page.resetPassword(password);
		Host.settle();
		return page;
	}

	@Test
	public void successShowsLoginViewAndKeepsPassword() throws Exception {
		ResetPasswordPage page = reset("138****0000", "secret1");
		assertEquals(activity.getString(R.string.dcn_resetting_success), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, page.loginView.getVisibility());
		assertEquals("hero|secret1|138****0000", page.nameView.getText() + "|" + page.passwordView.getText() + "|"
				+ page.bindView.getText());
		assertEquals("secret1", page.userInfo.password);
		// The new password is also saved under password_<id> in the dorrevik_accounts preferences.
		assertEquals("secret1", activity.getSharedPreferences("dorrevik_accounts", 0).getString("password_42", null));
		assertTrue(Host.requests("resetPassword").get(0).contains("id=42&name=hero&password=secret1"));
	}

	@Test
	public void unboundAccountShowsNotBound() throws Exception {
		// An empty bindInfo shows the page's not-bound text instead of the binding.
		ResetPasswordPage page = reset("", "secret1");
		assertEquals(activity.getString(R.string.dcn_not_bind), page.bindView.getText().toString());
	}

	@Test
	public void refusalShowsServerMessageOrPageFailureText() throws Exception {
		// A three-character password is refused with the toast checked below, and the account
		// keeps "old".
		ResetPasswordPage page = reset(null, "abc");
		assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast());
		assertEquals("old", page.userInfo.password);
		// A refusal with an empty retmsg falls back to the page's own failure text in its second
		// child. The login view stays hidden, and nothing reaches the error listener.
		Host.server().script("account.dorrevik.example/user/resetPassword", "{\"retcode\":2,\"retmsg\":\"\"}");
		page.resetPassword("secret1");
		Host.settle();
		assertEquals(activity.getString(R.string.dcn_resetting_failed),
				((android.widget.TextView) page.getChildAt(1)).getText().toString());
		assertEquals(View.GONE, page.loginView.getVisibility());
		assertTrue(errors.isEmpty());
	}

	@Test
	public void failedRequestShowsFailureAndTellsErrorListener() throws Exception {
		// A reply that is not JSON counts as a failed request. It shows the failure text and
		// reports exactly one error to errorListener.
		Host.server().script("account.dorrevik.example/user/resetPassword", "not json");
		ResetPasswordPage page = reset(null, "secret1");
		assertEquals(activity.getString(R.string.dcn_resetting_failed),
				((android.widget.TextView) page.getChildAt(1)).getText().toString());
		assertEquals(1, errors.size());
		// The page still accepts a later reset, which updates the password.
		page.resetPassword("secret2");
		Host.settle();
		assertEquals("secret2", page.userInfo.password);
	}
}
