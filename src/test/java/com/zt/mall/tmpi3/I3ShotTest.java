package com.zt.mall.tmpi3;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import com.zt.mall.TestHarness;
import com.zt.mall.main.Home;
import com.zt.mall.sort.Goodslist;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class I3ShotTest {
  static void shot(Activity h, String n) throws Exception {
    View root = h.getWindow().getDecorView();
    root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    root.layout(0, 0, 480, 800);
    Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(b));
    FileOutputStream o = new FileOutputStream("/tmp/i3/" + n + ".png"); b.compress(Bitmap.CompressFormat.PNG, 100, o); o.close();
  }
  @Test public void shot() throws Exception {
    TestHarness.startServer();
    TestHarness.logout(RuntimeEnvironment.getApplication());
    for (String bz : new String[] {"0000", "0003", "0004"}) {
      Home h = Robolectric.buildActivity(Home.class, new Intent().putExtra("bz", bz)).setup().get();
      TestHarness.idleFor(2500);
      if (bz.equals("0004")) { ((android.widget.ListView) h.findViewById(com.calvonix.xiaobao.R.id.sort_left_lv)).performItemClick(null, 1, 1); TestHarness.idleFor(1500); }
      shot(h, "home" + bz);
    }
    Activity g = Robolectric.buildActivity(Goodslist.class, new Intent().putExtra("themeCode", "").putExtra("goodsType", "").putExtra("userRelativeId", "").putExtra("relativeType", "").putExtra("keyWord", "")).setup().get();
    TestHarness.idleFor(2500);
    shot(g, "goodslist");
    g.findViewById(com.calvonix.xiaobao.R.id.goodslist_switch).performClick();
    TestHarness.idleFor(1500);
    shot(g, "goodslist2");
  }
}
