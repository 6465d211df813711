/*
 * Starts MainActivity with channel settings and drives Login, ShowUserCenter, Purchase and Exit.
 * It checks the platform requests, the toasts, and the op codes that Host.ops lists in call order.
 * Other tests check that the activity lifecycle reaches DKGameSDK and DkPlatform for bdgame, and
 * that the EWan, MI and UC activities report role data.
 */
package com.obsalia.bighero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinProxy;
import com.duoku.game.DKGameSDK;
import com.duoku.platform.DkPlatform;
import com.cw.platform.open.CwPlatform;
import com.obsalia.bighero.host.Host;

import cn.uc.gamesdk.UCGameSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

/** The duoku and bdgame channel builds and the EWan, MI and UC activities. */
@RunWith(RobolectricTestRunner.class)
public class ChannelBuildTest {

	private static MainActivity duoku(String channel) throws Exception {
		// Settings come as key, value pairs. Beldelin.channel names the channel, and each
		// per-channel key has the prefix Beldelin.<channel>.
		return Host.start(MainActivity.class, "Beldelin.channel", channel, "Beldelin." + channel + ".appId", "123",
				"Beldelin." + channel + ".appKey", "key", "Beldelin." + channel + ".gameCoinsName", "元宝");
	}

	@Test
	public void duokuHandsLoginUserCenterPurchaseAndExitToItsStub() throws Exception {
		// Runs all four actions on the duoku channel.
		MainActivity activity = duoku("duoku");
		activity.Login();
		Host.settle();
		assertEquals(1, Host.requests("channel=duoku").size());
		assertTrue(Host.requests("thirdLogin").get(0).contains("dk123"));
		activity.ShowUserCenter();
		Host.settle();
		activity.Purchase("gold100", "po-1", 1, 6, "Gold");
		Host.settle();
		assertTrue(Host.requests("order/create").get(0).contains("channel=duoku"));
		assertTrue(Host.toasts().contains("充值关闭"));
		activity.Exit();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Four op codes for the four actions, in the order they ran.
		assertEquals("1,3,1,7", Host.ops());
	}

	@Test
	public void loginStateCodes() throws Exception {
		MainActivity activity = duoku("duoku");
		activity.Login();
		Host.settle();
		// DkPlatform.loginStateCode sets the state the next Login sees. The first sign-in and the
		// two state-coded logins together give four ops.
		DkPlatform.loginStateCode = 1106;
		activity.Login();
		DkPlatform.loginStateCode = 1004;
		activity.Login();
		Host.settle();
		assertEquals("1,8,8,3", Host.ops());
		assertTrue(Host.toasts().toString(), !Host.toasts().contains("取消登录"));
		DkPlatform.suspendWindowLogout();
		// suspendWindowLogout is checked through the op of the last entry in Host.unity().
		assertEquals(3, Host.unity().get(Host.unity().size() - 1).getInt("op"));
	}

	@Test
	public void payCentreAnswersReachListeners() throws Exception {
		final String[] paid = new String[1];
		MainActivity activity = duoku("bdgame");
		// The bdgame purchase result arrives through BeldelinProxy's purchaseListener.
		BeldelinProxy.getInstance().purchaseListener = new Beldelin.PurchaseDialogListener() {
			public void onComplete(int errorCode, String message) {
				paid[0] = errorCode + ":" + message;
			}
		};
		activity.Login();
		Host.settle();
		activity.Purchase("gold100", "po-1", 1, 6, "Gold");
		Host.settle();
		// While DkPlatform.paid is false, the first purchase never reaches the listener.
		assertEquals(null, paid[0]);
		// With paid set, the listener gets code 0 and the platform order id BL<digits>.
		DkPlatform.paid = true;
		activity.Purchase("gold100", "po-2", 1, 6, "Gold");
		Host.settle();
		assertTrue(paid[0], paid[0].matches("0:BL\\d+"));
		assertTrue(Host.toasts().contains("充值完成"));
		// A refused order/create shows the server's retmsg as a toast.
		Host.server().script("api.beldelin.example/order/create", "{\"retcode\":4,\"retmsg\":\"商品已下架\"}");
		activity.Purchase("gold100", "po-3", 1, 6, "Gold");
		Host.settle();
		assertTrue(Host.toasts().contains("商品已下架"));
		assertEquals("1,7,7,7", Host.ops());
	}

	@Test
	public void proxyForwardsLifecycleToBdgame() throws Exception {
		Host.start(MainActivity.class, "Beldelin.channel", "bdgame", "Beldelin.bdgame.appKey", "key");
		// A second, fully set-up activity is paused twice and resumed once after setup. The
		// counters are static, so they are compared with their values taken just before.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		int pauses = DKGameSDK.pauses;
		int resumes = DKGameSDK.resumes;
		controller.pause().resume().pause().stop().destroy();
		assertEquals(pauses + 2, DKGameSDK.pauses);
		assertEquals(resumes + 1, DKGameSDK.resumes);
		// Destroying the activity reaches DkPlatform.
		assertTrue(DkPlatform.destroyed);
	}

	@Test
	public void eWanOpensCentreAndReportsLevelAsText() throws Exception {
		EWanMainActivity activity = Host.start(EWanMainActivity.class);
		activity.SetRoleInfo(1, 2, "Hero", 12, "ext");
		// The five SetRoleInfo values reach CwPlatform joined with |, with the level 12 as text.
		assertEquals("1|2|Hero|12|ext", CwPlatform.lastGameData);
	}

	@Test
	public void miAndUcReportRoleToPlatform() throws Exception {
		Host.start(MIMainActivity.class).SetRoleInfo(7, "Hero", 12, 300, 2, "青龙");
		Host.settle();
		// The last record in Host.server.roles is the one just sent. For the MI activity the
		// arguments map to roleId 7, roleName Hero, lv 12, balance 300, vip 2 and serverName.
		Map<String, String> role = Host.server.roles.get(Host.server.roles.size() - 1);
		assertEquals("300|2|12|Hero|7|青龙", role.get("balance") + "|" + role.get("vip") + "|" + role.get("lv") + "|"
				+ role.get("roleName") + "|" + role.get("roleId") + "|" + role.get("serverName"));
		// For the UC activity, 8, Mage and 3 arrive as roleId, roleName and roleLevel. Zone1
		// reaches UCGameSDK as zoneName under the loginGameRole type.
		Host.start(UCMainActivity.class).SetRoleInfo(8, "Mage", 3, "z1", "Zone1");
		Host.settle();
		role = Host.server.roles.get(Host.server.roles.size() - 1);
		assertEquals("8|Mage|3", role.get("roleId") + "|" + role.get("roleName") + "|" + role.get("roleLevel"));
		assertEquals("loginGameRole", UCGameSDK.lastType);
		assertEquals("Zone1", UCGameSDK.lastData.getString("zoneName"));
	}
}
