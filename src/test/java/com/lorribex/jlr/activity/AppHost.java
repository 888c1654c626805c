package com.lorribex.jlr.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorribex.services.DownLoadServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part, as a phone does it: starts the launcher that the manifest names, starts each
 * activity that the app asks for, finishes those that finish, and lets the app's own threads and
 * handlers run.
 */
public class AppHost {
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

	/** A new start of the app: no issue is chosen or downloading yet (these statics outlive a test). */
	public AppHost() {
		MainActivity1.sjdata = null;
		MainActivity1.bydata = null;
		DownLoadServer.down_item.clear();
		DownLoadServer.down_sum.clear();
	}

	public Activity launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		start(intent);
		return top();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.peek().get();
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent) {
		Class<? extends Activity> cls;
		try {
			cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		if (!stack.isEmpty() && !top().isFinishing()) {
			stack.peek().pause();
		}
		stack.push(Robolectric.buildActivity(cls, intent).setup());
	}

	/** Runs the main looper once and carries out what the app asked of the host; true if anything changed. */
	private boolean step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		boolean changed = false;
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (next.getComponent() != null
					&& next.getComponent().getClassName().startsWith("com.lorribex")) {
				start(next);
				changed = true;
			}
		}
		while (!stack.isEmpty() && top().isFinishing()) {
			stack.pop().pause().stop().destroy();
			if (!stack.isEmpty()) {
				stack.peek().resume();
			}
			changed = true;
		}
		return changed;
	}

	/** Lets the app run until the condition holds; fails after the timeout. */
	public void waitUntil(String what, long millis, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			step();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + "; screen: "
						+ (top() == null ? null : top().getClass().getSimpleName() + " " + texts(top())));
			}
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Lets the app run for a while. */
	public void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			step();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public <T extends Activity> T waitFor(Class<T> cls, long millis) {
		waitUntil(cls.getSimpleName(), millis, () -> cls.isInstance(top()));
		return cls.cast(top());
	}

	public void back() {
		top().onBackPressed();
		run(100);
	}

	public static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0 && !covered(v)) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** True when a view drawn later, with a background, lies over the whole of this one. */
	private static boolean covered(View v) {
		Rect r = new Rect();
		if (!v.getGlobalVisibleRect(r)) {
			return true;
		}
		for (View child = v; child.getParent() instanceof ViewGroup; child = (View) child.getParent()) {
			ViewGroup parent = (ViewGroup) child.getParent();
			for (int i = parent.indexOfChild(child) + 1; i < parent.getChildCount(); i++) {
				View over = parent.getChildAt(i);
				Rect o = new Rect();
				if (over.isShown() && over.getBackground() != null && over.getGlobalVisibleRect(o) && o.contains(r)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The shown view whose text is the given one, or null. */
	public static TextView findText(View v, String text) {
		if (!v.isShown()) {
			return null;
		}
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView t = findText(g.getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	public static void savePng(View root, File file) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
