package com.norvinor.website.ui.activity;

import android.content.Context;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.chinalwb.are.AREditText;
import com.chinalwb.are.callback.ItemClickListener;
import com.chinalwb.are.handler.UbbDocument;
import com.chinalwb.are.insert.TopicButton;
import com.chinalwb.are.model.TopicItem;
import com.chinalwb.are.styles.toolitems.ToolItemBold;
import com.chinalwb.are.styles.toolitems.ToolItemImage;
import com.chinalwb.are.support.CommonUtils;
import com.norvinor.website.R;
import com.norvinor.website.emotion.AREditor;
import com.norvinor.website.emotion.EmotionFragment;
import com.norvinor.website.data.database.TopicDraftDao;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.upload.ImageUploader;
import com.norvinor.website.ui.upload.UploadTask;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.network.http.BaseEntity;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;
import okhttp3.ResponseBody;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 发帖/编辑帖子界面
 * <p>
 * A board page posts a new topic with {@link #createIntent}, a game page posts one linked to its
 * game with {@link #startActivityForLocal}, and a topic page edits its own topic with
 * {@link #newIntent}. The board's "emotions" (its comma-separated topic categories) are offered as
 * choices. A topic saved on the server answers RESULT_OK, so the caller reloads its list. The
 * content is rich text (UBB); a topic can be inserted into it ({@link TopicSelectActivity}), and
 * the title and content kept as a draft and reopened from the drafts box ({@link TopicDraftActivity}).
 * The content is written in an {@link AREditor} with its toolbar: bold, image and the emotion panel,
 * whose {@link EmotionFragment} is the activity's first fragment (the editor looks it up there).
 */
public class EditTopicActivity extends BaseActivity {
	private static final String EXTRA_EMOTIONS = "extra_emotions";
	private static final String EXTRA_EMOTION = "extra_emotion";
	private static final String EXTRA_TOPIC_ID = "extra_topic_id";
	private static final String EXTRA_TITLE = "extra_title";
	private static final String EXTRA_CONTENT = "extra_content";
	private static final String EXTRA_SESSION_ID = "extra_session_id";
	private static final String EXTRA_SESSION_NAME = "extra_session_name";
	private static final String EXTRA_APP_ID = "extra_app_id";
	private static final int REQUEST_DRAFT = 1;
	private static final int REQUEST_SELECT_TOPIC = 2;

	private long topicId;
	private int sessionId;
	private long appId;
	private RadioGroup emotionGroup;
	private EditText titleEdit;
	private AREditor editor;
	private AREditText contentEdit;
	private String sessionName;
	/**
	 * The draft being edited (its id in the drafts box); 0 until one is saved or reopened, so a
	 * second save replaces it instead of adding another.
	 */
	private int draftId;

	/**
	 * Edits the topic topicId of board sessionId.
	 */
	public static Intent newIntent(Context context, String emotions, String emotion, long topicId, String title,
								   String content, int sessionId, String sessionName)
	{
		Intent intent = new Intent(context, EditTopicActivity.class);
		intent.putExtra(EXTRA_EMOTIONS, emotions);
		intent.putExtra(EXTRA_EMOTION, emotion);
		intent.putExtra(EXTRA_TOPIC_ID, topicId);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_CONTENT, content);
		intent.putExtra(EXTRA_SESSION_ID, sessionId);
		intent.putExtra(EXTRA_SESSION_NAME, sessionName);
		return intent;
	}

	/**
	 * Posts a new topic to board sessionId.
	 */
	public static Intent createIntent(Context context, String emotions, int sessionId, String sessionName)
	{
		return newIntent(context, emotions, "", 0L, "", "", sessionId, sessionName);
	}

	/**
	 * Posts a new topic to board sessionId, linked to the game appId.
	 */
	public static Intent startActivityForLocal(Context context, String emotions, Integer sessionId, String sessionName, long appId)
	{
		Intent intent = newIntent(context, emotions, "", 0L, "", "", sessionId == null ? 0 : sessionId, sessionName);
		intent.putExtra(EXTRA_APP_ID, appId);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_topic);
		registerBroadcastReceiver();
		initView();
	}

	private void initView()
	{
		Intent intent = getIntent();
		topicId = intent.getLongExtra(EXTRA_TOPIC_ID, 0L);
		sessionId = intent.getIntExtra(EXTRA_SESSION_ID, 0);
		appId = intent.getLongExtra(EXTRA_APP_ID, 0L);
		sessionName = intent.getStringExtra(EXTRA_SESSION_NAME);

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		TextView titleText = findViewById(R.id.tv_title);
		titleText.setText((topicId > 0 ? "编辑帖子" : "发表帖子") + (StringUtils.isEmpty(sessionName) ? "" : " - " + sessionName));

		emotionGroup = findViewById(R.id.rg_emotion);
		String emotions = intent.getStringExtra(EXTRA_EMOTIONS);
		String emotion = intent.getStringExtra(EXTRA_EMOTION);
		if (!StringUtils.isEmpty(emotions))
		{
			// Empty pieces of the comma-separated list are skipped, as on the board page.
			for (String item : emotions.split(","))
			{
				if (item.isEmpty()) continue;
				RadioButton button = new RadioButton(currentActivity);
				button.setText(item);
				button.setId(View.generateViewId());
				emotionGroup.addView(button);
				if (item.equals(emotion) || emotionGroup.getChildCount() == 1)
				{
					emotionGroup.check(button.getId());
				}
			}
		}
		emotionGroup.setVisibility(emotionGroup.getChildCount() > 0 ? View.VISIBLE : View.GONE);

		titleEdit = findViewById(R.id.et_topic_title);
		editor = findViewById(R.id.are_editor);
		contentEdit = editor.getEditText();
		// The editor's own edit box is this screen's content box.
		contentEdit.setId(R.id.et_topic_content);
		editor.setHint("正文");
		try
		{
			editor.addToolbarItem(new ToolItemBold());
			editor.addToolbarItem(new ToolItemImage());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		editor.addEmotionToolbar();
		titleEdit.setText(intent.getStringExtra(EXTRA_TITLE));
		loadContent(intent.getStringExtra(EXTRA_CONTENT));

		editor.setOnActionTopicClickListener(new ItemClickListener()
		{
			@Override
			public void onClick()
			{
				TopicSelectActivity.Companion.launchForSession(EditTopicActivity.this, REQUEST_SELECT_TOPIC, sessionId,
						sessionName == null ? "" : sessionName);
			}
		});
		new TopicButton(contentEdit, (ImageView) findViewById(R.id.btn_insert_topic));
		findViewById(R.id.btn_save_draft).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				saveDraft();
			}
		});
		findViewById(R.id.btn_drafts).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Opening a draft replaces what is being written, so the drafts box asks first
				// when there is something.
				boolean hasText = titleEdit.length() > 0 || contentEdit.length() > 0;
				TopicDraftActivity.startActivityForResult(EditTopicActivity.this, hasText, REQUEST_DRAFT);
			}
		});

		findViewById(R.id.btn_post).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String title = titleEdit.getText().toString().trim();
				String content = editor.getUbb().trim();
				if (StringUtils.isEmpty(title))
				{
					UiHelper.showToast(currentActivity, "请输入标题");
				}
				else if (StringUtils.isEmpty(content))
				{
					UiHelper.showToast(currentActivity, "请输入内容");
				}
				else
				{
					uploadImages(title, content, selectedEmotion());
				}
			}
		});
	}

	/**
	 * Keeps the title and content in the drafts box: the draft opened from the drafts box is
	 * replaced, otherwise a new draft is added.
	 */
	private void saveDraft()
	{
		String title = titleEdit.getText().toString().trim();
		String content = contentEdit.getUbb();
		if (StringUtils.isEmpty(title) && StringUtils.isEmpty(content.trim()))
		{
			UiHelper.showToast(currentActivity, "没有可保存的内容");
			return;
		}
		if (draftId > 0)
		{
			TopicDraftDao.replaceDraftAsync(draftId, title, content);
		}
		else
		{
			draftId = TopicDraftDao.insertDraft(title, content);
		}
		UiHelper.showToast(currentActivity, "已保存到草稿箱");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		editor.handleActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK || data == null)
		{
			return;
		}
		if (requestCode == REQUEST_DRAFT)
		{
			draftId = data.getIntExtra(TopicDraftActivity.TOPIC_ID, 0);
			titleEdit.setText(data.getStringExtra(TopicDraftActivity.TOPIC_TITLE));
			contentEdit.setText("");
			loadContent(data.getStringExtra(TopicDraftActivity.TOPIC_CONTENT));
		}
		else if (requestCode == REQUEST_SELECT_TOPIC)
		{
			TopicItem topic = (TopicItem) data.getSerializableExtra("result_data");
			if (topic != null)
			{
				new TopicButton(contentEdit).insertTopic(topic);
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		if (!editor.handleBackPressed())
		{
			super.onBackPressed();
		}
	}

	/**
	 * Shows UBB content in the editor; with none the editor stays empty and keeps its hint.
	 */
	private void loadContent(String ubb)
	{
		if (!StringUtils.isEmpty(ubb))
		{
			contentEdit.fromUbb(ubb);
		}
	}

	private String selectedEmotion()
	{
		RadioButton checked = findViewById(emotionGroup.getCheckedRadioButtonId());
		return checked == null ? "" : checked.getText().toString();
	}

	/**
	 * Posts the topic once the content's local images are compressed and uploaded and their paths
	 * swapped for the returned links, as the board-rules editor does.
	 */
	private void uploadImages(final String title, final String content, final String emotion)
	{
		final List<String> paths = new ArrayList<>();
		for (String url : new UbbDocument(currentActivity, content).getImageUrls())
		{
			if (CommonUtils.isLocalPath(url))
			{
				paths.add(url);
			}
		}
		if (paths.isEmpty())
		{
			postTopic(title, content, emotion);
			return;
		}
		final List<String> files = new ArrayList<>();
		final ImageUploader uploader = new ImageUploader();
		uploader.setCallback(new ImageUploader.UploadCallback()
		{
			@Override
			public void onUploadComplete(Map<Integer, String> links, int[] errorIndex, String message)
			{
				if (errorIndex.length > 0)
				{
					UiHelper.showToast(currentActivity, "上传图片出错");
					return;
				}
				String newContent = content;
				for (int i = 0; i < paths.size(); i++)
				{
					newContent = newContent.replace(paths.get(i), links.get(i));
				}
				postTopic(title, newContent, emotion);
			}
		});
		Luban.with(this).load(paths).ignoreBy(200).setTargetDir(UiHelper.getImageCacheDir())
				.setCompressListener(new OnCompressListener()
				{
					@Override
					public void onStart()
					{
					}

					@Override
					public void onSuccess(File file)
					{
						files.add(file.getPath());
						if (files.size() == paths.size())
						{
							uploader.post(new UploadTask(currentActivity, false, uploader, files, new HashMap<String, String>()));
						}
					}

					@Override
					public void onError(Throwable e)
					{
						UiHelper.showStyledToast(currentActivity, "图片上传出错");
					}
				}).launch();
	}

	private void postTopic(String title, String content, String emotion)
	{
		PostRequest postRequest = RequestFactory.postRequest("https://service.portal.example/v99/Method/Post.aspx", currentActivity);
		postRequest.params("Act", topicId > 0 ? "EditTopic" : "AddTopic")
				.params("UserId", AppPreferences.getUserIdentifier())
				.params("SessionId", sessionId)
				.params("Title", title)
				.params("Content", content)
				.params("Emotion", emotion);
		if (topicId > 0)
		{
			postRequest.params("TopicId", topicId);
		}
		if (appId > 0)
		{
			postRequest.params("AppId", appId);
		}
		postRequest.execute(new ToastCallback<BaseEntity>(currentActivity)
		{
			@Override
			public BaseEntity convertResponse(Response response) throws Throwable
			{
				BaseEntity entity = new BaseEntity();
				ResponseBody body = response.body();
				if (body != null)
				{
					entity.parseResult(body.string());
				}
				return entity;
			}

			@Override
			public void onSuccess(com.lzy.okgo.model.Response<BaseEntity> responseWrapper)
			{
				BaseEntity result = responseWrapper.body();
				if (result.getCode() == 0)
				{
					UiHelper.showToast(currentActivity, topicId > 0 ? "修改成功" : "发表成功");
					setResult(RESULT_OK);
					finish();
				}
				else
				{
					UiHelper.showToast(currentActivity, result.getMessage());
				}
			}
		});
	}
}
