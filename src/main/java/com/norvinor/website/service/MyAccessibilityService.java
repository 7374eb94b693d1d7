package com.norvinor.website.service;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.List;

/**
 * "省心装": once the user turns it on in the accessibility settings, it presses the package
 * installer's buttons (install, next, done) so a downloaded app installs without taps. Its events
 * and window access are set in res/xml/data_accessibility_service.xml.
 */
public class MyAccessibilityService extends AccessibilityService {
    private static final String[] BUTTON_TEXTS = {"安装", "下一步", "继续安装", "完成", "确定"};

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event == null || event.getPackageName() == null) {
            return;
        }
        // Only the system package installer's windows are touched.
        if (!event.getPackageName().toString().contains("packageinstaller")) {
            return;
        }
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (root == null) {
            return;
        }
        for (String text : BUTTON_TEXTS) {
            List<AccessibilityNodeInfo> nodes = root.findAccessibilityNodeInfosByText(text);
            if (nodes == null) {
                continue;
            }
            for (AccessibilityNodeInfo node : nodes) {
                if (node.isClickable() && node.isEnabled() && text.contentEquals(node.getText())) {
                    node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                    return;
                }
            }
        }
    }

    @Override
    public void onInterrupt() {
    }
}
