/*
 * Lets a logged-in user publish a service listing. Taps on the form open pickers for the address,
 * service area, category and shop picture, and each result is stored in a field; the "完成" button
 * then checks those fields in a fixed order before sending one upload request. Both network
 * requests share the command field, which preccess reads to route the reply either to dealtype
 * (category list, then popup) or to dealData (success toast, then finish). The category list is
 * fetched on first use and cached in categary. The picture flow is a gallery pick or camera
 * capture, then a 150x150 square crop whose bitmap is saved, and its path is sent as portrait.
 */
package com.mz.zhaiyong.activity;

import android.app.AlertDialog;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.Netcallback;
import com.mz.zhaiyong.pub.Utils;
import com.mz.zhaiyong.view.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 发布服务
 */
public class ServicePushActivity extends BaseActivity implements
		View.OnClickListener, Netcallback {
	private TextView tv_title, tv_didian, tv_type, tv_selectreg;
	private LinearLayout btn_back, ll_all;
	private Button btn_titleright;
	private EditText et_explain, tv_name, tv_telphone, et_lianxiren;
	/**
	 * address, lat and lng are filled together from the address picker (request code 0), and ids
	 * and strarea from the service-area picker; all of them must be set before putData sends
	 * anything.
	 */
	private String address = null, ids = null, strarea = null,
			lat, lng;
	/**
	 * Cached category rows, each map holding "pid" (from cate_id) and "name" (from cate_name); it
	 * stays null until the first successful fetch, which decides whether a tap on the type field
	 * loads the list or only shows it.
	 */
	private List<HashMap<String, String>> categary = null;
	private PopupWindow menuWindow;
	/**
	 * command records which request is in flight, "cate" or "upload", because preccess is a single
	 * callback for both; cateId holds the pid of the chosen category.
	 */
	private String command, cateId = null;
	private String[] items = new String[] { "选择本地图片", "拍照" };// 创建item
	/**
	 * ImageName is set just before the camera is launched and reused when the photo returns, so
	 * capture and crop refer to the same file; headPath stays empty until a cropped bitmap has
	 * been saved.
	 */
	private String ImageName, headPath = "";
	public static final String IMAGE_UNSPECIFIED = "image/*";
	public static final int NONE = 0;
	/**
	 * Request codes for the picture flow: PHOTOHRAPH is the camera result that feeds the crop,
	 * PHOTOZOOM the gallery pick, and PHOTORESOULT the crop result.
	 */
	public static final int PHOTOHRAPH = 4;// 拍照
	public static final int PHOTOZOOM = 5; // 缩放
	public static final int PHOTORESOULT = 6;// 结果
	private CircleImageView iv_wm_shopimg;

	@Override
	void init() {
		setContentView(R.layout.activity_putservice);
		tv_title = (TextView) findViewById(R.id.tv_titletext);
		tv_title.setText("发布服务");
		btn_back = (LinearLayout) findViewById(R.id.ll_tback);
		btn_back.setOnClickListener(this);
		btn_back.setVisibility(View.VISIBLE);
		tv_didian = (TextView) findViewById(R.id.tv_didian);
		tv_didian.setOnClickListener(this);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_type.setOnClickListener(this);
		tv_name = (EditText) findViewById(R.id.tv_name);
		et_explain = (EditText) findViewById(R.id.et_explain);
		et_lianxiren = (EditText) findViewById(R.id.et_lianxiren);
		tv_telphone = (EditText) findViewById(R.id.tv_telphone);
		btn_titleright = (Button) findViewById(R.id.btn_titleright);
		btn_titleright.setVisibility(View.VISIBLE);
		btn_titleright.setText("完成");
		btn_titleright.setOnClickListener(this);
		tv_selectreg = (TextView) findViewById(R.id.tv_selectreg);
		tv_selectreg.setOnClickListener(this);
		ll_all = (LinearLayout) findViewById(R.id.ll_all);
		iv_wm_shopimg = (CircleImageView) findViewById(R.id.iv_wm_shopimg);
		iv_wm_shopimg.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_tback:
			finish();
			break;
		case R.id.tv_type:
			// The first tap fetches categories and the popup opens from dealtype once they arrive;
			// later taps reuse the cache without another request.
			if (null == categary)
				getCate();
			else
				showDialog();
			break;
		case R.id.tv_didian:
			// Request code 0 is what onActivityResult uses to recognise the address result.
			startActivityForResult(
					new Intent(ServicePushActivity.this,
							SerlectAddressActivity.class), 0);
			break;
		case R.id.iv_wm_shopimg:
			showChoice();
			break;
		case R.id.tv_selectreg:// 选择服务区
			// Request code 1 marks the service-area result.
			startActivityForResult(new Intent(ServicePushActivity.this,
					ServiceAreaActivity.class), 1);
			break;
		case R.id.btn_titleright:
			putData();
			break;
		}
	}

	/**
	 * Checks run in the order area, address, category, name, description, contact, phone; the
	 * first failure shows its toast and stops, so only one message appears per tap.
	 */
	public void putData() {
		// Set before validation, so command reads "upload" even when nothing is sent.
		command = "upload";
		if (TextUtils.isEmpty(strarea) || TextUtils.isEmpty(ids)) {
			ShowToast(this, "请选择服务区域");
		} else if (TextUtils.isEmpty(address)) {
			ShowToast(this, "请选择店铺地址");
		} else if (TextUtils.isEmpty(cateId)) {
			ShowToast(this, "请选择服务类型");
		} else {
			String name = tv_name.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				ShowToast(this, "请输入店名");
			} else {
				String desc = et_explain.getText().toString().trim();
				if (TextUtils.isEmpty(desc)) {
					ShowToast(this, "请输入服务介绍");
				} else {
					String lianxiren = et_lianxiren.getText().toString()
							.trim();
					if (TextUtils.isEmpty(lianxiren)) {
						ShowToast(this, "请输入联系人");
					} else {
						String phone = tv_telphone.getText().toString().trim();
						if (!Utils.checkPhone(phone)) {
							ShowToast(this, "请输入正确格式的电话");
						} else {
							String usertoken = Utils.getUserToken(this);
							String userId = Utils.getUserId(this);
							// Seconds since the epoch as a string, e.g. 1700000000123 ms becomes
							// "1700000000".
							String timestamp = (System.currentTimeMillis() / 1000)
									+ "";
							// The signature is md5 over token, timestamp and user id joined in
							// that order; the same timestamp and user id are sent alongside it.
							String apiSign = Utils.md5(usertoken + timestamp
									+ userId);// 签名
							NetRequestConstant nrc = new NetRequestConstant();
							// UPLOAD type is used because the map may carry a local file path
							// under portrait.
							nrc.setType(HttpRequestType.UPLOAD);
							nrc.requestUrl = "https://api.app-backend.example/index.php";
							nrc.context = this;
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("app", "zyservice");
							map.put("act", "add");
							map.put("lat", lat + "");
							map.put("lng", lng + "");
							map.put("service_name", name);
							map.put("cate_id", cateId);
							map.put("city_id", Utils.getCityId(this));
							map.put("description", desc);
							map.put("region_id", ids);
							map.put("user_name", lianxiren);
							map.put("phone_mob", phone);
							map.put("user_id", userId);
							map.put("user_token", usertoken);
							map.put("api_sign", apiSign);
							map.put("timestamp", timestamp);
							map.put("address", address);
							// portrait is added only when a saved picture file still exists;
							// otherwise the listing is sent without an image.
							if (null != headPath && !headPath.equals("")) {
								File f = new File(headPath);
								if (f.exists()) {
									map.put("portrait", headPath);
								}
							}
							nrc.map = map;
							getServer(ServicePushActivity.this, nrc);
						}
					}
				}
			}
		}
	}

	public void getCate() {
		// Marks the reply for dealtype; the loading dialog opened next is closed in preccess on
		// every outcome.
		command = "cate";
		ShowDialog(ServicePushActivity.this, "正在获取数据");
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.GET);
		nrc.requestUrl = "https://api.app-backend.example/index.php";
		nrc.context = this;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "zyservice");
		map.put("act", "getCate");
		nrc.map = map;
		getServer(ServicePushActivity.this, nrc);
	}

	@Override
	public void preccess(Object res, boolean flag) {
		// Dismissed first on every path, failures included, so the loading dialog never stays open
		// after a reply.
		dismissDialog();
		if (flag) {
			if (null != res) {
				JSONObject obj = Utils.parseFromJson((String) res);
				String result = Utils.getJsonString(obj, "done");
				// done is compared as a string; a reply whose done is neither "true" nor "false"
				// shows nothing.
				if (null != result && result.equals("true")) {
					if (command.equals("cate")) {
						dealtype(obj);
					} else if (command.equals("upload")) {
						dealData(obj);
					}
				} else if (null != result && result.equals("false")) {
					String msg = Utils.getJsonString(obj, "msg");
					if (TextUtils.isEmpty(msg)) {
						msg = "操作失败，请重试";
					}
					ShowToast(ServicePushActivity.this, msg);
				}
			} else {
				ShowToast(ServicePushActivity.this, "操作失败，请重试");
			}
		} else {
			ShowToast(ServicePushActivity.this, "对不起，获取数据失败，请检查您的网络");
		}
	}

	/**
	 * Turns retval into category rows, replaces the cache and opens the popup; a JSONException
	 * leaves the previous cache as it was and no popup appears.
	 */
	private void dealtype(JSONObject obj) {
		JSONArray array = Utils.getJsonArry(obj, "retval");
		if (null != obj) {
			List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			try {
				for (int i = 0; i < array.length(); i++) {
					JSONObject jobj = array.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("pid", Utils.getJsonString(jobj, "cate_id"));
					map.put("name", Utils.getJsonString(jobj, "cate_name"));
					list.add(map);
				}
				// Assigned only after the whole array has parsed, so a partly read list is never
				// cached.
				categary = list;
				showDialog();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 解析提交请求返回的数据
	 */
	private void dealData(JSONObject obj) {
		// Any done=true reply to the upload counts as success; nothing else in the reply is read.
		ShowToast(ServicePushActivity.this, "已成功提交，请等待审核");
		finish();
	}

	/**
	 * 显示PopupWindow窗口
	 */
	public void showDialog() {
		// 获取自定义布局文件dialog.xml的视图
		View view = LayoutInflater.from(this).inflate(R.layout.dialog, null);
		ListView lv = (ListView) view.findViewById(R.id.ll_prace);
		// Binds each row's "name" to item_prace_name; list positions match categary indexes, which
		// onItemClick relies on.
		SimpleAdapter adapter = new SimpleAdapter(this, categary,
				R.layout.item_sf, new String[] { "name" },
				new int[] { R.id.item_prace_name });
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				setText(tv_type, categary.get(position).get("name"));// 设置按钮文字
				// The value later sent as cate_id is the pid of the clicked row.
				cateId = categary.get(position).get("pid");
				menuWindow.dismiss();
			}
		});
		menuWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that the outside-touch setting below can dismiss the
		// popup.
		menuWindow.setBackgroundDrawable(new BitmapDrawable());
		menuWindow.setFocusable(true); // 设置PopupWindow可获得焦点
		menuWindow.setOutsideTouchable(true);// 设置PopupWindow之外可触摸
		menuWindow.update();
		// Shown centred over the root layout ll_all.
		menuWindow.showAtLocation(ll_all, Gravity.CENTER, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_OK:
			if (null != data && requestCode == 0) {
				address = data.getStringExtra("address");
				lat = data.getStringExtra("lat");
				lng = data.getStringExtra("lng");
				setText(tv_didian, address);
			}

			// 拍照返回
			if (requestCode == PHOTOHRAPH) {
				// The camera wrote to the path built in showChoice from ImageName, so no data
				// intent is needed; that file is handed to the crop.
				File picture = new File(Environment
						.getExternalStorageDirectory()
						+ "/zhaiyong/" + ImageName);
				startPhotoZoom(Uri.fromFile(picture));
			}

			if (data != null) {
				// 读取相册缩放图片
				if (requestCode == PHOTOZOOM) {
					startPhotoZoom(data.getData());

				}
				// 处理结果
				if (requestCode == PHOTORESOULT) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						Bitmap photo = extras.getParcelable("data");
						iv_wm_shopimg.setImageBitmap(photo);
						// The file name is the 14-digit timestamp from getStringToday plus ".jpg".
						String name = getStringToday() + ".jpg";
						// headPath changes only when the save succeeds, so a failed save keeps the
						// previous picture path.
						if (Utils.saveBitmap(photo, name))
							headPath = Utils.getSDPath() + "/zhaiyong/" + name;
					}
				}
			}
			break;
		// The service-area result is read from the "id" and "area" extras when both resultCode and
		// requestCode are 1.
		case 1:
			if (null != data && requestCode == 1) {
				ids = data.getStringExtra("id");
				strarea = data.getStringExtra("area");
				setText(tv_selectreg, strarea);
			}
			break;
		case PHOTOHRAPH:
			File picture = new File(Environment.getExternalStorageDirectory()
					+ "/zhaiyong/" + ImageName);
			startPhotoZoom(Uri.fromFile(picture));
			break;

		case PHOTOZOOM:
			startPhotoZoom(data.getData());
			break;

		case PHOTORESOULT:
			Bundle extras = data.getExtras();
			if (extras != null) {
				Bitmap photo = extras.getParcelable("data");
				iv_wm_shopimg.setImageBitmap(photo);
				String name = getStringToday() + ".jpg";
				if (Utils.saveBitmap(photo, name))
					headPath = Utils.getSDPath() + "/zhaiyong/" + name;
				else
					ShowToast(this, "图片存储失败");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A two-item dialog: item 0 opens the gallery picker with PHOTOZOOM, and item 1 opens the
	 * camera with PHOTOHRAPH, writing into the zhaiyong folder on external storage under
	 * ImageName.
	 */
	private void showChoice() {
		new AlertDialog.Builder(this)
				.setTitle("设置店铺图片")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intent = new Intent(Intent.ACTION_PICK, null);
							intent.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									IMAGE_UNSPECIFIED);
							startActivityForResult(intent, PHOTOZOOM);
							break;

						case 1:
							// ImageName starts with "/" because it is appended to the directory
							// both here and in onActivityResult.
							ImageName = "/" + getStringToday() + ".jpg";
							Intent captureIntent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							captureIntent.putExtra(
									MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(Environment
											.getExternalStorageDirectory()
											+ "/zhaiyong/", ImageName)));
							startActivityForResult(captureIntent, PHOTOHRAPH);
							break;

						default:
							break;
						}
					}

				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * 使用当前系统时间作为上传图片的名称
	 */
	public static String getStringToday() {
		Date currentTime = new Date();
		// Yields 14 digits ending in hour, minute and second, e.g. 12:05:09 ends in "120509"; two
		// calls within the same second give the same name.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		return formatter.format(currentTime);
	}

	// 裁剪
	public void startPhotoZoom(Uri uri) {

		// Asks the crop activity for a 1:1 crop scaled to 150x150 with return-data true, so the
		// bitmap comes back in the "data" extra that is read under PHOTORESOULT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}
}
