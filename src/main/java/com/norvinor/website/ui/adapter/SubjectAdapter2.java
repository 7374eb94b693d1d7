/*
 * Shows subject entries in swipeable rows of item_mysubject in two forms: album subjects with like
 * and hit counts and a cover loaded by Glide, and local subjects with a style label and an icon
 * file read from disk. The swipe library calls generateView to build a row and fillValues to bind
 * it. Local rows can be swiped open to a delete button. Once confirmed, it removes the entry from
 * the list given to setSubjects, saves that list to AppPreferences as JSON and rebuilds the
 * displayed copy.
 */
package com.norvinor.website.ui.adapter;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.graphics.Palette;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvinor.website.data.entity.SubjectEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.activity.MySubjectActivity;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.dialog.UiHelper;
import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.leto.game.fcm.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SubjectAdapter2 extends BaseSwipeAdapter {
    private final MySubjectActivity activity;
    /**
     * Display copy read by getCount, getItem and fillValues; rebuilt from allSubjects after each
     * delete.
     */
    private List<SubjectEntity> subjects=new ArrayList<>();
    /**
     * The same list object the caller passed to setSubjects, so deletes change the caller's list
     * too.
     */
    private List<SubjectEntity> allSubjects=new ArrayList<>();
    public SubjectAdapter2(MySubjectActivity activity){
        this.activity = activity;

    }

    @Override
    public int getCount() {
        return subjects.size();
    }

    @Override
    public Object getItem(int position) {
        return subjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Clears the display list before copying, so no entries from an earlier call remain; a null
     * argument leaves an empty display list.
     */
    public void setSubjects(List<SubjectEntity> subjects) {
        allSubjects = subjects;
        this.subjects.clear();
        if (subjects==null){
            this.subjects = new ArrayList<>();
        }else {
            this.subjects.addAll(subjects);
        }
        notifyDataSetChanged();
    }


    @Override
    public View generateView(int i, ViewGroup viewGroup) {

        // The root of item_mysubject has to be a SwipeLayout, because fillValues casts the bound
        // view to one.
        View v= LayoutInflater.from(activity).inflate(R.layout.item_mysubject,null);
        SwipeLayout swipeLayout = v.findViewById(getSwipeLayoutResourceId(i));
        swipeLayout.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onStartClose(SwipeLayout layout) {

            }

            @Override
            public void onClose(SwipeLayout layout) {

            }
        });
        swipeLayout.setOnDoubleClickListener(new SwipeLayout.DoubleClickListener() {
            @Override
            public void onDoubleClick(SwipeLayout layout, boolean surface) {

            }
        });
        return v;
    }

    @Override
    public void fillValues(int i, View view) {
        SubjectEntity subject = subjects.get(i);
        final ImageView cover = view.findViewById(R.id.mysubject_pic);
        TextView hot = view.findViewById(R.id.tv_hot);
        TextView love = view.findViewById(R.id.tv_love);
        TextView info = view.findViewById(R.id.tv_status);
        LinearLayout infoLayout = view.findViewById(R.id.ll);
        TextView noIcon = view.findViewById(R.id.tv_nopic);
        view.setTag(subject);
        final TextView title = view.findViewById(R.id.subjectTitle);
        final TextView coverBg = view.findViewById(R.id.tv_count11);
        //快速删除
        final SwipeLayout swipeLayout= (SwipeLayout) view;
        LinearLayout delete_holder = view.findViewById(R.id.mysubject_delete);
        // Closes a recycled row that was left open, without animation, so a new entry never
        // appears already swiped.
        if (swipeLayout.getOpenStatus() == SwipeLayout.Status.Open) {
            swipeLayout.close(false);
        }

        // Resets every field that a branch below may change, because the row may have shown the
        // other kind of subject; an entry that matches neither branch keeps only this reset state
        // and its title.
        title.setVisibility(View.VISIBLE);
        swipeLayout.setSwipeEnabled(true);
        cover.setImageDrawable(null);
        noIcon.setVisibility(View.GONE);
        infoLayout.setVisibility(View.GONE);
        info.setText("");
        // Album subject: a positive album id and no local id. Swiping is turned off, so its delete
        // button cannot be reached.
        if(subject.getAlbumId()>0&&subject.getLocalId()<=0){
            love.setText("喜欢 "+subject.getFollowCount());
            hot.setText("热度 "+subject.getHits());
            infoLayout.setVisibility(View.VISIBLE);
            info.setText("【"+subject.getSubjectStatus()+"】");
            // Loads through CoverTarget, which sets the bitmap and starts palette work for
            // coverBg; the placeholder shows until then.
            Glide.with(activity).asBitmap().load(ImageLoader.buildGlideUrl(subject.getCover())).apply(
                    new RequestOptions()
                            .placeholder(R.drawable.ic_subject_placeholder)
            ).into(new CoverTarget(this, cover, coverBg));
            swipeLayout.setSwipeEnabled(false);
        }

        // Local subject: a positive local id and no album id. The info row stays hidden, though
        // its text is still set.
        if (subject.getLocalId()>0&&subject.getAlbumId()<=0) {
            info.setText("【本地】【" + subject.getStyleStr() + "】");
            infoLayout.setVisibility(View.GONE);
            if (!StringUtils.isEmpty(subject.getIcon())) {

                // If the stored path's file is gone, the row falls back to the fixed translucent
                // black background and the no-picture label stays hidden.
                if (new File(subject.getIcon()).exists()){
                    Bitmap bitmap = BitmapFactory.decodeFile(subject.getIcon());
                    cover.setImageBitmap(bitmap);

                    Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                        @Override
                        public void onGenerated(Palette palette) {
                            // Without a dominant swatch the background keeps whatever color it had
                            // before.
                            if (palette == null || palette.getDominantSwatch() == null) {
                                return;
                            }
                            int mRGB = palette.getDominantSwatch().getRgb();
                            //解析成独立的RGB通道
                            int mR = (mRGB & 0xFF0000) >> 16;
                            int mG = (mRGB & 0x00FF00) >> 8;
                            int mB = (mRGB & 0x0000FF);
                            //通道融合转化成一个整数
                            int mResultRGB = Color.argb(200, mR, mG, mB);
                            //根据R、G、B颜色值计算出一个灰度值
                            double mGrayLevel = 0.299 * mR + 0.587 * mG + 0.114 * mB;
                            // The gray level weights R, G and B by 0.299, 0.587 and 0.114, and
                            // bright colors get translucent black instead. For example, 0xF0F0F0
                            // gives 240, which is over 200, so black. 0x336699 gives R 51, G 102,
                            // B 153, about 92.6, so the background becomes argb(200, 51, 102,
                            // 153).
                            if (mGrayLevel > 200) { //颜色较亮
                                coverBg.setBackgroundColor(Color.parseColor("#7F000000"));
                            } else {
                                coverBg.setBackgroundColor(mResultRGB);
                            }

                        }
                    });
                }else {
                    coverBg.setBackgroundColor(Color.parseColor("#7F000000"));
                }
                noIcon.setVisibility(View.GONE);
            } else {
                // No icon path: the no-picture label shows over the fixed dark background.
                coverBg.setBackgroundColor(Color.parseColor("#7F000000"));
                noIcon.setVisibility(View.VISIBLE);
            }
        }
        title.setText(subject.getTitle());

        //快速删除
        delete_holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                UiHelper.showDialog(activity, "提醒", "您确定要删除该专题吗？",
                        "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UiHelper.showToast(activity,"删除成功");
                                SubjectEntity toDel=null;
                                // Matches by local id and has no break, so the last entry with
                                // that id is the one removed; at most one entry goes per
                                // confirmation.
                                for (SubjectEntity subjectEntity : allSubjects) {
                                 if(subjectEntity.getLocalId()==subject.getLocalId()){
                                     toDel=subjectEntity;
                                 }
                                }
                                if (toDel!=null){
                                    allSubjects.remove(toDel);
                                }

                                // The whole remaining list is saved as JSON, then the display list
                                // is rebuilt from it and the view refreshed.
                                AppPreferences.setMySubject(JSON.toJSONString(allSubjects));
                                subjects.clear();
                                subjects.addAll(allSubjects);
                                notifyDataSetChanged();
                            }
                        }, "取消", null);
            }

        });

    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        // Every row uses the same id, so generateView always finds the SwipeLayout at R.id.swipe.
        return R.id.swipe;
    }
}
