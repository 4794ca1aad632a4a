/*
 * Lets the user write a picture post with a title and content, each with a live length counter. Up
 * to nine images can be added from the camera or the gallery through a bottom popup. Each chosen
 * image is scaled, saved as a numbered PNG on external storage, and kept as a bitmap in the static
 * Bimp.tempSelectBitmap list, which the grid adapter reads directly. Submitting builds one
 * FormFile per image from those numbered files and posts them with the stored user credentials on
 * a worker thread. A Handler brings the result back to the main thread; on success the image list
 * is cleared and Home opens.
 */
package com.zt.mall.baskpic;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.calvonix.xiaobao.R;
import com.zt.mall.entity.FormFile;
import com.zt.mall.entity.ImageItem;
import com.zt.mall.main.Home;
import com.zt.mall.main.MyApplication;
import com.zt.mall.utils.Bimp;
import com.zt.mall.utils.FileUtils;
import com.zt.mall.utils.ToastShow;
import com.zt.mall.utils.UpLoadFile;
import com.zt.mall.view.LoadingDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

/**
 * 发布晒图
 */
public class ReleasePic extends Activity implements OnClickListener{
	private String str_title,str_content;
	private ImageView back;
	private PopupWindow pop=null;
	private LinearLayout ll_popup;
	private View parentView;
	private EditText et_title,et_content;
	private TextView tv_title,tv_content;
	private GridView noScrollgridview;
	private GridAdapter adapter;
	/**
	 * Request code for the camera. The gallery uses the literal 2, both in startActivityForResult
	 * and in onActivityResult.
	 */
	private static final int TAKE_PICTURE = 1;
	private Button submit;
	private Intent intent;
	private ToastShow toast;
	private String url,userId="",userPwd="",userType="";
	private MyApplication myApplication;
	/**
	 * Written by the upload thread and read by runnable1 on the main thread once the handler
	 * message arrives.
	 */
	private boolean bool;
	private SharedPreferences sp;
	private LoadingDialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		parentView=getLayoutInflater().inflate(R.layout.releasepic, null);
		setContentView(parentView);
		init();
		toast=new ToastShow(this);
		sp=getSharedPreferences("personal", MODE_PRIVATE);
		userId=sp.getString("userId", "");
		userPwd=sp.getString("userPwd", "");
		userType=sp.getString("userType", "");
		myApplication = (MyApplication) getApplication();
		url="http://api.shop.example/filial/update.do";
		loadingDialog=new LoadingDialog(this, "发布中");
		// Must run before any grid tap can open the popup, because it creates pop and ll_popup.
		showpop();
		adapter=new GridAdapter();
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				//最后一格为添加图片
				if (arg2 == Bimp.tempSelectBitmap.size()) {
					// A position equal to the image count is the add cell that GridAdapter
					// appends. With nine images that cell is absent, so no tap opens the popup.
					// The keyboard is hidden first so it does not cover the popup.
					InputMethodManager imm=(InputMethodManager)arg1.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					if(imm.isActive())
						imm.hideSoftInputFromWindow(arg1.getApplicationWindowToken(), 0 ); 
					ll_popup.startAnimation(AnimationUtils.loadAnimation(ReleasePic.this, R.anim.activity_translate_in));
					pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
				}
			}
		});
		et_title.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// The counter shows the current length over the limit, for example "12/30".
				tv_title.setText(et_title.getText().toString().length()+"/30");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		et_content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Same counter for the content, shown over 500.
				tv_content.setText(et_content.getText().toString().length()+"/500");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	private void init(){
		back=(ImageView) findViewById(R.id.releasepic_back);
		et_title=(EditText) findViewById(R.id.releasepic_titel);
		tv_title=(TextView) findViewById(R.id.releasepic_titel_tv);
		et_content=(EditText) findViewById(R.id.releasepic_content);
		tv_content=(TextView) findViewById(R.id.releasepic_content_tv);
		noScrollgridview=(GridView) findViewById(R.id.releasepic_gridview);
		submit=(Button) findViewById(R.id.releasepic_submit);
		
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.releasepic_back:
			// Clearing the shared static list on back keeps a later visit from showing the images
			// chosen here.
			Bimp.tempSelectBitmap.clear();
			finish();
			break;
		case R.id.releasepic_submit:
			str_title=et_title.getText().toString();
			str_content=et_content.getText().toString();
			// Title and content must both be non-empty. The network check shows its own toast when
			// it fails, and only a passing check opens the dialog and starts the upload.
			if(str_title.length()==0)
				toast.toastShow("请输入标题");
			else if(str_content.length()==0)
				toast.toastShow("请输入内容");
			else if(ifinternetCenect()){
				loadingDialog.show();
				upload();
			}
			break;
		default:
			break;
		}
		
	}
	
	@SuppressWarnings("deprecation")
	public void showpop(){
		// A non-null background drawable together with outside-touchable lets a touch outside the
		// popup dismiss it on older platforms. Being focusable lets the popup receive the back
		// key.
		pop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.rleasepic_item_popupwindows, null); 
		
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button bt1 = (Button) view
				.findViewById(R.id.releasepic_item_popupwindows_camera);
		Button bt2 = (Button) view
				.findViewById(R.id.releasepic_item_popupwindows_Photo);
		Button bt3 = (Button) view
				.findViewById(R.id.releasepic_item_popupwindows_cancel);
		
		// Tapping the popup's own background area closes it, just as the cancel button does.
		parent.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				photo();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//从相册选择
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				// Request code 2 sends the gallery result to the content-resolver branch of
				// onActivityResult.
				startActivityForResult(intent, 2);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
	}
	public void photo() {  
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
		startActivityForResult(openCameraIntent, TAKE_PICTURE);  
	}  
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result is ignored when nine images are already held or the user cancelled. An image
		// that arrives at the cap is dropped without a message.
		if (Bimp.tempSelectBitmap.size() >= 9 || resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case TAKE_PICTURE:
			// The camera intent sets no output URI, so the camera returns only a small thumbnail
			// bitmap in the data extra.
			addPic((Bitmap) data.getExtras().get("data"));
			break;
		case 2:
			ContentResolver cr = this.getContentResolver();
			try {
				// The picked image is decoded from its content URI. A missing file is logged and
				// nothing is added.
				addPic(BitmapFactory.decodeStream(cr.openInputStream(data.getData())));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	//压缩后保存为 formats/pic序号.PNG
	private void addPic(Bitmap bm){
		Bitmap bitMap;
		// Portrait images are passed to FileUtils.zoomImage with 640 by 720, and all others with
		// 640 by 480.
		if(bm.getHeight()>bm.getWidth()){
			bitMap=FileUtils.zoomImage(bm, 640, 720);
		}else{
			bitMap=FileUtils.zoomImage(bm, 640, 480);
		}
		// The file name uses the count before this add, so the first image becomes pic0 and the
		// second pic1. These are the names upload rebuilds from index i.
		FileUtils.saveBitmap(bitMap, "pic"+Bimp.tempSelectBitmap.size());
		ImageItem takePhoto = new ImageItem();
		takePhoto.setBitmap(bitMap);
		Bimp.tempSelectBitmap.add(takePhoto);
		adapter.notifyDataSetChanged();
	}
	private void upload() {  
		// Files are rebuilt from the index alone, so each image must still exist under formats on
		// external storage with the name addPic gave it. Each file is sent under the form field
		// made of i followed by "zt", for example 0zt and 1zt.
		FormFile[] files=new FormFile[Bimp.tempSelectBitmap.size()];
		for (int i = 0; i < files.length; i++) {
			File f =new File(Environment.getExternalStorageDirectory()+"/formats/pic"+i+".PNG");
			// An empty content type keeps FormFile's default of application/octet-stream.
			files[i]=new FormFile("pic"+i+".PNG", f, i+"zt", "");
		}
		final Map<String, String> map=myApplication.getMap();
		map.put("userType", userType);
		map.put("userId", userId);
		map.put("userPwd", userPwd);
		map.put("filialId", "");
		map.put("title", str_title);
		map.put("content", str_content);
		// Submit stays disabled until runnable1 runs, so a second tap cannot start another upload
		// in parallel.
		submit.setEnabled(false);
		final FormFile[] files1 = files;
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The post runs off the main thread. Any exception is treated as a failed
					// upload.
					bool=UpLoadFile.post(url, map, files1);
				} catch (Exception e) {
					bool=false;
					e.printStackTrace();
				}
				// The message only signals that the upload finished; the outcome is carried in
				// bool.
				Message msg = new Message();  
				msg.obj = "done1";  
				myHandler.sendMessage(msg); 
			}
		}).start();
	}  
	private Handler myHandler = new Handler() {  
		public void handleMessage(Message msg) { 
			// The handler belongs to the main thread that created this activity, so runnable1
			// posted through it updates the UI there.
			if (msg.obj.equals("done1")) {
				myHandler.post(runnable1);
			}
		} 
	};   
	Runnable runnable1=new Runnable() {
		@Override
		public void run() {
			submit.setEnabled(true);
			loadingDialog.dismiss();
			if(bool){
				toast.toastShow("发布成功，请等待内容审核");
				Bimp.tempSelectBitmap.clear();
				intent=new Intent(ReleasePic.this,Home.class);
				intent.putExtra("bz", "0001");
				startActivity(intent);
				finish();
			}else{
				toast.toastShow("发布失败,请稍后重试");
			}
		}
	};
	
	/**
	 * 图片网格, 最后一格为添加按钮
	 */
	class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts 0 to 8 give the image count plus one add cell. At 9 images the add cell is
			// dropped and the grid shows exactly 9 cells.
			if (Bimp.tempSelectBitmap.size() == 9) {
				return 9;
			}
			return Bimp.tempSelectBitmap.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_published_grida, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.item_grida_image);
			// The cell whose index equals the image count shows the add icon. Every other position
			// shows its stored bitmap.
			if (position == Bimp.tempSelectBitmap.size()) {
				image.setImageResource(R.drawable.icon_addpic_unfocused);
			} else {
				image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
			}
			return convertView;
		}
	}
	   
	@Override
	public void onResume() {
		super.onResume();
		// Umeng tracking calls must be paired, onResume here and onPause below.
		MobclickAgent.onResume(this);
	}

	@Override	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	// 判断网络是否可用
	private Boolean ifinternetCenect() {	
		// Returns false and shows a toast when there is no active network or it is not available.
		// The submit handler then does nothing further.
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);	
		NetworkInfo info = cwjManager.getActiveNetworkInfo();	
		if (info != null && info.isAvailable()) {	
			return true;
		} else {
			toast.toastShow("网络在开小差,请检查后重试");
			return false;	
		}	
	}
}
