/*
 * Shows six tabs of community information for the area named by Utils.getXiaoQuName, all filled
 * from one property request. initView wires the title, the back button and the tab strips, then
 * starts the background GetData task. Its onPostExecute parses the response and hands it to
 * dealPaser, which fills the shared CommonBean lists and the payment maps and only then builds the
 * fragments and the pager adapter. Tab clicks and page swipes use the same indexes 0 to 5, so the
 * order of mFragments must match the order of tab_one to tab_six. A failed or "false" response
 * shows a toast or the no-data view instead.
 */
package com.mz.zhaiyong.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.bean.CommonBean;
import com.mz.zhaiyong.fragment.HonorFragment;
import com.mz.zhaiyong.fragment.LoveOfferFragment;
import com.mz.zhaiyong.fragment.NewsFragment;
import com.mz.zhaiyong.fragment.PaymoneyFragment;
import com.mz.zhaiyong.fragment.StreetFragment;
import com.mz.zhaiyong.fragment.WuyeNotivationFragment;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.NetUtil;
import com.mz.zhaiyong.pub.CommonPaser;
import com.mz.zhaiyong.pub.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SelfWuyeActivity extends FragmentActivity implements View.OnClickListener{
	private LinearLayout btn_back;
	private LinearLayout tab_one;
	private LinearLayout tab_two;
	private LinearLayout tab_three;
	private LinearLayout tab_four;
	private LinearLayout tab_five;
	private LinearLayout tab_six;
	private TextView tv_title;
	private ViewPager mViewPager;	
	private FragmentPagerAdapter mAdapter;	
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private List<CommonBean> notice_wuyelist = new ArrayList<CommonBean>();
	private List<CommonBean> pay_list = new ArrayList<CommonBean>();
	private List<CommonBean> news_list = new ArrayList<CommonBean>();
	private List<CommonBean> juweihui_list = new ArrayList<CommonBean>();
	private List<CommonBean> guangrongbang_list = new ArrayList<CommonBean>();
	private List<CommonBean> aixinjuanzeng_list= new ArrayList<CommonBean>();
	private List<Map<String, String>> payment = new ArrayList<Map<String,String>>();
	/**
	 * Holds the running request. It is cleared at the end of onPostExecute, and initView starts a
	 * task only while it is null.
	 */
	private GetData getData = null;
	private TextView tv_nodata;
	private RelativeLayout rl_toptitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selfwuye);
		mViewPager = (ViewPager) findViewById(R.id.id_pagewuye);
        initView();
	}
	//重置按钮状态
		protected void resetTabBtn()
		{
			// The first and last tabs use left and right end drawables and the four inner tabs
			// share the center drawable, so onPageSelected must apply the pressed drawable of the
			// matching shape for each position.
			tab_one.setBackgroundResource(R.drawable.notice_left_normal);
			tab_two.setBackgroundResource(R.drawable.notice_center_normal);
			tab_three.setBackgroundResource(R.drawable.notice_center_normal);
			tab_four.setBackgroundResource(R.drawable.notice_center_normal);
			tab_five.setBackgroundResource(R.drawable.notice_center_normal);
			tab_six.setBackgroundResource(R.drawable.notice_right_normal);
		}
	private void initView()
	{
		tv_title=(TextView)findViewById(R.id.tv_titletext);
		btn_back = (LinearLayout) findViewById(R.id.ll_tback);
		btn_back.setVisibility(View.VISIBLE);
		tab_one = (LinearLayout) findViewById(R.id.ll_one);
        tab_two = (LinearLayout) findViewById(R.id.ll_two);
        tab_three = (LinearLayout) findViewById(R.id.ll_three);
        tab_four = (LinearLayout) findViewById(R.id.ll_four);
        tab_five = (LinearLayout) findViewById(R.id.ll_five);
        tab_six = (LinearLayout) findViewById(R.id.ll_six);
        tv_title.setText(Utils.getXiaoQuName(this));
        btn_back.setOnClickListener(this);
        tab_one.setOnClickListener(this);
        tab_two.setOnClickListener(this);
        tab_three.setOnClickListener(this);
        tab_four.setOnClickListener(this);
        tab_five.setOnClickListener(this);
        tab_six.setOnClickListener(this);
        tv_nodata=(TextView)findViewById(R.id.tv_wuyenodate);
        rl_toptitle=(RelativeLayout)findViewById(R.id.lltop);
        // The task's constructor shows the progress dialog, so the task is created here on the
        // main thread before execute moves the request off it.
        if(getData==null){
			getData=new GetData();
			getData.execute();
		}
	}
	/**
	 * Runs only after dealPaser has assigned the parsed lists, because each fragment receives the
	 * list object that is current when it is constructed; reassigning a field afterwards would not
	 * reach the fragment. Until this runs, the pager has no adapter.
	 */
	private void initFragment() {
        //设置需要使用的fragment
		WuyeNotivationFragment tab01 = new WuyeNotivationFragment(notice_wuyelist);
        PaymoneyFragment tab02 = new PaymoneyFragment(payment);
        NewsFragment tab03 = new NewsFragment(news_list);
        StreetFragment tab04 =new StreetFragment(juweihui_list);
        HonorFragment tab05 =new HonorFragment(guangrongbang_list);
        LoveOfferFragment tab06 = new LoveOfferFragment(aixinjuanzeng_list);
        
        // Insertion order fixes each fragment's page index, and onClick and onPageSelected assume
        // that tab01 is page 0 and so on through tab06 as page 5.
        mFragments.add(tab01);
        mFragments.add(tab02);
        mFragments.add(tab03);
        mFragments.add(tab04);
        mFragments.add(tab05);
        mFragments.add(tab06);

        //重写适配器，根据不同的判别返回不同的Fragment；
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager())
        {
			// The adapter serves the prebuilt fragments from mFragments rather than creating one
			// per position, so the page count is the list size: six after a single initFragment
			// call.
			@Override
            public int getCount() 
            {
                return mFragments.size();
            }

            @Override
            public Fragment getItem(int position)
            {
                return mFragments.get(position);
            }
        };
        
        mViewPager.setAdapter(mAdapter);
        //设置监听，切换页面时更改对应tab的背景状态
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            private int currentIndex;

            @Override
            public void onPageSelected(int position)
            {
            	// Clearing every tab first leaves exactly one tab pressed. For example, a swipe
            	// from page 2 to page 5 resets tab_three and then gives tab_six the right-end
            	// pressed drawable.
            	resetTabBtn();
            	switch (position){
            	case 0:
            		tab_one.setBackgroundResource(R.drawable.notice_left_pressed);
            		break;
            	case 1:
            		tab_two.setBackgroundResource(R.drawable.notice_center_pressed);
            		break;
                case 2:
                	tab_three.setBackgroundResource(R.drawable.notice_center_pressed);
                	break;
                case 3:
                	tab_four.setBackgroundResource(R.drawable.notice_center_pressed);
                	break;
                case 4:
                	tab_five.setBackgroundResource(R.drawable.notice_center_pressed);
                	break;
                case 5:
                	tab_six.setBackgroundResource(R.drawable.notice_right_pressed);
                	break;
            }
            currentIndex = position;
            }

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}
   });	
			
	}
	/**
	 * Tab clicks only move the pager, and the highlight then changes through onPageSelected, so
	 * swipes and clicks share one highlighting path.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tback:
			this.finish();
			break;
		case R.id.ll_one:
            mViewPager.setCurrentItem(0);
            break;
		case R.id.ll_two:
            mViewPager.setCurrentItem(1);
            break;
		case R.id.ll_three:
            mViewPager.setCurrentItem(2);
            break;
		case R.id.ll_four:
            mViewPager.setCurrentItem(3);
            break;
		case R.id.ll_five:
            mViewPager.setCurrentItem(4);
            break;
		case R.id.ll_six:
            mViewPager.setCurrentItem(5);
            break;

		default:
			break;
		}		
	}
	
	/**
	 * Fetches the property data for the stored area id off the main thread, then reports back on
	 * the main thread through onPostExecute.
	 */
	public class GetData extends AsyncTask<Void, Void,String>{

		private ProgressDialog dialog;
		public GetData() {
			if (dialog==null) {
				dialog=new ProgressDialog(SelfWuyeActivity.this);
				dialog.setMessage("");
				dialog.show();
			}
		}
		@Override
		protected String doInBackground(Void... params) {
			// Builds a GET request whose query parameters app, act and id are sent by
			// NetUtil.httpGet; onPostExecute treats a null return as a failed request.
			NetRequestConstant nrc = new NetRequestConstant();
			nrc.setType(BaseActivity.HttpRequestType.GET);
			nrc.requestUrl="https://api.property-app.example/index.php";
			nrc.context = SelfWuyeActivity.this;
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("app", "api");
			map.put("act", "property");
			
			map.put("id", Utils.getXiaoQuId(SelfWuyeActivity.this));
			nrc.map = map;
			
			return NetUtil.httpGet(nrc);
			
		}
		@Override
		protected void onPostExecute(String result) {			
			if (dialog!=null) {
				dialog.dismiss();
			}
			if(result!=null){
				JSONObject obj=Utils.parseFromJson(result);
				String result_code=Utils.getJsonString(obj, "done");
				// Only the strings "true" and "false" in the done field lead anywhere. "true"
				// passes the retval object to dealPaser, and "false" shows the no-data view. Any
				// other value or a missing field leaves the screen unchanged except that the
				// dialog is dismissed.
				if (result_code!=null&&result_code.equals("true")) {
				JSONObject dataobj=Utils.getJsonObj(obj, "retval");
				dealPaser(dataobj);
				}else
				if(result_code!=null&&result_code.equals("false")){
					nodata();
				}
			}else{
				// A null body means the request itself failed, so the user gets a retry toast and
				// the pager stays without fragments.
				Toast.makeText(SelfWuyeActivity.this, "操作失败，请重试", Toast.LENGTH_SHORT).show();
			}
			// Clearing the reference marks the task as finished for the null check in initView.
			getData=null;
		}
		
	}
	/**
	 * Replaces each list field with a fresh parse of its key inside retval (prop_notice, new,
	 * neighborhood, honor_roll, donation) and fills the payment maps, then builds the pager; these
	 * assignments must come before initFragment.
	 */
	public void dealPaser(JSONObject obj){
		CommonPaser paser=new CommonPaser();
		notice_wuyelist=paser.paserResult(obj, "prop_notice");
		news_list=paser.paserResult(obj, "new");
		juweihui_list=paser.paserResult(obj, "neighborhood");
		guangrongbang_list=paser.paserResult(obj, "honor_roll");
	    aixinjuanzeng_list=paser.paserResult(obj, "donation");
		payment=paser.paserPayment(obj);
		initFragment();
	}
	/**
	 * Hides the top layout and shows the no-data text; in this case the pager is never given an
	 * adapter.
	 */
	public void nodata(){
		rl_toptitle.setVisibility(View.GONE);
		tv_nodata.setVisibility(View.VISIBLE);
	}
}
