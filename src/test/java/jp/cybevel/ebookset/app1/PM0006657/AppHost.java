/*
 * stack and requestCodes are parallel lists: launch and start append to both, remove takes from
 * both at the same index, and -1 marks an entry that wants no result. Tests drive time through
 * step. Each step idles the main looper, gives background threads a moment, turns Robolectric's
 * record of started intents into pushed activities or outside entries, then pops finishing
 * activities and hands results down. runUntil and run loop over step. close stops the server
 * process, and a daemon thread fills served from the server's output.
 */
package jp.cybevel.ebookset.app1.PM0006657;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;

import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.db.EBookViewerDBManager;
import jp.cybevel.ebookset.cloud.db.EPubDBManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays Android's part for the app under Robolectric, and no more: starts the replacement content
 * server (stubs/server) on a free loopback port and points the server-address setting at it,
 * creates Firebase's init provider, creates the activities that the app starts (with their flags,
 * results and finishing), and runs the main looper while the app's own tasks and handlers work.
 */
public class AppHost {
	/** Activities now alive, bottom first. */
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/** Intents for activities outside the app (browser, dialer, mail, viewers), in order. */
	public final List<Intent> outside = new ArrayList<>();
	/** The server's log of the requests it answered ("… \"POST /forapp/gcm HTTP/1.1\" 200 -"), in order. */
	public final List<String> served = new CopyOnWriteArrayList<>();
	/**
	 * Request code for the stack entry at the same index, or -1 when none was asked for.
	 */
	private final List<Integer> requestCodes = new ArrayList<>();
	private Process mServer;
	public String serverUrl;
	/** The server's state folder (state.json: what clients changed; log.txt). */
	public File state;

	public AppHost() {
		freshProcess();
		startServer();
		Robolectric.setupContentProvider(FirebaseInitProvider.class,
				"jp.cybevel.ebookset.app1.PM0006657.firebaseinitprovider");
	}

	/** A new process holds no database of an earlier test's files (Robolectric keeps the app's statics). */
	private static void freshProcess() {
		EBookDBManager.destroy();
		EPubDBManager.destroy();
		try {
			// The static mIns is cleared by reflection; if the field can't be found or set,
			// constructing the host fails.
			java.lang.reflect.Field ins = EBookViewerDBManager.class.getDeclaredField("mIns");
			ins.setAccessible(true);
			ins.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private void startServer() {
		try {
			state = Files.createTempDirectory("ebook-state").toFile();
			// Port 0 lets the server pick a free port, and stderr is merged into stdout so one
			// reader sees both.
			mServer = new ProcessBuilder("python3", new File("stubs/server/server.py").getAbsolutePath(), "--port", "0",
					"--state", state.getPath()).redirectErrorStream(true).start();
			BufferedReader out = new BufferedReader(new InputStreamReader(mServer.getInputStream(), "UTF-8"));
			// Blocks until the server prints its first line. If the server exits first, the line
			// is null and the catch below reports the failure.
			String line = out.readLine();
			serverUrl = line.replaceAll(".*(http://127\\.0\\.0\\.1:\\d+).*", "$1");
			System.setProperty("ebook.server.url", serverUrl);
			// Appends every later line to served. Reading the output also keeps the server from
			// stalling on a full pipe.
			Thread drain = new Thread(() -> {
				try {
					for (String l; (l = out.readLine()) != null; ) {
						served.add(l);
					}
				} catch (Exception e) {
				}
			});
			// Daemon, so a thread waiting in readLine never keeps the JVM alive.
			drain.setDaemon(true);
			drain.start();
		} catch (Exception e) {
			throw new IllegalStateException("content server did not start", e);
		}
	}

	/** Stops the server and destroys the activities left. */
	public void close() {
		// Goes from the top down through pause, stop and destroy; a controller that throws is
		// skipped so the rest are still torn down.
		for (int i = stack.size() - 1; i >= 0; i--) {
			try {
				stack.get(i).pause().stop().destroy();
			} catch (RuntimeException e) {
			}
		}
		stack.clear();
		mServer.destroy();
	}

	/** Creates the first activity as Android does for the launcher icon or a VIEW link. */
	public <T extends Activity> T launch(Class<T> cls, Intent intent) {
		intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), cls));
		// setup() runs create, start and resume, so the activity comes back resumed.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		stack.add(c);
		// The first activity has nothing below it to receive a result.
		requestCodes.add(-1);
		return c.get();
	}

	/** How many times the server has answered path. */
	public int served(String path) {
		// path must match the logged request target exactly, query string included.
		return (int) served.stream().filter(l -> l.contains(" " + path + " HTTP")).count();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T top(Class<T> cls) {
		Activity a = top();
		// Returns null when the top activity is of another class or the stack is empty.
		return cls.isInstance(a) ? (T) a : null;
	}

	/** Runs the looper until the condition holds; fails after timeoutMs of real time. */
	public void runUntil(String what, long timeoutMs, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + timeoutMs;
		try {
			// The condition is checked before each step, so a condition that is already true
			// returns without running the looper.
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					// The message carries the top activity and its texts, to show where the app
					// stopped.
					throw new AssertionError("timed out waiting for " + what + "; top: " + top() + " " + visibleTexts());
				}
				step();
			}
		} catch (AssertionError | RuntimeException e) {
			// Assertion errors and runtime exceptions from the condition pass through unchanged;
			// checked exceptions are wrapped.
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the looper for about ms of the app's clock, and a little real time for background work. */
	public void run(long ms) {
		// One step per started 50 ms: run(120) takes 3 steps, 150 ms of app clock.
		for (long t = 0; t < ms; t += 50) {
			step();
		}
	}

	/** One turn: the main looper, 50 ms of the app's clock, then the activities started or finished. */
	public void step() {
		// Advances the paused main looper's clock by 50 ms and runs whatever falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		try {
			// Real time for the app's background threads and the server to make progress before
			// the intents are read.
			Thread.sleep(5);
		} catch (InterruptedException e) {
		}
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric hands the started intents back newest first: take them all, then start them in order.
		List<Intent> started = new ArrayList<>();
		List<Integer> codes = new ArrayList<>();
		Intent next;
		// The request code comes from the top activity's next for-result record, if it has one;
		// otherwise it is -1.
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			ShadowActivity.IntentForResult forResult = stack.isEmpty() ? null
					: shadowOf(top()).getNextStartedActivityForResult();
			// Inserting at 0 undoes the newest-first order, so started ends up oldest first with
			// its codes beside it.
			started.add(0, next);
			codes.add(0, forResult == null ? -1 : forResult.requestCode);
		}
		for (int i = 0; i < started.size(); i++) {
			start(started.get(i), codes.get(i));
		}
		// Walks from the top so that removals don't shift the indices still to visit; only the top
		// entry counts as resumed and brings up the one below it.
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).get().isFinishing()) {
				remove(i, i == stack.size() - 1, true);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent, int requestCode) {
		ComponentName cn = intent.getComponent();
		if (cn == null) {
			// An implicit intent is resolved through the package manager; one that resolves to
			// nothing, or to another package, or to a class that can't be loaded ends up in
			// outside.
			cn = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
		}
		Class<? extends Activity> cls = null;
		try {
			if (cn != null && cn.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
				cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
			}
		} catch (ClassNotFoundException e) {
		}
		if (cls == null) {
			outside.add(intent);
			return;
		}
		// The current top is resumed whenever the stack has an entry. It is paused before the new
		// activity is built and stopped after, in Android's order.
		boolean topResumed = !stack.isEmpty();
		// With CLEAR_TOP, the nearest activity of the same class from the top has everything above
		// it finished. With stack A B C and B started again, C is removed and then B too, unless
		// SINGLE_TOP keeps B and gives it the intent.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).get().getClass() == cls) {
					boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
					while (stack.size() > (singleTop ? i + 1 : i)) {
						stack.get(stack.size() - 1).get().finish();
						// Only the first entry removed was the top, which is resumed; resumeBelow
						// is false, so nothing below is brought forward in between.
						remove(stack.size() - 1, topResumed, false);
						topResumed = false;
					}
					if (singleTop) {
						// The kept activity was stopped when it was covered, so it is restarted
						// before it resumes with the new intent.
						stack.get(i).newIntent(intent).restart().resume();
						return;
					}
					break;
				}
			}
		}
		if (topResumed) {
			stack.get(stack.size() - 1).pause();
		}
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
		if (topResumed) {
			stack.get(stack.size() - 1).stop();
		}
		stack.add(c);
		requestCodes.add(requestCode);
	}

	/**
	 * Destroys the finished activity at i; a resumed one is paused first, and the one below gets its
	 * result (if it asked for one) and comes back to the front when resumeBelow.
	 */
	private void remove(int i, boolean resumed, boolean resumeBelow) {
		ActivityController<? extends Activity> c = stack.remove(i);
		int requestCode = requestCodes.remove(i);
		// An activity that isn't resumed has already been paused and stopped, so only destroy
		// remains.
		if (!resumed) {
			c.destroy();
			return;
		}
		c.pause();
		if (resumeBelow && !stack.isEmpty()) {
			ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
			// Only an entry that asked with a code of 0 or more gets the finished activity's
			// result code and data.
			if (requestCode >= 0) {
				ShadowActivity done = shadowOf(c.get());
				shadowOf(below.get()).receiveResult(c.getIntent(), done.getResultCode(), done.getResultIntent());
			}
			// The activity below was stopped when it was covered, so it is restarted before it
			// resumes.
			below.restart().resume();
		}
		// Stopped and destroyed only after the one below has resumed, in Android's order.
		c.stop().destroy();
	}

	/** The texts that the top activity and its open dialogs show. */
	public List<String> visibleTexts() {
		List<String> texts = new ArrayList<>();
		if (top() != null) {
			texts.addAll(texts(top().getWindow().getDecorView()));
		}
		// Dialogs come after the activity in Robolectric's order, and only those still showing
		// count.
		ShadowDialog.getShownDialogs().forEach(d -> {
			if (d.isShowing() && d.getWindow() != null) {
				texts.addAll(texts(d.getWindow().getDecorView()));
			}
		});
		return texts;
	}

	/** The texts that v and its visible children show. */
	public static List<String> texts(View v) {
		List<String> texts = new ArrayList<>();
		// A view that isn't VISIBLE hides its whole subtree. Empty texts are skipped.
		if (v.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.add(((TextView) v).getText().toString());
		}
		// Views that aren't ViewGroups end the loop at once, since the condition fails before any
		// child is read.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			texts.addAll(texts(((ViewGroup) v).getChildAt(i)));
		}
		return texts;
	}
}
