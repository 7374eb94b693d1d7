/*
 * run walks the image list once and sorts each index into one of three groups: a remote path kept
 * as it is, a path cached from an earlier upload, or a local file to send. It then sends one
 * request for the files, or reports at once when nothing needs sending. Every outcome, a missing
 * file included, ends with one call to ImageUploader.complete carrying the paths known so far.
 * Indices in the result always refer to positions in the list given to the constructor.
 */
package com.norvinor.website.ui.upload;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.chinalwb.are.support.CommonUtils;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.norvinor.website.data.entity.UploadEntity;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.http.ToastCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uploads the editor's local images that have no remote path yet, in one request (pic0..picN to
 * UploadImage.ashx, the same upload the board-rules editor uses), and reports to the uploader the
 * remote path of every image by its index, or the index of the first image that failed. Remote
 * images and ones uploaded before keep their paths.
 */
public class UploadTask implements Runnable {

    private final Context context;
    private final ImageUploader uploader;
    private final List<String> imagePaths;
    private final Map<String, String> uploadedPaths;

    /**
     * The upload is the same whether or not the comment is on a game, so hasGame does not change
     * the request.
     */
    public UploadTask(Context context, boolean hasGame, ImageUploader uploader,
                      List<String> imagePaths, Map<String, String> uploadedPaths) {
        this.context = context;
        this.uploader = uploader;
        // Both are copied, so the editor may change its list and cache while the upload runs
        // without changing what this task sends or reports.
        this.imagePaths = new ArrayList<>(imagePaths);
        this.uploadedPaths = new HashMap<>(uploadedPaths);
    }

    @Override
    public void run() {
        final Map<Integer, String> result = new HashMap<>();
        // pending.get(k) is the list index of the file sent as pic{k}; this is how response links
        // are matched back to images.
        final List<Integer> pending = new ArrayList<>();
        PostRequest<UploadEntity> request =
                RequestFactory.postRequest("https://file.portal.example/UploadImage.ashx", context);
        for (int i = 0; i < imagePaths.size(); i++) {
            String path = imagePaths.get(i);
            String uploaded = uploadedPaths.get(path);
            // Non-local paths are already remote and are kept as they are.
            if (!CommonUtils.isLocalPath(path)) {
                result.put(i, path);
            } else if (uploaded != null && !uploaded.isEmpty()) {
                result.put(i, uploaded);
            } else {
                File file = new File(path);
                if (!file.exists()) {
                    // A missing file stops the whole task before any request is sent. The result
                    // then holds only the images before it, and its index is reported.
                    uploader.complete(result, new int[]{i}, "图片不存在");
                    return;
                }
                // Example: for [remote, local A already uploaded, local B, local C], the result
                // starts as {0, 1}, B is sent as pic0 and C as pic1, and pending is [2, 3].
                request.params("pic" + pending.size(), file);
                pending.add(i);
            }
        }
        // With nothing local left to send, success is reported at once and no request is made.
        if (pending.isEmpty()) {
            uploader.complete(result, new int[0], null);
            return;
        }
        request.execute(new ToastCallback<UploadEntity>(context) {
            @Override
            public void onSuccess(Response<UploadEntity> response) {
                UploadEntity entity = response.body();
                if (entity == null || entity.getCode() != 0) {
                    // A rejected or unparsed reply is reported against the first image sent, with
                    // the server's message when there is one.
                    uploader.complete(result, new int[]{pending.get(0)}, entity == null ? null : entity.getMessage());
                    return;
                }
                // One link per uploaded file, in pic0..picN order; empty pieces of the "|" list
                // are dropped.
                List<String> links = new ArrayList<>();
                for (String link : entity.getFileLink().split("\\|")) {
                    if (!link.isEmpty()) {
                        links.add(link);
                    }
                }
                // Example: with pending [2, 3] and links [x, y], index 2 gets x and index 3 gets
                // y. With only [x], index 3 is reported as failed after 2 has been stored.
                for (int k = 0; k < pending.size(); k++) {
                    if (k >= links.size()) {
                        uploader.complete(result, new int[]{pending.get(k)}, entity.getMessage());
                        return;
                    }
                    result.put(pending.get(k), links.get(k));
                }
                uploader.complete(result, new int[0], null);
            }

            @Override
            public void onError(Response<UploadEntity> response) {
                super.onError(response);
                // super shows the error toast; the failure is reported against the first image
                // sent, with no message.
                uploader.complete(result, new int[]{pending.get(0)}, null);
            }

            @Override
            public UploadEntity convertResponse(okhttp3.Response response) throws Throwable {
                // Parses the whole body with fastjson into UploadEntity.
                return JSON.parseObject(response.body().string(), UploadEntity.class);
            }
        });
    }
}
