/*
 * Shows and edits the signed-in user's profile: name, age, gender, phone, signature and head
 * picture. init finds the views, builds the age and gender choice lists and, unless the screen was
 * opened from registration, fills the fields from the stored user JSON through parseData. Name and
 * signature switch between a label and an edit field on tap, and the text is copied back when
 * focus leaves. The head picture goes from the gallery or camera through the crop activity into a
 * saved file whose path lands in headPath. upload sends the non-empty fields, and preccess routes
 * the reply by the command field set just before each request.
 */
package com.mz.zhaiyong.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.Netcallback;
import com.mz.zhaiyong.pub.Utils;
import com.mz.zhaiyong.view.ClearEditText;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Server replies arrive through Netcallback.preccess. Each request overwrites command, so a reply
 * is routed by whichever request was started last.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener,
		Netcallback {
	private TextView tv_title, tv_userinfoname, tv_userinfonl, tv_userinfotel,
			tv_userinfodesc, tv_userinfosex;
	private ClearEditText et_userinfoname;
	private ClearEditText ce_userinfodesc;
	private ImageView iv_head;
	private LinearLayout ll_userinfo;
	private RelativeLayout rl_userinfoage, rl_tel, rl_xb;
	/**
	 * Command tags stored in command and compared in preccess to choose between dealData and
	 * dealupload.
	 */
	private String UPLOAD = "upload";
	private String GETDATA = "getdata";

	private String command;
	private LinearLayout btn_back;
	private Button btn_userinfoupload;
	/**
	 * Each entry has one key, "name", which the SimpleAdapter in showDialog binds to the list row.
	 */
	private List<HashMap<String, String>> agelist = new ArrayList<HashMap<String, String>>();
	/**
	 * Each entry has "name" for display and "sexid", which is the code upload sends as gender.
	 */
	private List<HashMap<String, String>> sexlist = new ArrayList<HashMap<String, String>>();

	private String flag_sex = "flag_sex";
	private String flag_age = "flag_age";
	/**
	 * Must be set to flag_age or flag_sex before showDialog runs, because showDialog calls equals
	 * on it and would throw on null.
	 */
	private String flag;

	private PopupWindow menuWindow;
	private String arg_sex;
	private String arg_age;
	/**
	 * Stays null until a gender is picked from the popup, and upload leaves gender out of the
	 * request while it is null.
	 */
	private String arg_sexid;

	public final static String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Request codes for startActivityForResult. NONE is compared with resultCode and has the same
	 * value as Activity.RESULT_CANCELED.
	 */
	public final static int PHOTOHRAPH = 1;// 拍照
	public final static int PHOTORESOULT = 3;// 结果
	public final static int NONE = 0;
	public final static int PHOTOZOOM = 2; // 缩放

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	private boolean isRegister;

	/**
	 * Set when the camera is chosen, with a leading slash, and read again in onActivityResult to
	 * find the captured file.
	 */
	private String ImageName;


	/**
	 * Holds the saved crop path or, from parseData, the stored portrait value. upload sends it
	 * only when it names an existing file.
	 */
	private String headPath="";

	private String SCREAT = "0";
	/**
	 * Gender codes used both in sexlist and when parseData turns the stored gender into a label.
	 */
	private String MAN = "1";
	private String WOMAN = "2";

	@Override
	void init() {
		// The layout must be set before any findViewById call, or every lookup returns null.
		setContentView(R.layout.activity_userinfo);
		tv_title = (TextView) findViewById(R.id.tv_titletext);
		tv_title.setText("个人信息");
		btn_back = (LinearLayout) findViewById(R.id.ll_tback);
		btn_back.setOnClickListener(this);
		btn_back.setVisibility(View.VISIBLE);
		iv_head = (ImageView) findViewById(R.id.iv_userinfohead);
		tv_userinfoname = (TextView) findViewById(R.id.tv_userinfoname);
		et_userinfoname = (ClearEditText) findViewById(R.id.et_userinfoname);
		rl_userinfoage = (RelativeLayout) findViewById(R.id.rl_userinfoage);
		rl_tel = (RelativeLayout) findViewById(R.id.rl_tel);
		tv_userinfotel = (TextView) findViewById(R.id.tv_userinfotel);
		tv_userinfodesc = (TextView) findViewById(R.id.tv_userinfodesc);
		tv_userinfonl = (TextView) findViewById(R.id.tv_userinfonl);
		tv_userinfosex = (TextView) findViewById(R.id.tv_userinfosex);

		ll_userinfo = (LinearLayout) findViewById(R.id.ll_userinfo);
		ce_userinfodesc = (ClearEditText) findViewById(R.id.ce_userinfodesc);
		btn_userinfoupload = (Button) findViewById(R.id.btn_userinfoupload);
		rl_xb = (RelativeLayout) findViewById(R.id.rl_xb);
		rl_userinfoage.setOnClickListener(this);
		rl_xb.setOnClickListener(this);
		iv_head.setOnClickListener(this);
		btn_userinfoupload.setOnClickListener(this);
		tv_userinfoname.setOnClickListener(this);
		ll_userinfo.setOnClickListener(this);
		rl_tel.setOnClickListener(this);
		tv_userinfodesc.setOnClickListener(this);
		iv_head.setOnClickListener(this);
		// The lists and focus listeners are ready before any click can open a popup or an edit
		// field.
		initAgeList();
		initSexList();
		setFocusChange();

		imageLoader = ImageLoader.getInstance();
		// Shows load_temp when the URI is empty or loading fails, caches in memory and on disc,
		// and decodes as RGB_565 (2 bytes per pixel instead of 4 for ARGB_8888), fading in over
		// 300 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.load_temp) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.load_temp) // 设置图片加载或解码过程中发生错误显示的图片
				.resetViewBeforeLoading(true)
				.cacheOnDisc(true)
				// 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		// From registration there is nothing stored yet, so a skip button leading to toMain is
		// shown instead of filling the fields. Otherwise the fields come from the stored JSON, not
		// from a network request.
		isRegister = getIntent().getBooleanExtra("isregister", false);
		if(isRegister){
			Button btn_right=(Button) findViewById(R.id.btn_titleright);
			btn_right.setText("跳过");
			btn_right.setVisibility(View.VISIBLE);
			btn_right.setOnClickListener(this);
		}else{
			String data=Utils.getuserData(this);
			parseData(data);
			
		}
			
	}

	@Override
	public void onClick(View v) {

		// Most branches call resetView first, so any open edit field is hidden and the keyboard
		// closed before another action starts.
		switch (v.getId()) {
		case R.id.ll_tback:
			finish();
			break;
		case R.id.ll_userinfo:
			resetView();
			break;
		case R.id.iv_userinfohead:// 设置头像 有2个选项一个是照相，一个是从图库选取
			resetView();

			showChoice();
			break;
		case R.id.tv_userinfoname:
			// Copies the label text into the edit field and swaps visibility. requestFocus then
			// fires the focus listener from setFocusChange, which opens the soft keyboard.
			setText(et_userinfoname,
					tv_userinfoname.getText().toString().trim());
			tv_userinfoname.setVisibility(View.GONE);
			et_userinfoname.setVisibility(View.VISIBLE);
			et_userinfoname.requestFocus();
			break;
		case R.id.rl_userinfoage:
			resetView();
			flag = flag_age;
			showDialog();
			break;
		case R.id.rl_xb:
			resetView();
			flag = flag_sex;
			showDialog();
			break;
		// The phone row only closes open editors; the phone number cannot be edited on this
		// screen.
		case R.id.rl_tel:
			resetView();
			break;
		case R.id.tv_userinfodesc:
			setText(ce_userinfodesc,
					tv_userinfodesc.getText().toString().trim());
			tv_userinfodesc.setVisibility(View.GONE);
			ce_userinfodesc.setVisibility(View.VISIBLE);
			ce_userinfodesc.requestFocus();
			break;
		case R.id.btn_titleright:
			resetView();
			// 点击返回首页
			toMain();
			break;
		case R.id.btn_userinfoupload:
			resetView();
			upload();
			break;
		default:
			break;
		}
	}

	/**
	 * Signed GET request: api_sign is the MD5 of token + timestamp + user id, and the timestamp is
	 * in whole seconds, so 12345678 ms gives "12345".
	 */
	public void getData() {
		command = GETDATA;
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.GET);
		nrc.requestUrl = "https://api.service.example/index.php";
		nrc.context = this;
		String usertoken = Utils.getUserToken(this);
		String userId = Utils.getUserId(this);
		String timestamp = System.currentTimeMillis() / 1000 + "";
		String apiSign = Utils.md5(usertoken + timestamp + userId);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "api");
		map.put("act", "getUserBaseInfo");
		map.put("user_id", userId);
		map.put("user_token", usertoken);
		map.put("api_sign", apiSign);
		map.put("timestamp", timestamp);
		nrc.map = map;
		getServer(this, nrc);

	}

	/**
	 * Reads the displayed labels, not the edit fields. onClick calls resetView before this so any
	 * open editor is closed first.
	 */
	public void upload() {
		command = UPLOAD;
		String username = tv_userinfoname.getText().toString().trim();
		String tempage = tv_userinfonl.getText().toString().trim();
		String desc = tv_userinfodesc.getText().toString().trim();
		String age = null;
		// Drops the last character, the 岁 suffix that every age label gets from initAgeList or
		// parseData, so "25岁" is sent as "25".
		if(!TextUtils.isEmpty(tempage)){
			age=tempage.substring(0, tempage.length() - 1);
		}

		// The progress dialog opened here is closed at the start of preccess, whatever the result.
		ShowDialog(this, "正在上传信息");
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.UPLOAD);
		nrc.requestUrl = "https://api.service.example/index.php";
		nrc.context = this;
		String usertoken = Utils.getUserToken(this);
		String userId = Utils.getUserId(this);
		String timestamp = System.currentTimeMillis() / 1000 + "";

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "api");
		map.put("act", "setUserInfo");
		map.put("user_id", userId);
		map.put("user_token", usertoken);
		map.put("api_sign", Utils.md5(usertoken + timestamp + userId));
		map.put("timestamp", timestamp);
		// Empty values are left out of the map rather than sent as blanks.
		if(username!= null && !username.equals("")){
			map.put("user_name", username);
		}
		if(age != null && !age.equals("")){
			map.put("age", age);
		}
		if(arg_sexid != null && !arg_sexid.equals("")){
			map.put("gender", arg_sexid);
		}
		if(desc != null && !desc.equals("")){
			map.put("person_sign", desc);
		}
		// The portrait entry carries a local file path and is added only when that file exists on
		// disk.
		if (headPath!=null && !headPath.equals("")) {
			File f=new File(headPath);
			if(f.exists()){
			map.put("portrait", headPath);
			}
		}
		nrc.map = map;
		getServer(this, nrc);
	}

	@Override
	public void preccess(Object res, boolean flag) {
		// flag false means the request itself failed. On true, res is cast to String and the JSON
		// "done" field decides the outcome. A "done" that is missing or neither "true" nor "false"
		// shows no message.
		dismissDialog();
		if (flag) {
			if (res != null) {
				JSONObject obj = Utils.parseFromJson((String) res);
				String result = Utils.getJsonString(obj, "done");
				if (result != null && result.equals("true")) {
					if (command.equals(GETDATA)) {
						dealData(obj);
					} else if (command.equals(UPLOAD)) {
						dealupload(obj);
					}

				} else if (result != null && result.equals("false")) {
					String msg = Utils.getJsonString(obj, "msg");
					// Falls back to a generic retry message when the server gives no "msg".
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

	private void dealupload(JSONObject obj) {
		// Replaces the stored user data with the whole reply, the same store that init reads
		// through parseData.
		ShowToast(this, "保存成功");
		Utils.setuserData(this, obj.toString());

	}


	private void dealData(JSONObject obj) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled capture, pick or crop stops here without changing headPath.
		if (resultCode == NONE)
			return;
		// 拍照
		if (requestCode == PHOTOHRAPH) {
			// Handled before the data null check because the photo is read from the file named by
			// ImageName, not from the returned intent.
			File picture = new File(Environment.getExternalStorageDirectory()
					+ "/zhaiyong/" + ImageName);
			startPhotoZoom(Uri.fromFile(picture));
		}

		if (data == null)
			return;

		// 读取相册缩放图片
		if (requestCode == PHOTOZOOM) {
			startPhotoZoom(data.getData());
		}
		// 处理结果
		if (requestCode == PHOTORESOULT) {
			// The crop request sets return-data, so the cropped bitmap arrives in the "data"
			// extra.
			Bundle extras = data.getExtras();
			if (extras != null) {
				Bitmap photo = extras.getParcelable("data");
				iv_head.setImageBitmap(photo);
				String name=getStringToday()+".jpg";
				boolean savebitmap=Utils.saveBitmap( photo, name);
				// headPath changes only when the save succeeds, so a failed save keeps the
				// previous picture path while the view still shows the new bitmap.
				if(savebitmap){
					headPath=Utils.getSDPath()+"/zhaiyong/"+ name;
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks the system crop activity for a 1:1 crop scaled to 150x150 and returned as a bitmap.
		// The result comes back with PHOTORESOULT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");

		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}


	public void showDialog() {
		View view = LayoutInflater.from(this)
				.inflate(R.layout.dialog, null);
		ListView lv = (ListView) view.findViewById(R.id.ll_prace);
		// The branch binds the matching list; each item click writes the label and the chosen
		// values, then closes menuWindow.
		if (flag.equals(flag_age)) {
			SimpleAdapter adapter = new SimpleAdapter(this, agelist,
					R.layout.item_sf, new String[] { "name" },
					new int[] { R.id.item_prace_name });
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					tv_userinfonl.setText(agelist.get(position).get("name"));
					arg_age = agelist.get(position).get("name");
					// menuWindow is assigned further down in this method, before the popup is
					// shown, so it is set by the time any item can be clicked.
					menuWindow.dismiss();
				}
			});
		} else if (flag.equals(flag_sex)) {
			SimpleAdapter adapter = new SimpleAdapter(this, sexlist,
					R.layout.item_sf, new String[] { "name" },
					new int[] { R.id.item_prace_name });
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					tv_userinfosex.setText(sexlist.get(position).get("name"));
					arg_sex = sexlist.get(position).get("name");
					arg_sexid = sexlist.get(position).get("sexid");
					menuWindow.dismiss();
				}
			});
		}

		menuWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable together with setOutsideTouchable lets a touch outside the popup
		// close it.
		menuWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置好参数之后再show
		menuWindow.setFocusable(true);
		menuWindow.setOutsideTouchable(true);
		menuWindow.update();
		// Centred over ll_userinfo, which must be attached to the window for showAtLocation to
		// work.
		menuWindow.showAtLocation(ll_userinfo, Gravity.CENTER, 0, 0);

	}

	public void initAgeList() {
		// Builds 120 entries, from "0岁" to "119岁".
		for (int i = 0; i < 120; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("name", i + "岁");
			agelist.add(map);
		}
	}

	public void initSexList() {

		// Only two entries are built, so SCREAT can never be chosen from the popup.
		HashMap<String, String> manItem = new HashMap<String, String>();
		manItem.put("sexid", MAN);
		manItem.put("name", "男");
		sexlist.add(manItem);
		HashMap<String, String> womanItem = new HashMap<String, String>();
		womanItem.put("sexid", WOMAN);
		womanItem.put("name", "女");
		sexlist.add(womanItem);
	}

	public void setFocusChange() {
		et_userinfoname.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On losing focus, the trimmed text goes back to the label and the editor is
				// hidden. On gaining focus, the soft keyboard is opened for the editor.
				if (!hasFocus) {
					tv_userinfoname.setVisibility(View.VISIBLE);
					String username = et_userinfoname.getText().toString()
							.trim();
					setText(tv_userinfoname, username);
					et_userinfoname.setVisibility(View.GONE);
				} else {
					InputMethodManager inputManager = (InputMethodManager) et_userinfoname
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(et_userinfoname, 0);
				}
			}

		});
		ce_userinfodesc.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					tv_userinfodesc.setVisibility(View.VISIBLE);
					String desc = ce_userinfodesc.getText().toString().trim();
					setText(tv_userinfodesc, desc);
					ce_userinfodesc.setVisibility(View.GONE);
				} else {
					InputMethodManager inputManager = (InputMethodManager) ce_userinfodesc
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(ce_userinfodesc, 0);
				}
			}

		});

	}

	/**
	 * Puts both labels back in view and hides their editors and the keyboard, used before any
	 * other action.
	 */
	public void resetView() {
		tv_userinfoname.setVisibility(View.VISIBLE);
		et_userinfoname.setVisibility(View.GONE);
		tv_userinfodesc.setVisibility(View.VISIBLE);
		ce_userinfodesc.setVisibility(View.GONE);
		hideSystemKeyBoard(this, et_userinfoname);

	}

	/**
	 * The order must match the switch in showChoice: index 0 opens the gallery (PHOTOZOOM), index
	 * 1 opens the camera (PHOTOHRAPH).
	 */
	private String[] items = new String[] { "选择本地图片", "拍照" };

	private void showChoice() {
		new AlertDialog.Builder(this)
				.setTitle("设置头像")
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						// "相册"
						case 0:
							// The picked image is not used directly; onActivityResult passes its
							// URI on to startPhotoZoom.
							Intent intent = new Intent(Intent.ACTION_PICK, null);
							intent.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							// 开启一个带有返回值的Activity，请求码为PHOTOZOOM
							startActivityForResult(intent, PHOTOZOOM);
							break;
						// "拍照"
						case 1:
							// The name is a second-resolution timestamp, so two captures within
							// the same second use the same file.
							ImageName = "/"+getStringToday() + ".jpg";
							Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(
											Environment.getExternalStorageDirectory()
													+ "/zhaiyong/", ImageName)));
							startActivityForResult(captureIntent, PHOTOHRAPH);
						
							break;

						default:
							break;
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				}).show();

	}

	/**
	 * 为了获取当前系统的日期与时间用来命名图片文件
	 */
	public static String getStringToday() {
		// Gives 14 digits in the form yyyyMMddHHmmss, in the device's time zone.
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		return formatter.format(currentTime);
	}

	public void parseData(String userdata) {
		JSONObject obj=Utils.parseFromJson(userdata);
		// All profile fields are read from the nested "retval" object of the stored JSON.
		JSONObject retval=Utils.getJsonObj(obj, "retval");
		String portrait=Utils.getJsonString(retval,"portrait");
		// Set before the empty check below, so an empty portrait also clears headPath.
		headPath = portrait;
		// 个人信息:
		String user_name=Utils.getJsonString(retval,"user_name");
		String gender=Utils.getJsonString(retval,"gender");
		String phone=Utils.getJsonString(retval,"phone");
		String age=Utils.getJsonString(retval, "age");
		String person_sign=Utils.getJsonString(retval,"person_sign");
		setText(tv_userinfoname, user_name);
		// Age and signature are skipped when empty or equal to the literal text "null". The phone
		// number is set without that check.
		if (!TextUtils.isEmpty(age) && !age.equals("null") && age != null) {
			setText(tv_userinfonl, age + "岁");
		}
		setText(tv_userinfotel, phone);

		if (!TextUtils.isEmpty(person_sign) && person_sign != null && !person_sign.equals("null")) {
			setText(tv_userinfodesc, person_sign);
		}

		// A gender other than the MAN or WOMAN code leaves the gender label unchanged.
		if (!TextUtils.isEmpty(gender) && gender.equals(MAN)) {
			setText(tv_userinfosex, "男");
		} else if (!TextUtils.isEmpty(gender) && gender.equals(WOMAN)) {
			setText(tv_userinfosex, "女");
		}
		if(portrait!=null && !portrait.equals("")){
			imageLoader.displayImage(portrait, iv_head, options, null);
		}

	}

	public void toMain() {
		Intent intent = new Intent(UserInfoActivity.this, MainActivity.class);
		startActivity(intent);
		// finish removes this screen, so pressing back from the main screen does not return here.
		finish();

	}
}
