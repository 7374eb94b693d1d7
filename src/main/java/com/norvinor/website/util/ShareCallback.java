/*
 * Reacts to the Umeng UMShareListener share outcomes with toasts and, after a successful share, at
 * most one daily-share task request per calendar day. onResult reads the user identifier and the
 * last stored share time from AppPreferences. It calls requestDailyShare when no time is stored or
 * the stored one falls on another day. requestDailyShare posts the task and, only when the server
 * returns code 0, stores the current time that the next onResult reads. Platforms in the long
 * lists get no toast on success or error.
 */
package com.norvinor.website.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.norvinor.website.data.entity.MissionEntity;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.settings.AppPreferences;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import okhttp3.Response;

/**
 * 分享回调
 */

public class ShareCallback implements UMShareListener {
    /**
     * Used for every toast and handed to RequestFactory when building the request.
     */
    private Context context;

    public ShareCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {
    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {
        //分享成功
        if (share_media.name().equals(SHARE_MEDIA.WEIXIN_FAVORITE.name())) {
            Toast.makeText(context, share_media + " 分享成功，感谢您支持晨光乐园", Toast.LENGTH_SHORT).show();
            // Only a non-empty user identifier leads to a request, so shares without one just
            // toast.
            if (!StringUtils.isEmpty(AppPreferences.getUserIdentifier())) {
                String lastTime = AppPreferences.getDailyShare();
                if (StringUtils.isEmpty(lastTime)) {
                    requestDailyShare();
                } else {
                    // The pattern omits seconds, but DateFormat.parse(String) needs only a
                    // matching prefix, so the stored "yyyy-MM-dd HH:mm:ss" text still parses; a
                    // malformed value throws ParseException and no request is sent.
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE);
                    try {
                        Date date = df.parse(lastTime);
                        Date date1 = new Date(System.currentTimeMillis());
                        Calendar calendar = Calendar.getInstance();
                        Calendar calendar1 = Calendar.getInstance();
                        calendar.setTime(date);
                        calendar1.setTime(date1);
                        int year = calendar.get(Calendar.YEAR);
                        int month = calendar.get(Calendar.MONTH);
                        int day = calendar.get(Calendar.DAY_OF_MONTH);

                        int year1 = calendar1.get(Calendar.YEAR);
                        int month1 = calendar1.get(Calendar.MONTH);
                        int day1 = calendar1.get(Calendar.DAY_OF_MONTH);
                        // Comparing year, month and day in the default calendar means a share at
                        // 23:59 then one at 00:01 sends a new request, while two shares in one
                        // afternoon do not.
                        if (year != year1 || month != month1 || day != day1) {
                            requestDailyShare();
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (share_media == SHARE_MEDIA.MORE || share_media == SHARE_MEDIA.EMAIL
                || share_media == SHARE_MEDIA.FLICKR || share_media == SHARE_MEDIA.FOURSQUARE
                || share_media == SHARE_MEDIA.TUMBLR || share_media == SHARE_MEDIA.POCKET
                || share_media == SHARE_MEDIA.PINTEREST || share_media == SHARE_MEDIA.INSTAGRAM
                || share_media == SHARE_MEDIA.GOOGLEPLUS || share_media == SHARE_MEDIA.YNOTE
                || share_media == SHARE_MEDIA.EVERNOTE) {

        } else {
            // Reached by every platform not matched above; the listed ones finish with no toast.
            Toast.makeText(context, "分享成功，感谢您支持晨光乐园", Toast.LENGTH_SHORT).show();
            if (!StringUtils.isEmpty(AppPreferences.getUserIdentifier())) {
                String lastTime = AppPreferences.getDailyShare();
                if (StringUtils.isEmpty(lastTime)) {
                    requestDailyShare();
                } else {
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE);
                    try {
                        Date date = df.parse(lastTime);
                        Date date1 = new Date(System.currentTimeMillis());
                        Calendar calendar = Calendar.getInstance();
                        Calendar calendar1 = Calendar.getInstance();
                        calendar.setTime(date);
                        calendar1.setTime(date1);
                        int year = calendar.get(Calendar.YEAR);
                        int month = calendar.get(Calendar.MONTH);
                        int day = calendar.get(Calendar.DAY_OF_MONTH);

                        int year1 = calendar1.get(Calendar.YEAR);
                        int month1 = calendar1.get(Calendar.MONTH);
                        int day1 = calendar1.get(Calendar.DAY_OF_MONTH);
                        if (year != year1 || month != month1 || day != day1) {
                            requestDailyShare();
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        //分享错误
        if (share_media == SHARE_MEDIA.MORE || share_media == SHARE_MEDIA.SMS || share_media == SHARE_MEDIA.EMAIL
                || share_media == SHARE_MEDIA.FLICKR || share_media == SHARE_MEDIA.FOURSQUARE
                || share_media == SHARE_MEDIA.TUMBLR || share_media == SHARE_MEDIA.POCKET
                || share_media == SHARE_MEDIA.PINTEREST || share_media == SHARE_MEDIA.INSTAGRAM
                || share_media == SHARE_MEDIA.GOOGLEPLUS || share_media == SHARE_MEDIA.YNOTE
                || share_media == SHARE_MEDIA.EVERNOTE) {

        } else {
            // The error list also includes SMS, so SMS failures stay silent too; other failures
            // toast the name from ShareUtils and log the throwable's message when present.
            Toast.makeText(context, ShareUtils.getShareMediaName(share_media) + " 未分享成功", Toast.LENGTH_SHORT).show();
            if (throwable != null) {
                Log.d("throw", "throw:" + throwable.getMessage());
            }
        }
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {
        //取消分享
        if (share_media == SHARE_MEDIA.WEIXIN_FAVORITE) {
            // Favourites get a cancelled-favourite message; all other platforms a cancelled-share
            // message.
            Toast.makeText(context, "您已经取消收藏", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "您已经取消分享", Toast.LENGTH_SHORT).show();
        }
    }

    private void requestDailyShare() {
        // RequestFactory.postRequest must return a PostRequest here, since the casts below throw
        // ClassCastException otherwise.
        Request request = RequestFactory.postRequest("https://service.sample.example/v99/User/MyTask.aspx", context);
        request.params("Act", "DailyShare");
        ((PostRequest) request).params("UserId", AppPreferences.getUserIdentifier());
        ((PostRequest) request).execute(new com.lzy.okgo.callback.AbsCallback<MissionEntity>() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<MissionEntity> response) {
                // The time is stored only on code 0, so a rejected request keeps the old value and
                // the next successful share tries again; body() is the entity built by
                // convertResponse.
                if (response.body().getCode() == 0) {
                    Date date = new Date(System.currentTimeMillis());
                    SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
                    AppPreferences.setDailyShare(time.format(date));
                }
            }

            @Override
            public MissionEntity convertResponse(Response response) throws Throwable {
                // A null response body reaches parseResult as null, and the code it then sets
                // decides whether onSuccess stores a time.
                MissionEntity missionEntity = new MissionEntity();
                missionEntity.parseResult(response.body() != null ? response.body().string() : null);
                return missionEntity;
            }
        });
    }
}
