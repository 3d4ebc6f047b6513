/*
 * Asks whether to update, then downloads a package from downloadUrl into a fixed file in the cache
 * directory on a ThreadPool task, and finally opens the system installer on it. The worker thread
 * only posts DOWN_UPDATE, DOWN_OVER or DOWN_FAIL to a main-looper Handler, and only that Handler
 * touches the progress bar, the dialog and the toast. interceptFlag is set by the dialog's cancel
 * button and is volatile, so the download loop sees it between reads.
 */
package com.mz.zhaiyong.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.http.ThreadPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：询问用户，同意后带进度下载新安装包，下载完成打开安装界面。
 */
public class UpdateManager {
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_FAIL = 3;

	private final Context mContext;
	/** 安装包下载地址 */
	private final String downloadUrl;
	/**
	 * The file name is the same on every run, so a new download overwrites the previous package.
	 */
	private final File apkFile;
	private Dialog downloadDialog;
	private ProgressBar mProgress;
	/** 用户取消下载 */
	private volatile boolean interceptFlag;

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				mProgress.setProgress(msg.arg1);
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				installApk();
				break;
			case DOWN_FAIL:
				downloadDialog.dismiss();
				Toast.makeText(mContext, "下载失败，请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public UpdateManager(Context context, String downloadUrl) {
		this.mContext = context;
		this.downloadUrl = downloadUrl;
		// getExternalCacheDir returns null when external storage is not available, so the internal
		// cache is used instead.
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		apkFile = new File(dir, "zhaiyong.apk");
	}

	/**
	 * 提示有新版本，询问是否下载
	 */
	public void checkUpdateInfo() {
		new AlertDialog.Builder(mContext).setTitle("软件版本更新")
				.setMessage("有最新的软件包，是否下载更新？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				}).setNegativeButton("以后再说", null).show();
	}

	private void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		downloadDialog = new AlertDialog.Builder(mContext).setTitle("软件版本更新")
				.setView(v)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						interceptFlag = true;
					}
				}).setCancelable(false).show();
		ThreadPool.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				downloadApk();
			}
		});
	}

	/**
	 * 下载安装包到缓存目录，按百分比报告进度
	 */
	private void downloadApk() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl)
					.openConnection();
			conn.connect();
			// A non-200 status is thrown so it takes the same DOWN_FAIL path as a network error.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new java.io.IOException("HTTP " + conn.getResponseCode());
			}
			int length = conn.getContentLength();
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(apkFile);
			try {
				byte[] buf = new byte[8192];
				int count = 0;
				int numread;
				while (!interceptFlag && (numread = is.read(buf)) != -1) {
					fos.write(buf, 0, numread);
					count += numread;
					// getContentLength is -1 when the server sends no length, and then no progress
					// is reported. For example, with a length of 1,000,000, reading 250,000 bytes
					// posts 25.
					if (length > 0) {
						mHandler.obtainMessage(DOWN_UPDATE, count * 100 / length, 0)
								.sendToTarget();
					}
				}
			} finally {
				fos.close();
				is.close();
				conn.disconnect();
			}
			// A cancelled download leaves a partial file and posts nothing; the dialog has already
			// been closed by its cancel button.
			if (!interceptFlag) {
				mHandler.sendEmptyMessage(DOWN_OVER);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(DOWN_FAIL);
		}
	}

	/**
	 * 打开系统安装界面
	 */
	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
