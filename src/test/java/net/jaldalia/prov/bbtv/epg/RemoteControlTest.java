/*
 * Checks that channel changes reach the SetTopBox test server only once a token has been fetched
 * and stored in preferences, and that joining a wifi network replaces a stored token. Tests wait
 * for the background token fetch by polling preferences, then drive the grid's long press, the
 * confirmation dialog and the change-channel buttons, and read the channel the box received.
 */
package net.jaldalia.prov.bbtv.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.GridView;

import java.math.BigInteger;
import java.security.MessageDigest;

import net.jaldalia.prov.bbtv.epg.extend.pref.EpgSharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stub.SetTopBox;

public class RemoteControlTest extends AppTestBase {

	private static final String MAC = "00:1a:2b:3c:4d:5e";
	/** Its token's digest begins with a zero byte: 00eb400e... */
	private static final String MAC_WITH_ZERO_TOKEN = "00:1a:2b:3c:4d:47";
	/**
	 * Stopped after each test so a running box never outlives its test.
	 */
	private SetTopBox box;

	@After
	public void stopBox() {
		if (box != null) {
			box.stop();
		}
	}

	private String token() {
		return new EpgSharedPreferences(app).getRemoteTokenValue();
	}

	private static String md5(String text) throws Exception {
		// "%032x" pads to 32 hex digits: BigInteger drops leading zero bytes, so a digest whose
		// first byte is 0 would otherwise print as at most 30 digits and not match the stored
		// token.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
	}

	private void longPress(int channelNo) {
		GridView grid = (GridView) view(R.id.tile_show_channel_grid_view);
		// Finds the tile position for the channel number; the same value is passed as both
		// position and id.
		int i = position(grid, channelNo);
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(i), i, i);
	}

	private String channels() {
		return type("News", "新聞", "false", channel("1", "News", "新聞", "1"), channel("2", "Finance", "財經", "1"));
	}

	@Test
	public void withTheBoxTokenChannelChangesReachTheBox() throws Exception {
		schedule("en", "1", 0, -10, "Now On");
		box = new SetTopBox(3008, MAC);
		start(channels());
		// The token is fetched in the background at start; an empty string means none has arrived
		// yet.
		idleUntil(() -> !token().equals(""));
		// Expected token: MD5 of the fixed prefix, the box's MAC and the MD5 of the loopback
		// address, concatenated in that order.
		assertEquals(md5("8340B" + MAC + md5("127.0.0.1")), token());

		// Long-pressing channel 2 and confirming must set the box to "2" and show the success
		// toast.
		longPress(2);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("2", box.getChannel());
		assertEquals(app.getString(R.string.change_channel_success), ShadowToast.getTextOfLatestToast());

		// Tapping channel 1 shows the change-channel prompt; a long press on the top-bar logo then
		// sends channel 1.
		tap(R.id.tile_show_channel_grid_view, 1);
		assertEquals(View.VISIBLE, view(R.id.main_prompt_change_channel_lbl).getVisibility());
		view(R.id.TopBarLogoChannel).performLongClick();
		assertEquals("1", box.getChannel());

		// With the box stopped the send fails, so the failure toast must appear.
		box.stop();
		view(R.id.change_channel_btn).performClick();
		assertEquals(app.getString(R.string.change_channel_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutATokenNothingIsSent() throws Exception {
		start(channels());
		// The box starts only after the app, so the start-up fetch finds no box and the token
		// stays empty.
		box = new SetTopBox(3008, MAC);

		longPress(2);
		// Without a token the long press raises no confirmation dialog.
		assertFalse(latestAlert().isShowing());
		view(R.id.change_channel_btn).performClick();
		assertEquals(app.getString(R.string.change_channel_fail), ShadowToast.getTextOfLatestToast());
		// The box received nothing, so it still reports an empty channel.
		assertEquals("", box.getChannel());
	}

	@Test
	public void joiningAWifiNetworkFetchesANewToken() throws Exception {
		box = new SetTopBox(3008, MAC_WITH_ZERO_TOKEN);
		new EpgSharedPreferences(app).saveRemoteTokenValue("old");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

		// Waits past both the empty and the old value so the assertion sees the newly fetched
		// token.
		idleUntil(() -> !token().equals("") && !token().equals("old"));
		// Compared as the full 32-digit value, leading zeros included.
		assertEquals("00eb400e6c3614710f5340ac86e18b5e", token());
	}
}
