/*
 * Runs the home tab: it sets up the header (status-bar spacer, download badge, download, search
 * and scan buttons) and hands the view to a HomePagePresenter. While resumed, two
 * self-rescheduling loops run on a WeakHandler. Message 1 refreshes the active-download badge
 * every second. Message 2 starts or stops PlayerMusicService every two minutes, depending on
 * whether any download has status 0. onResume schedules both, while onPause and onDestroy remove
 * them. The scan button asks for the camera permission through PermissionRequester, opening the
 * capture screen on success and an explanation dialog on refusal.
 */
package com.norvinor.website.ui.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvinor.core.graphics2.LogUtil;
import com.norvinor.website.util.screen.ScreenUtil;
import com.norvinor.website.data.entity.DownloadEntity;
import com.norvinor.website.service.PlayerMusicService;
import com.norvinor.website.settings.DownloadManager2;
import com.norvinor.website.ui.activity.DownloadActivity;
import com.norvinor.website.ui.activity.MipcaActivityCapture;
import com.norvinor.website.ui.activity.NewHomeActivity;
import com.norvinor.website.ui.activity.NewSearchActivity;
import com.norvinor.website.ui.content.HomePagePresenter;
import com.norvinor.website.ui.permission.PermissionCallback;
import com.norvinor.website.ui.permission.PermissionRequester;
import com.norvinor.website.ui.widget.CustomView.RoundRelativeLayout;
import com.norvinor.website.util.dialog.DeviceUtils2;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.handler.MessageCallback;
import com.norvinor.website.util.handler.WeakHandler;
import com.gyf.immersionbar.ImmersionBar;
import com.leto.game.fcm.R;

import java.util.List;

public class HomeFragment extends Fragment implements MessageCallback,PermissionCallback {

    /**
     * Replaced every time initViews runs and unregistered in onDestroy.
     */
    public HomePagePresenter musicController;
    private TextView downloadCountText;
    /**
     * Created in onCreateView; handleMessage receives its messages through the MessageCallback
     * this fragment implements.
     */
    private WeakHandler<MessageCallback> handler;
    private NewHomeActivity activity;


    /**
     * Created lazily on the first scan tap, with this fragment as the callback for results.
     */
    public PermissionRequester permissionRequester;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = (NewHomeActivity) getActivity();
        // Created before the first onResume, which sends the first polling messages through it.
        handler = new WeakHandler<>(this);
        return  inflater.inflate(R.layout.fragment_home, container, false);
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Removes pending polls so no handler step runs after destruction.
        handler.removeMessages(1);
        handler.removeMessages(2);
        musicController.unregister();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Cancels both loops so neither runs while the fragment is not in the foreground.
        if (handler != null)
        {
            handler.removeMessages(1);
            handler.removeMessages(2);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (handler != null)
        {
            // The first badge refresh comes after 1 s and the first service check after 120 s;
            // each handler step then reschedules itself.
            handler.sendEmptyMessageDelayed(1, 1000);
            handler.sendEmptyMessageDelayed(2, 120000);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view){
        downloadCountText=view.findViewById(R.id.tv_download_count);
        RelativeLayout statusBarPlaceholder = view.findViewById(R.id.statusBarPlaceholder);
        if (statusBarPlaceholder != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) statusBarPlaceholder.getLayoutParams();
            params.height = ScreenUtil.getStatusBarHeight(activity);
            statusBarPlaceholder.setLayoutParams(params);
        }
        ImageButton downloadBtn=view.findViewById(R.id.btn_download);
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, DownloadActivity.class);
                startActivity(i);
            }
        });

        RoundRelativeLayout searchBtn=view.findViewById(R.id.search_bar);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.startActivity(new Intent(activity,NewSearchActivity.class));
            }
        });

        ImageView photoBtn=view.findViewById(R.id.btn_photo);

        photoBtn.setOnClickListener(new View.OnClickListener() {
            // The permission is requested on every tap, with request code 0 from
            // getPermissionsRequestCode.
            @Override
            public void onClick(View view) {
                if (permissionRequester == null) {
                    permissionRequester = new PermissionRequester(activity, HomeFragment.this);
                }
                permissionRequester.requestPermissions(getPermissionsRequestCode());
            }
        });

        // Created for each view. When the view is rebuilt, the previous presenter is unregistered
        // and a new one is bound to the new view.
        if(musicController!=null)
        {
            musicController.unregister();
        }
        musicController=new HomePagePresenter(activity,view);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // A count of 0 or less hides the badge with INVISIBLE, keeping its space; a count
                // of 3 shows "3". Removing before sending keeps a single pending message of this
                // kind.
                int count = DownloadManager2.countActive();
                downloadCountText.setVisibility(count<=0?View.INVISIBLE:View.VISIBLE);
                downloadCountText.setText(count + "");
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 1000);
                break;
            case 2:
                // If any download has status 0, the service is started unless it is already
                // reported running. If none has it, or the list is null or empty, the service is
                // stopped.
                List<DownloadEntity> downloads = DownloadManager2.getDownloads();
                if (downloads != null && downloads.size() > 0)
                {
                    boolean bool = false;
                    for (DownloadEntity download : downloads)
                    {
                        if (download.getStatus() == 0)
                        {
                            bool = true;
                            break;
                        }
                    }
                    Intent intent = new Intent(activity, PlayerMusicService.class);
                    if (bool) {
                        if (!DeviceUtils2.isServiceRunning(activity, "com.norvinor.market.service.PlayerMuicService")) {
                            activity.startService(intent);
                        }
                    } else {
                        activity.stopService(intent);
                    }
                }
                else
                {
                    Intent intent = new Intent(activity, PlayerMusicService.class);
                    activity.stopService(intent);
                }
                handler.removeMessages(2);
                handler.sendEmptyMessageDelayed(2, 120000);
                break;
        }
    }

    @Override
    public void requestPermissionsSuccess(int requestCode) {
        // Only request code 0 opens the capture activity. It is started from the activity with
        // request 10, so its result goes to the activity, not to this fragment.
        if (requestCode == getPermissionsRequestCode()) {
            Intent intent = new Intent();
            intent.setClass(activity, MipcaActivityCapture.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivityForResult(intent, 10);

        }

    }

    @Override
    public void requestPermissionsFail(final int requestCode) {
        // On "allow", API 23+ either asks again, when the system still offers a rationale and a
        // requester exists, or opens this app's settings page. Below API 23 the button does
        // nothing.
        UiHelper.showDialogWithFlags(activity, "权限提醒", "星辰乐园需要相机权限，请点击允许好让盒子继续为您服务",
                "允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (permissionRequester != null && activity.shouldShowRequestPermissionRationale(getPermissions()[0])) {
                                permissionRequester.requestPermissions(requestCode);
                            } else {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", activity.getApplicationContext().getPackageName(), null);
                                intent.setData(uri);
                                activity.startActivity(intent);
                            }
                        }
                    }
                }, "取消", null, true, true);

    }

    @Override
    public String[] getPermissions() {
        // A single permission; index 0 is what the rationale check in requestPermissionsFail
        // reads.
        return new String[]{Manifest.permission.CAMERA};
    }

    @Override
    public int getPermissionsRequestCode() {
        return 0;
    }

    /**
     * When this page becomes visible and is attached, the status bar is set to light icons through
     * ImmersionBar.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (getActivity() != null) {
                LogUtil.log(HomeFragment.class.getSimpleName(), "isVisibleToUser=" + isVisibleToUser);
                ImmersionBar.with(this)
                        .statusBarDarkFont(false)//设置状态栏图标颜色
                        .init();
            }
        }
    }

}
