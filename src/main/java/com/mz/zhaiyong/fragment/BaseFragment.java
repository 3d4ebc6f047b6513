/*
 * Gives every fragment shared helpers: a short toast, a dialog close that does nothing here, and
 * request sending that simply hands off to NetUtil.request.
 */
package com.mz.zhaiyong.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.NetUtil;
import com.mz.zhaiyong.http.Netcallback;

/**
 * 所有Fragment的基类：提示和网络请求
 */
public class BaseFragment extends Fragment {

	/**
	 * context must not be null; the toast uses the short duration.
	 */
	public void ShowToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 关闭进度框。Fragment不显示进度框(没有ShowDialog)，所以什么也不做
	 */
	public void dismissDialog() {
	}

	/**
	 * 后台发起请求，在主线程回调 preccess(结果, true)；网络失败时回调 preccess(null, false)
	 */
	public void getServer(Netcallback callback, NetRequestConstant nrc) {
		NetUtil.request(callback, nrc);
	}
}
