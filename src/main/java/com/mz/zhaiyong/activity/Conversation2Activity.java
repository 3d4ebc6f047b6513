/*
 * Opens a screen that inflates the conversation layout, with no title or back-button setup of its
 * own.
 */
package com.mz.zhaiyong.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.mz.zhaiyong.R;

import io.rong.imkit.fragment.ConversationFragment;

public class Conversation2Activity extends FragmentActivity {

	private ConversationFragment conversationFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversation);

		
	}

}
