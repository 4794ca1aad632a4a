/*
 * Launches Welcome with MallServer behind the proxy and follows the Intent it started to build
 * Home. It waits until Home's goods grid has an adapter with items, then lays the decor view out
 * at 480×800. It prints each visible non-empty TextView depth-first and saves a drawing of the
 * screen as a PNG. NATIVE graphics mode lets draw produce real pixels.
 */
package com.zt.mall;

import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.calvonix.xiaobao.R;
import com.zt.mall.main.Home;
import com.zt.mall.main.Welcome;

/**
 * Starts the app as its users do: the launcher (Welcome) against the server stand-in, then the Home it opens.
 * Prints the texts on Home's screen and writes target/start.png. Run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		TestHarness.startServer();
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		// The next activity is read from the shadow; Robolectric records it rather than launching
		// it, so Home is built by hand from that Intent.
		Intent next = shadowOf(welcome).getNextStartedActivity();
		System.out.println("Welcome opened " + next.getComponent().getClassName() + " bz=" + next.getStringExtra("bz"));
		final Home home = Robolectric.buildActivity(Home.class, next).setup().get();
		// Idles the main looper until the grid is filled, giving up after about 10 s.
		TestHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				GridView goods = (GridView) home.findViewById(R.id.one_gridview);
				return goods != null && goods.getAdapter() != null && goods.getAdapter().getCount() > 0;
			}
		});
		View root = home.getWindow().getDecorView();
		// Measured and laid out explicitly so the tree has a 480×800 size before it is printed and
		// drawn.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		System.out.println("Home shows:");
		print(root);
		Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		FileOutputStream o = new FileOutputStream("target/start.png");
		b.compress(Bitmap.CompressFormat.PNG, 100, o);
		o.close();
		System.out.println("screenshot: target/start.png");
	}

	private static void print(View v) {
		// Skips INVISIBLE and GONE views together with their whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i));
			}
		}
	}
}
