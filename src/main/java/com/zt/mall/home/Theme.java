/*
 * Shows six theme tiles; each tap records a theme code. Two tiles open the goods list for their
 * theme directly. The other four open a dialog that offers either the goods list or, with the same
 * theme code and bz "theme", the login screen for a logged-out user or Select_Family for a
 * logged-in one. Login state comes from the "state" entry of the "personal" preferences, read when
 * the view is created and read again when the second dialog button is tapped.
 */
package com.zt.mall.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.calvonix.xiaobao.R;
import com.zt.mall.sort.Goodslist;
import com.zt.mall.usercenter.DengLu;

//主题厅
public class Theme extends Fragment implements View.OnClickListener{  
	private View v;
	private ImageView left1,left2,left3;
	private ImageView right1,right2,right3;
    private Intent intent;   
    private SharedPreferences sp;
    /**
     * Parsed from the "state" preference; stays 0 while that entry is empty, and the dialog treats
     * 0 as logged out.
     */
    private int loginstate;
    private AlertDialog myDialog = null; 
    /**
     * Theme of the last tapped tile; it is set before myDialog runs, so the dialog buttons read it
     * when clicked.
     */
    private String themeCode="";
    
	@Override  
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  
	Bundle savedInstanceState){
		v = inflater.inflate(R.layout.theme, null);
		init();
		
		//关闭软键盘
    	InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
        // Hides any open soft keyboard when this view is created.
        if (imm.isActive())
        {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
        
        sp = getActivity().getSharedPreferences("personal", Context.MODE_PRIVATE);
        //用户登录状态
        if(sp.getString("state", "").length()!=0){
        	// parseInt throws NumberFormatException if the stored state is not an integer.
        	loginstate=Integer.parseInt(sp.getString("state", ""));
        }
		return v;  
	}
	
	private void init() {
		left1 = (ImageView) v.findViewById(R.id.theme_left_one);
		left2 = (ImageView) v.findViewById(R.id.theme_left_two);
		left3 = (ImageView) v.findViewById(R.id.theme_left_three);
		right1 = (ImageView) v.findViewById(R.id.theme_right_one);
		right2 = (ImageView) v.findViewById(R.id.theme_right_two);
		right3 = (ImageView) v.findViewById(R.id.theme_right_three);
		left1.setOnClickListener(this);
		left2.setOnClickListener(this);
		left3.setOnClickListener(this);
		right1.setOnClickListener(this);
		right2.setOnClickListener(this);
		right3.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.theme_left_one:
			themeCode="theme_birthday";
			myDialog();
			break;
		case R.id.theme_left_two:
			themeCode="theme_holiday";
			myDialog();
			break;
		case R.id.theme_left_three:
			themeCode="theme_meet";
			myDialog();
			break;
		// This tile and the next open the goods list at once, without the dialog or any login
		// check.
		case R.id.theme_right_one:
			themeCode="theme_domestic";
			intent = new Intent(getActivity(), Goodslist.class);
			intent.putExtra("themeCode", themeCode);
			intent.putExtra("goodsType", "");
			intent.putExtra("userRelativeId", "");
			intent.putExtra("relativeType", "");
			intent.putExtra("keyWord", "");
			startActivity(intent);
			break;
		case R.id.theme_right_two:
			themeCode="theme_travel";
			intent = new Intent(getActivity(), Goodslist.class);
			intent.putExtra("themeCode", themeCode);
			intent.putExtra("goodsType", "");
			intent.putExtra("userRelativeId", "");
			intent.putExtra("relativeType", "");
			intent.putExtra("keyWord", "");
			startActivity(intent);
			break;
		case R.id.theme_right_three:
			themeCode="theme_hometowns";
			myDialog();
			break;
		default:
			break;
		}
	}

	public void myDialog() {
		// A new dialog is built on every call; setContentView runs after show() and the buttons
		// are found in that window afterward, so this order must stay.
		myDialog = new AlertDialog.Builder(getActivity()).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.mydialog);
		myDialog.getWindow().findViewById(R.id.mydialog_bt1)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						intent = new Intent(getActivity(), Goodslist.class);
						intent.putExtra("themeCode", themeCode);
						intent.putExtra("goodsType", "");
						intent.putExtra("userRelativeId", "");
						intent.putExtra("relativeType", "");
						intent.putExtra("keyWord", "");
						startActivity(intent);
						myDialog.dismiss();
					}
				});

		myDialog.getWindow().findViewById(R.id.mydialog_bt2)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 登录后返回本页时视图未重建,重新读取登录状态
						if (sp.getString("state", "").length() != 0) {
							loginstate = Integer.parseInt(sp.getString("state", ""));
						}
						// Zero, either parsed or never set, sends the user to login carrying the
						// theme code.
						if (loginstate == 0) {
							intent = new Intent(getActivity(), DengLu.class);
							intent.putExtra("bz", "theme");
							intent.putExtra("themeCode",themeCode);
							startActivity(intent);
							myDialog.dismiss();
						} else {
							intent = new Intent(getActivity(),
									Select_Family.class);
							intent.putExtra("bz", "theme");
							intent.putExtra("themeCode",themeCode);
							startActivity(intent);
							myDialog.dismiss();
						}

					}
				});
	}
}
