/*
 * Starts the backend with TestSupport.server(), opens the main screen, and waits for the first
 * page of the list. It then renders the window to a 720 by 1280 PNG under target and prints the
 * file's path.
 */
package com.brabevel.mobile.doctorclient;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.brabevel.mobile.doctorclient.activities.IndexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The README's start: the backend stand-in, then the launcher activity with its Application; a PNG of the first screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// The result is unused; the call is made for its effect before the activity starts.
		TestSupport.server();
		IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.inner_list);
		// Data rows exist only once the count exceeds the header and footer views.
		TestSupport.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		View root = activity.getWindow().getDecorView();
		// The decor view is measured and laid out at exactly the bitmap's size, so the drawing
		// fills it without scaling.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		// NATIVE graphics mode lets this draw produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/first-screen.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("First screen: " + png);
	}
}
