/*
 * Drives the user-avatar area using views found in a given parent view. init must run before
 * startInitAnim, stopInitAnim or changeAvatar, because it creates the background loading circle,
 * the image loader and the display options. A click on the avatar adds a short-lived ripple view
 * to childAnimLayout and calls the AvatarClickListener. It also plays a shrink-then-restore scale
 * animation, which isExcuteChildAnim stops from overlapping. The listener must be set with
 * setAvatarClickListener before the first click. showAvatarLayout and hideAvatarLayout fade the
 * avatar container in and out.
 */
package com.valvaria.yese.ui.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valvaria.yese.R;
import com.valvaria.yese.shared.LoginSharedpreferences;
import com.valvaria.yese.ui.widget.LoadingCircleDrawable;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class AvatarEffectLayout {
	
	/**
	 * Fade duration in milliseconds for showing or hiding the avatar container.
	 */
	private static final long INDICATOR_SHOW_HIDE_DURATION = 200l;
	
	private Context context;
	
	private ImageView loadCard;
	private ImageView belowCard;
	private View myAvatarLayout;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions avatarOptions;
	private FrameLayout childAnimLayout;
	private LoadingCircleDrawable loadingCircle;
	
	/**
	 * Set to true when the scale animation starts and back to false in its end callback, so clicks
	 * during the 250 ms animation skip a new one.
	 */
	private boolean isExcuteChildAnim;
	
	private AvatarClickListener avatarListener;
	
	/**
	 * Only looks views up; no drawable or image work happens until init.
	 */
	public AvatarEffectLayout(Context context, View parentView) {
		this.context = context;
		loadCard = (ImageView) parentView.findViewById(R.id.iv_card_load);
		belowCard = (ImageView) parentView.findViewById(R.id.iv_card_below);
		myAvatarLayout = parentView.findViewById(R.id.rl_my_avatar_layout);
		childAnimLayout = (FrameLayout)parentView.findViewById(R.id.fl_click_effect);
	}
	
	public void init() {
    	// This circle is the background of belowCard and is started and stopped by startInitAnim
    	// and stopInitAnim.
    	loadingCircle = new LoadingCircleDrawable(Color.parseColor("#ffffff"), context);
    	belowCard.setBackgroundDrawable(loadingCircle);
    	loadingCircle.setWaveInterpolator(new AccelerateDecelerateInterpolator());
    	
		//加载头像
		imageLoader = ImageLoader.getInstance();
		avatarOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.set_head)
		.showImageForEmptyUri(R.drawable.set_head)
		.showImageOnFail(R.drawable.set_head)
		.displayer(new RoundedBitmapDisplayer(1000))//设置成圆角图片
		.build();
		imageLoader.displayImage(LoginSharedpreferences.getUserAvatar(context), loadCard, avatarOptions);
		
		// 点击后的立即缩放动画
		loadCard.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A ripple is added on every click, even while the scale animation is still
				// running; only the scale is throttled.
				generateChildAnim();
				
				avatarListener.onAvatarClicked();
				
				if (!isExcuteChildAnim) {
					
					AnimatorSet fullAnim = new AnimatorSet();
					
					AnimatorSet mShrinkAnim = new AnimatorSet();
					AnimatorSet mResotreAnim = new AnimatorSet();
					
					// Shrinks to 70% in 100 ms while accelerating, then the restore grows back
					// over 150 ms with overshoot, 250 ms in total.
					ObjectAnimator shrinkX = ObjectAnimator.ofFloat(loadCard, "scaleX", 1.0f, 0.7f);
					shrinkX.setDuration(100l).setInterpolator(
							new AccelerateInterpolator());
					ObjectAnimator shrinkY = ObjectAnimator.ofFloat(loadCard, "scaleY", 1.0f, 0.7f);
					shrinkY.setDuration(100l).setInterpolator(
							new AccelerateInterpolator());
					
					ObjectAnimator restoreX = ObjectAnimator.ofFloat(loadCard, "scaleX", 0.7f, 1.0f);
					restoreX.setDuration(150l).setInterpolator(
							new OvershootInterpolator());
					ObjectAnimator restoreY = ObjectAnimator.ofFloat(loadCard, "scaleY", 0.7f, 1.0f);
					restoreY.setDuration(150l).setInterpolator(
							new OvershootInterpolator());
					
					mShrinkAnim.play(shrinkX).with(shrinkY);
					mResotreAnim.play(restoreX).with(restoreY);
					// after() chains the sets so the restore starts only when the shrink has
					// finished.
					fullAnim.play(mResotreAnim).after(mShrinkAnim);
					
					fullAnim.start();
					isExcuteChildAnim = true;
					
					// 注册后续：控制是否继续执行下个动画
					fullAnim.addListener(new LoadingCircleDrawable.SimpleAnimtorListener() {
						
						@Override
						public void onAnimationEnd(Animator animation) {
							isExcuteChildAnim = false;
						}
					});
				}
			}
		});
	}
	
	public void setAvatarClickListener(AvatarClickListener listener) {
		this.avatarListener = listener;
	}

	public void showAvatarLayout() {
		// Only alpha changes; visibility and layout stay as they are.
		myAvatarLayout.animate().alpha(1f).setDuration(INDICATOR_SHOW_HIDE_DURATION);
	}

    public void hideAvatarLayout() {
		myAvatarLayout.animate().alpha(0f).setDuration(INDICATOR_SHOW_HIDE_DURATION);
	}

    /** 开始动画 */
	public void startInitAnim() {
    	// Passes true, unlike the click ripple in generateChildAnim, which passes false with an
    	// end listener.
    	loadingCircle.startAnimation(true);
	}
	
	/** 停止动画 */
	public void stopInitAnim() {
		loadingCircle.stopAnimation();
	}
	
	/**
	 * 开始扩散动画
	 */
	private void generateChildAnim() {
		// A new view is made on each click, so ripples can overlap; each removes itself when its
		// animation ends.
		final ImageView childIv = new ImageView(context);
		childIv.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		
		// This local variable shadows the field, so the background circle started by startInitAnim
		// is not touched.
		LoadingCircleDrawable loadingCircle = new LoadingCircleDrawable(Color.parseColor("#ffffff"), context);
		loadingCircle.setWaveInterpolator(new AccelerateDecelerateInterpolator());
		childIv.setBackgroundDrawable(loadingCircle);
		childAnimLayout.addView(childIv);
		
		loadingCircle.startAnimation(false, new LoadingCircleDrawable.SimpleAnimtorListener() {
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// 当动画执行结束后，将ImageView移除
				childAnimLayout.removeView(childIv);
			}
		});
	}

	public void changeAvatar(){
		// Reloads the avatar URL from preferences into loadCard, reusing the options built in
		// init.
		imageLoader.displayImage(LoginSharedpreferences.getUserAvatar(context), loadCard, avatarOptions);
	}
	
	
	public interface AvatarClickListener {
		void onAvatarClicked();
	}
}
