package jp.cybevel.ebookset.app1.PM0006657;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 33-39: the content menus reached through the menu dialog, against the server's sample data. */
@RunWith(RobolectricTestRunner.class)
public class ServiceMenusTest {
	private AppHost host;

	@Before
	public void setUp() {
		host = new AppHost();
	}

	@After
	public void tearDown() {
		host.close();
	}

	/** Starts the app, closes the survey that opens by itself and picks the menu named in the menu dialog. */
	private EBookMainTop menu(String name) {
		host.launch(EBookEnterpr.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		host.runUntil("survey", 60000, () -> host.top(EBookSurveyActivity.class) != null && has("アンケート"));
		host.top().findViewById(R.id.buttonBack).performClick();
		host.runUntil("main", 60000, () -> host.top(EBookMainTop.class) != null);
		EBookMainTop top = host.top(EBookMainTop.class);
		top.findViewById(R.id.lay_bottom_menu).performClick();
		host.step();
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), name);
		host.step();
		return top;
	}

	private boolean has(String text) {
		return host.visibleTexts().contains(text);
	}

	/** Taps the first visible view showing text under root. */
	private static void tap(View root, String text) {
		View v = find(root, text);
		assertTrue("no " + text, v != null);
		v.performClick();
	}

	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Q&A: the device's question is posted (an empty title is refused), listed and deleted. */
	@Test
	public void qna() {
		EBookMainTop top = menu("Q&A");
		host.runUntil("qna list", 60000, () -> has("営業時間を教えてください") && has("配送の日数"));
		tap(top.getWindow().getDecorView(), "質問する");
		host.step();
		((EditText) top.findViewById(R.id.editTextContent)).setText("色違いはありますか");
		top.findViewById(R.id.imageButtonConfirm).performClick();
		host.run(500);
		((EditText) top.findViewById(R.id.editTextTitle)).setText("商品の色");
		top.findViewById(R.id.imageButtonConfirm).performClick();
		host.runUntil("posted", 60000, () -> has("質問を送信しました") && has("商品の色"));
		assertEquals("the empty title was not sent", 1, host.visibleTexts().stream().filter("色違いはありますか"::equals).count());
		dialog().dismiss();
		((View) find(top.getWindow().getDecorView(), "商品の色").getParent()).performLongClick();
		((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.runUntil("deleted", 60000, () -> !has("商品の色") && has("配送の日数"));
	}
}
