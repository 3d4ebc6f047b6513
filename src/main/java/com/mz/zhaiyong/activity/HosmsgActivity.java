/*
 * Shows a message thread with one doctor, who is passed in as the "doc" extra. init builds the
 * views, which reads the doctor and creates the adapter, and then calls getmsg, so bean is set
 * before either request builds its map. getmsg and uploadData both go through getServer with this
 * activity as the callback. The command field records which request was started last, so preccess
 * can send a successful reply to dealData (replace the whole history) or dealUpload (append the
 * sent text locally). sendcotent holds the outgoing text from send until the upload reply arrives.
 */
package com.mz.zhaiyong.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.adapter.ChatMsgViewAdapter;
import com.mz.zhaiyong.bean.ChatMsgEntity;
import com.mz.zhaiyong.bean.Doctor;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.Netcallback;
import com.mz.zhaiyong.pub.ChatPaser;
import com.mz.zhaiyong.pub.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HosmsgActivity extends BaseActivity implements View.OnClickListener, Netcallback {

	private ListView mListView;
	private Button mBtnSend;
	private EditText mEditTextContent;
	private TextView title;
	private ChatMsgViewAdapter mAdapter;// 消息视图的Adapter
	private List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();// 消息对象数组
	private String GetData = "getdata";
	private String UpLoad = "upload";
	/**
	 * The value is overwritten by each request as it starts, so a reply is always routed by the
	 * request that started most recently.
	 */
	private String command = GetData;
	private Doctor bean;

	@Override void init() {
		setContentView(R.layout.main);
		initView();
		getmsg();
	}

	public void getmsg() {
		command = GetData;
		ShowDialog(this, "正在获取数据");
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.POST);
		nrc.requestUrl = "https://api.app.example/index.php";
		nrc.context = this;
		String usertoken = Utils.getUserToken(this);
		String userId = Utils.getUserId(this);
		String timestamp = "" + System.currentTimeMillis() / 1000;
		String apiSign = Utils.md5(usertoken + timestamp + userId);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "api");
		map.put("act", "getMessage");
		map.put("user_id", userId);
		map.put("user_token", usertoken);
		map.put("api_sign", apiSign);
		map.put("timestamp", timestamp);
		// Fetching identifies the doctor under "from". Sending, further down, uses "to" for the
		// same id.
		map.put("from", bean.getId());
		nrc.map = map;
		getServer(this, nrc);
	}

	public void uploadData(String content) {
		command = UpLoad;
		ShowDialog(this, "正在发送留言");
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.POST);
		nrc.requestUrl = "https://api.app.example/index.php";
		nrc.context = this;
		String usertoken = Utils.getUserToken(this);
		String userId = Utils.getUserId(this);
		String timestamp = "" + System.currentTimeMillis() / 1000;
		String apiSign = Utils.md5(usertoken + timestamp + userId);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "api");
		map.put("act", "sendMessage");
		map.put("user_id", userId);
		map.put("user_token", usertoken);
		map.put("api_sign", apiSign);
		map.put("timestamp", timestamp);
		map.put("to", bean.getId());
		map.put("content", content);
		nrc.map = map;
		getServer(this, nrc);
	}

	public void initView() {
		LinearLayout btn_back = (LinearLayout) findViewById(R.id.ll_tback);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		title = (TextView) findViewById(R.id.tv_titletext);
		title.setText("留言咨询");
		mListView = (ListView) findViewById(R.id.listview);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mBtnSend.setOnClickListener(this);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		// A missing "doc" extra leaves bean null, and the next line throws on getHeadimg. The
		// adapter gets the doctor's head image when it is created.
		bean = (Doctor) getIntent().getSerializableExtra("doc");
		mAdapter = new ChatMsgViewAdapter(this, mDataArrays, bean.getHeadimg());
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			send();
			break;
		case R.id.ll_tback:
			finish();
			break;
		}
	}

	/**
	 * The text is kept in a field because dealUpload runs later, in the callback, and must show
	 * exactly what was sent even if the edit box has changed since.
	 */
	private String sendcotent;

	private void send() {
		sendcotent = mEditTextContent.getText().toString();
		// Empty input sends nothing. Whitespace-only text passes this check and is sent.
		if (sendcotent != null && !sendcotent.equals("") && sendcotent.length() > 0) {
			uploadData(sendcotent);
		}
	}

	private String getDate() {
		// "hh" is the 12-hour hour and the pattern has no AM/PM marker, so 15:05:09 is shown as
		// 03:05:09.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		return format.format(new Date());
	}

	@Override public void preccess(Object res, boolean flag) {
		dismissDialog();
		if (flag) {
			if (null != res) {
				JSONObject obj = Utils.parseFromJson((String) res);
				String result = Utils.getJsonString(obj, "done");
				if (null != result && result.equals("true")) {
					// Only a reply whose "done" is "true" reaches this routing. Failures share the
					// toast handling below whichever request was made.
					if (command.equals(GetData)) {
						dealData(obj);
					} else {
						if (command.equals(UpLoad)) {
							dealUpload(obj);
						}
					}
				} else if (null != result && result.equals("false")) {
					String msg;
					msg = Utils.getJsonString(obj, "msg");
					if (TextUtils.isEmpty(msg)) {
						msg = "操作失败，请重试";
					}
					ShowToast(this, msg);
				}
			} else {
				ShowToast(this, "操作失败，请重试");
			}
		} else {
			ShowToast(this, "对不起，获取数据失败，请检查您的网络");
		}
	}

	/**
	 * 处理发送信息成功的结果
	 * 
	 * @param obj
	 */
	private void dealUpload(JSONObject obj) {
		// The bubble is built from sendcotent and the current time. The server reply obj is not
		// read.
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setName("我");
		entity.setDate(getDate());
		entity.setMessage(sendcotent);
		entity.setMsgType(false);
		mDataArrays.add(entity);
		mAdapter.notifyDataSetChanged();// 通知ListView，数据已发生改变
		mEditTextContent.setText("");// 清空编辑框数据
		mListView.setSelection(mListView.getCount() - 1);// 发送一条消息时，ListView显示选择最后一项
	}

	/**
	 * 处理获取历史留言信息
	 * 
	 * @param obj
	 */
	private void dealData(JSONObject obj) {
		ChatPaser paser = new ChatPaser();
		// The field is replaced with the parsed list and passed to the adapter through setColl.
		// Later appends in dealUpload therefore go to the same list the adapter shows.
		mDataArrays = paser.paserResult(obj);
		mAdapter.setColl(mDataArrays);
		mAdapter.notifyDataSetChanged();// 通知ListView，数据已发生改变
		// Scrolls to the newest message. With an empty history the selection index is -1.
		mListView.setSelection(mAdapter.getCount() - 1);
	}
}
