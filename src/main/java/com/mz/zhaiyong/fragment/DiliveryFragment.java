/*
 * Inflates the delivery layout, sets its title text and returns it as the fragment's view.
 */
package com.mz.zhaiyong.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mz.zhaiyong.R;

public class DiliveryFragment extends Fragment {
	private ListView lv_content;
	private TextView tv_title;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passing container with attachToRoot false lets the root take layout parameters from the
		// parent, while the fragment manager does the adding.
		View messageLayout = inflater.inflate(R.layout.activity_songhuo, container, false);
		tv_title=(TextView) messageLayout.findViewById(R.id.tv_titletext);
		tv_title.setText("安居送货");
		lv_content=(ListView) messageLayout.findViewById(R.id.lv_songhuocontent);
		return messageLayout;
	}

}
