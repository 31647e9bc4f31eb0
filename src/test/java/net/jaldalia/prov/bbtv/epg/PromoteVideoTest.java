/*
 * Serves a news list of two videos, only one with a thumbnail on the server, then checks the video
 * grid's titles and images and the play intent with and without the video app's package installed.
 */
package net.jaldalia.prov.bbtv.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;

public class PromoteVideoTest extends AppTestBase {

	/**
	 * Builds one news element; the small thumbnail lives under mobile/giant/img, and the large one
	 * is the literal none.
	 */
	private static String news(String title, String thumbnail, String video) {
		return "<news><title>" + title + "</title><thumbnailURL><small>http://apps.isp.example/mobile/giant/img/" + thumbnail
				+ "</small><large>none</large></thumbnailURL><content type=\"youtube\"><videoURL type=\"youtube\">" + video
				+ "</videoURL></content></news>";
	}

	@Test
	public void videoButtonShowsTheNewsWithThumbnailsAndPlaysTheTappedOne() throws Exception {
		put("mobile/giant/xml/Giantnews_P.xml", "<newslist>" + news("Football", "a.png", "http://video.example/a")
				+ news("Drama", "missing.png", "http://video.example/b") + "</newslist>");
		put("mobile/giant/img/a.png", png(0x123456));
		start(type("News", "新聞", "false", channel("1", "News", "新聞", "1")));

		view(R.id.bottom_btn_promote_video).performClick();
		GridView videos = (GridView) view(R.id.promote_video_grid_view);
		assertEquals(View.VISIBLE, videos.getVisibility());
		// The promote button swaps the channel grid out for the video grid.
		assertEquals(View.INVISIBLE, view(R.id.tile_show_channel_grid_view).getVisibility());
		View cell = videos.getAdapter().getView(1, null, videos);
		assertEquals("Drama", ((TextView) cell.findViewById(R.id.promote_video_cell_title_lbl)).getText().toString());
		// Thumbnails arrive later, so the looper runs until entry 0 is flagged updated with the
		// 8-pixel PNG; entry 1, missing on the server, stays not updated.
		idleUntil(() -> activity.getPromoteVideoImgBeanList().get(0).getUpdate());
		assertEquals(8, activity.getPromoteVideoImgBeanList().get(0).getImage().getWidth());
		assertEquals(false, activity.getPromoteVideoImgBeanList().get(1).getUpdate());

		videos.performItemClick(cell, 1, 1);
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(Uri.parse("http://video.example/b"), play.getData());
		// Without the package below installed, the play intent names no package.
		assertNull(play.getPackage());

		PackageInfo youtube = new PackageInfo();
		youtube.packageName = "com.google.android.youtube";
		shadowOf(app.getPackageManager()).installPackage(youtube);
		// The same cell view with position 0 plays video a, so the choice follows the position,
		// not the view; now the intent targets the installed package.
		videos.performItemClick(cell, 0, 0);
		play = shadowOf(activity).getNextStartedActivity();
		assertEquals(Uri.parse("http://video.example/a"), play.getData());
		assertEquals("com.google.android.youtube", play.getPackage());
	}
}
