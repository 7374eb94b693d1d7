/*
 * Shows a horizontally paged full-screen gallery of images whose URLs arrive as one pipe-separated
 * intent string, with a row of dots marking the current page. onCreate reads the extras into
 * fields before building views, because both the dots and the adapter take their size from urls
 * and selectedPosition. A scroll listener recolors the dots once paging settles, and tapping an
 * image closes the screen. The save button has Glide download the visible image, copies it into a
 * gallery folder on a background executor and reports the outcome on the UI thread.
 */
package com.norvinor.website.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.norvinor.website.R;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.TaskExecutor;
import com.norvinor.website.ui.adapter.BigImageAdapter;
import com.norvinor.website.ui.widget.CustomView.CircleRelativeLayout;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.dialog.DeviceUtils2;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.handler.FileUtils2;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.io.File;
import java.util.Arrays;

/**
 * 大图浏览
 */
public class ImagesActivity extends BaseActivity {
    /**
     * Intent extra keys: EXTRA_URLS holds every URL joined by '|', and EXTRA_POSITION holds the
     * index to open at, which defaults to 0.
     */
    public final static String EXTRA_URLS="extra_urls";
    public final static String EXTRA_POSITION="extra_position";

    /**
     * Starts as an empty array so that length checks still work before loadIntentData replaces it.
     */
    private String[] urls=new String[0];
    private int selectedPosition;
    private int unselectedColor;
    private int skinColor;
    //控制view
    private RecyclerView recyclerView;
    private RadioGroup indicatorGroup;


    /**
     * 加载传过来的数据
     */
    private void loadIntentData(){
        skinColor = AppPreferences.getSkinColorValue();
        unselectedColor=getResources().getColor(R.color.grey_8d8d8d);
        selectedPosition=getIntent().getIntExtra(EXTRA_POSITION,0);
        String urlssString= getIntent().getStringExtra(EXTRA_URLS);
        // split takes a regex, so the pipe is escaped; for example "a.jpg|b.jpg" gives two
        // entries, and so two pages and two dots.
        urls = urlssString.split("\\|");
    }

    /**
     * 构建指示器
     */
    private void buildIndicators(){
        indicatorGroup=findViewById(R.id.activity_images_indicator_group);
        // Clearing first keeps one dot per URL, and updateIndicator depends on each child's index
        // being equal to its image position.
        indicatorGroup.removeAllViews();
        RelativeLayout indicators;
        CircleRelativeLayout indicator_item;
        for (int i=0;i<urls.length;++i){
            indicators = (RelativeLayout) layoutInflater.inflate(R.layout.indicator_layout, null);
            indicator_item = indicators.findViewById(R.id.indicator_item);
            indicatorGroup.addView(indicators);
            // Only the dot for the starting page gets the skin color; every other dot starts grey.
            if(selectedPosition == i){
                indicator_item.setColor(skinColor);
            }else{
                indicator_item.setColor(unselectedColor);
            }
        }
    }

    /**
     * 构建控件及填充数据
     */
    private void setupViews(){
        //指示器
        buildIndicators();
        //显示大图的recycler
        recyclerView = findViewById(com.leto.game.fcm.R.id.recyclerView);//构建
        recyclerView.setLayoutManager(new LinearLayoutManager(currentActivity,LinearLayoutManager.HORIZONTAL,false));//设置LayoutManager 为 水平 viewpager类型
        // attachToRecyclerView throws if the view already has a fling listener, so the snap helper
        // is attached only when none is set.
        if (recyclerView.getOnFlingListener() == null) {
            new PagerSnapHelper().attachToRecyclerView(recyclerView);//设置类似于viewpager效果
        }
        BigImageAdapter adapter=new BigImageAdapter(Arrays.asList(urls));//构建适配器
        adapter.bindToRecyclerView(recyclerView);//绑定适配器
        //图片点击监听，点击后退出界面
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                finish();
            }
        });
        //监听滚动状态，更新指示器图标
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The dots are updated only once scrolling stops, after the snap helper has
                // settled on a single page.
                if(newState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                    LinearLayoutManager linearLayoutManager=(LinearLayoutManager)ImagesActivity.this.recyclerView.getLayoutManager();//获取LayoutManager
                    if(linearLayoutManager==null) return;
                    // With one full-width snapped page on screen, the first visible item is the
                    // current page.
                    int position=linearLayoutManager.findFirstVisibleItemPosition();//获取 RecyclerView中显示的第一个 控件
                    // Positions outside the URL range, such as -1 when nothing is laid out, are
                    // ignored.
                    if(!(position < 0 || position >= ImagesActivity.this.urls.length)){
                        updateIndicator(position);
                    }
                }

            }
        });
        //滚到指定位置
        recyclerView.scrollToPosition(selectedPosition);
        findViewById(R.id.activity_images_savethis).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCurrentImage();
            }
        });
    }

    /**
     * 保存图片到图框
     */
    @SuppressLint("CheckResult")
    private void saveCurrentImage(){
        // Rapid repeat taps are dropped so that the same image is not saved twice.
        if(UiHelper.isRepeatedClick()) return;
        showLoadingView();
        if (recyclerView.getLayoutManager() == null) return;
        // Finds the current page the same way the scroll listener does.
        int position = ((LinearLayoutManager) (recyclerView.getLayoutManager())).findFirstVisibleItemPosition();
        if(position < 0 || position >= urls.length) return;
        String url=urls[position];
        if(TextUtils.isEmpty(url)) return;
        // downloadOnly stores the original bytes in Glide's cache and passes back that File, so
        // the save is a plain file copy with no re-encoding.
        Glide.with(currentActivity).load(ImageLoader.buildGlideUrl(url)).downloadOnly(new SimpleTarget<File>() {
            @Override
            public void onResourceReady(File resource, Transition<? super File> transition) {
                if(resource==null) return;//如果 资源不存在，返回
                //适配6.0
                if(PackageManager.PERMISSION_GRANTED!= ContextCompat.checkSelfPermission(currentActivity, "android.permission.WRITE_EXTERNAL_STORAGE"))
                {//没有写入权限时提示保存失败
                    showSaveFailed();
                    return;
                }

                // Creating the folder and copying the file happen off the main thread, and any
                // view work goes back through runOnUiThread.
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        String dstImgPath = DeviceUtils2.getExternalStoragePath(getApplicationContext()) + "/DCIM/aiwuMarket/game/";//存放图片的相册目录
                        File file = new File(dstImgPath);
                        if (!file.exists()) {//如果不存在，创建
                            file.mkdirs();
                        }
                        // A name made from the current milliseconds keeps repeated saves apart;
                        // every saved file gets a .jpg extension.
                        String filename = System.currentTimeMillis()+".jpg";
                        final File outFile=new File(file, filename);//输出拷贝文件
                        if(FileUtils2.copyFile(resource.getAbsolutePath(),outFile.getAbsolutePath())){//文件复制
                            // This broadcast asks the media scanner to index the new file so that
                            // it shows up in the gallery.
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(outFile));
                            currentActivity.sendBroadcast(intent);//发送广播
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    UiHelper.showToast(currentActivity,"保存图片到"+outFile.getAbsolutePath());
                                    dismissLoadingView();//隐藏加载中
                                }
                            });

                        }else{
                            showSaveFailed();
                        }
                    }
                });
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                showSaveFailed();
            }
        });
    }

    /**
     * Called from both the Glide callback and the executor thread, so it moves to the UI thread
     * before it touches the loading view or shows a toast.
     */
    private void showSaveFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingView();
                UiHelper.showToast(currentActivity,"保存图片失败");//提示保存失败
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images);
        registerBroadcastReceiver();
        // Must run before setupViews, which builds the dots, the adapter and the initial scroll
        // from the fields filled here.
        loadIntentData();//加载传入的数据
        setupViews();//构建控件
    }

    /**
     * 设置指示器的当前图标
     * @param position 位置
     */
    private void updateIndicator(int position) {
        // Returns without doing anything if buildIndicators has not yet assigned the group.
        if (null != indicatorGroup) {
            int groupChildCount = indicatorGroup.getChildCount();//群组数
            CircleRelativeLayout indicatorCell;
            for (int index = 0; index < groupChildCount; index++) {
                // Each child is the inflated wrapper layout, so the colored dot has to be looked
                // up inside it.
                indicatorCell = (CircleRelativeLayout) ((RelativeLayout) indicatorGroup.getChildAt(index)).findViewById(R.id.indicator_item);
                if (index == position) {
                    indicatorCell.setColor(skinColor);
                } else {
                    indicatorCell.setColor(unselectedColor);
                }
            }
        }
    }
}
