/*
 * Lets the user view and edit profile fields (avatar, nickname, gender, birthday, city, user name
 * and linked-account flags), starting from values passed in the launching intent. Each text edit
 * goes through a dialog or picker, then updateUserInfo posts that one field to the server, and on
 * code 0 it updates the shown text. An avatar change runs through a chain of activity results: a
 * camera permission grant opens a pick dialog, the gallery (request 1) or the camera (request 3)
 * feeds the system crop (request 2), and uploadHeadImage then re-saves the cropped image as a PNG
 * and posts it. State shared across these steps includes the dialog field, which holds the most
 * recently shown AlertDialog, and the static tempImageUri, which carries the image location from
 * one activity result to the next. The gender and tempGender fields separate the saved gender from
 * the choice made in the open dialog.
 */
package com.norvinor.website.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvinor.website.R;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.ui.permission.PermissionCallback;
import com.norvinor.website.ui.permission.PermissionRequester;
import com.norvinor.website.ui.widget.CityPickerPopup;
import com.norvinor.website.ui.widget.transform.CircleCropTransform;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.dialog.DeviceUtils2;
import com.norvinor.website.util.dialog.SensitiveWordChecker;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.handler.FileUtils2;
import com.norvinor.website.util.network.http.BaseEntity;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Implements PermissionCallback so the PermissionRequester can read the permission list and
 * request code from here, and can report a grant through requestPermissionsSuccess.
 */
public class EditUserInfoActivity extends BaseActivity implements PermissionCallback{

    private View phoneBadge;
    private ImageView mobileBindIcon;
    private ImageView qqBindIcon;
    private ImageView wxBindIcon;
    /**
     * The three bind flags start from the launching intent, are sent to the bind-account screen,
     * and are replaced by what that screen returns under request 4.
     */
    private boolean mobileBound;
    private boolean qqBound;
    private boolean wxBound;
    private LinearLayout userNameRow;
    private ImageView avatarView;
    private TextView regTimeText;
    private TextView nickNameText;
    private TextView cityText;
    private TextView birthdayText;
    private TextView userNameText;
    private TextView genderText;
    /**
     * Holds whichever AlertDialog was shown last, because the gender, nickname, user-name and
     * avatar-pick dialogs each overwrite it; confirm and cancel handlers close whatever it refers
     * to at that moment.
     */
    private AlertDialog dialog;
    private String userName;
    /**
     * Set only when the birthday extra parses, and null otherwise; in that case the date picker
     * opens on today's date.
     */
    private Calendar birthdayCalendar;
    private RelativeLayout maleOption;
    private RelativeLayout femaleOption;
    /**
     * These seed the city picker and are overwritten on each pick; they stay empty when the city
     * extra has fewer than two dash-separated parts.
     */
    private String provinceName="";
    private String cityName="";
    private String districtName="";
    /**
     * gender is the last value the server accepted, while tempGender is the selection inside the
     * open gender dialog until it is confirmed.
     */
    private String gender="男";
    private String tempGender ="男";
    /**
     * Static, so it is shared by every instance of this class; it keeps the camera output or crop
     * output location between startActivityForResult and onActivityResult.
     */
    private static Uri tempImageUri;
    
    /**
     * The bind-flag keys serve both the launching intent and the round trip to the bind-account
     * screen, in both directions.
     */
    public static final String EXTRA_USERNAME="extra_username";
    public static final String EXTRA_USERAVATAR="extra_useravatar";
    public static final String EXTRA_REGTIME="extra_regtime";
    public static final String EXTRA_USERNICKNAME="extra_usernickname";
    public static final String EXTRA_USERCITY="extra_usercity";
    public static final String EXTRA_USERBIRTHDAY="extra_userbirthday";
    public static final String EXTRA_USERGENDER="extra_usergender";
    public static final String EXTRA_QQBIND="extra_qqbind";
    public static final String EXTRA_WXBIND="extra_wxbind";
    public static final String EXTRA_MOBILEBIND="extra_mobilebind";
    public static final int EXTRA_NEWLOGOUTINDEX = 2;

    /**
     * Created lazily in the avatar branch of clickListener and then reused;
     * onRequestPermissionsResult forwards to it.
     */
    private PermissionRequester permissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_edit_userinfo);
        // Read before initBindViews, because that method both displays and parses the user name.
        userName=getIntent().getStringExtra(EXTRA_USERNAME);
        registerBroadcastReceiver();
        initBindViews();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The helper sees the result first; when it returns true the result is consumed, and the
        // base class never receives it.
        if(permissionHelper.onPermissionsResult(requestCode, permissions, grantResults)){
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Wires every row to the shared clickListener and fills each view from the intent extras; it
     * runs once, from onCreate.
     */
    private void initBindViews() {



        findViewById(R.id.rl_loginout).setOnClickListener(clickListener);
        findViewById(R.id.ll_unregister).setOnClickListener(clickListener);
        // Each missing bind extra defaults to false, so its icon shows untinted.
        mobileBound = getIntent().getBooleanExtra(EXTRA_MOBILEBIND,false);
        qqBound = getIntent().getBooleanExtra(EXTRA_QQBIND,false);
        wxBound = getIntent().getBooleanExtra(EXTRA_WXBIND,false);
        mobileBindIcon = findViewById(R.id.iv_mobilebind);
        // A bound account gets a tint color and an unbound one has its filter cleared;
        // onActivityResult repeats the same rule for request 4.
        if (mobileBound) {
            mobileBindIcon.setColorFilter(Color.parseColor("#FF4040"));
        }else {
            mobileBindIcon.clearColorFilter();
        }
        qqBindIcon = findViewById(R.id.iv_qqbind);
        if (qqBound) {
            qqBindIcon.setColorFilter(Color.parseColor("#1296db"));
        }else {
            qqBindIcon.clearColorFilter();
        }
        wxBindIcon = findViewById(R.id.iv_wxbind);
        if (wxBound) {
            wxBindIcon.setColorFilter(Color.parseColor("#62b900"));
        }else {
            wxBindIcon.clearColorFilter();
        }
        userNameRow = findViewById(R.id.ll_editusername);
        LinearLayout avatarRow = findViewById(R.id.ll_changeavatar);
        LinearLayout nickNameRow = findViewById(R.id.ll_editnickname);
        LinearLayout genderRow = findViewById(R.id.ll_editgender);
        LinearLayout birthdayRow = findViewById(R.id.ll_editbirthday);
        LinearLayout cityRow = findViewById(R.id.ll_editcity);
        LinearLayout bindAccountRow = findViewById(R.id.ll_bindaccount);
        LinearLayout changePasswordRow = findViewById(R.id.ll_changepassword);
        avatarView = findViewById(R.id.iv_useravatar);
        regTimeText = findViewById(R.id.tv_regtime);
        nickNameText = findViewById(R.id.tv_nickname);
        genderText = findViewById(R.id.tv_gender);
        birthdayText = findViewById(R.id.tv_birthday);
        cityText = findViewById(R.id.tv_city);
        userNameText = findViewById(R.id.tv_username);
        userNameText.setText(userName);
        phoneBadge = findViewById(R.id.ll_phonebadge);
        // If userName is null or not numeric, the exception is swallowed and userId stays 0, which
        // fails the range test below.
        long userId=0;
        try {
            userId =Long.parseLong(userName);
        }catch (Exception ignored){}
        // Only a value strictly between the two bounds shows the badge and makes the user-name row
        // clickable; for example, "12345678901" passes, while "abc" (parsed as 0) and "9999" leave
        // the row inert.
        if (userId>10000000000L&&userId<20000000000L) {
            phoneBadge.setVisibility(View.VISIBLE);
            userNameRow.setOnClickListener(clickListener);
        }else {
            phoneBadge.setVisibility(View.INVISIBLE);
        }
        avatarRow.setOnClickListener(clickListener);
        nickNameRow.setOnClickListener(clickListener);
        genderRow.setOnClickListener(clickListener);
        birthdayRow.setOnClickListener(clickListener);
        cityRow.setOnClickListener(clickListener);
        bindAccountRow.setOnClickListener(clickListener);
        changePasswordRow.setOnClickListener(clickListener);
        // A non-empty avatar URL is loaded with a placeholder; otherwise a background drawable is
        // set, but only on API 16 and up, because View.setBackground first appeared there.
        if (!StringUtils.isEmpty(getIntent().getStringExtra(EXTRA_USERAVATAR))) {
            ImageLoader.loadPlaceholderCroppedImage(currentActivity,
                    getIntent().getStringExtra(EXTRA_USERAVATAR),
                    avatarView, R.drawable.default_avatar);
        }else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                avatarView.setBackground(getResources().getDrawable(R.drawable.bg_avatar));
            }
        }
            
        findViewById(com.leto.game.fcm.R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditUserInfoActivity.this.finish();
            }
        });

        // The birthday extra is parsed as yyyy/MM/dd and shown without zero padding, adding 1
        // because Calendar months start at 0; for example, "1990/03/05" shows "1990-3-5". A parse
        // failure leaves birthdayCalendar null and the text untouched.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
        String userBirthday=getIntent().getStringExtra(EXTRA_USERBIRTHDAY);
        try {
            if (!StringUtils.isEmpty(userBirthday)) {
                Date userBirthdayDate = simpleDateFormat.parse(userBirthday);
                birthdayCalendar = Calendar.getInstance();
                birthdayCalendar.setTime(userBirthdayDate);
                int year = birthdayCalendar.get(Calendar.YEAR);
                int month = birthdayCalendar.get(Calendar.MONTH) + 1;
                int day = birthdayCalendar.get(Calendar.DAY_OF_MONTH);
                birthdayText.setText(year + "-" + month + "-" + day);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        regTimeText.setText(getIntent().getStringExtra(EXTRA_REGTIME));
        nickNameText.setText(getIntent().getStringExtra(EXTRA_USERNICKNAME));
        // The city is split on "-": "A-B-C" sets all three names, "A-B" sets province and city,
        // and a single part sets none. The text always shows the raw extra.
        String currentCity=getIntent().getStringExtra(EXTRA_USERCITY);
        if (!StringUtils.isEmpty(currentCity)) {
            String[] cityArray = currentCity.split("-");
            if (cityArray.length>1) {
                provinceName=cityArray[0];
                cityName=cityArray[1];
            }
            if (cityArray.length>2) {
                districtName=cityArray[2];
            }
        }
        cityText.setText(currentCity);
        // tempGender is synced to the saved value so the gender dialog starts from it.
        gender=getIntent().getStringExtra(EXTRA_USERGENDER);
        genderText.setText(gender);
        tempGender=gender;
    }

    @Override
    public void requestPermissionsSuccess(int requestCode) {
        showAvatarPickDialog();
    }

    @Override
    public void requestPermissionsFail(int requestCode) {

    }

    @Override
    public String[] getPermissions() {
        // Only CAMERA is requested, yet it gates the whole chooser, including the gallery option.
        return new String[]{Manifest.permission.CAMERA};
    }

    @Override
    public int getPermissionsRequestCode() {
        // This is the code clickListener passes to requestPermissions.
        return 0;
    }


    /**
     * One listener serves the activity rows, the avatar-pick options and the gender options,
     * dispatching on view id; the dialog ids can only fire while their dialog is showing.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Passed to the birthday formatter below.
            Locale china=Locale.CHINESE;
            switch (v.getId()) {
                case R.id.ll_editusername:
                    showUserNameDialog();
                    break;
                case R.id.ll_changeavatar:
                    if (permissionHelper==null) {
                        permissionHelper=new PermissionRequester(EditUserInfoActivity.this, EditUserInfoActivity.this);
                    }
                    permissionHelper.requestPermissions(getPermissionsRequestCode());
                    break;
                case R.id.rl_photo:
                    // From KitKat on, the picker uses ACTION_PICK on the media-store images URI;
                    // older versions set an image type, and setAction swaps in GET_CONTENT. Both
                    // use request 1, whose result URI goes to cropImage.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Intent intent1 = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intent1, 1);
                    } else {
                        Intent intent1 = new Intent(Intent.ACTION_PICK);
                        intent1.setType("image/*");
                        intent1.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(intent1, 1);
                    }
                    // At this point dialog is the avatar-pick dialog, because it was the last one
                    // shown.
                    dialog.dismiss();
                    break;
                case R.id.rl_camera:
                    // Request 3 makes onActivityResult crop the file whose location openCamera
                    // stored in tempImageUri.
                    openCamera(3);
                    dialog.dismiss();
                    break;
                case R.id.ll_editnickname:
                    showNickNameDialog();
                    break;
                case R.id.ll_editgender:
                    showGenderDialog();
                    break;
                case R.id.ll_editbirthday:
                    // When a saved birthday exists, finalDate is that same Calendar object, so
                    // onDateSet changes birthdayCalendar in place before the server has answered.
                    final Calendar finalDate = birthdayCalendar != null ? birthdayCalendar : Calendar.getInstance();
                    // Formats with zero padding, so 5 March 1990 becomes "1990-03-05"; this value
                    // is sent and, on success, shown, whereas the startup display is unpadded.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", china);
                    final SimpleDateFormat finalSimpleDateFormat = simpleDateFormat;
                    DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            finalDate.set(Calendar.YEAR, year);
                            finalDate.set(Calendar.MONTH, monthOfYear);
                            finalDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            //保存所设置的日期
                            String selectedDate=finalSimpleDateFormat.format(finalDate.getTime());
                            updateUserInfo("EditUserBirthday","Birthday",selectedDate);
                            // The date picker is a local dialog that closes itself; this call
                            // cancels the shared dialog field, which refers to whichever
                            // AlertDialog was shown last.
                            if (dialog != null) {
                                dialog.cancel();
                            }
                        }
                    };
                    DatePickerDialog alertDialog= new DatePickerDialog(currentActivity,
                            AlertDialog.THEME_HOLO_LIGHT,onDateSetListener,
                            finalDate.get(Calendar.YEAR), finalDate.get(Calendar.MONTH),
                            finalDate.get(Calendar.DAY_OF_MONTH));
                    alertDialog.show();
                    // Called after show(), leaving only the spinner fields visible.
                    alertDialog.getDatePicker().setCalendarViewShown(false);
                    break;
                case R.id.ll_editcity:
                    // The popup opens on the current province, city and district.
                    CityPickerPopup cityPickerPopup = new CityPickerPopup(currentActivity, provinceName, cityName, districtName);
                    cityPickerPopup.showAtLocation(cityText, Gravity.BOTTOM, 0, 0);
                    cityPickerPopup.setOnCityPickedListener(new CityPickerPopup.OnCityPickedListener() {
                        @Override
                        public void onCityPicked(String provinceName1, String cityName1, String districtName1) {
                            // The local names change as soon as a city is picked, but the text
                            // changes only on server success; the "-" join matches the split done
                            // in initBindViews.
                            provinceName=provinceName1;
                            cityName=cityName1;
                            districtName=districtName1;
                            updateUserInfo("EditUserCity","City", provinceName1 + "-" + cityName1 + "-" + districtName1);
                        }
                    });
                    break;
                case R.id.ll_bindaccount:
                    // Request 4 sends the current flags and expects updated flags back in the
                    // result intent.
                    Intent intent3= new Intent(EditUserInfoActivity.this,BindAccountInfoActivity.class);
                    intent3.putExtra(EXTRA_MOBILEBIND,mobileBound);
                    intent3.putExtra(EXTRA_QQBIND,qqBound);
                    intent3.putExtra(EXTRA_WXBIND,wxBound);
                    startActivityForResult(intent3,4);
                    break;
                case R.id.ll_changepassword:
                    Intent intent4= new Intent(EditUserInfoActivity.this,ChangePasswordActivity.class);
                    startActivity(intent4);
                    // This screen closes after the password screen is launched, so coming back
                    // from it does not return here.
                    finish();
                    break;
                case R.id.ll_unregister:
                    UnregisterAccountActivity.Launcher.launch(currentActivity);
                    break;
                // Toggles the selected state and highlight and only updates tempGender; nothing is
                // sent until the confirm button is pressed.
                case R.id.male_radio_button:
                    femaleOption.setSelected(false);
                    maleOption.setSelected(true);
                    femaleOption.setBackgroundColor(Color.WHITE);
                    maleOption.setBackgroundColor(getResources().getColor(R.color.text_hint_color));
                    tempGender="男";
                    break;
                case R.id.female_radio_button:
                    femaleOption.setSelected(true);
                    maleOption.setSelected(false);
                    maleOption.setBackgroundColor(Color.WHITE);
                    femaleOption.setBackgroundColor(getResources().getColor(R.color.text_hint_color));
                    tempGender="女";
                    break;
                case R.id.rl_loginout:
                    // On confirm, the stored identity fields are cleared to null and the screen
                    // closes; no server request is made on this path.
                    UiHelper.showDialog(currentActivity, "注销提醒", "您确定要注销登录吗",
                            "确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AppPreferences.setUserIdentifierDeprecated(null);
                                    AppPreferences.setUserMobile(null);
                                    AppPreferences.setUserAccount(null);
                                    AppPreferences.setUserNickName(null);
                                    AppPreferences.setUserAvatar(null);
                                    UiHelper.showToast(currentActivity, "您已成功退出登录");
                                    finish();
                                }
                            }, "取消", null);
                    break;

            }
        }
    };

    /**
     * 选择性别
     */
    private void showGenderDialog() {

        // Reuses the shared dialog_default layout, showing only the gender row and hiding the text
        // input and its label.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_default, null);
        RelativeLayout genderRowContainer = dialogView
                .findViewById(R.id.rl_genderrow);
        genderRowContainer.setVisibility(View.VISIBLE);
        maleOption = dialogView
                .findViewById(R.id.male_radio_button);
        femaleOption = dialogView
                .findViewById(R.id.female_radio_button);
        maleOption.setOnClickListener(clickListener);
        femaleOption.setOnClickListener(clickListener);
        // Preselects the option matching the saved gender; any other value leaves both options
        // unselected.
        if (gender.equals("男")) {
            femaleOption.setSelected(false);
            maleOption.setSelected(true);
            femaleOption.setBackgroundColor(Color.WHITE);
            maleOption.setBackgroundColor(getResources().getColor(R.color.text_hint_color));
        }
        if (gender.equals("女")) {
            femaleOption.setSelected(true);
            maleOption.setSelected(false);
            femaleOption.setBackgroundColor(getResources().getColor(R.color.text_hint_color));
            maleOption.setBackgroundColor(Color.WHITE);
        }
        dialogView.findViewById(R.id.edittext_input).setVisibility(
                View.GONE);
        dialogView.findViewById(R.id.tv_verification_code).setVisibility(
                View.GONE);
        TextView subTitleView = dialogView.findViewById(com.leto.game.fcm.R.id.content);
        subTitleView.setText("");
        final Button buttonOne = dialogView.findViewById(R.id.go);
        buttonOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A request is sent only when the selection differs from the saved gender; gender
                // itself changes only in the success callback, so a failed request leaves it as it
                // was.
                if (!gender.equals(tempGender)) {
                    updateUserInfo("EditUserGender", "Gender", tempGender);
                }

                if (dialog != null) {
                    dialog.cancel();
                }
            }
        });

        final Button buttonTwo = dialogView
                .findViewById(R.id.cancel);
        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
        // The dialog is shown first and its window content is then replaced by the inflated view,
        // so the title is looked up through the window, which now holds that view.
        dialog = builder.create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(dialogView);
        TextView titleText = window.findViewById(R.id.title);
        titleText.setText("修改性别");
        buttonTwo.setOnClickListener(new View.OnClickListener() {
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
        // Any result other than RESULT_OK is ignored; for example, a cancelled crop leaves the
        // avatar unchanged. The checks are independent ifs keyed on the request code.
        if (resultCode == RESULT_OK) {
            Uri uri = null;
            // Request 1 is the gallery, and the URI it returns is cropped next.
            if (requestCode == 1 && data != null) {
                uri = data.getData();
                cropImage(uri);
            }
            // Request 2 is the crop; by now tempImageUri points at the crop output written by
            // cropImage.
            if (requestCode == 2) {
                if (tempImageUri != null) {
                    // 读取裁剪后的图片并上传为头像
                    uploadHeadImage();
                }
            }
            if (requestCode == 4) {
                // Without result data, the flags and icons keep their previous state.
                if (data!=null) {
                    mobileBound = data.getBooleanExtra(EXTRA_MOBILEBIND,false);
                    qqBound  = data.getBooleanExtra(EXTRA_QQBIND,false);
                    wxBound  = data.getBooleanExtra(EXTRA_WXBIND,false);
                    if (mobileBound) {
                        mobileBindIcon.setColorFilter(Color.parseColor("#FF4040"));
                    }else {
                        mobileBindIcon.clearColorFilter();
                    }
                    if (qqBound) {
                        qqBindIcon.setColorFilter(Color.parseColor("#1296db"));
                    }else {
                        qqBindIcon.clearColorFilter();
                    }
                    if (wxBound) {
                        wxBindIcon.setColorFilter(Color.parseColor("#62b900"));
                    }else {
                        wxBindIcon.clearColorFilter();
                    }
                }
            }
            // Request 3 is the camera, which wrote to tempImageUri, so that location is cropped.
            if (requestCode == 3) {
                cropImage(tempImageUri);
            }

        }

    }

    private void uploadHeadImage() {
        // Decodes the crop output and re-saves it as a PNG named after the current millisecond
        // under the images folder; a null path covers an unmounted storage, a decode that gave
        // null, or a failed compress.
        Bitmap bitmap = decodeBitmapFromUri(tempImageUri);
        String imagePath = saveBitmap(bitmap, DeviceUtils2.getExternalPath(currentActivity)
                        + "/Android/data/com.norvinor.market/images/",
                String.valueOf(System.currentTimeMillis()));

        if (imagePath==null) {
            UiHelper.showStyledToast(currentActivity, "上传图片失败");
            return;
        }
        final File file = new File(imagePath);
        if (file.exists()) {
            // Sends a multipart post carrying the action name, the stored user id and the PNG
            // file.
            PostRequest<BaseEntity> request = (PostRequest<BaseEntity>) RequestFactory.<BaseEntity>postRequest("https://file.portal.example/MarketHandle.aspx",currentActivity)
                    .params("Act","editUserAvatar",new boolean[0])
                    .params("UserId",AppPreferences.getUserIdentifier(),new boolean[0])
                    .params("Avatar", file);
            request.execute(new ToastCallback<BaseEntity>(currentActivity) {
                @Override
                public void onSuccess(Response<BaseEntity> baseEntityResponseWrapper) {
                    BaseEntity sourceModel = baseEntityResponseWrapper.body();
                    // On code 0, the local PNG is loaded through a circle-crop transform into the
                    // avatar view and deleted once it is ready; the success toast shows right
                    // away, before the image has loaded.
                    if (sourceModel.getCode() == 0) {
                        Glide.with(currentActivity)
                                .load(file)
                                .apply(new RequestOptions().transform(new CircleCropTransform()))
                                .into(new SimpleTarget<Drawable>() {
                                    @Override
                                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                        avatarView.setImageDrawable(resource);
                                        // 删除图片
                                        if (file.isFile() && file.exists()) {
                                            file.delete();
                                        }
                                    }
                                });
                        UiHelper.showToast(currentActivity, "头像修改成功");
                    } else {
                        // On a non-zero code, the server message is shown and the PNG is kept on
                        // disk.
                        UiHelper.showToast(currentActivity, sourceModel.getMessage());
                    }
                }

                @Override
                public BaseEntity convertResponse(okhttp3.Response response) throws Throwable {
                    BaseEntity entity = new BaseEntity();
                    String contentStr = response.body().string();
                    entity.parseResult(contentStr);
                    return entity;
                }
            });
        }
    }

    /**
     * 显示对话框
     */
    private void showAvatarPickDialog() {
        try {
            // Any exception while building the dialog is caught and logged, which can leave a
            // shown dialog without its content.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            dialog = builder.create();
            dialog.show();
            Window window = dialog.getWindow();
            window.setGravity(Gravity.CENTER);
            // The transparent window background lets the layout's own background show through.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // For example, a 1080-pixel activity width gives a dialog width of 810.
            int screenWidth = DensityUtils.getActivityScreenWidth(currentActivity);
            layoutParams.width = (int) (screenWidth * 0.75); // 设置对话框的宽度为屏幕的四分之三
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
            window.setContentView(R.layout.dialog_reviewpopup);

            LinearLayout cameraImagePick = window.findViewById(R.id.rl_camera);
            LinearLayout galleryImagePick = window.findViewById(R.id.rl_photo);

            // Both options go to the shared listener, which starts the matching intent and then
            // dismisses this dialog through the dialog field.
            cameraImagePick.setOnClickListener(clickListener);
            galleryImagePick.setOnClickListener(clickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNickNameDialog() {
        final EditText nickNameEdit;
        // Same shared layout, this time with the text input and its label visible, prefilled with
        // the current nickname.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_default, null);
        nickNameEdit = dialogView
                .findViewById(R.id.edittext_input);
        nickNameEdit.setVisibility(View.VISIBLE);
        dialogView.findViewById(R.id.tv_verification_code).setVisibility(
                View.VISIBLE);
        TextView subTitleView = dialogView.findViewById(com.leto.game.fcm.R.id.content);
        subTitleView.setText("");
        nickNameEdit.setText(nickNameText.getText().toString());
        final Button buttonOne = dialogView
                .findViewById(R.id.go);
        buttonOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable editable = nickNameEdit.getText();
                // Empty input and input flagged by the sensitive-word checker are rejected with a
                // toast, and the dialog stays open.
                if (editable == null || StringUtils.isEmpty(editable.toString())) {
                    UiHelper.showToast(currentActivity, "昵称不能为空");
                    return;
                }
                if (SensitiveWordChecker.containsSensitiveWord(editable.toString(), 2)) {
                    UiHelper.showToast(currentActivity, "您输入的内容包含敏感字符，请确认后重新填写");
                    return;
                }
                // An unchanged nickname sends nothing, but the dialog still closes.
                if (!editable.toString().equals(nickNameText.getText().toString())) {
                    updateUserInfo("EditUserNickName", "NickName", editable.toString());
                }
                if (dialog != null) {
                    dialog.cancel();
                }
            }
        });

        final Button buttonTwo = dialogView
                .findViewById(R.id.cancel);
        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
        dialog = builder.create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(dialogView);
        // AlertDialog windows can carry FLAG_ALT_FOCUSABLE_IM; clearing it lets the input field
        // bring up the soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        TextView titleText = window.findViewById(R.id.title);
        titleText.setText("修改昵称");
        buttonTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.cancel();
                }
            }
        });

    }

    private void showUserNameDialog() {
        // Same numeric range check as initBindViews; outside the range, a tap does nothing.
        long userId=0;
        try {
            userId =Long.parseLong(userName);
        }catch (Exception ignored){}
        if (userId>10000000000L&&userId<20000000000L) {
            final EditText userNameEdit;
            LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.dialog_default, null);
            userNameEdit = dialogView
                    .findViewById(R.id.edittext_userinput);
            userNameEdit.setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.tv_usernamewarn).setVisibility(
                    View.VISIBLE);
            TextView subTitleView = dialogView.findViewById(com.leto.game.fcm.R.id.content);
            // The subtitle gets a hint, and its text is then cleared so the hint stays visible.
            subTitleView.setHint("用户名由数字、字母、下划线组成");
            subTitleView.setText("");
            userNameEdit.setText(userName);
            final Button buttonOne = dialogView
                    .findViewById(R.id.go);
            buttonOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Editable editable = userNameEdit.getText();
                    if (editable == null || StringUtils.isEmpty(editable.toString())) {
                        UiHelper.showToast(currentActivity, "用户名不能为空");
                        return;
                    }
                    // Only the CJK check is enforced here; the other rules in the hint are not
                    // checked on this side.
                    if (containsChinese(editable.toString())) {
                        UiHelper.showToast(currentActivity, "用户名不能有中文");
                        return;
                    }
                    if (!editable.toString().equals(userName)) {
                        updateUserInfo("EditUserName", "UserName", editable.toString());
                    }
                    if (dialog != null) {
                        dialog.cancel();
                    }

                }
            });

            final Button buttonTwo = dialogView
                    .findViewById(R.id.cancel);
            AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
            dialog = builder.create();
            dialog.show();
            Window window = dialog.getWindow();
            window.setContentView(dialogView);
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            TextView titleText = window.findViewById(R.id.title);
            titleText.setText("修改用户名");
            buttonTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.cancel();
                    }
                }
            });
        }
    }

    /**
     * find() matches if any single character lies in the range, so "ab中" returns true and "ab_1"
     * returns false. The pattern is compiled again on every call.
     */
    private static boolean containsChinese(String text) {
        Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]");
        return pattern.matcher(text).find();
    }

    /**
     * 调用系统的裁剪
     */
    private void cropImage(Uri uri) {
        // A null URI, as from a gallery result with no data, is logged and the crop is skipped.
        if (uri == null) {
            Log.i("tag", "The uri is not exist.");
            return;
        }
        Log.i("tag", "uri=" + uri.toString());
        // Sends the image to the system crop action with a 1:1 aspect ratio and a 144x144 output;
        // because return-data is false, the result is written to EXTRA_OUTPUT and is not returned
        // in the intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 144);
        intent.putExtra("outputY", 144);
        intent.putExtra("return-data", false);
        // 图片格式
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // Reassigned to a fixed small.jpg at the external storage root, which is overwritten on
        // every crop, so after this call tempImageUri no longer points at the camera photo.
        tempImageUri = Uri.parse("file:///"
                + Environment.getExternalStorageDirectory().getPath()
                + "/small.jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempImageUri);
        startActivityForResult(intent, 2);
    }

    /**
     * @param requestCode 请求码
     */
    private void openCamera(int requestCode) {
        // Only runs when external storage is mounted; otherwise a toast is shown and no result is
        // expected.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

            // The Pictures folder is created if it is missing, because the camera must be able to
            // write a file into it.
            File localPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!localPath.exists()) {
                localPath.mkdirs();
            }
            String fileName = System.currentTimeMillis() + ".jpg";
            File file = new File(localPath, fileName);
            // The URI built by FileUtils2 is stored so that onActivityResult (request 3) can crop
            // the photo.
            tempImageUri = FileUtils2.getFileUri(currentActivity, file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, tempImageUri);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            startActivityForResult(intent, requestCode);
        } else {
            Toast.makeText(EditUserInfoActivity.this, "请确认已经插入SD卡",
                    Toast.LENGTH_LONG).show();
        }
    }



    /**
     * Posts the action name, one field and the stored user id; on code 0 it updates the text
     * matching paramName, and also the gender and userName fields, while Birthday and City change
     * only the shown text.
     */
    private void updateUserInfo(final String minApiName, final String paramName, final String paramValue) {
        PostRequest<BaseEntity> request = (PostRequest<BaseEntity>) RequestFactory.<BaseEntity>postRequest("https://service.portal.example/v99/Method/Post.aspx",currentActivity)
                .params("Act",minApiName,new boolean[0])
                .params(paramName,paramValue,new boolean[0])
                .params("UserId", AppPreferences.getUserIdentifier(),new boolean[0]);
        request.execute(new ToastCallback<BaseEntity>(currentActivity) {
            @Override
            public void onSuccess(Response<BaseEntity> baseEntityResponseWrapper) {
                BaseEntity sourceModel = baseEntityResponseWrapper.body();
                if (sourceModel.getCode() == 0) {
                    // A paramName not listed here gets no toast and no view change, even on
                    // success.
                    switch (paramName) {
                        case "NickName":
                            UiHelper.showToast(currentActivity, "昵称修改成功");
                            nickNameText.setText(paramValue);
                            break;
                        case "Gender":
                            UiHelper.showToast(currentActivity, "性别修改成功");
                            genderText.setText(paramValue);
                            gender=paramValue;
                            break;
                        case "Birthday":
                            UiHelper.showToast(currentActivity, "生日修改成功");
                            birthdayText.setText(paramValue);
                            break;
                        case "City":
                            UiHelper.showToast(currentActivity, "所在地修改成功");
                            cityText.setText(paramValue);
                            break;
                        case "UserName":
                            UiHelper.showToast(currentActivity, "修改用户名成功");
                            userNameText.setText(paramValue);
                            userName=paramValue;
                            // After a rename, the row listener is removed and the badge hidden, so
                            // this screen offers no second rename.
                            userNameRow.setOnClickListener(null);
                            phoneBadge.setVisibility(View.INVISIBLE);
                            break;
                    }
                } else {
                    // On a non-zero code, only the server message is shown; the pickers' local
                    // state (city names, birthday calendar) has already changed.
                    UiHelper.showToast(currentActivity, sourceModel.getMessage());
                }
            }

            @Override
            public BaseEntity convertResponse(okhttp3.Response response) throws Throwable {
                BaseEntity entity = new BaseEntity();
                String contentStr = response.body().string();
                entity.parseResult(contentStr);
                return entity;
            }
        });
    }

    /**
     * 将Uri数据转换为bitmap
     */
    private Bitmap decodeBitmapFromUri(Uri uri) {
        try {
            // Returns null when the URI cannot be opened; decodeStream also gives null for data it
            // cannot decode, and uploadHeadImage then gets a null path from saveBitmap.
            return BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * @param bitmap   表示要写入文件的位图
     * @param filePath 表示要写入的位置，即你手机的存储卡的路径
     * @param fileName 表示需要写入的文件名
     */
    private static String saveBitmap(Bitmap bitmap, String filePath, String fileName) {
        // Returns the written path only when storage is mounted and compress succeeds; for
        // example, a folder ".../images/" and name "12345" give ".../images/12345.png", and every
        // other case returns null.
        String fileUrl = null;
        FileOutputStream fos = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(filePath);
            if (!file.exists()) {
                file.mkdirs();
            }
            // The name always gets a .png suffix to match the PNG format used below; PNG is
            // lossless, so the quality value 100 has no effect.
            File file1 = new File(filePath, fileName + ".png");
            try {
                fos = new FileOutputStream(file1);
                if (bitmap != null) {
                    if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                        fos.flush();
                        fileUrl = file1.getPath();
                    }
                }
            } catch (FileNotFoundException e) {
                // On a failed open or write, the partial file is deleted and null is returned.
                file1.delete();
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                file1.delete();
            } finally {
                // The stream is closed in finally whether or not the write succeeded, and a close
                // failure is only logged.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return fileUrl;
    }


}
