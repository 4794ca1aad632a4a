/*
 * Binds a list of relative records to ListView rows with an avatar, a relation name, a name, an
 * age, an address and a call button. getView recycles rows through a viewholder tag and derives
 * the age from the birth year and the current year. It picks the avatar from the relation name and
 * attaches a click listener that opens the dialer. The ToastShow built in the constructor reports
 * a missing phone number from that listener, and the stored context starts the dial activity.
 */
package com.zt.mall.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvonix.xiaobao.R;
import com.zt.mall.utils.ToastShow;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class Select_FamilyAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private Context context;
	private List<Map<String, Object>> list;
	/**
	 * Created once with the adapter's context and reused by the click listener of every row.
	 */
	private ToastShow toast;

	public Select_FamilyAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.list = list;
		toast = new ToastShow(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Map<String, Object> map = list.get(position);
		viewholder holder = null;

		// Child views are inflated and cached only for a new row. A recycled row brings its holder
		// in its tag.
		if ((convertView == null)) {
			// Blocking descendant focus lets the list handle row clicks, while the phone layout
			// still gets its own listener below.
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.myfamily_listview_item, null);
			((ViewGroup) convertView)
					.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			holder = new viewholder();
			holder.iv1 = (ImageView) convertView
					.findViewById(R.id.myfamily_listview_item_pic);
			holder.chengwei = (TextView) convertView
					.findViewById(R.id.myfamily_listview_item_chengwei);
			holder.name = (TextView) convertView
					.findViewById(R.id.myfamily_listview_item_name);
			holder.age = (TextView) convertView
					.findViewById(R.id.myfamily_listview_item_age);
			holder.address = (TextView) convertView
					.findViewById(R.id.myfamily_listview_item_address);
			holder.phone = (LinearLayout) convertView
					.findViewById(R.id.myfamily_listview_item_phone);
			convertView.setTag(holder);

		} else {
			holder = (viewholder) convertView.getTag();
		}
		// A missing or empty relation name clears the text, so a recycled row does not keep the
		// last value.
		if (map.get("relativeTypeName") != null
				&& !"".equals(map.get("relativeTypeName"))) {
			holder.chengwei.setText(map.get("relativeTypeName").toString());
		} else {
			holder.chengwei.setText("");
		}
		// relativeName, relativeBirthday and address are read with toString, so each must be
		// non-null.
		holder.name.setText(map.get("relativeName").toString());

		// The current year is read on every bind, so ages follow the device clock.
		Calendar cal = Calendar.getInstance();
		int yearNow = cal.get(Calendar.YEAR);// 获取年份

		// relativeBirthday must start with a numeric year before the first "-", or be empty, which
		// shows no age. Age counts years only, so "1960-12-31" read in 2020 gives 60 even
		// before the birthday.
		String[] str = map.get("relativeBirthday").toString().split("-");
		if (str[0].length() > 0) {
			int year = Integer.parseInt(str[0]);
			int age = yearNow - year;

			holder.age.setText(age + "岁");
		} else {
			holder.age.setText("");
		}
		holder.address.setText(map.get("address").toString());

		// 设置人物头像
		if ("爸爸".equals(map.get("relativeTypeName").toString())
				|| "岳父".equals(map.get("relativeTypeName").toString())) {
			holder.iv1.setImageResource(R.drawable.fuqin);
		} else if ("妈妈".equals(map.get("relativeTypeName").toString())
				|| "岳母".equals(map.get("relativeTypeName").toString())) {
			holder.iv1.setImageResource(R.drawable.muqin);
		} else if ("奶奶".equals(map.get("relativeTypeName").toString())
				|| "婆婆".equals(map.get("relativeTypeName").toString())) {
			holder.iv1.setImageResource(R.drawable.nainai);
		} else if ("爷爷".equals(map.get("relativeTypeName").toString())
				|| "公公".equals(map.get("relativeTypeName").toString())) {
			holder.iv1.setImageResource(R.drawable.yeye);
		} else if ("其他男性".equals(map.get("relativeTypeName").toString())) {
			holder.iv1.setImageResource(R.drawable.qtboy);
		} else if ("其他女性".equals(map.get("relativeTypeName").toString())) {
			holder.iv1.setImageResource(R.drawable.qtgril);
		} else {
			// Any relation name not matched above falls here and gets the same qtboy picture as
			// 其他男性.
			holder.iv1.setImageResource(R.drawable.qtboy);
		}

		// A new listener is set on every bind, so a recycled row's button uses this row's map,
		// captured as final.
		holder.phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The number is checked at click time. If there is none, the user gets a toast
				// instead of the dialer.
				if (map.get("relativeMobile") != null
						&& !"".equals(map.get("relativeMobile"))) {

					String num = map.get("relativeMobile").toString();
					
					// 拨打电话号码操作
					Uri uri = Uri.parse("tel:" + num);
					Intent intent = new Intent();
					// ACTION_DIAL opens the dialer with the number filled in and leaves placing
					// the call to the user.
					intent.setAction(Intent.ACTION_DIAL);
					intent.setData(uri);
					context.startActivity(intent);
				} else {
					toast.toastShow("请在亲人信息中添加电话号码");
				}
			}
		});

		return convertView;
	}

	class viewholder {
		ImageView iv1;
		LinearLayout phone;
		TextView chengwei, name, age, address;
	}
}
