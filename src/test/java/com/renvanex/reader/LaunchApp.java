package com.renvanex.reader;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its launcher does (not run by default): the stand-in server, the splash, then the screen
 * it opens, run until the hot topics show; prints that screen and writes its picture to -Dscreenshot
 * (default target/home-screen.png). mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		AppRun.start();
		final CoverPageActivity cover = Robolectric.buildActivity(CoverPageActivity.class).setup().get();
		AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(cover).peekNextStartedActivity() != null;
			}
		});
		final HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class,
				shadowOf(cover).getNextStartedActivity()).setup().get();
		AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				return ((PullToRefreshListView) home.findViewById(R.id.hottopic_list)).getRefreshableView().getCount() > 3;
			}
		});
		View decor = home.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File(System.getProperty("screenshot", "target/home-screen.png")).getAbsoluteFile();
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Showing: " + home.getClass().getSimpleName() + " \"" + home.getSupportActionBar().getTitle() + "\"");
		System.out.println("Screenshot: " + file);
	}
}
