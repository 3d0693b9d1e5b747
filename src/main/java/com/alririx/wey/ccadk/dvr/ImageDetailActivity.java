/*
 * Shows photos full screen in a swipeable pager. The photos are either a filtered run of local
 * photos or a single photo whose path, date and time come in the intent extras. onCreate builds
 * the list and the start index, then initView wires up the bars, the pager and the info texts.
 * Each page change updates the shared curPosition and file fields, which share and delete read
 * later. Tapping a photo toggles the bars: portrait shows both bars plus the name, resolution and
 * size texts, while landscape goes fullscreen with only the top bar.
 */
package com.alririx.wey.ccadk.dvr;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alririx.wey.CCkit.custom.CustomAlertDialog;
import com.alririx.wey.CCkit.model.MediaFile;
import com.alririx.wey.CCkit.util.CCLog;
import com.alririx.wey.R;
import com.alririx.wey.ccadk.util.ImageAndVideoShare;
import com.alririx.wey.ccadk.view.PhotoView;
import com.alririx.wey.ccadk.view.PhotoViewAttacher;
import com.alririx.wey.ccadk.view.ViewPagerFixed;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ImageDetailActivity extends Activity implements View.OnClickListener{

	private ImageButton btnBack = null;
	private RelativeLayout topLayout = null;
	private RelativeLayout bottomLayout = null;
	private TextView tvShare = null;
	private TextView tvDelete = null;
	private TextView tvTitle = null;
	private ViewPagerFixed mPager;
	/**
	 * Photos the pager pages through, in order; getCount, instantiateItem and onPageSelected all
	 * index into it.
	 */
	private ArrayList<MediaFile> list = new ArrayList<>();
	/**
	 * Index into list of the page on screen, kept in step by onPageSelected and read by delete.
	 */
	private int curPosition = 0;
	private boolean isLocal = false;
	/**
	 * The photo now shown; share reads its path and updateInformation its details.
	 */
	private MediaFile file;
	/**
	 * Four PhotoView instances that the adapter picks by position mod 4, so pages reuse views
	 * instead of building new ones.
	 */
	private ArrayList<PhotoView> photoViewArrayList = new ArrayList<>();
	
	private TextView tv_resolution, tv_size, tv_name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cc_activity_image_detail);
		
		Bundle bd = getIntent().getExtras();
		// Local mode copies only the entries of LocalActivity.photoList whose flag is 1, and
		// remaps curPos from an index in that full list to one in the filtered list. For example,
		// flags 1,0,1,1 with curPos 2 put entries 0, 2 and 3 in list and make curPosition 1. If
		// curPos lands on an entry with another flag, curPosition keeps its raw value and file
		// stays null.
		isLocal = bd.getBoolean("isLocal");
		if (isLocal) {
			curPosition = bd.getInt("curPos");
			list.clear();
			for(int i = 0; i < LocalActivity.photoList.size(); i ++){
				if(LocalActivity.photoList.get(i).flag == 1){
					list.add(LocalActivity.photoList.get(i));
					if (i == curPosition) {
						curPosition = list.size() - 1;
						file = list.get(curPosition);
					}
				}
			}
			
		} else {
			// Otherwise one MediaFile is built from the extras, so the pager holds a single page,
			// and getPhotoName later uses its date and time rather than its name.
			file = new MediaFile();
			file.path = bd.getString("path");
			file.date = bd.getString("date");
			file.time = bd.getString("time");
			list.add(file);
			curPosition = bd.getInt("pos");
		}
		
		// a small pool of views reused by the pager
		for (int i = 0; i < 4; i ++) {
			PhotoView photoView = new PhotoView(ImageDetailActivity.this);
			photoViewArrayList.add(photoView);
		}
		
		initView();
	}
	
	private void initView(){
		topLayout = (RelativeLayout)findViewById(R.id.title_bar);
		bottomLayout = (RelativeLayout)findViewById(R.id.bottom_bar);
		tvShare = (TextView)findViewById(R.id.tv_share);
		tvDelete = (TextView)findViewById(R.id.tv_delete);
		tvTitle = (TextView)findViewById(R.id.toolbar_title);
		tvTitle.setText(getString(R.string.photo));
		
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_resolution = (TextView) findViewById(R.id.tv_resolution);
		tv_size = (TextView) findViewById(R.id.tv_size);
		// This runs after the three text views are found; updateInformation skips any view that is
		// null and does nothing for a null file.
		updateInformation(file);
		
		if (isLocal) {
			tvShare.setVisibility(View.VISIBLE);
		} else {
			tvShare.setVisibility(View.GONE);
		}
		
		btnBack = (ImageButton)findViewById(R.id.bar_left_imgBtn);	
		tvShare.setOnClickListener(this);
		tvDelete.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		
		mPager = (ViewPagerFixed)findViewById(R.id.viewPager);
		// Each swipe updates curPosition and file before the texts, so share and delete act on the
		// page now shown.
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int pos) {
				curPosition = pos;
				tvTitle.setText(getString(R.string.photo));
				file = list.get(pos);
				updateInformation(file);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		mPager.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
			
			@Override
			public int getCount() {
				return list.size();
			}
			
			@Override
			public Object instantiateItem(ViewGroup container, int pos) {
				// The slot is pos mod 4, so positions 1 and 5 share one view; init is called on
				// the reused view before the new bitmap and listeners are set.
				int slot = pos % 4;
				final PhotoView photoView = photoViewArrayList.get(slot);
				photoView.init();
				photoView.setImageBitmap(getImage(list.get(pos).path));
				photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
					
					@Override
					public void onPhotoTap(View view, float x, float y) {
						setViewAnimation();
					}
				});
				// At the start of a double touch the bars are hidden if the top bar is showing.
				photoView.setOnDoubleTouchListener(new PhotoViewAttacher.onDoubleTouchListener() {
					
					@Override
					public void touchStart() {
						CCLog.i("double touch start");
						if (topLayout.getVisibility() == View.VISIBLE) {
							setViewAnimation();
						}
					}
					
					@Override
					public void touchEnd() {
						CCLog.i("double touch end");
					}
				});
				container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT,
						ViewPager.LayoutParams.MATCH_PARENT);
				return photoView;
			}
			
			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				// Uses the same mod 4 slot as instantiateItem to find which pooled view to take
				// out of the container.
				int slot = position % 4;
				container.removeView(photoViewArrayList.get(slot));
			}

		});
		mPager.setCurrentItem(curPosition);
		
		// Portrait keeps the status bar; landscape goes fullscreen and the bars appear only after
		// a 250 ms delay.
		if (isPortrait()) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			topLayout.postDelayed(showBarsRunnable, 250); // show the bars
		}
	}
	
	private Bitmap getImage(String path) {
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the header to get the size. The sample size is the
		// whole-number ratio to the screen. For example, 4000x3000 on a 1080x1920 screen gives
		// wRatio 3 and hRatio 1, so inSampleSize is 3, which the decoder may round down to a power
		// of two. Equal ratios take the width's, so 2160x3840 on that screen decodes at half
		// size.
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call returns no bitmap and only fills outWidth and
		// outHeight. For a file it cannot decode both are -1, neither ratio is above 1, and the
		// second decode runs without sampling.
		Bitmap bm = BitmapFactory.decodeFile(path, opts);
		int width = opts.outWidth;
		int height = opts.outHeight;
		int wRatio = width / dm.widthPixels;
		int hRatio = height / dm.heightPixels;
		if (wRatio >= hRatio && wRatio > 1) {
			opts.inSampleSize = wRatio;
		} else if (hRatio > wRatio && hRatio > 1) {
			opts.inSampleSize = hRatio;
		}
		opts.inJustDecodeBounds = false;
		bm = BitmapFactory.decodeFile(path, opts);

		return bm;
	}

	private void updateInformation(MediaFile file) {
		if (file != null) {
			if (tv_name != null) {
				tv_name.setText(getPhotoName(file));
			}
			if (tv_resolution != null) {
				tv_resolution.setText(getResolution(file.path));
			}
			if (tv_size != null) {
				tv_size.setText(getFileSize(file.path));
			}
		}
	}
	
	/**
	 * Kept so that a rotation can dismiss the delete confirmation while it is still on screen.
	 */
	private CustomAlertDialog dialog;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Dismisses an open confirmation, then sets the window flags for the new orientation. Both
		// branches post showBarsRunnable after 250 ms, and it reads the orientation when it runs,
		// so portrait gets both bars and landscape only the top one.
		if (dialog != null && dialog.isShowing() && !isFinishing()) {
			dialog.dismiss();
		}
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			topLayout.postDelayed(showBarsRunnable, 250);
		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					 WindowManager.LayoutParams.FLAG_FULLSCREEN);
			topLayout.postDelayed(showBarsRunnable, 250);
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		// In landscape, Back does not leave: it drops fullscreen and forces portrait, then after 2
		// seconds restoreOrientationRunnable hands control back to the sensor. A second Back, now
		// in portrait, finishes the activity.
		if (isPortrait()) {
			finish();
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			topLayout.postDelayed(restoreOrientationRunnable, 2000);
		}				
	}
	
	private void setViewAnimation() {
		
		// The top bar's visibility stands for the state of all bars. In portrait both bars toggle
		// together; in landscape only the top bar toggles, since the bottom bar stays hidden
		// there.
		if (isPortrait()) {
			if (topLayout.getVisibility() == View.GONE) {
				showBottomBar(true);
				showTopBar(true);
			} else {
				showTopBar(false);
				showBottomBar(false);
			}
		} else {
			if (topLayout.getVisibility() == View.GONE) {
				showTopBar(true);
			} else {
				showTopBar(false);
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_share:
			// Shares only the photo on screen; the share button is visible only in local mode.
			List<String> paths = new ArrayList<String>();
			paths.add(file.path);
			ImageAndVideoShare.shareImages(this, "image", "share",
					"photo share", paths, "image/*");
			break;
		case R.id.tv_delete:
			dialog = new CustomAlertDialog(ImageDetailActivity.this, null,
					getString(R.string.del_photo_confirm),
					getString(R.string.cancel), getString(R.string.ok));
			dialog.setOnDialogButtonClickListener(new CustomAlertDialog.OnDialogButtonClickLister() {
				
				@Override
				public void rightClick(DialogInterface dialog) {
					// On confirm, local mode deletes the file from disk, then returns its path as
					// deleteItem and its position as pos. Here pos is an index in the filtered
					// list, not in LocalActivity.photoList. The other mode deletes nothing here
					// and returns only the position.
					if (isLocal) {
						deleteImage(list.get(curPosition).path);
						Intent intent = new Intent();
						intent.putExtra("deleteItem", list.get(curPosition).path);
						intent.putExtra("pos", curPosition);
						setResult(Activity.RESULT_OK, intent);
						finish();
					} else {
						Intent intent = new Intent();
						intent.putExtra("pos", curPosition);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
						
				}
				
				@Override
				public void leftClick(DialogInterface dialog) {
					
				}
			});
			dialog.show();
			break;
		case R.id.bar_left_imgBtn:
			finish();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Removes the file if it exists; a missing path is skipped without error.
	 */
	private void deleteImage(String filePath){
		File file = new File(filePath);
		if(file.exists()){
			file.delete();
		}
	}
	
	private boolean isPortrait() {
		Configuration configuration = getResources().getConfiguration();
		if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Posted after a rotation or at a landscape start: portrait shows both bars with their
	 * animations, while landscape shows the top bar and hides the bottom one.
	 */
	private Runnable showBarsRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (isPortrait()) {
				showTopBar(true);
				showBottomBar(true);
			} else {
				showTopBar(true);
				showBottomBar(false);
			}
		}
	};
	
	/**
	 * Posted 2 seconds after Back in landscape, to lift the forced portrait orientation and follow
	 * the sensor again.
	 */
	private Runnable restoreOrientationRunnable = new Runnable() {
		
		@Override
		public void run() {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	};
	
	/**
	 * A local name of 16 or more characters is rebuilt from its first 14 characters: groups of 4,
	 * 2 and 2 joined by slashes, a space, then groups of 2, 2 and 2 joined by colons. For example,
	 * ABCDEFGHIJKLMNOP gives ABCD/EF/GH IJ:KL:MN. A shorter or null name gives an empty string,
	 * and other photos show date and time joined by a space.
	 */
	private String getPhotoName(MediaFile file) {
		StringBuilder sb = new StringBuilder();
		if (isLocal) {
			if (file.name != null && file.name.length() >= 16) {
				sb.append(file.name.substring(0, 4));
				sb.append("/");
				sb.append(file.name.substring(4, 6));
				sb.append("/");
				sb.append(file.name.substring(6, 8));
				sb.append(" ");
				sb.append(file.name.substring(8, 10));
				sb.append(":");
				sb.append(file.name.substring(10, 12));
				sb.append(":");
				sb.append(file.name.substring(12, 14));
			}
		} else {
			sb.append(file.date).append(" ").append(file.time);
		}
		
		return sb.toString();
	}
	
	/**
	 * Reads only the image header, so no pixels are loaded; a file that cannot be decoded gives
	 * -1x-1.
	 */
	private String getResolution(String path) {
		String resolution = "";
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		int width = opt.outWidth;
		int height = opt.outHeight;
		resolution = width + "x" + height;
		return resolution;
	}
	
	/**
	 * Converts bytes to mebibytes with two decimals, so 1,572,864 bytes gives 1.50MB; a missing
	 * file gives an empty string.
	 */
	private String getFileSize(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return "";
		}
		float size = (float) file.length() / 1024 / 1024;
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		String s = decimalFormat.format(size) + "MB";
		return s;
	}
	
	/**
	 * In portrait the top bar slides and the name, resolution and size texts fade with it; in
	 * landscape only the top bar moves. Visibility is set right after each animation starts.
	 */
	private void showTopBar(boolean isShow) {
		if (isShow) {
			if (isPortrait()) {
				topLayout.startAnimation(AnimationUtils.loadAnimation(ImageDetailActivity.this, R.anim.cc_topbar_translate_show));
				topLayout.setVisibility(View.VISIBLE);
				tv_name.startAnimation(AnimationUtils.loadAnimation(ImageDetailActivity.this, R.anim.cc_alpha_show));
				tv_name.setVisibility(View.VISIBLE);
				tv_resolution.startAnimation(AnimationUtils.loadAnimation(ImageDetailActivity.this, R.anim.cc_alpha_show));
				tv_resolution.setVisibility(View.VISIBLE);
				tv_size.startAnimation(AnimationUtils.loadAnimation(ImageDetailActivity.this, R.anim.cc_alpha_show));
				tv_size.setVisibility(View.VISIBLE);
			} else {
				topLayout.startAnimation(AnimationUtils.loadAnimation(ImageDetailActivity.this, R.anim.cc_topbar_translate_show));
				topLayout.setVisibility(View.VISIBLE);
			}
		} else {
			if (isPortrait()) {
				topLayout.startAnimation(AnimationUtils.loadAnimation(ImageDetailActivity.this, R.anim.cc_topbar_translate_hide));
				topLayout.setVisibility(View.GONE);
				tv_name.startAnimation(AnimationUtils.loadAnimation(ImageDetailActivity.this, R.anim.cc_alpha_hide));
				tv_name.setVisibility(View.GONE);
				tv_resolution.startAnimation(AnimationUtils.loadAnimation(ImageDetailActivity.this, R.anim.cc_alpha_hide));
				tv_resolution.setVisibility(View.GONE);
				tv_size.startAnimation(AnimationUtils.loadAnimation(ImageDetailActivity.this, R.anim.cc_alpha_hide));
				tv_size.setVisibility(View.GONE);
			} else {
				topLayout.startAnimation(AnimationUtils.loadAnimation(ImageDetailActivity.this, R.anim.cc_topbar_translate_hide));
				topLayout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Landscape always hides the bottom bar without animation, whether showing or hiding was asked
	 * for.
	 */
	private void showBottomBar(boolean isShow) {
		if (isShow) {
			if (isPortrait()) {
				bottomLayout.startAnimation(AnimationUtils.loadAnimation(ImageDetailActivity.this, R.anim.cc_bottombar_translate_show));
				bottomLayout.setVisibility(View.VISIBLE);
			} else {
				bottomLayout.setVisibility(View.GONE);
			}
		} else {
			if (isPortrait()) {
				bottomLayout.startAnimation(AnimationUtils.loadAnimation(ImageDetailActivity.this, R.anim.cc_bottombar_translate_hide));
				bottomLayout.setVisibility(View.GONE);
			} else {
				bottomLayout.setVisibility(View.GONE);
			}
		}
	}
	
}
