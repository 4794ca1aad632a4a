package com.zt.mall.utils;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.zt.mall.TestHarness;

@RunWith(RobolectricTestRunner.class)
public class ZzImageLoaderTmpTest {
	@Test
	public void loads() throws Exception {
		TestHarness.startServer();
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		final ImageView iv = new ImageView(a);
		new ImageLoader(a).DisplayImage("http://api.shop.example/upload/res/1.png", iv, false);
		TestHarness.waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() { return iv.getDrawable() != null; }
		});
		assertNotNull(iv.getDrawable());
		System.out.println("BITMAP " + ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());
	}
}
