/*
 * Shows a two-pane category picker read from a local SQLite table: a left list of categories and a
 * right grid of sub-categories. Both come from getInforFromDB as lists of maps with the keys id,
 * name, iconUrl and DataCode. Tapping a left row highlights it and reloads the grid with the rows
 * whose parent is that row's DataCode. Tapping a grid cell hands its name and id back to the
 * calling activity and closes the screen. The click listener and SortLeftLAdapter share the
 * selected field, which the adapter reads to colour the chosen row.
 */
package com.zt.mall.encyclopedia;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;
import com.calvonix.xiaobao.R;
import com.zt.mall.adapter.SortRightAdapter;
import com.zt.mall.db.EncyclopediaSortDB;
import com.zt.mall.view.MyGridView;
import com.zt.mall.view.MyTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Encyclopedia_Sort extends Activity{
	private ImageView back;
	
	private ListView left_lv;
	private MyGridView right_gv;
	private TextView tv;
	
	private List<Map<String, String>> left_list = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> right_list = new ArrayList<Map<String, String>>();
    private int selected = 0;//listview的选择框
	
	SortLeftLAdapter leftadapter;
	SortRightAdapter rightadapter;
	private RequestQueue mQueue;
	private StringRequest stringRequest ;
	
	private Intent intent;
	private EncyclopediaSortDB sortDB;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.encyclopedia_sort);
		init();
		mQueue = Volley.newRequestQueue(this);
		sortDB = new EncyclopediaSortDB(this);//本地数据库
		// The database must be open before getAll and any getInforFromDB call, since both query
		// through it.
		sortDB.open();
		// The cursor from getAll() is used only for its count. With an empty local table both lists
		// stay empty and the screen shows no categories.
		Cursor all = sortDB.getAll();
		if(all.getCount()>0){
			left_list.clear();
			// The first left list holds the rows whose parent is "lore_type" and the first grid
			// the rows whose parent is "senile_disease", while selected starts at 0, so the first
			// left row is drawn highlighted.
			left_list=getInforFromDB("lore_type");
			right_list.clear();
			right_list=getInforFromDB("senile_disease");
		}
		all.close();
		// The adapters are built only after both lists are filled. The left adapter reads the
		// left_list field, and the right adapter gets the right_list reference.
		left_lv.setDividerHeight(0);
		setLeftDate();
		setRightDate();
		setonclick();
		
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void init() {
		back = (ImageView)findViewById(R.id.encyclopedia_sort_back);
		left_lv= (ListView)findViewById(R.id.encyclopedia_sort_left_lv);
		right_gv = (MyGridView)findViewById(R.id.encyclopedia_sort_right_gv);
		tv = (TextView)findViewById(R.id.encyclopedia_sort_tv);
	}
	
	private void setonclick(){
		left_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the third row sets selected to 2. The redraw then moves the highlight,
				// the header shows that row's name, and the grid is rebuilt from the children of
				// its DataCode.
				selected = position;
				leftadapter.notifyDataSetChanged();
				tv.setText(left_list.get(position).get("name"));
				right_list = getInforFromDB(left_list.get(position).get("DataCode"));
				// right_list now refers to a new list, so a new grid adapter is built around it.
				setRightDate();
			}
		});
		right_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map<String, String> map = right_list.get(position);
				
				intent = new Intent();
				intent.putExtra("name", map.get("name"));
				intent.putExtra("loreTypeId", map.get("id"));
				
				// Result code 1 carries the cell's name and its id as loreTypeId, and the caller
				// receives both once finish() closes this screen.
				setResult(1, intent);
				finish();
			}
		});
	}
	
	public List<Map<String, String>> getInforFromDB(String parentId) {
		List<Map<String, String>> list = new ArrayList<Map<String,String>>();
		
		Cursor c = sortDB.getByparentId(parentId);
		// After moveToFirst, a fixed count of steps visits each row once. An empty cursor yields
		// an empty list, not null.
		if(c.getCount()>0){
			c.moveToFirst();
			
			for (int i=0; i < c.getCount(); i++) {
				Map<String , String> map = new HashMap<String , String>();
				//id, name,  iconUrl,  DataCode
				map.put("id", c.getString(0));
				// Values are read by column position, so the column order of the cursor from
				// getByparentId decides which value lands under each key.
				map.put("name", c.getString(1));
				map.put("iconUrl", c.getString(2));
				map.put("DataCode", c.getString(3));
				list.add(map);
				c.moveToNext();
			}
		}
		c.close();
		
		return list;
	}
	
	private void setLeftDate() {
		left_lv.setVerticalScrollBarEnabled(false);
		
		// A new adapter is built each time, and it reads left_list on every redraw.
		leftadapter = new SortLeftLAdapter();
		left_lv.setAdapter(leftadapter);
    }
	
	private void setRightDate() {
		right_gv.setVerticalScrollBarEnabled(false);
		rightadapter = new SortRightAdapter(this,right_list);
		right_gv.setAdapter(rightadapter);
    }
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onStop() {
		super.onStop();
		// MobclickAgent.onPause pairs with the onResume call above, and cancelAll(this) drops any
		// queued requests tagged with this activity.
		MobclickAgent.onPause(this);
		mQueue.cancelAll(this);
	}
	
	
	
	/**
	 * Draws each left_list entry as a row and uses the row position as its id.
	 */
	class SortLeftLAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return left_list.size();
		}

		@Override
		public Map<String, String> getItem(int position) {
			return left_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The cast holds because getInforFromDB fills left_list with HashMap instances. Any
			// other Map type here would throw a ClassCastException.
			HashMap<String, String> map = (HashMap<String, String>)left_list.get(position);
			viewholder holder;
			// Rows are recycled, and the holder kept in the view's tag saves repeated findViewById
			// lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sort_left_listview_item, null);
				((ViewGroup)convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				holder = new viewholder();
				holder.iv= (ImageView)convertView.findViewById(R.id.sort_left_lv_item_imageview);
				holder.sortname=(MyTextView)convertView.findViewById(R.id.sort_left_lv_item_name);
				holder.rl=(RelativeLayout)convertView.findViewById(R.id.sort_left_lv_item_rl);
				convertView.setTag(holder);
			} else {
				holder = (viewholder)convertView.getTag();
			}	
			
			// Both branches set the colours because a recycled row keeps whatever colours it had
			// before.
			if(position==selected){
				holder.rl.setBackgroundColor(getResources().getColor(R.color.white));
				holder.sortname.setTextColor(getResources().getColor(R.color.red));
			}else{
				holder.rl.setBackgroundColor(getResources().getColor(R.color.huisif3));
				holder.sortname.setTextColor(getResources().getColor(R.color.balck));
			}
			holder.sortname.setText(map.get("name"));
			return convertView;
		}
		
	    class viewholder {
			ImageView iv;
			MyTextView sortname;
			RelativeLayout rl;
		}
	}

}
