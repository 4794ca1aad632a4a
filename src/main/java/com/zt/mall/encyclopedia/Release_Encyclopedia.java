/*
 * Lets a signed-in user publish an encyclopedia entry: a category picked on another screen, a
 * title whose length shows as "n/30", body text, and optionally a title image and a content image
 * from the camera or the gallery. Submit checks the fields in order, then either sends a plain
 * Volley form POST when no image was chosen, or uploads scaled PNG files with UpLoadFile on a
 * worker thread and reports back through a Handler. Credentials are read from the "personal"
 * preferences, and for userType "1" an account query at start can clear them and open the login
 * screen. The field i_bz records which image slot the shared popup is filling.
 */
package com.zt.mall.encyclopedia;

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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;
import com.calvonix.xiaobao.R;
import com.zt.mall.entity.FormFile;
import com.zt.mall.main.Home;
import com.zt.mall.main.MyApplication;
import com.zt.mall.usercenter.DengLu;
import com.zt.mall.utils.Bimp;
import com.zt.mall.utils.FileUtils;
import com.zt.mall.utils.GjsonUtil;
import com.zt.mall.utils.ToastShow;
import com.zt.mall.utils.UpLoadFile;
import com.zt.mall.view.LoadingDialog;
import com.zt.mall.view.MyTextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

public class Release_Encyclopedia extends Activity implements OnClickListener{
	private String str_fl,str_title,str_content;
	private ImageView back,iv_title,iv_content;
	private RelativeLayout rl_fl;
	private PopupWindow pop=null;
	private LinearLayout ll_popup;
	private View parentView;
	private MyTextView tv_fl;
	private EditText et_title,et_content;
	private TextView tv_title;
	private static final int TAKE_PICTURE = 1;
	private Button submit;
	private Intent intent;
	/**
	 * An empty name means no image was chosen for that slot. The names become "timg" or "cimg"
	 * once a bitmap is saved, and submit uses them to choose between sendpost and upload.
	 */
	private String title_fileName="",content_fileName="";
	/**
	 * i_bz stays -1 until an image button is tapped. It is 0 for the title slot and 1 for the
	 * content slot, and an image result that arrives while it is still -1 matches neither branch
	 * and is dropped.
	 */
	private int i_bz=-1,loginstate;
	private ToastShow toast;
	private String url,user_url,loreTypeId,userId="",userPwd="",userType="",account="";
	private RequestQueue mQueue;
	private StringRequest stringRequest;
	private MyApplication myApplication;
	/**
	 * Written by the upload thread and read by runnable1 on the main thread, only after the
	 * "done1" message has been handled.
	 */
	private boolean bool;
	private SharedPreferences sp;
	private LoadingDialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// The inflated root is kept because the image popup is anchored to it in showAtLocation.
		parentView=getLayoutInflater().inflate(R.layout.release_encyclopedia, null);
		setContentView(parentView);
		init();
		toast=new ToastShow(this);
		// Each value falls back to an empty string when nothing is stored, so a user who is not
		// logged in posts empty credentials.
		sp=getSharedPreferences("personal", MODE_PRIVATE);
		userId=sp.getString("userId", "");
        userPwd=sp.getString("userPwd", "");
        userType=sp.getString("userType", "");
        account=sp.getString("account", "");
		myApplication = (MyApplication) getApplication();
		mQueue=Volley.newRequestQueue(this);
		url="http://api.shop.example/lore/update.do";
		user_url="http://api.shop.example/user/query.do";
		// Only userType "1" triggers the account check. Other types skip it entirely.
		if ("1".equals(userType)) {
			SendUser();
		}
		loadingDialog=new LoadingDialog(this, "发布中");
		// The popup and ll_popup are built here, before any image button can be tapped, because
		// onClick shows them without a null check.
		showpop();
		et_title.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				String content=et_title.getText().toString();
				// Typing "Hello" gives "5/30". The counter only displays the length and does not
				// stop input beyond 30 characters.
				tv_title.setText(new StringBuilder(String.valueOf(content.length()))
                .append("/").append("30").toString());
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
		back=(ImageView) findViewById(R.id.release_encyclopedia_back);
		rl_fl=(RelativeLayout) findViewById(R.id.release_encyclopedia_fl);
		tv_fl=(MyTextView) findViewById(R.id.release_encyclopedia_flcotent);
		et_title=(EditText) findViewById(R.id.release_encyclopedia_biaoti_et);
		tv_title=(TextView) findViewById(R.id.release_encyclopedia_biaoti_tv);
		iv_title=(ImageView) findViewById(R.id.release_encyclopedia_biaoti_iv);
		et_content=(EditText) findViewById(R.id.release_encyclopedia_content_et);
		iv_content=(ImageView) findViewById(R.id.release_encyclopedia_content_iv);
		submit=(Button) findViewById(R.id.release_encyclopedia_submit);
		
		back.setOnClickListener(this);
		rl_fl.setOnClickListener(this);
		iv_title.setOnClickListener(this);
		iv_content.setOnClickListener(this);
		submit.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.release_encyclopedia_back:
			finish();
			break;
		case R.id.release_encyclopedia_fl:
			intent=new Intent(this,Encyclopedia_Sort.class);
			// The chosen category comes back through onActivityResult, which recognises it by
			// result code 1 rather than by this request code.
			startActivityForResult(intent, 100);
			break;
		case R.id.release_encyclopedia_biaoti_iv:
			  //如果输入法在窗口上已经显示，则隐藏
	        InputMethodManager imm=(InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	        if(imm.isActive())
	         imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0 ); 
	        // The slot is set before the popup opens, so the later camera or gallery result lands
	        // in the title image.
	        i_bz=0;
	        ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
	        pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.release_encyclopedia_content_iv:
			  //如果输入法在窗口上已经显示，则隐藏
	        InputMethodManager imm1=(InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	        if(imm1.isActive())
	        	imm1.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0 ); 
	        i_bz=1;
	        ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
	        pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.release_encyclopedia_submit:
			str_fl=tv_fl.getText().toString();
			str_title=et_title.getText().toString();
			str_content=et_content.getText().toString();
			// Checks run in this order: category, title, content. The first empty one shows its
			// toast and nothing is sent.
			if(str_fl.length()==0)
				toast.toastShow("请选择百科分类");
			else if(str_title.length()==0)
				toast.toastShow("请输入百科标题");
			else if(str_content.length()==0)
				toast.toastShow("请输入百科内容");
			else if(title_fileName.length() == 0&&content_fileName.length() == 0){
				sendpost();//只上传字段，无图片
			}else{
				// When offline, ifinternetCenect shows its own toast and returns false, so neither
				// the dialog nor the upload starts.
				if(ifinternetCenect()){
					loadingDialog.show();
					upload();
				}
            }
			break;
		default:
			break;
		}
		
	}
	
	@SuppressWarnings("deprecation")
	public void showpop(){
        // The popup is built once and reused for both image slots. The empty BitmapDrawable
        // background, together with the focusable and outside-touchable flags, lets a tap outside
        // the popup dismiss it.
        pop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.release_encyclopedia_popupwindow, null); 
		
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		pop.setWidth(LayoutParams.MATCH_PARENT);//设置其宽度
        pop.setHeight(LayoutParams.WRAP_CONTENT);//设置其高度
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);//获得点击屏幕其他地方消失的响应
        pop.setOutsideTouchable(true);
        pop.setContentView(view);//设置其显示的内容为页面view
        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        Button bt1 = (Button) view
                .findViewById(R.id.item_popupwindows_camera);
        Button bt2 = (Button) view
                .findViewById(R.id.item_popupwindows_Photo);
        Button bt3 = (Button) view
                .findViewById(R.id.item_popupwindows_cancel);
        
        // Tapping the popup's root area dismisses it the same way cancel does.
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
        		//从手机获取
        		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            	intent.setType("image/*");//选择图片
            	// This result arrives with request code 2, and onActivityResult reads the picked
            	// image's Uri from getData rather than any returned bitmap.
            	intent.putExtra("crop", true); 
            	intent.putExtra("return-data", true);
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
        // Without an output Uri, the camera app returns only a small thumbnail in the "data"
        // extra, which is what onActivityResult reads.
        startActivityForResult(openCameraIntent, TAKE_PICTURE);  
    }  
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is examined first. Code 1 is what the category screen returns, and it
		// fills the category label and loreTypeId. The request-code switch below then handles
		// image results, and request 100 falls through to its default.
		switch (resultCode) {
		case 1:
			tv_fl.setText(data.getExtras().getString("name").toString());
			loreTypeId=data.getExtras().get("loreTypeId").toString();
			break;

		default:
			break;
		}
		   switch (requestCode) {
	             case TAKE_PICTURE:  
	                 // A camera image is taken only if the result is OK and the shared
	                 // Bimp.tempSelectBitmap list holds fewer than 9 entries.
	                 if (Bimp.tempSelectBitmap.size() < 9 && resultCode == RESULT_OK) { 
	                	 	 Bitmap bm = (Bitmap) data.getExtras().get("data"); 
	                	 	if(i_bz==0){
	                	 		title_fileName="timg";
	                	 		// A title image is scaled to 240 by 240. It is saved under "timg",
	                	 		// the name upload later looks for as formats/timg.PNG on external
	                	 		// storage.
	                	 		Bitmap bitMap=FileUtils.zoomImage(bm, 240, 240);
	                	 		iv_title.setImageBitmap(bitMap);
	                	 		FileUtils.saveBitmap(bitMap,title_fileName);
	                	 	}else if(i_bz==1){
	                	 		content_fileName="cimg";
	                	 		Bitmap bitMap;
	                	 		// Portrait images, where height exceeds width, go to 640 by 720.
	                	 		// All others, squares included, go to 640 by 480. For example,
	                	 		// 1000x1500 becomes 640x720 and 800x800 becomes 640x480.
	                	 		if(bm.getHeight()>bm.getWidth()){
	                	 			bitMap=FileUtils.zoomImage(bm, 640, 720);
	                	 		}else{
	                	 			bitMap=FileUtils.zoomImage(bm, 640, 480);
	                	 		}
	                	 		iv_content.setImageBitmap(bitMap);
	                	 		FileUtils.saveBitmap(bitMap,content_fileName);
	                	 	}
	                 }
	                 break;
	             case 2:
                     if(resultCode == RESULT_OK){ 
                    	 Uri uri = data.getData(); 
					ContentResolver cr = this.getContentResolver();
					try {
						// The image is decoded straight from the content Uri. If the Uri cannot be
						// opened, the exception is logged and neither slot changes.
						Bitmap bmp = BitmapFactory.decodeStream(cr.openInputStream(uri));
						if(i_bz==0){
	                	 		title_fileName="timg";
	                	 		Bitmap bitMap=FileUtils.zoomImage(bmp, 240, 240);
	                	 		iv_title.setImageBitmap(bitMap);
	                	 		FileUtils.saveBitmap(bitMap,title_fileName);
	                	 	}else if(i_bz==1){
	                	 		content_fileName="cimg";
	                	 		Bitmap bitMap;
	                	 		if(bmp.getHeight()>bmp.getWidth()){
	                	 			bitMap=FileUtils.zoomImage(bmp, 640, 720);
	                	 		}else{
	                	 			bitMap=FileUtils.zoomImage(bmp,640, 480);
	                	 		}
	                	 		iv_content.setImageBitmap(bitMap);
	                	 		FileUtils.saveBitmap(bitMap,content_fileName);
	                	 	}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} 
                     }
                     break;
	             default:  
	                 break;
	            		 
	        }
	
	}
	
	
	/**
	 * Applies the same scaling and saving rules as onActivityResult, but decodes from a file path,
	 * with the slot again chosen by i_bz.
	 */
	private void setImageView(String realPath){
		Bitmap bm=BitmapFactory.decodeFile(realPath);
		if(i_bz==0){
	 		title_fileName="timg";
	 		Bitmap bitMap=FileUtils.zoomImage(bm, 240, 240);
	 		iv_title.setImageBitmap(bitMap);
	 		FileUtils.saveBitmap(bitMap,title_fileName);
	 	}else if(i_bz==1){
	 		content_fileName="cimg";
	 		Bitmap bitMap;
	 		if(bm.getHeight()>bm.getWidth()){
	 			bitMap=FileUtils.zoomImage(bm, 640, 720);
	 		}else{
	 			bitMap=FileUtils.zoomImage(bm, 640, 480);
	 		}
	 		iv_content.setImageBitmap(bitMap);
	 		FileUtils.saveBitmap(bitMap,content_fileName);
	 	}
	}
	private void upload() {  
    	FormFile[] files;
    	// onClick calls upload only when at least one name is set, so one of the last three
    	// branches builds the parts. A single image is sent as part "timgzt" or "cimgzt", and two
    	// images as "0zt" for the title and "1zt" for the content.
    	if(title_fileName.length() == 0&&content_fileName.length() == 0)
    		files=null;
    	else if(title_fileName.length() == 0&&content_fileName.length() != 0){
    		files=new FormFile[1];
    		File f1 =new File(Environment.getExternalStorageDirectory()+"/formats/"+content_fileName+".PNG");
    		FormFile ff=new FormFile(content_fileName+".PNG", f1, "cimgzt", "");
    		files[0]=ff;
    	}else if(content_fileName.length() == 0&&title_fileName.length() != 0){
    		files=new FormFile[1];
    		File f =new File(Environment.getExternalStorageDirectory()+"/formats/"+title_fileName+".PNG");
    		FormFile ff=new FormFile(title_fileName+".PNG", f, "timgzt", "");
    		files[0]=ff;
    	}else{
    		files=new FormFile[2];
    		FormFile ff=null;
        	// Index 0 is always the title file and index 1 the content file, so the part names
        	// come out as "0zt" and "1zt".
        	for (int i = 0; i < 2; i++) {
        		if(i==0){
        			File f =new File(Environment.getExternalStorageDirectory()+"/formats/"+title_fileName+".PNG");
        			ff=new FormFile(title_fileName+".PNG", f, i+"zt", "");
        		}else if(i==1){
        			File f1 =new File(Environment.getExternalStorageDirectory()+"/formats/"+content_fileName+".PNG");
           			ff=new FormFile(content_fileName+".PNG", f1, i+"zt", "");
        		}
        		files[i]=ff;
			}
    	}
    	// The same fields as sendpost. An empty loreId is sent, and title and note take the text
    	// captured when submit was tapped.
    	final Map<String, String> map=myApplication.getMap();
    	map.put("userType", userType);
    	map.put("userId", userId);
    	map.put("userPwd", userPwd);
    	map.put("loreTypeId", loreTypeId);
    	map.put("loreId", "");
    	map.put("title", str_title);
    	map.put("note", str_content);
		// Blocks a second submit until runnable1 re-enables the button after the upload finishes.
		submit.setEnabled(false);
    final FormFile[] files1 = files;
    	
    	// Network work runs on a worker thread, since Android forbids it on the main thread. Any
    	// exception from the post counts as a failure.
    	new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					bool=UpLoadFile.post(url, map, files1);
				} catch (Exception e) {
					bool=false;
					e.printStackTrace();
				}
				// The result itself travels in the bool field. The message only tells the main
				// thread that the upload has finished.
				Message msg = new Message();  
				msg.obj = "done1";  
				myHandler.sendMessage(msg); 
			}
		}).start();
    }  
    /**
     * Built with the no-argument constructor on the main thread, so handleMessage runs there and
     * may touch views.
     */
    private Handler myHandler = new Handler() {  
    	public void handleMessage(Message msg) { 
            if (msg.obj.equals("done1")) {
            	// runnable1 is posted to the same main-thread handler, so it runs after this
            	// message has been processed.
            	myHandler.post(runnable1);
            }
    	} 
    };   
    Runnable runnable1=new Runnable() {
		@Override
		public void run() {
			submit.setEnabled(true);
			loadingDialog.dismiss();
			// On success, the user is told the entry awaits review and is sent to Home with "bz"
			// set to "0002".
			if(bool){
				toast.toastShow("发布成功，请等待内容审核");
				intent=new Intent(Release_Encyclopedia.this,Home.class);
				intent.putExtra("bz", "0002");
				startActivity(intent);
			}else{
				toast.toastShow("发布失败,请稍后重试");
			}
		}
	};
	private void sendpost() {
    	submit.setEnabled(false);
		// The response is parsed with GjsonUtil.toMap. A "result" of "success" opens Home with
		// "bz" "0002". Any other result shows the server's "message", and a parse error or missing
		// key shows the generic failure toast.
		stringRequest=new StringRequest(StringRequest.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
            	submit.setEnabled(true);
            	try {
            		Map<String, Object> map = GjsonUtil.toMap(response);
            		if ("success".equals(map.get("result").toString())) {
            			toast.toastShow("发布成功");
            			intent=new Intent(Release_Encyclopedia.this,Home.class);
            			intent.putExtra("bz", "0002");
            			startActivity(intent);
            		} else {
            			toast.toastShow(map.get("message").toString());
            		}
            	} catch (Exception e) {
            		e.printStackTrace();
            		toast.toastShow("发布失败,请稍后重试");
            	}
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	// A network error only re-enables the button and shows no toast.
            	submit.setEnabled(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
            	final Map<String, String> map=myApplication.getMap();
            	map.put("userType", userType);
            	map.put("userId", userId);
            	map.put("userPwd", userPwd);
            	map.put("loreTypeId", loreTypeId);
            	map.put("loreId", "");
            	map.put("title", str_title);
            	map.put("note", str_content);
                return map;
            }
        };
        mQueue.add(stringRequest);
    
        
    }
	/**
	 * Queries the account with the stored credentials. A success response is ignored. A failure
	 * whose message contains the wrong-password text clears all stored preferences, sets "state"
	 * to "0" and opens DengLu with "bz" "exit". Other failure messages are shown as toasts.
	 */
	private void SendUser() {
		stringRequest = new StringRequest(
				StringRequest.Method.POST, user_url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							Map map = GjsonUtil.toMap(response);
							String str = map.get("result").toString();
							if (!"success".equals(str)) {
								String message = map.get("message").toString();
								if (message.indexOf("用户名密码错误") != -1) {
									SharedPreferences.Editor editor = sp.edit();
									editor.clear();// 删除用户
									editor.putString("state", "0");
									editor.commit();
									toast.toastShow3();
									intent = new Intent(
											Release_Encyclopedia.this, DengLu.class);
									intent.putExtra("bz", "exit");
									startActivity(intent);
								} else {
									toast.toastShow(message);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						toast.toastShow("登录失败,请稍后重试");
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				// 封装参数
				final Map<String, String> map = myApplication.getMap();
				map.put("userType", userType);
				map.put("account", account);
				map.put("userPwd", userPwd);
				map.put("nickname", "");
				map.put("icoUrl", "");
				return map;
			}

			@Override
			public RetryPolicy getRetryPolicy() {
				// 设置请求时间，重连次数，重连间隔时间
				RetryPolicy retryPolicy = new DefaultRetryPolicy(7000, 1, 1.0f);
				return retryPolicy;
			}
		};
		mQueue.add(stringRequest);
	}
	   
	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onStop, so the analytics session covers the time
		// this screen is visible.
		MobclickAgent.onResume(this);
	}

	@Override	
	protected void onStop() {
		super.onStop();
		MobclickAgent.onPause(this);
		mQueue.cancelAll(this);
	}
	// 判断网络是否可用
	private Boolean ifinternetCenect() {	
		// Returns true only when an active network exists and reports itself available. Otherwise
		// it shows a toast and returns false.
		Boolean bool = null;	
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);	
		NetworkInfo info = cwjManager.getActiveNetworkInfo();	
		if (info != null && info.isAvailable()) {	
		bool = true;	

		} else {
		    toast.toastShow("网络在开小差,请检查后重试");
			bool = false;	
		}	
		return bool;	
	}
}
