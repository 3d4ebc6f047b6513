/*
 * Shows the server's area list as a letter-grouped list with a pinned location row on top, and
 * returns the chosen city. initViews wires the side letter bar, list, floating group header and
 * search box, then getData requests the areas. preccess passes a done=true reply to dealData,
 * which builds the sorted list and only then starts location. The location listener replaces row 0
 * with the detected city, taking the platform id when a listed city has the same name. Picking a
 * row saves its name and id through Utils and returns them as cityId and cityname.
 */
package com.mz.zhaiyong.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.mz.zhaiyong.R;
import com.mz.zhaiyong.adapter.SortGroupMemberAdapter;
import com.mz.zhaiyong.bean.GroupMemberBean;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.Netcallback;
import com.mz.zhaiyong.pub.CharacterParser;
import com.mz.zhaiyong.pub.CityPaser;
import com.mz.zhaiyong.pub.PinyinComparator;
import com.mz.zhaiyong.pub.Utils;
import com.mz.zhaiyong.view.ClearEditText;
import com.mz.zhaiyong.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 选择城市
 */
public class SelectcityActivity extends BaseActivity implements Netcallback, SectionIndexer{
	private ClearEditText mClearEditText;
	private LinearLayout titleLayout;
	private TextView title;
	private TextView tvNofriends;
	private TextView tv;
	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private SortGroupMemberAdapter adapter;
	private CharacterParser characterParser;
	private List<GroupMemberBean> SourceDateList;
	private PinyinComparator pinyinComparator;
	/**
	 * Compared with XIAOQU in dealData to switch the title to the residential-area wording.
	 */
	private String command=null;
	private String XIAOQU="XIAOQU";
	private String CITY="CITY";
	// GPS
	private LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Starting at -1 makes the first onScroll call always reset the header margin and text.
	 */
	private int lastFirstVisibleItem = -1;
	@Override
	void init() {
		setContentView(R.layout.activity_selectcity);
		initViews();
	}
	/**
	 * 初始化控件
	 */
	private void initViews() {
		// The client is created here but started only in getstartgps, after the list exists, and
		// it is stopped in onDestroy.
		mLocClient = new LocationClient(this);
		tv=(TextView)findViewById(R.id.tv_titletext);
		tv.setText("选择城市");
		titleLayout=(LinearLayout)findViewById(R.id.title_layout);
		title=(TextView)findViewById(R.id.title_layout_catalog);
		tvNofriends=(TextView)findViewById(R.id.title_layout_no_friends);
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		sideBar=(SideBar)findViewById(R.id.sidrbar);
		dialog=(TextView)findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				if(s!=null&&adapter!=null){
					// The touched letter's first char serves as the section code; the adapter
					// gives the first row in that group.
					int position = adapter.getPositionForSection(s.charAt(0));
					if(position != 0){//不滚到0位置上，0位置一直显示“正在定位”
						// -1 means no city falls under that letter, so the list stays where it is.
						if(position != -1){
							sortListView.setSelection(position);
						}
					}
				}

			}
		});
		//ListView的内容是排序好的a-z
		sortListView=(ListView)findViewById(R.id.country_lvcountry);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				GroupMemberBean bean=(GroupMemberBean)adapter.getItem(position);
				// Id "-1" marks the location row while it has no platform id (still locating,
				// failed, or a city the server does not list), so it cannot be chosen.
				if(bean.getId().equals("-1")){
					ShowToast(SelectcityActivity.this, "请手动选择城市");
				}else{
					Intent intent=new Intent();
					intent.putExtra("cityId", bean.getId());
					intent.putExtra("cityname", bean.getName());
					// The choice is stored through Utils so it outlives this screen, then returned
					// to the caller.
					Utils.setCityName(SelectcityActivity.this, bean.getName());
					Utils.setCityId(SelectcityActivity.this, bean.getId());
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		//根据ListView的滑动位置更新顶部悬浮的分组标题
		sortListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Section codes are the char value of a row's first sort letter, e.g. 'B' gives
				// 66; nextSecPosition equals firstVisibleItem + 1 only when the next row opens a
				// new group.
				int section = getSectionForPosition(firstVisibleItem);
				int nextSection = getSectionForPosition(firstVisibleItem + 1);
				int nextSecPosition = getPositionForSection(nextSection);
				// The margin reset and title change run only when the top row changes, not on
				// every scroll callback.
				if (firstVisibleItem != lastFirstVisibleItem) {  
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
					params.topMargin = 0;  
					titleLayout.setLayoutParams(params);
					if(SourceDateList!=null){
						// Maps section to the first row of that group and shows that row's letter
						// in the header.
						title.setText(SourceDateList.get(getPositionForSection(section)).getSortLetters()); 
					}
				}  
				if (nextSecPosition == firstVisibleItem + 1) {  
					View childView = view.getChildAt(0);  
					if (childView != null) {
						int titleHeight = titleLayout.getHeight();
						int bottom = childView.getBottom();  
						ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();  
						// Example: header height 40 and the top row's bottom at 25 give topMargin
						// -15, so the header slides up as the next group's first row reaches it.
						if (bottom < titleHeight) {
							float pushedDistance = bottom - titleHeight;  
							params.topMargin = (int) pushedDistance;  
							titleLayout.setLayoutParams(params);
						} else {  
							if (params.topMargin != 0) {  
								params.topMargin = 0;  
								titleLayout.setLayoutParams(params);
							}  
						}  
					}  
				}  
				lastFirstVisibleItem = firstVisibleItem;  
			}
		});
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// The floating header is hidden while typing; filterData shows it again only when
				// the text becomes empty.
				titleLayout.setVisibility(View.GONE);
				filterData(s.toString());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		getData();
	}

	private void setupListview(List<Map<String, String>> list) {
		SourceDateList =filledData(list);
		// Sorting happens before the placeholder is added, so the locating row always starts at
		// index 0 whatever its sort letter.
		Collections.sort(SourceDateList, pinyinComparator);
		GroupMemberBean sortModel = new GroupMemberBean();
		sortModel.setName("正在定位");
		sortModel.setSortLetters("定位的城市");
		sortModel.setId("-1");
		SourceDateList.add(0,sortModel);
		adapter=new SortGroupMemberAdapter(this, SourceDateList);
		sortListView.setAdapter(adapter);

	}
	/**
	 * 填充数据，把字符串转化成bean模型，并且转换成拼音
	 * @param list
	 * @return
	 */
	private List<GroupMemberBean> filledData(List<Map<String, String>> list) {
		List<GroupMemberBean> mSortList = new ArrayList<GroupMemberBean>();
		for (int i = 0; i < list.size(); i++) {
			Map<String, String> map=list.get(i);
			GroupMemberBean sortModel = new GroupMemberBean();
			sortModel.setName(map.get("name"));
			sortModel.setId(map.get("id"));
			String pinyin = characterParser.getSelling(map.get("name"));
			// Only the first letter of the converted spelling is kept, e.g. a spelling starting
			// with "b" puts the city under B; anything not A–Z goes to a separate non-letter
			// group.
			String sortString = pinyin.substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("定位所在城市");
			}
			mSortList.add(sortModel);
		}
		return mSortList;
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * @param filterStr
	 */
	private void filterData(String filterStr){
		// 数据尚未加载完成
		if(SourceDateList==null||adapter==null){
			return;
		}
		List<GroupMemberBean> filterDateList = new ArrayList<GroupMemberBean>();
		if(TextUtils.isEmpty(filterStr)){
			// Empty text reuses the full list, location row included; otherwise a row matches when
			// its name contains the text or its converted spelling starts with it.
			filterDateList = SourceDateList;
			tvNofriends.setVisibility(View.GONE);
			titleLayout.setVisibility(View.VISIBLE);
		}else{
			filterDateList.clear();
			for(GroupMemberBean sortModel : SourceDateList){
				String name = sortModel.getName();
				if(name.indexOf(filterStr) != -1 || characterParser.getSelling(name).startsWith(filterStr)){
					filterDateList.add(sortModel);
				}
			}
		}

		// Results are re-sorted before display, and the empty-result label follows their size.
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
		if(filterDateList.size()==0){
			tvNofriends.setVisibility(View.VISIBLE);
		}else{
			tvNofriends.setVisibility(View.GONE);
		}
	}
	@Override
	public Object[] getSections() {
		// No section objects are offered; this activity uses only the position/section mapping
		// below.
		return null;
	}
	@Override
	public int getSectionForPosition(int position) {
		if(SourceDateList!=null&&SourceDateList.size()!=0){
			// Returns the char code of the row's first sort letter; with no data the answer is 0.
			return SourceDateList.get(position).getSortLetters().charAt(0);
		}
		return 0;
	}
	@Override
	public int getPositionForSection(int section) {
		if(SourceDateList!=null&&SourceDateList.size()!=0){
			for (int i = 0; i < SourceDateList.size(); i++) {
				String sortStr = SourceDateList.get(i).getSortLetters();
				// The stored letter is upper-cased before comparing with the section code; no data
				// gives 0 and no matching row gives -1.
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
		}else{
			return 0;
		}
		return -1;
	}

	@Override
	public void preccess(Object res, boolean flag) {
		dismissDialog();
		if(flag){
			if(res!=null){
				JSONObject obj =Utils.parseFromJson((String)res);
				String result =Utils.getJsonString(obj, "done");
				if(result!=null&&result.equals("true")){
					dealData(obj);
				}else if(result!=null&&result.equals("false")){
					String msg=Utils.getJsonString(obj, "msg");
					if(TextUtils.isEmpty(msg)){
						msg="获取失败";
					}
					ShowToast(this, msg);
				}
			}else{
				ShowToast(this, "操作失败，请重试");
			}
		}else{
			ShowToast(this, "对不起，获取数据失败，请检查您的网络");
		}
	}
	public void getData(){
		ShowDialog(this, "正在获取数据");
		NetRequestConstant nrc =new NetRequestConstant();
		nrc.setType(HttpRequestType.GET);
		nrc.requestUrl="https://api.app.example/index.php";
		nrc.context=this;
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("app", "api");
		// Unlike the address requests, this call carries no user token or signature.
		map.put("act", "getArea");
		nrc.map=map;
		getServer(this, nrc);
	}
	public void dealData(JSONObject obj){
		CityPaser paser=new CityPaser();
		List<Map<String, String>> list=paser.paserResult(obj);
		setupListview(list);
		if(command!=null&&command.equals(XIAOQU)){
			tv.setText("选择小区");
		}
		// Location starts only after setupListview, because the listener edits SourceDateList and
		// the adapter.
		getstartgps();
	}
	public void getstartgps(){
		mLocClient.registerLocationListener(myListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Coordinates come in the bd09ll system, and the "all" address type asks for the address
		// and city fields the listener reads.
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000);
		option.setAddrType("all");
		option.setOpenGps(true);
		option.setScanSpan(1);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	public class MyLocationListenner implements BDLocationListener {
		public void onReceivePoi(BDLocation poiLocation) {
		}
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Coordinates and address are saved through Utils on every fix, even when no city is
			// resolved.
			if (location != null) {
				double longitude = location.getLongitude();
				double latitude = location.getLatitude();
				String address=location.getAddrStr();
				Utils.setLon(SelectcityActivity.this,""+longitude);
				Utils.setLAT(SelectcityActivity.this, ""+latitude);
				Utils.setAddress(SelectcityActivity.this, address);
				String city=location.getCity();
				if(city!=null){
					GroupMemberBean gpsbean=new GroupMemberBean();
					gpsbean.setName(city);
					gpsbean.setId("-1");
					gpsbean.setSortLetters("定位的城市");
					/**
					 * 当定位出来的城市在平台存在时，取出平台的ID,配置
					 */
					for (GroupMemberBean bean : SourceDateList) {
						if(bean.getName().equals(city)){
							gpsbean.setId(bean.getId());
							gpsbean.setSortLetters("定位的城市");
							break;
						}
					}
					// Row 0 always holds the location entry, so it is replaced rather than a new
					// row being inserted.
					SourceDateList.remove(0);
					SourceDateList.add(0,gpsbean);
					adapter.updateListView(SourceDateList);
				}else{
					GroupMemberBean gpsbean=new GroupMemberBean();
					gpsbean.setName("定位失败，请手动选择城市");
					gpsbean.setId("-1");
					gpsbean.setSortLetters("定位到的城市");
					SourceDateList.remove(0);
					SourceDateList.add(0,gpsbean);
					adapter.updateListView(SourceDateList);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Stopping the client here keeps location updates from reaching the listener after the
		// screen is gone.
		mLocClient.stop();
		super.onDestroy();
	}
}
