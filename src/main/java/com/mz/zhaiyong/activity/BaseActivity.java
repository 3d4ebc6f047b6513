/*
 * Gives every screen the same skeleton: onCreate calls the subclass's init right after the
 * platform setup, so views are found and listeners are set there. It also shares helpers for
 * toasts, one reusable progress dialog, keyboard hiding and requests through NetUtil. Subclasses
 * that show the dialog before a request dismiss it in their preccess callback.
 */
package com.mz.zhaiyong.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.NetUtil;
import com.mz.zhaiyong.http.Netcallback;
import com.mz.zhaiyong.pub.Utils;

/**
 * 所有界面的基类：初始化、提示、进度框和网络请求
 */
public abstract class BaseActivity extends Activity {

	/**
	 * 网络请求方式
	 */
	public static enum HttpRequestType {
		GET, POST, UPLOAD
	}

	/**
	 * One dialog per activity, created lazily on the first ShowDialog and reused after that;
	 * dismissDialog hides it but never clears the field.
	 */
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, so init can call setContentView and findViewById; field
		// initializers in subclasses have already run by then.
		init();
	}

	/**
	 * 初始化界面，由onCreate调用
	 */
	abstract void init();

	public void ShowToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示进度框；再次调用只更新文字
	 */
	public void ShowDialog(Context context, String msg) {
		if (dialog == null) {
			dialog = new ProgressDialog(context);
			dialog.setCancelable(true);
		}
		dialog.setMessage(msg);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * 关闭进度框；没有进度框时什么也不做
	 */
	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 后台发起请求，在主线程回调 preccess(结果, true)；网络失败时回调 preccess(null, false)
	 */
	public void getServer(final Netcallback callback, final NetRequestConstant nrc) {
		NetUtil.request(callback, nrc);
	}

	public void setText(TextView tv, String text) {
		Utils.setText(tv, text);
	}

	/**
	 * 隐藏软键盘
	 */
	public void hideSystemKeyBoard(Context context, View v) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * 按所有子项的高度设置列表(ListView、GridView)的高度，用于ScrollView中
	 */
	public void setListViewHeightBasedOnChildren(AbsListView listView) {
		// Without an adapter there is nothing to measure, and the height is left unchanged.
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		// Only the first item of each row is measured, so the loop steps by the column count; for
		// 7 items in 3 columns it measures items 0, 3 and 6, giving 3 rows.
		int columns = 1;
		int divider = 0;
		if (listView instanceof GridView) {
			columns = Math.max(1, ((GridView) listView).getNumColumns());
		} else if (listView instanceof android.widget.ListView) {
			// Dividers sit between rows only, hence rows - 1 of them below; a GridView gets no
			// divider term.
			divider = ((android.widget.ListView) listView).getDividerHeight();
		}
		int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int totalHeight = 0;
		int rows = 0;
		for (int i = 0; i < adapter.getCount(); i += columns) {
			// Each item is built fresh with no recycled view and measured with unbounded size, so
			// it reports its natural height.
			View item = adapter.getView(i, null, listView);
			item.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
			rows++;
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (params == null) {
			return;
		}
		// Example: three rows of 40 px, a 2 px divider and 5 px padding on each side give 120 + 4
		// + 10 = 134.
		params.height = totalHeight + divider * Math.max(0, rows - 1) + listView.getPaddingTop() + listView.getPaddingBottom();
		listView.setLayoutParams(params);
	}

	/**
	 * 字符串不为空时返回true
	 */
	public boolean isNotEmpty(String str) {
		// The literal text "null" also counts as empty, which covers a null value that was turned
		// into a string.
		return !(str == null || str.equals("") || str.equals("null"));
	}
}
