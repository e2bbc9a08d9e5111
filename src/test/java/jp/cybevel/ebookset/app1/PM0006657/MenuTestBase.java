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

/** A user of the top screen: the launcher, the menu dialog from the footer, taps on what is shown. */
public abstract class MenuTestBase {
	protected final AppHost host = new AppHost();
	protected EBookMainTop main;

	@After
	public void close() {
		host.close();
	}

	/** From the launcher to the top screen; the survey that opens itself at launch is closed with its back button. */
	protected void start() {
		host.launch(EBookEnterpr.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		until("survey", () -> host.top(EBookSurveyActivity.class) != null
				&& host.top().findViewById(R.id.layout).getVisibility() == View.VISIBLE);
		tap(host.top().findViewById(R.id.buttonBack));
		until("top screen", () -> host.top(EBookMainTop.class) != null);
		main = host.top(EBookMainTop.class);
	}

	/** Opens the menu dialog with the footer's menu button and taps the named menu in it. */
	protected void menu(String name) {
		tap(main.findViewById(R.id.lay_bottom_menu));
		tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), name));
	}

	protected void until(String what, Callable<Boolean> condition) {
		host.runUntil(what, 60000, condition);
	}

	protected void untilShown(String... texts) {
		for (String text : texts) {
			until(text, () -> host.visibleTexts().contains(text));
		}
	}

	/**
	 * After one turn of the looper (layout), a tap on v goes to v or to the nearest parent that takes clicks, as a
	 * touch does; it is scrolled into view first and must be enabled and on screen.
	 */
	protected void tap(View v) {
		host.step();
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
		assertTrue(v + " enabled and on screen", v.isEnabled() && v.isShown() && v.getGlobalVisibleRect(new Rect()));
		v.performClick();
	}

	/** Taps the shown text on the top screen or in an open dialog. */
	protected void tap(String text) {
		View v = find(host.top().getWindow().getDecorView(), text);
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (v == null && d.isShowing()) {
				v = find(d.getWindow().getDecorView(), text);
			}
		}
		assertNotNull(text, v);
		tap(v);
	}

	/** Taps the button of the latest alert dialog (after one turn of the looper, which runs the clicks before). */
	protected void tapDialog(int which) {
		host.step();
		tap(((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(which));
	}

	/** Taps the list row that shows text. */
	protected static void tapRow(ListView list, String text) {
		View row = find(list, text);
		while (row.getParent() != list) {
			row = (View) row.getParent();
		}
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** The shown view in root whose text is text. */
	protected static View find(View root, String text) {
		if (root.isShown() && root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = find(((ViewGroup) root).getChildAt(i), text);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	/** The latest intent for an app outside (after one turn of the looper). */
	protected Intent lastOutside() {
		host.step();
		return host.outside.get(host.outside.size() - 1);
	}
}
