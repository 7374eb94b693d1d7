/*
 * Screen that reads a source archive path, a destination directory and an expected unpacked size
 * from its intent extras, then hands them to an UnzipDialogTask and starts it.
 */
package com.norvinor.website.ui.activity;

import android.os.Bundle;

import com.norvinor.website.R;
import com.norvinor.website.util.thread.UnzipDialogTask;
import com.norvinor.website.util.ui.activity.BaseActivity;

/**
 * 解压界面
 */
public class InstallActivity extends BaseActivity {

    /**
     * 加载安装数据
     */
    private void loadInstallData(){
        Bundle bundle = getIntent().getExtras();
        String importPath= bundle.getString("ImportFilePath");//下载压缩包路径
        String exportPath = bundle.getString("ExportPath");//解压安装包路径
        // Bundle.getLong returns 0 when the key is missing.
        long unZipSize=bundle.getLong("unZipSize");
        UnzipDialogTask unzipTask = new UnzipDialogTask(this, importPath, exportPath, unZipSize);
        unzipTask.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install);
        registerBroadcastReceiver();//注册广播
        loadInstallData();
    }
}
