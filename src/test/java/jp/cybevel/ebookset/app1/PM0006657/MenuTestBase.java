/*
 * Acts as the app's user for the tests: one AppHost per test instance, closed after each test,
 * with helpers that find views by text, predicate or tag, tap them and wait on named conditions.
 * start() reaches the top screen, launching only on an empty stack, and stores it in main, which
 * menu() reads, so start() has to come first. Searches try shown dialogs before the top window and
 * descend only into shown views.
 */
package jp.cybevel.ebookset.app1.PM0006657;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;
import java.util.function.Predicate;

/** A user of the app: the launcher, the top screen past its survey, the footer's menu dialog, taps on what is shown. */
public abstract class MenuTestBase {
	protected final AppHost host = new AppHost();
	/** The top screen, as the last start() reached it. */
	protected EBookMainTop main;

	@After
	public void tearDown() {
		host.close();
	}

	/**
	 * The top screen, from the launcher when the app does not run yet; the survey that opens itself over it each
	 * time it has loaded the book list is closed with its back button.
	 */
	protected EBookMainTop start() {
		// With an activity already on the stack nothing is launched, but the survey is still
		// awaited, so the top screen must show it again.
		if (host.stack.isEmpty()) {
			host.launch(EBookEnterpr.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		}
		until("survey", () -> host.top(EBookSurveyActivity.class) != null
				&& host.top().findViewById(R.id.layout).getVisibility() == View.VISIBLE);
		tap(host.top().findViewById(R.id.buttonBack));
		until("top screen", () -> host.top(EBookMainTop.class) != null);
		return main = host.top(EBookMainTop.class);
	}

	/** Opens the menu dialog with the footer's menu button and taps the named menu in it. */
	protected void menu(String name) {
		// main is null until start() sets it, and this line then throws NullPointerException.
		tap(main.findViewById(R.id.lay_bottom_menu));
		// When name is not in the latest dialog, find returns null and tap fails on it.
		tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), name));
	}

	/** From the top screen (start()), the library (the footer's catalogue), then the book's cover: its detail. */
	protected EBookDetail detail(String code) {
		start();
		tap(main.findViewById(R.id.lay_bottom_company_info));
		// Covers carry the book code as their tag, matched by equals.
		until("library", () -> main.getWindow().getDecorView().findViewWithTag(code) != null);
		tap(main.getWindow().getDecorView().findViewWithTag(code));
		until("detail", () -> host.top(EBookDetail.class) != null);
		return host.top(EBookDetail.class);
	}

	/** The detail's download button, until its dialog tells message; the dialog is closed. */
	protected void download(EBookDetail detail, int message) {
		tap(detail.findViewById(R.id.btn_detail_download));
		until("download", () -> shows(detail.getString(message)));
		// Dismissed so that later searches, which try dialogs first, don't find its texts.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
	}

	/** Downloads the book from its detail and goes back. */
	protected void download(String code) {
		EBookDetail detail = detail(code);
		download(detail, R.string.lib_msg_down_ok);
		detail.onBackPressed();
	}

	/** The server goes out of reach (the setting points at a closed port) or comes back. */
	protected void serverReachable(boolean _reachable) {
		// Coming back restores host.serverUrl; a test that cuts the server off must switch it back
		// before it needs the server again.
		System.setProperty("ebook.server.url", _reachable ? host.serverUrl : "http://127.0.0.1:1");
	}

	protected void until(String what, Callable<Boolean> condition) {
		host.runUntil(what, 60000, condition);
	}

	protected boolean shows(String text) {
		return host.visibleTexts().contains(text);
	}

	protected void untilShown(String... texts) {
		for (String text : texts) {
			until(text, () -> shows(text));
		}
	}

	/**
	 * After one turn of the looper (layout), a tap on v goes to v or to the nearest parent that takes clicks, as a
	 * touch does; it is scrolled into view first and must be enabled and on screen.
	 */
	protected void tap(View v) {
		// The looper turn lets pending layout run, so the size and visibility checked below are
		// current.
		host.step();
		// With no click listener on the way, the climb stops at the topmost View ancestor, which
		// is then clicked.
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
		assertTrue(v + " enabled and on screen", v.isEnabled() && v.isShown() && v.getGlobalVisibleRect(new Rect()));
		v.performClick();
	}

	/** Taps the shown text in an open dialog or on the top screen. */
	protected void tap(String text) {
		// A text shown both in a dialog and behind it resolves to the dialog's view.
		View v = find(text(text));
		assertNotNull(text, v);
		tap(v);
	}

	/**
	 * Taps the button of the latest alert dialog, after one turn of the looper that runs the clicks before; the
	 * dialog runs its listener on the next turn.
	 */
	protected void tapDialog(int which) {
		host.step();
		tap(((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(which));
		host.step();
	}

	/** Taps the list row that shows text. */
	protected static void tapRow(ListView list, String text) {
		View row = find(list, text);
		// Climbs to the list's direct child, the row getPositionForView knows; a text not found
		// leaves row null and throws here.
		while (row.getParent() != list) {
			row = (View) row.getParent();
		}
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	protected static Predicate<View> text(String text) {
		// Whole-text equality; a Button, being a TextView, matches, and other views never do.
		return v -> v instanceof TextView && text.equals(((TextView) v).getText().toString());
	}

	/** The first shown view in root that matches. */
	protected static View first(View root, Predicate<View> match) {
		if (!root.isShown()) {
			return null;
		}
		if (match.test(root)) {
			return root;
		}
		// Depth-first in child order with the parent tested before its children, so a matching
		// layout wins over a matching child.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = first(((ViewGroup) root).getChildAt(i), match);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	/** The shown view in root whose text is text. */
	protected static View find(View root, String text) {
		return first(root, text(text));
	}

	/** The first shown view that matches, in the open dialogs, then on the top screen. */
	protected View find(Predicate<View> match) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// getShownDialogs may still list dismissed dialogs, hence the isShowing test.
			View v = d.isShowing() ? first(d.getWindow().getDecorView(), match) : null;
			if (v != null) {
				return v;
			}
		}
		return host.top() == null ? null : first(host.top().getWindow().getDecorView(), match);
	}

	/** The latest intent for an app outside (after one turn of the looper). */
	protected Intent lastOutside() {
		host.step();
		// With no outside intent recorded, get(-1) throws IndexOutOfBoundsException.
		return host.outside.get(host.outside.size() - 1);
	}
}
