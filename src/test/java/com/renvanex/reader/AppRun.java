package com.renvanex.reader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.renvanex.reader.aquery.MyAQuery;
import com.renvanex.reader.commons.APIAgent;
import com.renvanex.reader.model.DaguanSession;
import com.renvanex.reader.stub.NewsServer;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Test support: the stand-in news server, started before the app's APIAgent loads, and a way to run the
 * paused main looper while the app's background work (AsyncTask, AQuery) goes on.
 */
public final class AppRun {

	static {
		NewsServer.startOnce();
	}

	private AppRun() {
	}

	/** Starts the stand-in server; call it before the app's first activity. */
	public static void start() {
	}

	/** Runs the main looper until the condition holds; fails after thirty seconds. */
	public static void until(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 30000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("condition not met in time");
				}
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		} catch (RuntimeException | AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the last toast the app showed (MyToast puts it in a TextView), or null. */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView()).getText().toString();
	}

	/** Saves a session id the server does not know, so requests are refused; returns the live one to put back. */
	public static DaguanSession expireSession() {
		DaguanSession live = DaguanSession.getSavedSession();
		DaguanSession expired = new DaguanSession();
		expired.setId("expired");
		DaguanSession.saveSession(expired);
		return live;
	}

	/** Gives the app an anonymous device, account and session on the stand-in, as the splash does. */
	public static void signIn() {
		final Thread thread = new Thread(new Runnable() {
			public void run() {
				APIAgent.ensureSessionId(new MyAQuery(RuntimeEnvironment.getApplication()));
			}
		});
		thread.start();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return !thread.isAlive();
			}
		});
	}
}
