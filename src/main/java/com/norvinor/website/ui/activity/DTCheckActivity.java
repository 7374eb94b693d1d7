/*
 * Shows the file links of the AppEntity passed in as "extra_app" and acts on the link the user
 * taps. DTCheckAdapter fills a vertical list with the entity's link names. Each tap goes one of
 * three ways, chosen by its position. Entries below getNetDiskSum() open DownloadTypeActivity with
 * that link's URL. The last entry opens the app's web page in a browser. Any other entry queues a
 * direct download through DownloadManager2. The close button just finishes the activity.
 */
package com.norvinor.website.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.settings.DownloadManager2;
import com.norvinor.website.ui.adapter.DTCheckAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.leto.game.fcm.R;

public class DTCheckActivity extends Activity {

    private AppEntity appEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dt_check);
        // initViews reads appEntity straight away, so the launching intent must carry it under
        // "extra_app".
        appEntity = (AppEntity) getIntent().getSerializableExtra("extra_app");
        initViews();
    }

    private void initViews() {
        findViewById(R.id.btn_close).setOnClickListener(closeClickListener);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        BaseQuickAdapter<String, BaseViewHolder> adapter = new DTCheckAdapter(appEntity.getFileLinkNameList(), this);
        adapter.bindToRecyclerView(recyclerView);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // For example, with getNetDiskSum() = 2 and four names, positions 0 and 1 are
                // net-disk links, 2 starts a download and 3 opens the web page. If the last
                // position is below the net-disk count, it takes the net-disk branch instead.
                if (position >= appEntity.getNetDiskSum()) {
                    if (position == appEntity.getFileLinkNameList().size() - 1) { // 最后一项，跳转游戏信息页
                        Uri uri = Uri.parse("https://m.appportal.example/Android/View/" + appEntity.getAppId() + "/");
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setData(uri);
                        // Unlike the other two branches, this one leaves the activity open, so the
                        // user comes back to the list from the browser.
                        startActivity(intent);
                    } else {
                        DownloadManager2.addAppDownload(DTCheckActivity.this, appEntity);
                        finish();
                    }
                } else {
                    Intent intent = new Intent(DTCheckActivity.this, DownloadTypeActivity.class);
                    // The URL for this exact index goes along with the whole entity, so
                    // DownloadTypeActivity needs nothing more from this screen.
                    intent.putExtra("extra_url", appEntity.getNetDiskUrl(position));
                    intent.putExtra("extra_app", appEntity);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    private final View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The id check keeps the listener from acting if it is ever attached to another view.
            if (view.getId() == R.id.btn_close) {
                DTCheckActivity.this.finish();
            }
        }
    };
}
