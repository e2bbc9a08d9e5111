/*
 * One test starts the app through AppHost and lets it run for -DrunMs milliseconds of app clock,
 * 20000 by default. It then renders the top activity's window into a PNG and prints its class name
 * and texts.
 */
package jp.cybevel.ebookset.app1.PM0006657;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start: runs the app from its launcher (or from -Dlink=enterprise://?code=…&page=…)
 * against the replacement server, lets it move from screen to screen, then writes the screen it
 * reached to -Dshot (default target/start.png) and prints its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		AppHost host = new AppHost();
		String link = System.getProperty("link");
		Intent intent = link == null ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				: new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		host.launch(EBookEnterpr.class, intent);
		// A runMs that is unset or not a number falls back to 20000.
		host.run(Long.getLong("runMs", 20000));
		View root = host.top().getWindow().getDecorView();
		// At least 1×1, because createBitmap rejects a zero size when the window was never laid
		// out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		// NATIVE graphics mode makes this draw real pixels into the file.
		root.draw(new Canvas(bitmap));
		String shot = System.getProperty("shot", "target/start.png");
		try (FileOutputStream out = new FileOutputStream(shot)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + host.top().getClass().getSimpleName() + " -> " + shot);
		for (String text : host.visibleTexts()) {
			System.out.println("  " + text);
		}
		host.close();
	}
}
