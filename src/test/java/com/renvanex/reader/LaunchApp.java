package com.renvanex.reader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvanex.reader.model.Columns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its launcher does (not run by default): the stand-in server and the splash of a fresh
 * install, which opens the column guide; ticks the first column it lists and starts reading in the old home;
 * then launches again, which opens the new home, run until the hot topics show. Prints each screen it reaches
 * and writes the new home's picture to -Dscreenshot (default target/home-screen.png). mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		AppRun.start();
		final GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, fromLauncher()).setup().get();
		final ListView columns = (ListView) guide.findViewById(android.R.id.list);
		AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				return columns.getChildCount() > 1;
			}
		});
		show(guide, ((TextView) guide.findViewById(R.id.header_title)).getText());
		columns.getChildAt(columns.getHeaderViewsCount()).findViewById(R.id.is_subscibed).performClick();
		AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				return !Columns.getSubscibeList().isEmpty();
			}
		});
		guide.findViewById(R.id.start_read_btn).performClick();
		AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(guide).peekNextStartedActivity() != null;
			}
		});
		HomeActivity old = Robolectric.buildActivity(HomeActivity.class, shadowOf(guide).getNextStartedActivity()).setup().get();
		final AbsListView grid = (AbsListView) old.findViewById(R.id.section_gridview);
		AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getChildCount() > 1;
			}
		});
		show(old, ((TextView) grid.getChildAt(0).findViewById(R.id.name)).getText());

		final HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class, fromLauncher()).setup().get();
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
		show(home, home.getSupportActionBar().getTitle());
		System.out.println("Screenshot: " + file);
	}

	/** Starts the splash as the launcher does and hands on the screen it opens. */
	private static Intent fromLauncher() {
		final CoverPageActivity cover = Robolectric.buildActivity(CoverPageActivity.class).setup().get();
		AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
				return shadowOf(cover).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(cover).getNextStartedActivity();
	}

	private static void show(Activity screen, CharSequence text) {
		System.out.println("Showing: " + screen.getClass().getSimpleName() + " \"" + text + "\"");
	}
}
