/*
 * Binds download and launch buttons for apps, existing downloads, emulator games and H5 games.
 * Each bind sets the button text from AppDownloadHelper and installs a click listener. An existing
 * DownloadEntity is passed to handleUnknownSourcePermission, sometimes after a network reminder
 * dialog; when none exists, a new download starts. Emulator games first go through launchEmulator,
 * which continues only through its callback's onSuccess. A file link that is non-empty and
 * contains neither '#' nor 'http' is treated as a notice: the button turns grey and a tap shows
 * the text in a toast.
 */
package com.norvinor.website.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;

import com.norvinor.website.R;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.entity.DownloadEntity;
import com.norvinor.website.data.entity.EmuGameEntity;
import com.norvinor.website.data.entity.EmuSimulator;
import com.norvinor.website.data.type.GameTypeEnum;
import com.norvinor.website.settings.DownloadManager2;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.activity.BindMobileActivity;
import com.norvinor.website.ui.activity.H5GameActivity;
import com.norvinor.website.ui.activity.LoginActivity;
import com.norvinor.website.ui.widget.CustomView.BorderTextView;
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.website.util.network.http.BaseEntity;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.dialog.DeviceUtils3;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

/**
 * 下载按钮绑定的辅助类
 * 包含应用、游戏、H5游戏等按钮的绑定逻辑
 */
public class DownloadButtonHelper {

    /**
     * 绑定应用下载按钮
     * 
     * @param appEntity 应用实体
     * @param buttonWithProgress 按钮控件
     * @param activity Context
     */
    public static void bindAppButton(AppEntity appEntity,
                                    ProgressButtonColor buttonWithProgress,
                                    Context activity) {
        // Passing isRefresh false makes the first bind paint the skin background colour.
        bindAppButtonState(appEntity, buttonWithProgress, activity, false);
    }

    /**
     * 绑定下载实体按钮
     * 
     * @param downloadEntity 下载实体
     * @param buttonWithProgress 按钮控件
     * @param activity Context
     */
    public static void bindDownloadButton(DownloadEntity downloadEntity,
                                         ProgressButtonColor buttonWithProgress,
                                         Context activity) {
        // The text comes from the stored download status for this app id and size. The click path
        // depends on emulator data saved under the same id.
        buttonWithProgress.setCurrentText(
            AppDownloadHelper.getStatusText(downloadEntity.getAppId(), downloadEntity.getSize())
        );
        buttonWithProgress.setOnClickListener(view -> {
            int emuType = AppPreferences.getEmuTypeById(downloadEntity.getAppId() + "");
            String simulator = AppPreferences.getEmulatorSimulator(downloadEntity.getAppId() + "");
            // A negative stored emulator type resumes the download immediately. Otherwise the
            // emulator is checked or installed first, and the download resumes only from
            // onSuccess.
            if (emuType < 0) {
                AppDownloadHelper.handleUnknownSourcePermission(activity, downloadEntity);
                return;
            }
            launchEmulator(emuType, simulator, activity, new EmulatorUtil.InstallCallback() {
                @Override
                public void onSuccess() {
                    AppDownloadHelper.handleUnknownSourcePermission(activity, downloadEntity);
                }

                @Override
                public void onFailure() {
                    // 用户取消
                }
            });
        });
    }

    /**
     * 绑定模拟器游戏按钮
     * 
     * @param emuGameEntity 模拟器游戏实体
     * @param buttonWithProgress 按钮控件
     * @param context Context
     */
    public static void bindEmuButton(EmuGameEntity emuGameEntity,
                                    ProgressButtonColor buttonWithProgress,
                                    Context context) {
        String fileLink = (!StringUtils.isEmpty(emuGameEntity.getFileLink())
            && !emuGameEntity.getFileLink().toLowerCase().contains("#")
            && !emuGameEntity.getFileLink().toLowerCase().contains("http"))
            ? emuGameEntity.getFileLink()
            : "";

        if (StringUtils.isEmpty(fileLink)) {
            buttonWithProgress.setCurrentText(AppDownloadHelper.getEmuStatusText(context, emuGameEntity));
            // Each tap first makes sure the right emulator is present. startEmuDownload runs only
            // after launchEmulator reports success, and a cancel leaves the button as it is.
            buttonWithProgress.setOnClickListener(view ->
                launchEmulator(emuGameEntity.getEmuType(), emuGameEntity.getSimulator(), context, new EmulatorUtil.InstallCallback() {
                    @Override
                    public void onSuccess() {
                        startEmuDownload(emuGameEntity, context);
                    }

                    @Override
                    public void onFailure() {
                        // 用户取消
                    }
                })
            );
        } else {
            // A notice link replaces the whole download flow: tapping only shows the text, and the
            // button is greyed with a fixed label.
            buttonWithProgress.setOnClickListener(view ->
                UiHelper.showToast(context, fileLink));
            buttonWithProgress.setCurrentText("下载");
            buttonWithProgress.setmBackgroundColor(Color.GRAY);
        }
    }

    /**
     * 绑定模拟器游戏文本视图按钮
     * 
     * @param emuGameEntity 模拟器游戏实体
     * @param buttonWithProgress 按钮控件
     * @param context Context
     */
    public static void bindEmuTextView(EmuGameEntity emuGameEntity,
                                      BorderTextView buttonWithProgress,
                                      Context context) {
        // Uses the same link filtering as bindEmuButton, applied to a BorderTextView that takes
        // plain text and state colours instead of progress text.
        String fileLink = (!StringUtils.isEmpty(emuGameEntity.getFileLink())
            && !emuGameEntity.getFileLink().toLowerCase().contains("#")
            && !emuGameEntity.getFileLink().toLowerCase().contains("http"))
            ? emuGameEntity.getFileLink()
            : "";

        if (StringUtils.isEmpty(fileLink)) {
            buttonWithProgress.setText(AppDownloadHelper.getEmuStatusText(context, emuGameEntity));
            buttonWithProgress.setOnClickListener(view ->
                launchEmulator(emuGameEntity.getEmuType(), emuGameEntity.getSimulator(), context, new EmulatorUtil.InstallCallback() {
                    @Override
                    public void onSuccess() {
                        startEmuDownload(emuGameEntity, context);
                    }

                    @Override
                    public void onFailure() {
                        // 用户取消
                    }
                })
            );
        } else {
            buttonWithProgress.setOnClickListener(view -> {
                UiHelper.showToast(context, fileLink);
            });
            buttonWithProgress.setText("下载");
            buttonWithProgress.setStateColors(Color.GRAY, Color.GRAY);
        }
    }

    /**
     * 绑定应用按钮状态
     * 
     * @param appEntity 应用实体
     * @param buttonWithProgress 按钮控件
     * @param activity Context
     * @param isRefresh 是否刷新状态
     */
    public static void bindAppButtonState(AppEntity appEntity,
                                         ProgressButtonColor buttonWithProgress,
                                         Context activity,
                                         boolean isRefresh) {
        // Any game class other than H5 goes through the download flow. H5 games get an open button
        // that requests a token instead.
        if (GameTypeEnum.Companion.fromCode(appEntity.getGameClassType()) != GameTypeEnum.GAME_TYPE_H5) {
            String fileLink = (!StringUtils.isEmpty(appEntity.getFileLink())
                && !appEntity.getFileLink().toLowerCase().contains("#")
                && !appEntity.getFileLink().toLowerCase().contains("http"))
                ? appEntity.getFileLink()
                : "";

            if (StringUtils.isEmpty(fileLink)) {
                String statusText = AppDownloadHelper.getDownloadStatusText(activity, appEntity);
                buttonWithProgress.setCurrentText(statusText);

                // For this one package, the status text 启动 greys and disables the button, and this
                // branch sets no click listener.
                if (appEntity.getPackageName().equals("com.norvinor.market") && statusText.equals("启动")) {
                    buttonWithProgress.setmBackgroundColor(Color.GRAY);
                    buttonWithProgress.setEnabled(false);
                } else {
                    // On a refresh the background colour is left as it is, so only the first bind
                    // paints the skin colour.
                    if (!isRefresh) {
                        buttonWithProgress.setmBackgroundColor(AppPreferences.getSkinColorValue());
                    }
                    buttonWithProgress.setEnabled(true);
                    buttonWithProgress.setOnClickListener(view -> {
                        // Looks up an existing download by app id and version code. Null means
                        // nothing is queued yet, so a new download is started.
                        DownloadEntity downloadEntity = DownloadManager2.getDownload(
                            appEntity.getAppId(),
                            appEntity.getVersionCode()
                        );
                        if (downloadEntity != null) {
                            int netWorkType = DeviceUtils3.getNetworkType(activity);
                            // A network type of 1 or below 0 proceeds without asking. Other types
                            // ask for confirmation only for downloads in status 1 or -1, and only
                            // when the reminder preference is on.
                            if (netWorkType == 1 || netWorkType < 0) {
                                AppDownloadHelper.handleUnknownSourcePermission(activity, downloadEntity);
                            } else {
                                if (downloadEntity.getStatus() == 1 || downloadEntity.getStatus() == -1) {
                                    if (AppPreferences.isWifiRemind()) {
                                        UiHelper.showDialog(activity,
                                            "网络提醒",
                                            "当前使用非wifi流量下载，请确认是否继续(如不需提醒，请至 设置 处勾选配置)!",
                                            "继续",
                                            (dialogInterface, i) ->
                                                AppDownloadHelper.handleUnknownSourcePermission(activity, downloadEntity),
                                            "取消",
                                            null);
                                    } else {
                                        AppDownloadHelper.handleUnknownSourcePermission(activity, downloadEntity);
                                    }
                                } else {
                                    AppDownloadHelper.handleUnknownSourcePermission(activity, downloadEntity);
                                }
                            }
                        } else {
                            AppDownloadHelper.startDownload(activity, appEntity);
                        }
                    });
                }
            } else {
                buttonWithProgress.setOnClickListener(view -> {
                    UiHelper.showToast(activity, fileLink);
                });
                buttonWithProgress.setCurrentText("下载");
                buttonWithProgress.setmBackgroundColor(Color.GRAY);
            }
        } else {
            // H5 games are opened, not downloaded, so the button always shows the open label and
            // stays enabled.
            buttonWithProgress.setCurrentText(activity.getString(R.string.open));
            buttonWithProgress.setmBackgroundColor(AppPreferences.getSkinColorValue());
            buttonWithProgress.setEnabled(true);
            buttonWithProgress.setOnClickListener(view -> {
                // Without a stored user identifier, the tap opens the login screen instead of
                // requesting a token.
                if (TextUtils.isEmpty(AppPreferences.getUserIdentifier())) {
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                } else {
                    PostRequest request = (PostRequest) RequestFactory.postRequest("https://api.example/v99/Method/Get.aspx", activity);
                    // The request asks for an H5 token for the current user and this game's H5 id.
                    request.params("Act", "getH5Token");
                    request.params("UserId", AppPreferences.getUserIdentifier());
                    request.params("GameId", appEntity.getH5GameId());
                    request.execute(new ToastCallback<BaseEntity>(activity) {
                        @Override
                        public void onSuccess(Response<BaseEntity> response) {
                            BaseEntity baseEntity = response.body();
                            // Code 0 opens the H5 game, passing the response message along with
                            // the app id, H5 game id, title and icon.
                            if (baseEntity.getCode() == 0) {
                                H5GameActivity.Companion.start(activity,
                                    baseEntity.getMessage(),
                                    appEntity.getAppId(),
                                    appEntity.getH5GameId(),
                                    appEntity.getTitle(),
                                    appEntity.getIcon());
                            }

                            // Code 130 shows the message in a dialog whose confirm button opens
                            // BindMobileActivity with extra_ismobile false. Other codes get no
                            // action in this method.
                            if (baseEntity.getCode() == 130) {
                                UiHelper.showDialogWithFlags(activity, "绑定提示", baseEntity.getMessage(), "立即绑定",
                                    (dialog, which) -> {
                                        Intent intent = new Intent(activity, BindMobileActivity.class);
                                        intent.putExtra("extra_ismobile", false);
                                        activity.startActivity(intent);
                                    }, "先不绑定", null, true, true);
                            }
                        }

                        @Override
                        public BaseEntity convertResponse(okhttp3.Response response) throws Throwable {
                            BaseEntity baseEntity = new BaseEntity();
                            baseEntity.parseResult(response.body().string());
                            return baseEntity;
                        }
                    });
                }
            });
        }
    }

    /**
     * 开始模拟器游戏下载
     * 
     * @param emuGameEntity 模拟器游戏实体
     * @param context Context
     */
    public static void startEmuDownload(EmuGameEntity emuGameEntity, Context context) {
        // Emulator game downloads are keyed by the game id with a fixed version code of -666. That
        // code is also written onto the found entity before it is resumed.
        DownloadEntity downloadEntity = DownloadManager2.getDownload(emuGameEntity.getId(), -666);
        if (downloadEntity != null) {
            downloadEntity.setVersionCode(-666);
            int netWorkType = DeviceUtils3.getNetworkType(context);
            // Follows the same network and status rules as the app button: type 1 or below 0
            // resumes directly, and only status 1 or -1 can trigger the reminder dialog.
            if (netWorkType == 1 || netWorkType < 0) {
                AppDownloadHelper.handleUnknownSourcePermission(context, downloadEntity);
            } else {
                if (downloadEntity.getStatus() == 1 || downloadEntity.getStatus() == -1) {
                    if (AppPreferences.isWifiRemind()) {
                        UiHelper.showDialog(context,
                            "网络提醒",
                            "当前使用非wifi流量下载，请确认是否继续(如不需提醒，请至 设置 处勾选配置)!",
                            "继续",
                            (dialogInterface, i) ->
                                AppDownloadHelper.handleUnknownSourcePermission(context, downloadEntity),
                            "取消",
                            null);
                    } else {
                        AppDownloadHelper.handleUnknownSourcePermission(context, downloadEntity);
                    }
                } else {
                    AppDownloadHelper.handleUnknownSourcePermission(context, downloadEntity);
                }
            }
        } else {
            // With no existing download, a fresh emulator game download starts.
            AppDownloadHelper.downloadEmuGame(context, emuGameEntity);
        }
    }

    /**
     * 启动模拟器
     * 
     * @param emuType 模拟器类型
     * @param simulatorName 模拟器名称
     * @param context Context
     * @param callback 安装回调
     */
    public static void launchEmulator(int emuType, String simulatorName, Context context, EmulatorUtil.InstallCallback callback) {
        // Looks up the simulator by type and name, then compares its required version code with
        // the installed one.
        EmuSimulator emulator = EmulatorUtil.Companion.getInstance().findSimulator(emuType, simulatorName);
        if (emulator == null) {
            // When no simulator matches, only a toast appears and the callback is never called.
            UiHelper.showToast(context, "获取模拟器出错！");
        } else {
            String packageName = emulator.getPackageName();
            int versionCode = emulator.getVersionCode();
            int currentVersionCode = DeviceUtils3.getAppVersionCode(context, packageName);

            // A current code of -1, or one below the required code, leads to downloadEmulator. Its
            // second argument is true only when the current code is not -1. Example: installed 10
            // and required 12 downloads with true.
            if (currentVersionCode == -1 || currentVersionCode < versionCode) {
                int netWorkType = DeviceUtils3.getNetworkType(context);
                if (netWorkType == 1 || netWorkType < 0) {
                    EmulatorUtil.Companion.getInstance().downloadEmulator(emulator, currentVersionCode != -1, context, callback);
                } else {
                    if (AppPreferences.isWifiRemind()) {
                        UiHelper.showDialog(context,
                            "网络提醒",
                            "当前使用非wifi流量下载，请确认是否继续(如不需提醒，请至 设置 处勾选配置)!",
                            "继续",
                            (dialogInterface, i) ->
                                EmulatorUtil.Companion.getInstance().downloadEmulator(emulator, currentVersionCode != -1, context, callback),
                            "取消",
                            (dialogInterface, i) -> callback.onFailure());
                    } else {
                        EmulatorUtil.Companion.getInstance().downloadEmulator(emulator, currentVersionCode != -1, context, callback);
                    }
                }
            } else {
                // An emulator at or above the required version calls onSuccess at once, on the
                // calling thread.
                callback.onSuccess();
            }
        }
    }
}
