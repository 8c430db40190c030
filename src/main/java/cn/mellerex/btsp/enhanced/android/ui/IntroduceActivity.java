/*
 * Three-page swipeable introduction made of full-screen images; tapping the last page either just
 * closes the screen or, when the "type" extra is false or absent, first opens the login
 * introduction. The page indicator is bound to the pager but hidden.
 */
package cn.mellerex.btsp.enhanced.android.ui;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.ui.login.LoginIntroductionActivity;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class IntroduceActivity extends BaseActivity{

	private ViewPager introduceViewPager;
	private CirclePageIndicator indicator;
	private boolean manualMode = false;
	
	@Override
	protected void initUI() {
		setContentView(R.layout.layout_introduce);
		
		introduceViewPager = (ViewPager) findViewById(R.id.introduceViewPager);
		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setVisibility(View.GONE);
		
		// Defaults to false when the extra is absent, which sends the last-page tap on to the
		// login introduction.
		manualMode = getIntent().getBooleanExtra("type", false);
		
		List<View> viewList = new ArrayList<View>();
		viewList.add(createIntroduceView(R.drawable.introduction1));
		viewList.add(createIntroduceView(R.drawable.introduction2));
		View view3 = createIntroduceView(R.drawable.introduction3);
		// Only the third page reacts to taps; the first two can only be swiped past.
		view3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(manualMode) {
					finish();
				} else {
					Intent intent = new Intent(IntroduceActivity.this,LoginIntroductionActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
		viewList.add(view3);
		
		IntroduceAdatper adapter = new IntroduceAdatper(viewList);
		introduceViewPager.setAdapter(adapter);
		
		indicator.setViewPager(introduceViewPager);
	}

	/**
	 * Builds one page as an image stretched with FIT_XY to fill the pager, so the image's aspect
	 * ratio is not kept.
	 */
	private View createIntroduceView(int img) {
		ImageView view = new ImageView(this);
		view.setImageResource(img);
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(layoutParams);
		return view;
	}

	/**
	 * Ignores every callback.
	 */
	@Override
	public void callBack(String key, int result, Object data) {
	}
	
	/**
	 * Serves a fixed list of prebuilt views: instantiateItem adds the stored view to the container
	 * and returns that view as the page key, which is why isViewFromObject can compare by
	 * identity; destroyItem removes the same view so it can be added again later.
	 */
	class  IntroduceAdatper extends PagerAdapter {
		private List<View> viewList;
		public IntroduceAdatper(List<View> viewList) {
			this.viewList = viewList;
		}
		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) { 
			container.removeView(viewList.get(position)); 
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = viewList.get(position);
			container.addView(view);
			
			return view; 
		}
	}

}
