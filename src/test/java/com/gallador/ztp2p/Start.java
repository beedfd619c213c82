/*
 * Launches HomeActivity in Robolectric and waits for the server's reply to fill the recommend
 * list. It then lays the window out at a fixed size, prints the visible texts and saves a PNG of
 * the window.
 */
package com.gallador.ztp2p;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gallador.ztp2p.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: runs the app in its host (Robolectric) against the in-process server, prints the texts the
 * launcher shows and saves a picture of it as target/start.png. Run with `mvn test -Dtest=Start`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start extends JobTest {

	@Test
	public void start() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		final ListView list = home.findViewById(R.id.recommend_listView);
		waitUntil(() -> list.getCount() > 0);
		View window = home.getWindow().getDecorView();
		// 720x1280 px at xhdpi's density of 2 matches the 360x640 dp of the qualifiers. Measure
		// and layout run first so that printing and drawing see final sizes.
		window.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		window.layout(0, 0, 720, 1280);
		print(window);
		Bitmap picture = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved target/start.png");
	}

	/**
	 * Walks the tree depth first; any view that is not VISIBLE is skipped along with all its
	 * children, so hidden texts are not printed.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
