/*
 * Runs a zip extraction off the UI thread and drives an inline progress button inside a
 * caller-supplied root view. onPreExecute binds the views, turns the action button into a cancel
 * control and creates a ProgressListener whose callbacks from ZipExtractor are forwarded through
 * publishProgress, so onProgressUpdate renders byte counts and a percentage on the UI thread. When
 * extraction succeeds, onPostExecute either shows the toast for the silent-install result code or
 * hands the extracted apk path to ApkInstallUtils.installApk, then restores the button.
 * Cancelling, by the button or by cancelUnzip, sets the extractor's cancel flag and cancels the
 * task.
 */
package com.norvinor.website.util.thread;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.dialog.ApkInstallUtils;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.handler.FileUtils2;
import com.norvinor.website.util.handler.ProgressListener;
import com.norvinor.website.util.handler.ZipExtractor;
import com.norvinor.website.util.ui.widget.CustomProgressBar;
import com.leto.game.fcm.R;

/**
 * Progress values are byte counts of extracted data, and the result is the success flag returned
 * by ZipExtractor.extractZip.
 */
public class UnzipButtonTask extends android.os.AsyncTask<Integer, Long, Boolean> {

    private final Context context;
    /**
     * Each task instance owns its own extractor, so the cancel flag set through one task does not
     * reach another task's extraction.
     */
    private final ZipExtractor extractor = new ZipExtractor();
    private final String zipPath;
    private final String destDir;
    /**
     * Expected uncompressed byte total, shown as the right side of the size text and used as the
     * denominator of the percentage, so it must not be zero.
     */
    private final long totalSize;
    private CustomProgressBar progressBar;
    private TextView statusText;
    private View rootView;
    private LinearLayout closeLayout;

    private ProgressButtonColor actionButton;
    private TextView sizeText;
    private TextView hintText;

    private ProgressListener listener;
    private boolean installAfter = false;
    /**
     * Result of installApkSilently, written on the worker thread and read in onPostExecute; the
     * default 0 matches no case in showResultToast, so no install toast appears unless a code was
     * stored.
     */
    private int resultCode = 0;
    /**
     * Cleared by cancelUnzip so that progress callbacks still queued after the cancel stop
     * rewriting the size text it has just blanked.
     */
    private boolean statusVisible = true;
    private boolean hideButton = false;
    private String finishedText = "";

    /**
     * Reacts only to the button_use id; it stops the extractor loop through its flag, cancels the
     * task so onPostExecute is skipped, and puts the bar, hint and button label back to their idle
     * state.
     */
    private final View.OnClickListener cancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_use:
                    extractor.setCancelled(true);
                    cancel(true);
                    progressBar.setVisibility(View.GONE);
                    progressBar.setProgress(0);
                    hintText.setVisibility(View.VISIBLE);
                    actionButton.setCurrentText("安装");
                    break;
            }
        }
    };

    /**
     * Only stores arguments; no view is looked up here, so the view fields stay null until execute
     * has run onPreExecute.
     */
    public UnzipButtonTask(Context context, View rootView, String zipPath, String destDir, long totalSize, boolean hideButton, String finishedText) {
        this.context = context;
        this.zipPath = zipPath;
        this.destDir = destDir;
        this.totalSize = totalSize;
        this.rootView = rootView;
        this.hideButton = hideButton;
        this.finishedText = finishedText;
    }

    @Override
    protected void onPreExecute() {
        // Views are resolved under rootView on the UI thread before the work starts; cancelClick,
        // cancelUnzip and every progress update rely on these fields being set here.
        actionButton = rootView.findViewById(R.id.button_use);
        progressBar = rootView.findViewById(R.id.p_bar);
        hintText = rootView.findViewById(R.id.h_text);

        progressBar.setVisibility(View.VISIBLE);
        hintText.setVisibility(View.GONE);
        actionButton.setCurrentText("取消");
        actionButton.setOnClickListener(cancelClick);

        statusText = rootView.findViewById(R.id.status_text);
        closeLayout = rootView.findViewById(R.id.ll_close);
        closeLayout.setVisibility(View.INVISIBLE);

        // The in-progress status label is set only when a finishedText was supplied, so the status
        // line changes only if onPostExecute will later replace it with that text.
        if (!StringUtils.isEmpty(finishedText)){
            statusText.setText("解压中");
        }
        sizeText = rootView.findViewById(R.id.begin_text);

        // ZipExtractor calls this from the worker thread; publishProgress hands each byte count to
        // onProgressUpdate on the UI thread.
        listener = new ProgressListener() {
            @Override
            public void onProgress(long current) {
                publishProgress(current);
            }
        };
    }

    /**
     * Maps the stored install result code to a string resource shown for 5000 ms; 1 gives the
     * success message, each listed negative code its own error text, and any other code shows
     * nothing.
     */
    private void showResultToast() {
        switch (resultCode) {
            case 1:
                UiHelper.showToastResDuration(context, R.string.install_success, 5000);
                break;
            case -1:
                UiHelper.showToastResDuration(context, R.string.install_err1, 5000);
                break;
            case -100:
                UiHelper.showToastResDuration(context, R.string.install_err100, 5000);
                break;
            case -101:
                UiHelper.showToastResDuration(context, R.string.install_err101, 5000);
                break;
            case -102:
                UiHelper.showToastResDuration(context, R.string.install_err102, 5000);
                break;
            case -103:
                UiHelper.showToastResDuration(context, R.string.install_err103, 5000);
                break;
            case -104:
                UiHelper.showToastResDuration(context, R.string.install_err104, 5000);
                break;
            case -105:
                UiHelper.showToastResDuration(context, R.string.install_err105, 5000);
                break;
            case -106:
                UiHelper.showToastResDuration(context, R.string.install_err106, 5000);
                break;
            case -107:
                UiHelper.showToastResDuration(context, R.string.install_err107, 5000);
                break;
            case -108:
                UiHelper.showToastResDuration(context, R.string.install_err108, 5000);
                break;
            case -109:
                UiHelper.showToastResDuration(context, R.string.install_err109, 5000);
                break;
            case -110:
                UiHelper.showToastResDuration(context, R.string.install_err110, 5000);
                break;
            case -2:
                UiHelper.showToastResDuration(context, R.string.install_err2, 5000);
                break;
            case -3:
                UiHelper.showToastResDuration(context, R.string.install_err3, 5000);
                break;
            case -4:
                UiHelper.showToastResDuration(context, R.string.install_err4, 5000);
                break;
            case -5:
                UiHelper.showToastResDuration(context, R.string.install_err5, 5000);
                break;
            case -6:
                UiHelper.showToastResDuration(context, R.string.install_err6, 5000);
                break;
            case -7:
                UiHelper.showToastResDuration(context, R.string.install_err7, 5000);
                break;
            case -8:
                UiHelper.showToastResDuration(context, R.string.install_err8, 5000);
                break;
            case -9:
                UiHelper.showToastResDuration(context, R.string.install_err9, 5000);
                break;
            case -10:
                UiHelper.showToastResDuration(context, R.string.install_err10, 5000);
                break;
            case -11:
                UiHelper.showToastResDuration(context, R.string.install_err11, 5000);
                break;
            case -12:
                UiHelper.showToastResDuration(context, R.string.install_err12, 5000);
                break;
            case -13:
                UiHelper.showToastResDuration(context, R.string.install_err13, 5000);
                break;
            case -14:
                UiHelper.showToastResDuration(context, R.string.install_err14, 5000);
                break;
            case -15:
                UiHelper.showToastResDuration(context, R.string.install_err15, 5000);
                break;
            case -16:
                UiHelper.showToastResDuration(context, R.string.install_err16, 5000);
                break;
            case -17:
                UiHelper.showToastResDuration(context, R.string.install_err17, 5000);
                break;
            case -18:
                UiHelper.showToastResDuration(context, R.string.install_err18, 5000);
                break;
            case -19:
                UiHelper.showToastResDuration(context, R.string.install_err19, 5000);
                break;
            case -20:
                UiHelper.showToastResDuration(context, R.string.install_err20, 5000);
                break;
            case -21:
                UiHelper.showToastResDuration(context, R.string.install_err21, 5000);
                break;
            case -22:
                UiHelper.showToastResDuration(context, R.string.install_err22, 5000);
                break;
            case -23:
                UiHelper.showToastResDuration(context, R.string.install_err23, 5000);
                break;
            case -24:
                UiHelper.showToastResDuration(context, R.string.install_err24, 5000);
                break;

        }
    }

    /**
     * Must be called after onPreExecute because it writes sizeText; unlike the button handler it
     * leaves the bar and button label as they are and only blanks the size text.
     */
    public void cancelUnzip(){
        extractor.setCancelled(true);
        cancel(true);
        sizeText.setText("");
        statusVisible = false;
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        // Blocks until extraction finishes, fails or sees the cancel flag, while progress arrives
        // meanwhile through listener.
        boolean result = extractor.extractZip(zipPath, destDir, totalSize, listener);
        if (result && installAfter) {
            publishProgress(100l, 100l);
            // The silent install also runs on the worker thread, and its code is kept for
            // showResultToast in onPostExecute.
            resultCode = ApkInstallUtils.installApkSilently(context, extractor.getApkPath());
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        // Only the first value is used; the text joins the formatted current size and the
        // formatted total with a slash.
        long currentSize = values[0];
        String str = FileUtils2.formatSize(currentSize) + "/" + FileUtils2.formatSize(totalSize);

        if (statusVisible)
            sizeText.setText(str);
        // When the reported count equals the total and a silent install follows, the size text is
        // replaced by the installing message.
        if (totalSize == currentSize && installAfter) {
            sizeText.setText(" ");
            sizeText.setText("正在安装中..");
        }

        // Integer percent: 30 MB done of 120 MB gives 30*100/120 = 25, so the bar receives 25 done
        // and 75 remaining; multiplying before dividing keeps the result from rounding down to 0.
        long progress = currentSize * 100 / totalSize;
        progressBar.setProgressValues((int)progress, 100 - (int)progress);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // False means extraction failed; a cancelled task does not reach this method at all.
        if (result) {
            UiHelper.showToast(context, "解压成功！");

            if (installAfter) {
                showResultToast();
            } else {
                // Without a silent install, the extracted apk path goes to the standard installer.
                ApkInstallUtils.installApk(context, extractor.getApkPath());
            }

            // Success hides the bar, restores the button label, clears the size text and shows the
            // close area that onPreExecute had made invisible.
            progressBar.setVisibility(View.GONE);
            actionButton.setCurrentText("安装");
            sizeText.setText("");
            closeLayout.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(finishedText)){
                statusText.setText(finishedText);
            }

            // hideButton lets the caller remove the action button once the install step has been
            // reached.
            if (hideButton)
                actionButton.setVisibility(View.GONE);

        } else {
            UiHelper.showToast(context, "解压失败,如果多次解压失败请重启手机再试！");
        }
    }

}
