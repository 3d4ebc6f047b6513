/*
 * Personal-center screen: on creation it builds the menu rows, hides the store-only rows according
 * to stored flags and fetches the user profile from the server. On every resume it redraws the
 * name, points and avatar from the profile JSON cached through Utils. Both network requests go
 * through getServer and come back in preccess. preccess tells the two replies apart only by the
 * shared command field, so each request must set that field before it is sent. Menu taps open
 * other activities, run an update check, show the user agreement, dial the hotline or log out
 * after a confirmation.
 */
package com.mz.zhaiyong.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.Netcallback;
import com.mz.zhaiyong.pub.Utils;
import com.mz.zhaiyong.view.UpdateManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PersonnalActivity extends BaseActivity implements
        View.OnClickListener, Netcallback {
    private RelativeLayout rl_kfzx, btn_logout, btn_modify,
            rl_hasbout, rl_aboutus, rl_mybusiness, rl_iwantshop, rl_usercheck, rl_dishoporder,
            rl_mywmshoplist;
    private LinearLayout ll_login, ll_touserdata;
    private RelativeLayout rl_update, rl_suggest;
    private TextView tv_username, tv_jf;
    private ImageView iv_selfimg, iv_arright, iv_disshopdivi;
    private String portrait;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Holds the installed versionCode as text; init replaces the default with the real value, and
     * updateVersion sends it as the code parameter.
     */
    private String versioncode = "1";
    private String GETUSERINFO = "getuserinfo";
    private String UPDATEVERSION = "updateversion";
    /**
     * Tag of the most recently sent request; preccess reads it to choose how to handle whichever
     * reply arrives, so a second request sent before the first reply returns makes that reply be
     * handled as the second kind.
     */
    private String command = "getuserinfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init runs before super.onCreate, so the layout, views and listeners already exist when
        // the base class's onCreate runs.
        init();
        super.onCreate(savedInstanceState);
    }

    @Override
    void init() {
        setContentView(R.layout.main_tab_04);

        ((TextView) findViewById(R.id.tv_titletext)).setText("个人中心");
        ll_login = (LinearLayout) findViewById(R.id.ll_persondata);
        ll_login.setOnClickListener(this);
        tv_username = (TextView) findViewById(R.id.tv_selflogin);
        iv_arright = (ImageView) findViewById(R.id.iv_arright);
        tv_jf = (TextView) findViewById(R.id.tv_personname);
        rl_dishoporder = (RelativeLayout) findViewById(R.id.rl_dishoporderr);
        btn_logout = (RelativeLayout) findViewById(R.id.btn_logout);
        iv_selfimg = (ImageView) findViewById(R.id.iv_selfimg);
        iv_disshopdivi = (ImageView) findViewById(R.id.iv_disshopdivi);
        rl_update = (RelativeLayout) findViewById(R.id.rl_update);
        rl_iwantshop = (RelativeLayout) findViewById(R.id.rl_iwantshop);
        ll_touserdata = (LinearLayout) findViewById(R.id.ll_touserdata);
        rl_kfzx = (RelativeLayout) findViewById(R.id.rl_kfzx);
        btn_modify = (RelativeLayout) findViewById(R.id.btn_modify);
        rl_usercheck = (RelativeLayout) findViewById(R.id.rl_usercheck);
        rl_hasbout = (RelativeLayout) findViewById(R.id.rl_hasbout);
        rl_mybusiness = (RelativeLayout) findViewById(R.id.rl_mybusiness);
        rl_aboutus = (RelativeLayout) findViewById(R.id.rl_aboutus);
        rl_suggest = (RelativeLayout) findViewById(R.id.rl_suggest);
        rl_mywmshoplist = (RelativeLayout) findViewById(R.id.rl_mywmshoplist);
        rl_mywmshoplist.setOnClickListener(this);
        rl_dishoporder.setOnClickListener(this);
        iv_arright.setOnClickListener(this);
        rl_suggest.setOnClickListener(this);
        rl_kfzx.setOnClickListener(this);
        rl_aboutus.setOnClickListener(this);
        rl_mybusiness.setOnClickListener(this);
        btn_modify.setOnClickListener(this);
        rl_hasbout.setOnClickListener(this);
        rl_update.setOnClickListener(this);
        rl_iwantshop.setOnClickListener(this);
        rl_usercheck.setOnClickListener(this);
        btn_logout.setOnClickListener(this);
        iv_selfimg.setOnClickListener(this);
        ll_touserdata.setOnClickListener(this);
        // getVersioncode falls back to 1 when the package lookup fails, so this string is never
        // empty.
        versioncode = getVersioncode() + "";
        imageLoader = ImageLoader.getInstance();
        // Display options for the avatar: the app icon shows for an empty or failed URL, the view
        // is cleared before each load, and bitmaps are cached in memory and on disk as RGB_565
        // with a 300 ms fade-in.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.icon)
                .showImageOnFail(R.drawable.icon).resetViewBeforeLoading(true)
                .cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300)).build();
        // The store-order row and its divider are shown or hidden together, so a divider is never
        // left visible without its row.
        if (Utils.getHasStore(this)) {
            rl_dishoporder.setVisibility(View.VISIBLE);
            iv_disshopdivi.setVisibility(View.VISIBLE);
        } else {
            rl_dishoporder.setVisibility(View.GONE);
            iv_disshopdivi.setVisibility(View.GONE);
        }
        if (Utils.getKC(this)) {
            rl_mywmshoplist.setVisibility(View.VISIBLE);
        } else {
            rl_mywmshoplist.setVisibility(View.GONE);
        }
        // The profile fetch starts on every creation, whatever the login state, and its reply
        // lands in preccess.
        getUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to this screen, so a login or logout made elsewhere shows here
        // without recreating the activity.
        if (Utils.getHasLogined(this)) {
            btn_logout.setVisibility(View.VISIBLE);
            setText(tv_username, Utils.getUserName(this));
            // Once the user is logged in, the header row stops opening the login screen.
            ll_login.setClickable(false);
            String userdata = Utils.getuserData(this);
            if (!TextUtils.isEmpty(userdata)) {
                // Re-parses the reply that dealuserinfo cached, so points, name and avatar appear
                // without waiting for the network.
                JSONObject obj = Utils.parseFromJson(userdata);
                dealuserinfoResum(obj);
            }
        } else {
            btn_logout.setVisibility(View.INVISIBLE);
            setText(tv_username, "登录/注册");
        }

    }

    /**
     * Routes taps by view id; the avatar, the user-data row and the arrow all open the same
     * UserInfoActivity.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_mybusiness:
                intoMyBusiness();
                break;
            case R.id.ll_persondata:
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_selfimg:
                Intent headIntent = new Intent(this, UserInfoActivity.class);
                startActivity(headIntent);
                break;
            case R.id.ll_touserdata:
                Intent userDataIntent = new Intent(this, UserInfoActivity.class);
                startActivity(userDataIntent);
                break;
            case R.id.iv_arright:
                Intent arrowIntent = new Intent(this, UserInfoActivity.class);
                startActivity(arrowIntent);
                break;
            case R.id.rl_dishoporderr:
                Intent toDili = new Intent(this, DiliShopListActivity.class);
                startActivity(toDili);
                break;
            case R.id.rl_mywmshoplist:
                toWmAllorder();
                break;
            case R.id.rl_iwantshop:
                intowantshop();
                break;
            case R.id.rl_hasbout:
                intoMyhasbout();
                break;
            case R.id.rl_update:
                updateVersion();
                break;
            case R.id.rl_usercheck:
                showUser();
                break;
            case R.id.rl_suggest:
                intosuggest();
                break;
            case R.id.rl_kfzx:
                // ACTION_CALL places the call directly instead of opening the dialer, which on
                // Android needs the CALL_PHONE permission.
                callPhone("4000000000");
                break;
            case R.id.rl_aboutus:
                intoAboutUs();
                break;
            case R.id.btn_modify:
                tomodify();
                break;
            case R.id.btn_logout:
                logout();
                break;
            default:
                break;
        }
    }

    private void toWmAllorder() {
        Intent intent = new Intent(this, WmShopOrderListActivity.class);
        startActivity(intent);
    }

    private void tomodify() {
        Intent intent = new Intent(this, ModidyPwdActivity.class);
        startActivity(intent);

    }

    private void intoAboutUs() {
        Intent intent = new Intent(this, AboutUsActivity.class);
        startActivity(intent);
    }

    private void intosuggest() {
        Intent intent = new Intent(this, SuggestActivity.class);
        startActivity(intent);
    }

    public void intoShopcart() {
        Intent intent = new Intent(this, ShopCartActivity.class);
        startActivity(intent);
    }

    public void intowantshop() {
        Intent intent = new Intent(this, AddShopActivity.class);
        startActivity(intent);
    }

    public void intoMyhasbout() {
        Intent intent = new Intent(this, HasBuyActivity.class);
        startActivity(intent);
    }

    public void intoMyBusiness() {
        Intent intent = new Intent(this, MyOrderActivity.class);
        startActivity(intent);
    }

    /**
     * The progress dialog shown here is closed by dismissDialog at the top of preccess, whatever
     * the outcome.
     */
    public void updateVersion() {
        command = UPDATEVERSION;
        ShowDialog(this, "正在检测新版本");
        NetRequestConstant nrc = new NetRequestConstant();
        nrc.setType((HttpRequestType.GET));
        nrc.requestUrl = "https://api.app.example/index.php";
        nrc.context = this;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("app", "api");
        map.put("act", "version");
        map.put("code", versioncode);
        nrc.map = map;
        getServer(this, nrc);
    }

    /**
     * Signs the request with the MD5 of the token, the timestamp and the user id, concatenated in
     * that order. For example, token "abc", time 1000 and id "42" give md5("abc100042"). The order
     * of the pieces and the use of seconds are both part of the signed string.
     */
    public void getUserInfo() {
        command = GETUSERINFO;
        NetRequestConstant nrc = new NetRequestConstant();
        nrc.setType((HttpRequestType.GET));
        nrc.requestUrl = "https://api.app.example/index.php";
        nrc.context = this;
        String usertoken = Utils.getUserToken(this);
        String userId = Utils.getUserId(this);
        // Integer division turns milliseconds into whole seconds before the value is converted to
        // text.
        String timestamp = System.currentTimeMillis() / 1000 + "";
        String secret = usertoken + timestamp + userId;
        String apiSign = Utils.md5(secret);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("app", "api");
        map.put("act", "getinfo");
        map.put("user_id", userId);
        map.put("user_token", usertoken);
        map.put("api_sign", apiSign);
        map.put("timestamp", timestamp);
        nrc.map = map;
        getServer(this, nrc);
    }

    public void showUser() {
        Dialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("用户协议")
                .setMessage(getResources().getString(R.string.usercheck))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton("确定", null).create();
        alertDialog.show();
    }

    /**
     * flag false means the request itself failed. flag true with a null body is treated as a
     * failure too. A body whose done is neither "true" nor "false" is dropped without any message.
     */
    @Override
    public void preccess(Object res, boolean flag) {
        dismissDialog();
        if (flag) {
            if (res != null) {
                JSONObject obj = Utils.parseFromJson((String) res);
                String result = Utils.getJsonString(obj, "done");
                if (result != null && result.equals("true")) {
                    if (command.equals(GETUSERINFO)) {
                        dealuserinfo(obj);
                    } else if (command.equals(UPDATEVERSION)) {
                        JSONObject ret = Utils.getJsonObj(obj, "retval");
                        boolean isnew = Utils.getJsonBoolean(ret, "is_new");
                        // When is_new is true, download_url from retval is handed to
                        // UpdateManager.checkUpdateInfo; when it is false, the user only gets a
                        // toast.
                        if (isnew) {
                            String downloadUrl = Utils.getJsonString(ret,
                                    "download_url");
                            UpdateManager manager = new UpdateManager(this,
                                    downloadUrl);
                            manager.checkUpdateInfo();
                        } else {
                            ShowToast(this, "暂无新版本");
                        }
                    }
                } else if (result != null && result.equals("false")) {
                    // A failed profile fetch stays silent, so a logged-out user opening the screen
                    // sees no error. Only a failed update check shows the server's msg, or a
                    // default text when msg is empty.
                    if (!command.equals(GETUSERINFO)) {
                        String msg = Utils.getJsonString(obj, "msg");
                        if (TextUtils.isEmpty(msg)) {
                            msg = "操作失败，请重试";
                        }
                        ShowToast(this, msg);
                    }
                }
            } else {
                ShowToast(this, "操作失败，请重试");
            }
        } else {
            ShowToast(this, "对不起，获取数据失败，请检查您的网络");
        }
    }

    /**
     * Caches the whole reply for onResume before drawing it. It loads portrait exactly as
     * received, while dealuserinfoResum prefixes it with the server address.
     */
    private void dealuserinfo(JSONObject obj) {
        Utils.setuserData(this, obj.toString());
        JSONObject ret = Utils.getJsonObj(obj, "retval");
        int jifen = Utils.getJsonInt(ret, "integrate");
        tv_jf.setText("积分：" + jifen);
        portrait = Utils.getJsonString(ret, "portrait");

        String user_name = Utils.getJsonString(ret, "user_name");
        if (!TextUtils.isEmpty(user_name)) {
            setText(tv_username, user_name);
        }
        if (!TextUtils.isEmpty(portrait)) {
            imageLoader.displayImage(portrait, iv_selfimg, options, null);
        }
    }

    /**
     * The portrait field holds the last avatar path seen, and the avatar reloads only when the
     * cached path differs from it. Field "a.jpg" with cache "b.jpg": the field becomes "b.jpg" and
     * the image reloads. An empty field with cache "b.jpg": the field takes "b.jpg" first, the
     * paths then match, and nothing loads here.
     */
    private void dealuserinfoResum(JSONObject obj) {
        Utils.setuserData(this, obj.toString());
        JSONObject ret = Utils.getJsonObj(obj, "retval");
        int jifen = Utils.getJsonInt(ret, "integrate");
        tv_jf.setText("积分：" + jifen);
        String user_name = Utils.getJsonString(ret, "user_name");
        if (!TextUtils.isEmpty(user_name)) {
            setText(tv_username, user_name);
        }
        String temphead = Utils.getJsonString(ret, "portrait");
        // Turns null into an empty string so the equals calls below cannot throw.
        if (portrait == null) {
            portrait = "";
        }
        if (portrait.equals("")) {
            portrait = temphead;
        }
        // Reload the avatar only when the stored portrait changed
        if (!TextUtils.isEmpty(portrait)) {
            if (!portrait.equals(temphead)) {
                portrait = temphead;
                imageLoader.displayImage("https://api.app.example//" + portrait,
                        iv_selfimg, options, null);
            }
        }
    }

    /**
     * Returns the installed versionCode, or 1 if PackageManager cannot find this package.
     */
    private int getVersioncode() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo;
        int version = 1;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            version = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Time of the last back press that showed the exit hint; starting at 0 makes the first press
     * always show it.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Two back presses within 2000 ms finish the activity and end the process. A slower
            // second press shows the hint again and restarts the window, and returning true keeps
            // the base class from handling the key.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void callPhone(String strMobile) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                + strMobile));
        startActivity(intent);
    }

    /**
     * Confirming clears the login flag and sets the stored token to null, then opens the login
     * screen and finishes this one; cancelling only closes the dialog.
     */
    public void logout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage("您确定要注销登录吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Utils.setHasLogined(PersonnalActivity.this, false);
                Utils.setRMtoken(PersonnalActivity.this, null);
                Intent intent = new Intent(PersonnalActivity.this,
                        LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }
}
