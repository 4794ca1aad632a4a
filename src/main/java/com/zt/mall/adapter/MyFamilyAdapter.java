/*
 * Binds relative records to ListView rows. Each row shows the title, name, an age worked out from
 * the birthday year, a combined address, an icon chosen from the title, and a tappable phone area
 * that opens the dialer. getView reuses recycled rows through a viewholder in the view's tag.
 * Every bind sets each field and replaces the phone click listener, so a reused row reflects only
 * its current map. The ToastShow built in the constructor reports a missing phone number.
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

import com.calvonix.xiaobao.R;
import com.zt.mall.utils.ToastShow;
import com.zt.mall.view.MyTextView;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class MyFamilyAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	private Context context;
	private LayoutInflater mInflater = null;
	private ToastShow toast;
	public MyFamilyAdapter(Context context,
			List<Map<String, Object>> list) {
		super();
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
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
		final viewholder holder;
		if (convertView == null) {
			// Inflation happens only when there is no recycled view. Blocking descendant focus
			// keeps child views from taking focus away from the row.
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.myfamily_listview_item, null);
			((ViewGroup) convertView)
					.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			holder = new viewholder();
			holder.iv1 = (ImageView) convertView
					.findViewById(R.id.myfamily_listview_item_pic);
			holder.chengwei = (MyTextView) convertView
					.findViewById(R.id.myfamily_listview_item_chengwei);
			holder.name = (MyTextView) convertView
					.findViewById(R.id.myfamily_listview_item_name);
			holder.age = (MyTextView) convertView
					.findViewById(R.id.myfamily_listview_item_age);
			holder.address = (MyTextView) convertView
					.findViewById(R.id.myfamily_listview_item_address);
			holder.phone = (LinearLayout) convertView.findViewById(R.id.myfamily_listview_item_phone);
			convertView.setTag(holder);
		} else {
			holder = (viewholder) convertView.getTag();
		}
		// A null or empty title shows blank text, so a recycled row does not keep its old title.
		if(map.get("relativeTypeName") != null && !"".equals(map.get("relativeTypeName"))){
			holder.chengwei.setText(map.get("relativeTypeName").toString());
		}else{
			holder.chengwei.setText("");
		}
		
		// relativeName, relativeBirthday and address are read with toString(), so each must be
		// present and non-null.
		holder.name.setText(map.get("relativeName").toString());
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		// Age is the current year minus the part before the first "-", so "1950-03-12" in 2020
		// gives 70; an empty birthday shows no age.
		String birthday = map.get("relativeBirthday").toString();
		String[] birthdayParts = birthday.split("-");
		if (birthdayParts[0].length() > 0) {
			// The part before the first "-" must be digits, or parseInt throws
			// NumberFormatException. A birthday with no "-", such as "1950", is parsed whole.
			int agecount = year - Integer.parseInt(birthdayParts[0]);
			holder.age.setText(agecount + "岁");
		} else {
			holder.age.setText("");
		}
		String ssq = "";
		String sheng = "";
		String shi = "";
		String qu = "";
		// Each of province, city and area is added only when it is non-null and non-empty. For
		// example, with province "A", no city and area "C", the line reads "AC", then two spaces,
		// then the street address.
		if(map.get("province") != null && !"".equals(map.get("province"))){
			sheng = map.get("province").toString();
		}
		if(map.get("city") != null && !"".equals(map.get("city"))){
			shi = map.get("city").toString();
		}
		if(map.get("area") != null && !"".equals(map.get("area"))){
			qu = map.get("area").toString();
		}
		ssq = sheng + shi +qu;
		holder.address.setText(ssq + "  " + map.get("address").toString());
		// A null relativeTypeName matches none of the titles; titles matching none of the
		// branches show the layout's default icon.
		if("爸爸".equals(map.get("relativeTypeName"))||"岳父".equals(map.get("relativeTypeName"))){
			holder.iv1.setImageResource(R.drawable.fuqin);
		}else if("妈妈".equals(map.get("relativeTypeName"))||"岳母".equals(map.get("relativeTypeName"))){
			holder.iv1.setImageResource(R.drawable.muqin);
		}else if("奶奶".equals(map.get("relativeTypeName"))||"婆婆".equals(map.get("relativeTypeName"))){
			holder.iv1.setImageResource(R.drawable.nainai);
		}else if("爷爷".equals(map.get("relativeTypeName"))||"公公".equals(map.get("relativeTypeName"))){
			holder.iv1.setImageResource(R.drawable.yeye);
		}else if("其他男性".equals(map.get("relativeTypeName"))){
			holder.iv1.setImageResource(R.drawable.qtboy);
		}else if("其他女性".equals(map.get("relativeTypeName"))){
			holder.iv1.setImageResource(R.drawable.qtgril);
		}else{
			// Any other title, including a null one, gets the same icon as 其他男性, so every bind
			// sets an icon.
			holder.iv1.setImageResource(R.drawable.qtboy);
		}
		
		// A new listener is set on each bind and captures this row's map, so a recycled row dials
		// the number of the entry it now shows.
		holder.phone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A null or empty mobile number shows a toast instead of opening the dialer.
				if(map.get("relativeMobile") == null || "".equals(map.get("relativeMobile"))){
					toast.toastShow("请在亲人信息中添加电话号码");
				}else{
					String tel = map.get("relativeMobile").toString();
					Uri uri = Uri.parse("tel:"+tel);
					Intent intent = new Intent();
					// ACTION_DIAL opens the dialer with the number filled in; the user still
					// places the call.
					intent.setAction("android.intent.action.DIAL");
					intent.setData(uri);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	class viewholder {
		ImageView iv1;
		MyTextView chengwei;
		MyTextView name;
		MyTextView age;
		MyTextView address;
		LinearLayout phone;
	}
}
