/*
 * Covers the relatives screens under Robolectric against MallServer: MyFamily's list with its dial
 * buttons and reloads, AddDesrs for adding and editing, its relation, status, hobby and food
 * pickers, and the relation presets AddDesrs takes from Home. setUp starts the server and logs in.
 * The pick helper drives any of the pickers and hands a result back only when the picker finished,
 * so a refused choice leaves AddDesrs as it was. New records are checked at index 0 of the
 * server's relatives.
 */
package com.zt.mall.usercenter;

import static com.zt.mall.TestHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.calvonix.xiaobao.R;
import com.zt.mall.TestHarness;
import com.zt.mall.db.ChengWDB;
import com.zt.mall.main.Home;
import com.zt.mall.server.MallServer;

/**
 * Relatives: MyFamily's list, AddDesrs and its pickers, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RelativesTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		TestHarness.startServer();
		app = RuntimeEnvironment.getApplication();
		TestHarness.login(app);
	}

	private <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/**
	 * Returns waitFor's answer; callers that ignore it rely on the assertions that follow.
	 */
	private boolean until(Callable<Boolean> cond) throws Exception {
		return TestHarness.waitFor(cond);
	}

	/** MyFamily from Home's drawer, once its list has come. */
	private MyFamily family() throws Exception {
		final MyFamily family = start(MyFamily.class, new Intent(app, MyFamily.class));
		final ListView list = (ListView) family.findViewById(R.id.myfamily_listview);
		// Waits only for an adapter to be set, whatever its count.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		return family;
	}

	private String row(MyFamily family, int position, int id) {
		ListView list = (ListView) family.findViewById(R.id.myfamily_listview);
		// A fresh row from getView; the cast assumes the id names a TextView.
		View v = list.getAdapter().getView(position, null, list);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Runs the picker that a row of AddDesrs opens, taps the positions, confirms and hands its result back. */
	private Activity pick(AddDesrs add, int rowId, final int... positions) throws Exception {
		add.findViewById(rowId).performClick();
		Intent intent = shadowOf(add).getNextStartedActivityForResult().intent;
		// The picker class is read from the started intent, so one helper runs every picker
		// AddDesrs opens.
		Activity picker = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		// Select_cw is recognized by its list view; any other picker is taken to use the status
		// grid and its submit button.
		boolean cw = picker.findViewById(R.id.select_cw_listview) != null;
		final AdapterView<?> view = (AdapterView<?>) picker.findViewById(cw ? R.id.select_cw_listview
				: R.id.select_stzk_gridview);
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Only the last position is checked, so positions must be given in ascending
				// order.
				return view.getChildCount() > positions[positions.length - 1];
			}
		});
		for (int p : positions) {
			// Each click passes the laid-out child, which is why the wait needs those rows to
			// exist.
			view.performItemClick(view.getChildAt(p), p, p);
		}
		TestHarness.idleFor(60);
		picker.findViewById(cw ? R.id.select_cw_submit : R.id.select_stzk_submit).performClick();
		// A refused choice leaves the picker open, and then nothing is handed back to AddDesrs.
		if (picker.isFinishing()) {
			shadowOf(add).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		}
		return picker;
	}

	@Test
	public void familyListsTheRelativesWithDistrictAndDials() throws Exception {
		MyFamily family = family();
		ListView list = (ListView) family.findViewById(R.id.myfamily_listview);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("张建国", row(family, 0, R.id.myfamily_listview_item_name));
		// Two relatives; the address row joins region and street with two spaces.
		assertEquals("北京市北京市朝阳区  幸福小区3号楼", row(family, 0, R.id.myfamily_listview_item_address));

		View first = list.getAdapter().getView(0, null, list);
		// The phone button opens the dialer with a tel: URI of the relative's number; the second
		// relative has none and gets a toast instead.
		first.findViewById(R.id.myfamily_listview_item_phone).performClick();
		Intent dial = shadowOf(family).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13912345678", dial.getDataString());
		list.getAdapter().getView(1, null, list).findViewById(R.id.myfamily_listview_item_phone).performClick();
		assertEquals("请在亲人信息中添加电话号码", ShadowToast.getTextOfLatestToast());

		// Opening an item sends bz myfamilyitem with the relative's id and type id.
		list.performItemClick(first, 0, 0);
		Intent item = shadowOf(family).getNextStartedActivity();
		assertEquals("myfamilyitem", item.getStringExtra("bz"));
		assertEquals("1", item.getStringExtra("id"));
		assertEquals("1", item.getStringExtra("typeId"));
	}

	@Test
	public void aRelativeWithoutBirthdayShowsNoAgeFromServerAndDatabase() throws Exception {
		JSONArray relatives = MallServer.data().getJSONArray("relatives");
		for (int i = 0; i < relatives.length(); i++) {
			// Blanks the birthday of the signed-in user's relatives other than relativeId 1 before
			// the list loads.
			if (relatives.getJSONObject(i).getInt("userId") == 1 && relatives.getJSONObject(i).getInt("relativeId") != 1) {
				relatives.getJSONObject(i).put("relativeBirthday", "");
			}
		}
		ActivityController<MyFamily> controller = Robolectric.buildActivity(MyFamily.class, new Intent(app, MyFamily.class))
				.setup();
		final MyFamily family = controller.get();
		final ListView list = (ListView) family.findViewById(R.id.myfamily_listview);
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 2;
			}
		}));
		// A blank birthday gives an empty age; the other row ends with the age suffix.
		assertEquals("", row(family, 1, R.id.myfamily_listview_item_age));
		assertTrue(row(family, 0, R.id.myfamily_listview_item_age).endsWith("岁"));

		// AddDesrs' broadcast reloads the list from the database
		ListAdapter before = list.getAdapter();
		// The broadcast makes MyFamily set a new adapter read from the local database, and the
		// blank age survives that path too.
		app.sendBroadcast(new Intent("AddDesrs.abel.action.broadcast"));
		TestHarness.idleFor(100);
		assertTrue(before != list.getAdapter());
		assertEquals("", row(family, 1, R.id.myfamily_listview_item_age));

		// Full teardown before checking that no receiver of MyFamily remains.
		controller.pause().stop().destroy();
		TestHarness.assertNoReceiverOf(MyFamily.class);
	}

	@Test
	public void relationPickerClosesItsDialogWhenTheLoadFails() throws Exception {
		TestHarness.brokenServer(500, "");
		// With requests answering 500, the relation picker closes its loading dialog and shows the
		// failure toast.
		start(Select_cw.class, new Intent(app, Select_cw.class).putExtra("bz", "adddesrs"));
		assertTrue(TestHarness.loadingClosed());
		assertEquals("获取数据失败,请稍后重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongStoredPasswordLogsOut() throws Exception {
		// With a stored password that doesn't match, MyFamily's load logs out: it opens DengLu
		// with bz exit and sets state to 0.
		app.getSharedPreferences("personal", Context.MODE_PRIVATE).edit().putString("userPwd", "x").commit();
		final MyFamily family = start(MyFamily.class, new Intent(app, MyFamily.class));
		until(new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the intent queued for getNextStartedActivity below.
				return shadowOf(family).peekNextStartedActivity() != null;
			}
		});
		Intent next = shadowOf(family).getNextStartedActivity();
		assertEquals(DengLu.class.getName(), next.getComponent().getClassName());
		assertEquals("exit", next.getStringExtra("bz"));
		assertEquals("0", app.getSharedPreferences("personal", Context.MODE_PRIVATE).getString("state", ""));
	}

	@Test
	public void addARelativeThroughThePickers() throws Exception {
		final MyFamily family = family();
		family.findViewById(R.id.myfamily_add).performClick();
		Intent addIntent = shadowOf(family).getNextStartedActivityForResult().intent;
		assertEquals("myfamily_add", addIntent.getStringExtra("bz"));
		final AddDesrs add = start(AddDesrs.class, addIntent);

		// a title the user already has is refused, another is taken
		pick(add, R.id.adddesrs_rl_chengwei, 0);
		assertEquals("你已添加过该亲人信息", ShadowToast.getTextOfLatestToast());
		pick(add, R.id.adddesrs_rl_chengwei, 4);
		assertEquals("岳父", text(add, R.id.adddesrs_chengwei));
		// Two statuses are chosen, shown comma-joined and sent as 51,52; the food picker reuses
		// the status layout under its own title.
		pick(add, R.id.adddesrs_rl_stzk, 1, 2);
		pick(add, R.id.adddesrs_rl_grah, 1);
		Activity jk = pick(add, R.id.adddesrs_rl_jk, 0);
		assertEquals("忌口", text(jk, R.id.select_stzk_title));
		assertEquals("高血压,糖尿病", text(add, R.id.adddesrs_stzk));

		add.findViewById(R.id.adddesrs_submit).performClick();
		// Submitting without a name is refused before the date is even set.
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.adddesrs_name)).setText("赵大山");
		((EditText) add.findViewById(R.id.adddesrs_phone)).setText("13611112222");
		add.findViewById(R.id.adddesrs_rl_cstime).performClick();
		DatePickerDialog dlg = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 6 is shown and sent as 7.
		dlg.updateDate(1955, 6, 1);
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHarness.idleFor(30);
		assertEquals("1955-7-1", text(add, R.id.adddesrs_cstime));
		add.findViewById(R.id.adddesrs_submit).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return add.isFinishing();
			}
		});
		// Result code 1, and the new relative comes first on the server with the ids the pickers
		// chose.
		assertEquals(1, shadowOf(add).getResultCode());
		JSONObject rel = MallServer.data().getJSONArray("relatives").getJSONObject(0);
		assertEquals("赵大山", rel.getString("relativeName"));
		assertEquals("5", rel.getString("relativeTypeId"));
		assertEquals("1955-7-1", rel.getString("relativeBirthday"));
		assertEquals("51,52", rel.getString("physiclalStatusId"));
		assertEquals("61", rel.getString("hobbyId"));
		assertEquals("70", rel.getString("avoidFoodId"));

		// MyFamily reloads on the broadcast and the result
		shadowOf(family).receiveResult(addIntent, 1, null);
		TestHarness.idleFor(100);
		ListView list = (ListView) family.findViewById(R.id.myfamily_listview);
		assertEquals(3, list.getAdapter().getCount());
		assertFalse(family.isFinishing());
		// and a new visit lists it from the server with the others' districts
		MyFamily again = family();
		assertEquals(3, ((ListView) again.findViewById(R.id.myfamily_listview)).getAdapter().getCount());
		assertEquals("赵大山", row(again, 0, R.id.myfamily_listview_item_name));
		assertEquals("岳父", row(again, 0, R.id.myfamily_listview_item_chengwei));
		assertTrue(row(again, 1, R.id.myfamily_listview_item_address).contains("朝阳区"));
	}

	@Test
	public void editARelativeFromTheList() throws Exception {
		MyFamily family = family();
		ListView list = (ListView) family.findViewById(R.id.myfamily_listview);
		list.performItemClick(null, 0, 0);
		// The item's intent starts AddDesrs directly, prefilled with the relative's name and
		// relation.
		final AddDesrs add = start(AddDesrs.class, shadowOf(family).getNextStartedActivity());
		EditText name = (EditText) add.findViewById(R.id.adddesrs_name);
		assertEquals("张建国", name.getText().toString());
		assertEquals("爸爸", text(add, R.id.adddesrs_chengwei));
		name.setText("张建军");
		add.findViewById(R.id.adddesrs_submit).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return add.isFinishing();
			}
		});
		JSONArray rels = MallServer.data().getJSONArray("relatives");
		assertEquals("张建军", rels.getJSONObject(0).getString("relativeName"));
		// The edit keeps the district on the server record; after idling the open list shows the
		// new name.
		assertEquals("朝阳区", rels.getJSONObject(0).getString("area"));
		TestHarness.idleFor(100);
		assertEquals("张建军", row(family, 0, R.id.myfamily_listview_item_name));
	}

	@Test
	public void homeCallersPresetTheRelationOrSkip() throws Exception {
		Intent intent = new Intent(app, AddDesrs.class).putExtra("bz", "home_tx");
		AddDesrs add = start(AddDesrs.class, intent);
		// In home_tx mode a skip button is shown and only closes the screen.
		View skip = add.findViewById(R.id.adddesrs_tiaoguo);
		assertEquals(View.VISIBLE, skip.getVisibility());
		skip.performClick();
		assertTrue(add.isFinishing());

		// Home keeps the relation titles that AddDesrs looks the preset one up in
		start(Home.class, new Intent(app, Home.class).putExtra("bz", "0000"));
		final ChengWDB cwDB = new ChengWDB(app);
		cwDB.open();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return cwDB.getAll().getCount() > 0;
			}
		});
		// In home mode the preset title is looked up, skip is hidden, and the title's type id, 4
		// here, is sent.
		intent = new Intent(app, AddDesrs.class).putExtra("bz", "home").putExtra("bz_relative", "奶奶");
		final AddDesrs home = start(AddDesrs.class, intent);
		assertEquals("奶奶", text(home, R.id.adddesrs_chengwei));
		assertEquals(View.GONE, home.findViewById(R.id.adddesrs_tiaoguo).getVisibility());
		((EditText) home.findViewById(R.id.adddesrs_name)).setText("孙桂兰");
		((TextView) home.findViewById(R.id.adddesrs_cstime)).setText("1945-2-3");
		home.findViewById(R.id.adddesrs_submit).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return home.isFinishing();
			}
		});
		assertEquals("4", MallServer.data().getJSONArray("relatives").getJSONObject(0).getString("relativeTypeId"));
	}
}
