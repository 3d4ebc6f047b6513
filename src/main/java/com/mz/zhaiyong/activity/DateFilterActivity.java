/*
 * Lets the user set date filters for sex, date type and who pays, then returns the chosen ones to
 * the caller. Sex is picked from three rows, and the chosen row is highlighted. Date type and pay
 * type are picked from a wheel in a full-screen popup built by menu_press, which writes the choice
 * into index_datetype or index_paytype and the matching text view. Pressing done puts each filter
 * that differs from its "no limit" value into the result intent as a string.
 */
package com.mz.zhaiyong.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.mz.zhaiyong.R;

public class DateFilterActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout ll_women, ll_man, ll_sexall, ll_datefilter, ll_tback,
			btn_back;
	private TextView tv_type, tv_paytype, tv_title;
	private Button btn_titleright;
	private LayoutInflater inflater;
	protected PopupWindow menuWindow;
	/**
	 * True while the popup is on screen; menu_press reads it to toggle, and the popup's dismiss
	 * listener clears it.
	 */
	private boolean d_display;
	private String[] menustr = new String[] { "不限", "吃饭", "看电影", "唱歌", "运动" };
	private String[] typearg = new String[] { "不限", "我买单", "求请客", "AA" };
	/**
	 * -1 means no limit; any other value is a wheel position minus one.
	 */
	protected int index_datetype = -1;
	protected int index_paytype = -1;
	protected int str_sex;
	/**
	 * 0 means any sex, 1 man and 2 woman, matching the row highlighted in onClick.
	 */
	private int index_sextype = 0;

	@Override
	void init() {
		setContentView(R.layout.activity_datefilter);
		ll_tback = (LinearLayout) findViewById(R.id.ll_tback);
		ll_tback.setOnClickListener(this);
		ll_tback.setVisibility(View.VISIBLE);
		tv_title = (TextView) findViewById(R.id.tv_titletext);
		tv_title.setText("筛选约会");
		btn_back = (LinearLayout) findViewById(R.id.ll_tback);
		btn_back.setOnClickListener(this);
		ll_women = (LinearLayout) findViewById(R.id.ll_women);
		ll_man = (LinearLayout) findViewById(R.id.ll_man);
		ll_sexall = (LinearLayout) findViewById(R.id.ll_sexall);
		ll_women.setOnClickListener(this);
		ll_man.setOnClickListener(this);
		ll_sexall.setOnClickListener(this);
		// All three rows are cleared first, then the "any" row is highlighted to match the
		// starting index_sextype of 0.
		resetSex();
		ll_sexall.setBackgroundColor(getResources().getColor(
				R.color.title_yellow));
		ll_datefilter = (LinearLayout) findViewById(R.id.ll_datefilter);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_paytype = (TextView) findViewById(R.id.tv_paytype);
		tv_type.setOnClickListener(this);
		tv_paytype.setOnClickListener(this);
		btn_titleright = (Button) findViewById(R.id.btn_titleright);
		btn_titleright.setText("完成");
		btn_titleright.setVisibility(View.VISIBLE);

		btn_titleright.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ll_tback:
			finish();
			break;

		case R.id.tv_paytype:
			menu_press(1);
			break;
		case R.id.ll_women:
			index_sextype = 2;
			resetSex();
			ll_women.setBackgroundColor(getResources().getColor(
					R.color.title_yellow));
			break;
		case R.id.ll_man:
			index_sextype = 1;
			resetSex();
			ll_man.setBackgroundColor(getResources().getColor(
					R.color.title_yellow));
			break;
		case R.id.ll_sexall:
			index_sextype = 0;
			resetSex();
			ll_sexall.setBackgroundColor(getResources().getColor(
					R.color.title_yellow));
			break;

		case R.id.tv_type:

			menu_press(0);
			break;

		case R.id.btn_titleright:
			// only filters that are set go back to the caller
			Intent intent = new Intent();
			if (index_sextype != 0) {
				// Values are sent as strings; a woman filter, for example, goes out as "2".
				intent.putExtra("sex", "" + index_sextype);
			}
			if (index_paytype != -1) {
				intent.putExtra("paytype", "" + index_paytype);
			}
			if (index_datetype != -1) {
				intent.putExtra("datetype", "" + index_datetype);
			}
			setResult(RESULT_OK, intent);
			finish();
			break;

		}

	}

	/**
	 * Paints all three sex rows white; each caller then highlights the chosen row.
	 */
	public void resetSex() {
		ll_women.setBackgroundColor(getResources().getColor(R.color.white));
		ll_man.setBackgroundColor(getResources().getColor(R.color.white));
		ll_sexall.setBackgroundColor(getResources().getColor(R.color.white));
	}

	/**
	 * For typeindex 0 this shows a wheel of date types from menustr, and for 1 a wheel of pay
	 * types from typearg. If the popup is already shown, it is dismissed instead. The wheel always
	 * starts at item 0, not at the current choice.
	 */
	public void menu_press(final int typeindex) {
		if (!d_display) {
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.wheelpopview, null);
			TextView tv_complete = (TextView) layout
					.findViewById(R.id.tv_complete);
			layout.setFocusable(true);
			layout.setFocusableInTouchMode(true);
			// Tapping the popup background only dismisses it; the choice is kept only through
			// tv_complete.
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					menuWindow.dismiss();
				}
			});
			menuWindow = new PopupWindow(layout,
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			menuWindow.setFocusable(true);
			menuWindow.setOutsideTouchable(false);
			menuWindow.update();
			menuWindow.setBackgroundDrawable(new BitmapDrawable());
			final AbstractWheel lv = (AbstractWheel) layout
					.findViewById(R.id.wheelview);

			ArrayWheelAdapter<String> adapter = null;
			if (typeindex == 0) {
				adapter = new ArrayWheelAdapter<String>(this, menustr);
			} else if (typeindex == 1) {
				adapter = new ArrayWheelAdapter<String>(this, typearg);
			}
			adapter.setTextSize(18);
			lv.setViewAdapter(adapter);
			lv.setCurrentItem(0);
			menuWindow.showAtLocation(ll_datefilter, Gravity.BOTTOM, 0, 0);
			d_display = true;
			// Every way of dismissing resets d_display, so the next tap on a filter builds a new
			// popup.
			menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					d_display = false;
				}
			});

			tv_complete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The wheel is read after dismissal; lv is captured by this listener, so it
					// still holds the chosen item.
					menuWindow.dismiss();
					int currentindex = lv.getCurrentItem();
					// item 0 means "no limit"; the rest map to index - 1
					if (typeindex == 0) {
						if (currentindex == 0) {
							index_datetype = -1;
						} else {
							// For example, picking "看电影" at wheel item 2 stores 1.
							index_datetype = lv.getCurrentItem() - 1;
						}

						// The label shows the wheel text, including "不限" when item 0 is chosen.
						tv_type.setText(menustr[lv.getCurrentItem()]);
					} else if (typeindex == 1) {
						if (currentindex == 0) {
							index_paytype = -1;
						} else {
							index_paytype = lv.getCurrentItem() - 1;
						}
						// Picking "AA" at wheel item 3 stores index_paytype 2 and shows "AA".
						tv_paytype.setText(typearg[lv.getCurrentItem()]);
					}
				}
			});
		} else {
			menuWindow.dismiss();
			d_display = false;
		}

	}

}
