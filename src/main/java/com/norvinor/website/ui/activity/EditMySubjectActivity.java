/*
 * Lets the user edit an album's cover, name and description in one of two modes, chosen in
 * onCreate from the entity passed in the intent. In online mode each edit is sent to a server as a
 * POST request, and the views and entity change only when the server returns a success code. In
 * local mode the matching entry is found in a JSON list kept in preferences, edited in place, and
 * the whole list is written back. Cover changes go through the system image picker, a crop
 * activity that writes to one fixed external-storage file, and a timestamped JPEG copy that is
 * either uploaded or stored as the local icon path. Every dialog and the picker flow read the
 * subject field that onCreate sets.
 */
package com.norvinor.website.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvinor.website.R;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.data.entity.SubjectEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.widget.CustomView.ColorPressChangeTextView;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.dialog.DeviceUtils2;
import com.norvinor.website.util.dialog.SensitiveWordChecker;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.network.http.BaseEntity;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import okhttp3.Response;

public class EditMySubjectActivity extends BaseActivity {

    /**
     * Intent extra key under which the caller passes the SubjectEntity to edit; onCreate reads it
     * with getSerializableExtra.
     */
    public static final String EDITSUBJECTDETAIL = "editsubjectdetail";
    private ImageView coverView;
    private TextView nameView;
    private TextView descView;
    private LayoutInflater inflater;
    /**
     * Holds the most recently built name or description dialog; the OK and cancel handlers close
     * it through this field, so opening a new dialog replaces the reference.
     */
    private AlertDialog dialog;
    /**
     * The entity being edited. In local mode it is the object found inside subjectList rather than
     * the intent copy, so changing its fields and then serializing subjectList persists the
     * change.
     */
    private SubjectEntity subject;
    private boolean isOnlineSubject = false;//标记用户修改的是本地专辑还是官方专辑

    /**
     * Local-mode list parsed from preferences. It stays null in online mode and is reserialized
     * whole after each local edit.
     */
    private List<SubjectEntity> subjectList;

    /**
     * Routes taps from the four clickable rows by view id; any other id falls through the switch
     * and does nothing.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.cover:
                    pickCoverImage();
                    break;
                case R.id.name:
                    showEditNameDialog();
                    break;
                case R.id.description_l:
                    editDescription();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_mysubject);
        registerBroadcastReceiver();

        inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        RelativeLayout cover = findViewById(R.id.cover);
        RelativeLayout name = findViewById(R.id.name);
        nameView = findViewById(R.id.tv_name);
        descView = findViewById(R.id.description);
        RelativeLayout description = findViewById(R.id.description_l);
        ColorPressChangeTextView backImageView = findViewById(R.id.btn_back);
        cover.setOnClickListener(clickListener);
        name.setOnClickListener(clickListener);
        description.setOnClickListener(clickListener);
        backImageView.setOnClickListener(clickListener);
        coverView = findViewById(R.id.iv_cover);

        // This local variable shadows the field; the field is assigned only once one of the two
        // modes below is chosen.
        SubjectEntity subject = (SubjectEntity) getIntent().getSerializableExtra(EDITSUBJECTDETAIL);


        // With no extra, the activity shows a toast and finishes, and the return keeps the mode
        // checks from dereferencing null.
        if (subject == null) {
            UiHelper.showToast(currentActivity, "该专辑不存在，请重新选择专辑编辑!");
            finish();
            return;
        }

        //是否是在线专辑
        if (subject.getAlbumId() > 0 && subject.getLocalId() <= 0) {

            // Online mode needs a server album id and no local id, e.g. albumId 42 with localId 0;
            // the intent copy is used as is. Each view is filled only when its value is non-empty,
            // otherwise the layout's default stays.
            this.subject = subject;

            isOnlineSubject = true;

            if (!StringUtils.isEmpty(subject.getCover())) {
                // Online covers are loaded by ImageLoader from getCover, while local mode instead
                // decodes the file path stored in getIcon.
                ImageLoader.loadImage(currentActivity, this.subject.getCover(), coverView);
            }

            if (!StringUtils.isEmpty(this.subject.getTitle())) {
                nameView.setText(this.subject.getTitle());
            }

            if (!StringUtils.isEmpty(this.subject.getContent())) {
                descView.setText(this.subject.getContent());
            }

        }

        //从本地文件拿专辑信息
        if (subject.getAlbumId() <= 0 && subject.getLocalId() > 0) {

            // Local mode is the reverse case: no album id and a positive local id. An entity with
            // both ids positive, or neither, matches neither branch, so no fields are filled.
            isOnlineSubject = false;

            // Assigned first so the intent copy stays in use when no stored entry has the same
            // local id.
            this.subject = subject;

            String mysubjectstr = AppPreferences.getMySubject();

            if (!StringUtils.isEmpty(mysubjectstr)) {

                // fastjson parses the stored array into entities. The loop then swaps the field to
                // the list's own object, so later edits reach the data that gets saved.
                subjectList = JSON.parseArray(mysubjectstr, SubjectEntity.class);

                if (subjectList != null && subjectList.size() > 0) {
                    for (SubjectEntity album : subjectList) {
                        if (album.getLocalId() == subject.getLocalId()) {
                            this.subject = album;
                            break;
                        }
                    }

                }

                if (this.subject != null) {
                    // Local covers are file paths and are decoded only if the file still exists,
                    // so a deleted image leaves the layout's default.
                    if (!StringUtils.isEmpty(this.subject.getIcon()) && new File(this.subject.getIcon()).exists()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(this.subject.getIcon());
                        coverView.setImageBitmap(bitmap);
                    }

                    if (!StringUtils.isEmpty(this.subject.getTitle())) {
                        nameView.setText(this.subject.getTitle());
                    }
                    if (!StringUtils.isEmpty(this.subject.getContent())) {
                        descView.setText(this.subject.getContent());
                    }

                } else {
                    UiHelper.showToast(currentActivity, "该专辑不存在，请重新选择专辑编辑");
                    finish();
                }

            } else {
                //本地文件取不回专辑，则销毁
                UiHelper.showToast(currentActivity, "该专辑不存在，请重新选择专辑编辑");
                finish();
            }
        }

    }


    /**
     * 提示封面要求后选择专辑封面图片
     */
    private void pickCoverImage() {
        // Shows the recommended 800x400 size, which matches the 2:1 crop in cropImage, and starts
        // the picker only from the dialog's confirm button.
        UiHelper.showDialog(currentActivity, "提示", "建议上传800*400图片可以显示高清效果\n色彩包含过多白色的封面无法通过审核", "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intent, 1);
                    } catch (Exception e) {
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        /* 开启Pictures画面Type设定为image */
                        intent.setType("image/*");
                        /* 使用Intent.ACTION_GET_CONTENT这个Action */
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        /* 取得相片后返回本画面 */
                        startActivityForResult(intent, 1);
                    }
                } else {    //19以下
                    // Below API 19 only the GET_CONTENT form is used, again with request code 1.
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    /* 开启Pictures画面Type设定为image */
                    intent.setType("image/*");
                    /* 使用Intent.ACTION_GET_CONTENT这个Action */
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    /* 取得相片后返回本画面 */
                    startActivityForResult(intent, 1);
                }


            }
        }, null, null);
    }

    /**
     * 修改简介
     */
    private void editDescription() {
        // Reuses the shared dialog_content layout; only the first input and its row are made
        // visible here.
        View view = inflater.inflate(R.layout.dialog_content, null);
        final EditText etContent = view.findViewById(R.id.et_content);
        view.findViewById(R.id.rl_content).setVisibility(View.VISIBLE);
        TextView title = view.findViewById(R.id.content);
        etContent.setHint("专题简介");
        etContent.setVisibility(View.VISIBLE);
        title.setMaxEms(200);    //设置标题字符串许可显示的最大字符个数
        title.setText("专题介绍最多200个字,至少10个字");
        // The filter caps typing at 200 characters, while the 10-character minimum is checked only
        // on confirm.
        etContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});    //设置edittext允许输入的字符个数为200个字符
        etContent.setText(subject.getContent());

        Button buttonSucceed = view.findViewById(R.id.ok);
        buttonSucceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches validate the same way. Empty text is rejected, then every ASCII
                // space is removed before the length and sensitive-word checks. So "a b c d e f g
                // h i j" (19 characters) becomes 10 characters and passes, and the space-free text
                // is what gets saved.
                String text = etContent.getText().toString();

                //更新在线专题简介
                if (isOnlineSubject) {

                    if (StringUtils.isEmpty(text)) {
                        UiHelper.showToast(currentActivity, "介绍内容不能为空");
                        return;
                    } else {

                        text = text.replace(" ", "");

                        if (text.length() < 10) {
                            UiHelper.showToast(currentActivity, "介绍内容至少10个字");
                            return;
                        }

                        if (SensitiveWordChecker.containsSensitiveWord(text, 2)) {
                            UiHelper.showToast(currentActivity, "您输入的内容包含敏感字符，请确认后重新填写");
                            return;
                        }

                        // Online with flag 1 sends EditAlbumContent. The view and entity change
                        // only when the server later returns code 0, while the dialog closes right
                        // away.
                        updateAlbumText(subject.getAlbumId(), 1, text);
                    }

                } else {

                    if (StringUtils.isEmpty(text)) {
                        UiHelper.showToast(currentActivity, "介绍内容不能为空");
                        return;
                    } else {

                        text = text.replace(" ", "");

                        if (text.length() < 10) {
                            UiHelper.showToast(currentActivity, "介绍内容至少10个字");
                            return;
                        }

                        if (SensitiveWordChecker.containsSensitiveWord(text, 2)) {
                            UiHelper.showToast(currentActivity, "您输入的内容包含敏感字符，请确认后重新填写");
                            return;
                        }

                        // Local mode changes the entity in place and then serializes the whole
                        // list back into preferences, so the edit persists without any request.
                        subject.setContent(text);
                        descView.setText(text);
                        AppPreferences.setMySubject(JSON.toJSONString(subjectList));
                        UiHelper.showToast(currentActivity, "介绍内容保存成功");
                    }

                }
                // Every failed check above returns before this point, which leaves the dialog open
                // so the user can correct the text.
                if (dialog != null) {
                    dialog.cancel();
                }
            }
        });
        Button buttonFailed = view.findViewById(R.id.cancel);
        // The dialog is shown before its window's content is replaced. Clearing
        // FLAG_ALT_FOCUSABLE_IM lets the EditText raise the soft keyboard inside an AlertDialog.
        dialog = new AlertDialog.Builder(currentActivity).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(view);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        TextView dialogTitle = window.findViewById(R.id.title);
        dialogTitle.setText("修改简介");
        buttonFailed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.cancel();
                }
            }
        });
    }


    /**
     * 修改专题名称
     */
    private void showEditNameDialog() {
        View view = inflater.inflate(R.layout.dialog_content, null);
        final EditText firstname = view.findViewById(R.id.et_content);
        final EditText secondname = view.findViewById(R.id.et_content2);
        view.findViewById(R.id.rl_content).setVisibility(View.VISIBLE);
        view.findViewById(R.id.rl_content2).setVisibility(View.VISIBLE);
        firstname.setVisibility(View.VISIBLE);
        secondname.setVisibility(View.VISIBLE);
        TextView title = view.findViewById(R.id.content);
        title.setText("");

        // A title containing a newline is a two-line name, split into the two fields with 7
        // characters allowed in each; e.g. "Summer\nGames" fills "Summer" and "Games".
        String name = subject.getTitle();

        if (name != null && name.contains("\n")) {

            String[] s = name.split("\n");

            firstname.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});    //设置edittext允许输入的字符个数为7个字符
            firstname.setText(s[0]);

            secondname.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});    //设置edittext允许输入的字符个数为7个字符
            secondname.setText(s[1]);

        } else {

            // A single-line name gets one 20-character field. The second field is visible but
            // empty, and filling it makes the saved name two lines.
            firstname.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});    //设置edittext允许输入的字符个数为20个字符
            firstname.setText(nameView.getText().toString());
            firstname.setHint("专题名称1");

        }

        Button buttonSucceed = view.findViewById(R.id.ok);
        buttonSucceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String firstnametext = firstname.getText().toString();
                String secondnametext = secondname.getText().toString();
                if (StringUtils.isEmpty(firstnametext)) {
                    UiHelper.showToast(currentActivity, "名称1不能为空");
                    return;
                } else {
                    // When a second part is given, the first is limited to 7 characters; e.g. a
                    // 9-character first part with any second part is rejected. The parts are
                    // joined with "\n", the same separator the prefill splits on.
                    if (!StringUtils.isEmpty(secondnametext) && firstnametext.length() > 7) {
                        UiHelper.showToast(currentActivity, "名称1不得超过7个字");
                        return;
                    }
                    if (!StringUtils.isEmpty(secondnametext)) {
                        firstnametext = firstnametext + "\n" + secondnametext;
                    }
                }

                //在线更新专题名称
                if (isOnlineSubject) {
                    // Flag 0 sends EditAlbumTitle, and the views update only from the success
                    // callback.
                    updateAlbumText(subject.getAlbumId(), 0, firstnametext);
                    //离线编辑专题名称
                } else {
                    // The local edit goes through the shared list object and is persisted at once.
                    subject.setTitle(firstnametext);
                    nameView.setText(firstnametext);
                    AppPreferences.setMySubject(JSON.toJSONString(subjectList));
                    UiHelper.showToast(currentActivity, "名称保存成功");
                }

                if (dialog != null) {
                    dialog.cancel();
                }
            }
        });
        Button buttonFailed = view.findViewById(R.id.cancel);
        dialog = new AlertDialog.Builder(currentActivity).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(view);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        TextView dialogTitle = window.findViewById(R.id.title);
        dialogTitle.setText("修改专题名称");
        buttonFailed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.cancel();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the picker result and crops the picked Uri, code 3 crops tempUri, and
        // code 2 is the crop result, read back from tempUri. If cropping throws, including a
        // NullPointerException from null data, the image is decoded directly: the picked Uri for
        // code 1, tempUri for code 3.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                try {
                    cropImage(data.getData());
                } catch (Exception e) {
                    if (data != null) {
                        handlePickedImage(data, true);
                    }
                }
            }
            if (requestCode == 3) {
                try {
                    cropImage(tempUri);
                } catch (Exception e) {
                    if (data != null)
                        handlePickedImage(data, false);

                }
            }

            if (requestCode == 2) {
                if (data != null) {
                    handlePickedImage(data, false);
                }
            }
        }
    }


    /**
     * Static, so it is shared by all instances in the process. cropImage sets it, and it is read
     * when the crop result with code 2 arrives.
     */
    private static Uri tempUri = null;

    /**
     * 裁剪图片
     */
    private void cropImage(Uri uri) {
        // A null uri is only logged, and the crop intent is still built with it.
        if (uri == null) {
            Log.i("tag", "The uri is not exist.");
        }

        // The extras ask for a 2:1 crop scaled to 800x400. With return-data false the image is
        // written to EXTRA_OUTPUT instead of being returned inside the result Intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");

        intent.putExtra("aspectX", 2);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);

        intent.putExtra("outputX", 800);
        intent.putExtra("outputY", 400);

        intent.putExtra("return-data", false);

        // 输出路径
        tempUri = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/small.jpg");


        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // The cropped result comes back to onActivityResult with request code 2.
        startActivityForResult(intent, 2); // 启动裁剪程序
    }

    /**
     * 更新专题名称或介绍
     *
     * @param flag    0表示名称，1表示介绍
     */
    private void updateAlbumText(final long albumid, @IntRange(from = 0, to = 1) final int flag, final String text) {
        // Builds one POST in which Act selects a title or content edit, with the album and user
        // ids. The text goes in Title or Content according to flag.
        PostRequest request = RequestFactory.postRequest("https://service.gamesite.example/v99/Method/Post.aspx", currentActivity);
        request.params("Act", flag == 0 ? "EditAlbumTitle" : "EditAlbumContent").params("AlbumId", albumid).params("UserId", AppPreferences.getUserIdentifier());
        if (flag == 0) {
            request.params("Title", text);
        } else {
            request.params("Content", text);
        }

        request.execute(new ToastCallback<BaseEntity>(currentActivity) {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<BaseEntity> responseWrapper) {
                BaseEntity result = responseWrapper.body();
                // Code 0 means success; any other code shows the server message and leaves the
                // views and entity unchanged. Online edits are never written to preferences.
                if (result.getCode() == 0) {

                    if (flag == 0) {
                        nameView.setText(text);
                        subject.setTitle(text);
                        UiHelper.showToast(currentActivity, "专题名称保存成功");
                    } else {
                        descView.setText(text);
                        subject.setContent(text);
                        UiHelper.showToast(currentActivity, "介绍内容保存成功");
                    }

                } else {
                    UiHelper.showToast(currentActivity, result.getMessage());
                }
            }

            @Override
            public BaseEntity convertResponse(Response response) throws Throwable {
                BaseEntity baseEntity = new BaseEntity();
                baseEntity.parseResult(response.body().string());
                return baseEntity;
            }
        });
    }


    /**
     * Returns null when the stream cannot be opened; decodeStream itself also yields null for data
     * it cannot decode.
     */
    private Bitmap decodeUri(Uri selectedImage) {
        Bitmap bitmap = null;
        try {

            bitmap = BitmapFactory.decodeStream(getContentResolver()
                    .openInputStream(selectedImage));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * With ifpicture true it decodes the Uri from the result Intent; with false it decodes the
     * crop output at tempUri. The result is saved as "<current millis>.jpg".
     */
    private void handlePickedImage(Intent data, boolean ifpicture) {
        /* 重新宣告一个Bitmap来装裁切后所得的图 */
        Bitmap bitmap = null;
        if (ifpicture) {
            bitmap = decodeUri(data.getData());
        } else {
            bitmap = decodeUri(tempUri);
        }

        String fileName = String.valueOf(System.currentTimeMillis());

        // The path is null when no storage is mounted, the bitmap is null, or the write fails.
        String path = saveBitmapToFile(bitmap, DeviceUtils2.getExternalStorageRoot(currentActivity) + "/Android/data/com.norvinor.market/images/", fileName);

        // Online mode uploads only a file that was saved and still exists; nothing is shown
        // locally until the upload succeeds.
        if (isOnlineSubject) {

            // 图片未能保存时不上传
            if (path != null) {
                File cover = new File(path);

                if (cover.exists()) {
                    uploadCover(subject.getAlbumId(), cover);
                }
            }

        } else {

            // Local mode deletes the previous icon file before pointing the entity at the new one,
            // so replaced covers don't pile up. It then shows the new file and persists the list.
            if (!StringUtils.isEmpty(subject.getIcon())) {
                File temp = new File(subject.getIcon());
                if (temp.exists()) {
                    temp.delete();
                }
            }

            subject.setIcon(path);

            Bitmap cover = BitmapFactory.decodeFile(subject.getIcon());
            coverView.setImageBitmap(cover);

            AppPreferences.setMySubject(JSON.toJSONString(subjectList));
            UiHelper.showToast(currentActivity, "保存成功");
        }
    }

    /**
     * 保存专辑封面
     */
    private void uploadCover(long albumId, final File cover) {
        // Passing a File as a parameter makes OkGo send the request as a multipart file upload
        // together with the act, user and album fields.
        PostRequest request = RequestFactory.postRequest("https://file.gamesite.example/MarketHandle.aspx", currentActivity);
        ((PostRequest) request.params("Act", "editAlbumCover").params("UserId", AppPreferences.getUserIdentifier()).params("AlbumId", albumId)).params("Cover", cover);

        request.execute(new ToastCallback<BaseEntity>(currentActivity) {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<BaseEntity> responseWrapper) {
                BaseEntity result = responseWrapper.body();
                if (result.getCode() == 0) {
                    UiHelper.showToast(currentActivity, "图片上传成功");
                    if (cover != null && cover.exists()) {
                        // Glide loads the saved file into the cover view. The file is deleted only
                        // once the drawable is ready, because Glide reads from it until then.
                        Glide.with(currentActivity).load(cover).into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                coverView.setImageDrawable(resource);
                                cover.delete();
                            }
                        });

                    }
                } else {
                    UiHelper.showToast(currentActivity, result.getMessage());
                }
            }

            @Override
            public BaseEntity convertResponse(Response response) throws Throwable {
                BaseEntity baseEntity = new BaseEntity();
                baseEntity.parseResult(response.body().string());
                return baseEntity;
            }
        });
    }


    /**
     * 将图片保存到SD卡
     */
    private static String saveBitmapToFile(Bitmap mBitmap, String savePath, String bitName) {
        // Stays null unless compression succeeds, so callers get a path only for a fully written
        // file.
        String fileName;
        fileName = null;
        //判断是否存在sd卡
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            //如果不存在,那就建立这个文件夹
            File fileload = new File(savePath);
            if (!fileload.exists()) {
                fileload.mkdirs();
            }
        } else return null;

        // The .jpg suffix is added here, so callers pass only the base name.
        bitName = bitName + ".jpg";

        File f = new File(savePath, bitName);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
            // Writes JPEG at quality 90. A null bitmap or a failed compress leaves fileName null,
            // but the empty file is kept.
            if (mBitmap != null && mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
                fileName = f.getPath();
                fos.flush();
            }
        } catch (FileNotFoundException e) {
            // An open or write error deletes the partial file and returns null.
            f.delete();
            e.printStackTrace();
        } catch (IOException e) {
            f.delete();
            e.printStackTrace();
        } finally {
            // The stream is closed on every path, including after an exception.
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return fileName;
    }

}
