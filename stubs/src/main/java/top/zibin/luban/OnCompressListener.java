/*
 * Stand-in for Luban's OnCompressListener (top.zibin.luban, not on Maven Central): called on the
 * main thread, once at the start, then once per image with its file, or with the failure.
 */
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
