/*
 * Offers an app update through two dialogs. The first is a notice with "update now" and "later";
 * the second shows progress while a background thread downloads the package from apkUrl to a fixed
 * file on external storage. The thread writes the percentage into a shared field and signals
 * mHandler. mHandler updates the bar, or on completion closes the dialog and starts the package
 * installer. The cancel button sets interceptFlag, which the download loop checks after each
 * chunk.
 */
package com.zt.mall.main;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.calvonix.xiaobao.R;

/**
 * 版本更新
 */
public class UpdateManager {

	private Context mContext;

	private String updateMsg = "有最新的软件包哦,亲快下载吧~";

	// 安装包地址
	private String apkUrl;

	private Dialog noticeDialog;

	private Dialog downloadDialog;

	private static final String savePath = Environment
			.getExternalStorageDirectory() + "/xiaobao/";

	private static final String saveFileName = savePath + "xiaobao.apk";

	private ProgressBar mProgress;

	private static final int DOWN_UPDATE = 1;

	private static final int DOWN_OVER = 2;

	/**
	 * Percentage from 0 to 100, written by the download thread and read by mHandler when a
	 * DOWN_UPDATE arrives.
	 */
	private int progress;

	/**
	 * Set by cancel. Once it is true, the loop stops after the current chunk and DOWN_OVER is
	 * never sent, so no install starts.
	 */
	private boolean interceptFlag = false;

	/**
	 * Created on the thread that builds the manager, which needs a Looper. The bar and dialogs are
	 * therefore changed only on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				mProgress.setProgress(progress);
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				installApk();
				break;
			default:
				break;
			}
		};
	};

	public UpdateManager(Context context, String apkUrl) {
		this.mContext = context;
		this.apkUrl = apkUrl;
	}

	// 外部接口让主Activity调用
	public void checkUpdateInfo() {
		showNoticeDialog();
	}

	private void showNoticeDialog() {
		AlertDialog.Builder builder = new Builder(mContext);
		builder.setTitle("软件版本更新");
		builder.setMessage(updateMsg);
		builder.setPositiveButton("立即更新", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton("以后再说", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		noticeDialog = builder.create();
		noticeDialog.show();
	}

	private void showDownloadDialog() {
		AlertDialog.Builder builder = new Builder(mContext);
		builder.setTitle("软件版本更新");
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.update_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.content_view_progress);
		builder.setView(v);
		downloadDialog = builder.create();
		v.findViewById(R.id.update_progress_positiveButton).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						downloadDialog.dismiss();
						interceptFlag = true;
					}
				});
		downloadDialog.show();
		// The download starts as soon as the dialog shows. mHandler dismisses the dialog on
		// completion, or the cancel button does.
		new Thread(mdownApkRunnable).start();
	}

	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				URL url = new URL(apkUrl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				// Equals -1 when the server sends no length. Progress then stays 0 for the whole
				// download.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();

				File file = new File(savePath);
				if (!file.exists()) {
					// The directory is created on first use, before the output file is opened.
					file.mkdirs();
				}
				FileOutputStream fos = new FileOutputStream(new File(
						saveFileName));

				int count = 0;
				byte buf[] = new byte[1024];
				do {
					int numread = is.read(buf);
					// A read that returns -1 at the end of the stream ends the loop and triggers
					// the install.
					if (numread <= 0) {
						// 下载完成通知安装
						mHandler.sendEmptyMessage(DOWN_OVER);
						break;
					}
					count += numread;
					// For example, 512000 of 1024000 bytes gives 0.5 × 100 = 50.
					progress = length > 0 ? (int) (((float) count / length) * 100) : 0;
					// 更新进度
					mHandler.sendEmptyMessage(DOWN_UPDATE);
					fos.write(buf, 0, numread);
				} while (!interceptFlag);// 点击取消就停止下载.

				fos.close();
				is.close();
			} catch (Exception e) {
				// Network and file errors are only logged. No message is sent, so the progress
				// dialog stays open until the user cancels.
				e.printStackTrace();
			}
		}
	};

	/**
	 * 安装apk
	 */
	private void installApk() {
		File apkfile = new File(saveFileName);
		// If the download never created the file, nothing is launched.
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		// A file URI with the package-archive MIME type asks the system installer to open the
		// downloaded package.
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		mContext.startActivity(i);
	}
}
