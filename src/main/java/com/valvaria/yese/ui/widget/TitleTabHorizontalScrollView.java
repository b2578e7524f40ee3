/*
 * Fills a horizontal row with one inflated TextView per category and keeps the pager's current
 * page selected. setViewPager makes this view the pager's page-change listener, and onPageSelected
 * calls select, which marks the tab and scrolls it to the center. A tap on a tab only reaches the
 * OnItemClickListener; the selection changes only when the pager page changes or the titles are
 * reset.
 */
package com.valvaria.yese.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvaria.yese.R;
import com.valvaria.yese.model.CategoryListModel;

import java.util.List;

/**
 * One tab per question category. The tab of the pager's current page is selected and scrolled to
 * the middle, smoothly when anim is on; a tapped tab is reported to the OnItemClickListener.
 */
public class TitleTabHorizontalScrollView extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
	private final LinearLayout tabs;
	private ViewPager viewPager;
	private boolean anim = true;
	private OnItemClickListener listener;

	public TitleTabHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabs = new LinearLayout(context);
		// All tabs live in this one row, which is the scroll view's single child.
		addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		// Replaces any page-change listener already set on the pager.
		viewPager.setOnPageChangeListener(this);
	}

	public void setAnim(boolean anim) {
		this.anim = anim;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public void setAllTitle(List<CategoryListModel> titles) {
		tabs.removeAllViews();
		for (int i = 0; i < titles.size(); i++) {
			TextView tab = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.title_tab_item, tabs, false);
			tab.setText(titles.get(i).getCategory_name());
			// Copied so that each click listener reports its own index.
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.clickItem(position);
					}
				}
			});
			tabs.addView(tab);
		}
		// Reselects after the rebuild because the new tabs start unselected; the index is 0 before
		// a pager is bound.
		select(viewPager == null ? 0 : viewPager.getCurrentItem());
	}

	private void select(final int position) {
		for (int i = 0; i < tabs.getChildCount(); i++) {
			tabs.getChildAt(i).setSelected(i == position);
		}
		// Posted so the scroll runs after layout, when the tab positions and widths are known.
		post(new Runnable() {
			@Override
			public void run() {
				View tab = tabs.getChildAt(position);
				// A position past the last tab, for example before titles are set, does nothing.
				if (tab == null) {
					return;
				}
				// Scroll offset that centers the tab: left 300 and width 100 in a view 400 wide
				// give 300 - 150 = 150.
				int x = tab.getLeft() - (getWidth() - tab.getWidth()) / 2;
				if (anim) {
					smoothScrollTo(x, 0);
				} else {
					scrollTo(x, 0);
				}
			}
		});
	}

	@Override
	public void onPageSelected(int position) {
		select(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	public interface OnItemClickListener {
		void clickItem(int position);
	}
}
