/*
 * Feeds a ViewPager with one banner page per AppEntity, inflating an image view and loading the
 * entity's icon into it. Tapping a page opens AppDetailXuanTingActivity with the entity when its
 * type is 1. For any other type it builds a SubjectEntity from the entity's title and app id and
 * opens SubjectDetailActivity. The list is kept by reference, so getCount follows its current
 * size.
 */
package com.norvinor.website.ui.adapter;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvinor.website.R;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.entity.SubjectEntity;
import com.norvinor.website.ui.activity.AppDetailXuanTingActivity;
import com.norvinor.website.ui.activity.SubjectDetailActivity;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.ui.activity.BaseActivity;

import java.util.List;

public class AdsAdapter extends PagerAdapter {
    private List<AppEntity> entities;
    private BaseActivity activity;
    private LayoutInflater inflater;

    public AdsAdapter(BaseActivity activity, List<AppEntity> entities) {
        this.activity = activity;
        this.entities = entities;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page created by instantiateItem; this works because the page object returned
        // there is the view itself, which isViewFromObject also relies on.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflated with no parent and then added to the container by hand, since instantiateItem
        // must attach the page itself.
        View view = inflater.inflate(R.layout.item_slide_image, null);
        ImageView imageView = view.findViewById(R.id.iv_slide);
        final AppEntity entity = entities.get(position);
        ImageLoader.loadImage(activity, entity.getIcon(),
                imageView);

        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The entity is looked up again by position at tap time, so the tap uses what the
                // list holds then, not what it held when the page was built.
                final AppEntity entity = entities.get(position);
                if (entity.getType() == 1) {
                    Intent it = new Intent(activity, AppDetailXuanTingActivity.class);
                    it.putExtra("extra_app", entity);
                    activity.startActivity(it);
                } else {

                    Intent it = new Intent(activity, SubjectDetailActivity.class);
                    SubjectEntity subject = new SubjectEntity();
                    subject.setTitle(entity.getTitle());
                    // The banner's app id is used as the subject's album id.
                    subject.setAlbumId(entity.getAppId());

                    it.putExtra("extra_subject", subject);

                    activity.startActivity(it);
                }
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
