/*
 * Progress spinner that stays hidden until an image download broadcast names its tag. A status
 * message for an ImageTask whose tag equals imageTag shows the view while the task is waiting or
 * downloading. Every other status hides it, and other message codes and payloads are ignored.
 */
package com.norvinor.website.util.ui.widget;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.norvinor.website.util.broadcast.BroadcastListener;
import com.norvinor.website.util.network.downloads.FileTask;
import com.norvinor.website.util.network.downloads.image.ImageTask;

public class DynamicProgressBar extends ProgressBar implements BroadcastListener {

    public DynamicProgressBar(Context context) {
        super(context);
        // Every constructor starts the view hidden, so it appears only after a matching status
        // message.
        setVisibility(GONE);
    }

    public DynamicProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public DynamicProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVisibility(GONE);
    }

    /**
     * Compared with ImageTask.getTag on each broadcast. A task whose tag differs, including a null
     * tag, leaves visibility unchanged.
     */
    private String imageTag = "";

    public void setImageTag(String imageTag) {
        this.imageTag = imageTag;
    }

    @Override
    public void notifyBroadcast(Message msg) {
        switch (msg.what) {
            case 2:
                if (!(msg.obj instanceof ImageTask)) {
                    return;
                }
                ImageTask oImageTask = (ImageTask) msg.obj;
                if (!this.imageTag.equals(oImageTask.getTag())) {
                    return;
                }

                if (oImageTask.getStatus() == FileTask.FileTaskStatus.WAITING || oImageTask.getStatus() == FileTask.FileTaskStatus.DOWNLOADING)
                    setVisibility(VISIBLE);
                else
                    setVisibility(GONE);
                break;
        }
    }
}
