/*
 * Runs the whole app once in Robolectric against the local EPG server and set-top box, waits for
 * the channel grid, then reports the top bar, every tile name and a PNG of the window.
 */
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import net.jaldalia.prov.bbtv.epg.HkbnEpg;
import net.jaldalia.prov.bbtv.epg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stub.EpgServer;
import stub.SetTopBox;

/**
 * Starts the app under Robolectric, its host here: both stand-ins on loopback over stubs/data,
 * then HkbnEpg; prints what the screen shows once the EPG has loaded and writes
 * target/hkbnepg.png. Not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunHkbnEpg {

	@Test
	public void run() throws Exception {
		// The server serves files from stubs/data on port 80; the set-top box listens on 3008 with
		// the given MAC address.
		EpgServer epgServer = new EpgServer(80, new File("stubs/data"));
		SetTopBox setTopBox = new SetTopBox(3008, "00:1a:2b:3c:4d:5e");
		// setup() carries the activity through create, start and resume, so its views exist before
		// the lookups below.
		HkbnEpg activity = Robolectric.buildActivity(HkbnEpg.class).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.tile_show_channel_grid_view);
		// Drains the main looper every 100 ms until the grid has tiles or 30 s pass; on timeout
		// the run goes on and prints no tiles.
		for (long end = System.currentTimeMillis() + 30000; grid.getChildCount() == 0 && System.currentTimeMillis() < end; Thread.sleep(100)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("Top bar: " + ((TextView) activity.findViewById(R.id.TopBarText)).getText());
		for (int i = 0; i < grid.getChildCount(); i++) {
			System.out.println("Tile: " + ((TextView) grid.getChildAt(i).findViewById(R.id.tile_show_channel_cell_name_lbl)).getText());
		}
		View screen = activity.getWindow().getDecorView();
		// NATIVE graphics mode lets drawing the decor view into this ARGB bitmap produce real
		// pixels for the PNG.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/hkbnepg.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/hkbnepg.png");
		setTopBox.stop();
		epgServer.stop();
	}
}
