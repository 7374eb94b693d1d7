/*
 * Reads the link and the game from the intent, then shows the game's title and the link. One
 * listener serves three buttons: back closes the screen, open hands the link to any activity that
 * can view it, and copy puts it on the clipboard and confirms with a toast.
 */
package com.norvinor.website.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvinor.website.R;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.util.dialog.DeviceUtils3;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.ui.activity.BaseActivity;

/**
 * 网盘下载界面
 * <p>
 * DTCheckActivity starts it for a net-disk route of a game: "extra_url" is that route's link and
 * "extra_app" the game. The file comes from the net-disk's own page, so this screen shows the link
 * and lets the user open it in a browser or copy it.
 */
public class DownloadTypeActivity extends BaseActivity {
	/**
	 * Set once in onCreate from the intent, and null when the extra is absent; both the open and
	 * the copy button use it.
	 */
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_type);
		url = getIntent().getStringExtra("extra_url");
		AppEntity appEntity = (AppEntity) getIntent().getSerializableExtra("extra_app");
		initView(appEntity);
	}

	private void initView(AppEntity appEntity)
	{
		findViewById(R.id.btn_back).setOnClickListener(clickListener);
		findViewById(R.id.btn_open).setOnClickListener(clickListener);
		findViewById(R.id.btn_copy).setOnClickListener(clickListener);
		TextView titleText = findViewById(R.id.tv_title);
		// A missing game leaves the title blank instead of failing.
		titleText.setText(appEntity != null ? appEntity.getTitle() : "");
		TextView urlText = findViewById(R.id.tv_url);
		urlText.setText(url);
	}

	private final View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			if (id == R.id.btn_back)
			{
				finish();
			}
			else if (id == R.id.btn_open)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// CATEGORY_BROWSABLE limits the match to activities that accept links opened from
				// a browser.
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				// startActivity throws when no activity matches. That case, and any other
				// exception here, ends in a toast instead of a crash.
				try
				{
					startActivity(intent);
				}
				catch (Exception e)
				{
					UiHelper.showToast(currentActivity, "没有可以打开链接的浏览器");
				}
			}
			else if (id == R.id.btn_copy)
			{
				DeviceUtils3.copyToClipboard(currentActivity, url);
				UiHelper.showToast(currentActivity, "链接已复制");
			}
		}
	};
}
