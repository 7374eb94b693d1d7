/*
 * Lists user rank entries in item_userlist rows with avatar, nickname, gender icon, a place number
 * and one stat chosen by rankType. setRanks replaces the list and the rank type together and
 * refreshes. Tapping a row opens UserInfoActivity for that user.
 */
package com.norvinor.website.ui.adapter;

import com.norvinor.website.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvinor.website.data.entity.UserRankEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.activity.UserInfoActivity;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class UserRankAdapter extends BaseAdapter {

    private final BaseActivity activity;

    private List<UserRankEntity> ranks = new ArrayList<>();
    private final LayoutInflater inflater;
    /**
     * Values 2 and 4 both show the fans count, labelled 人气 and 粉丝. Any other value sets no stat
     * text, so a recycled view keeps whatever it showed before.
     */
    private int rankType = 0; //0-金币，1-经验，2-人气，4-粉丝

    /**
     * Keeps the caller's list object rather than a copy.
     */
    public void setRanks(List<UserRankEntity> ranks,int rankType) {
        this.ranks = ranks;
        this.rankType = rankType;
        notifyDataSetChanged();
    }

    public UserRankAdapter(BaseActivity activity){
        this.activity = activity;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount(){
        return ranks.size();
    }

    @Override
    public Object getItem(int position){
        return ranks.get(position);
    }

    @Override
    public long getItemId(int position){
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        if(convertView == null){
            UserRankViewHolder holder = new UserRankViewHolder();
            convertView = inflater.inflate(R.layout.item_userlist, null);
            holder.avatar = convertView.findViewById(R.id.div);
            holder.rankText = convertView.findViewById(R.id.tv_index);
            // Applied only when the view is created, so the skin color is read once per row view.
            holder.rankText.setTextColor(AppPreferences.getSkinColorValue());
            holder.valueText = convertView.findViewById(R.id.tv_userlevel);
            holder.nameText = convertView.findViewById(R.id.tv_username);
            holder.genderIcon = convertView.findViewById(R.id.im_usersex);
            convertView.setTag(holder);
        }

        UserRankViewHolder holder = (UserRankViewHolder) convertView.getTag();
        UserRankEntity entity = ranks.get(position);
        // Set on each bind so a recycled view opens the user of the entry it now shows.
        convertView.setOnClickListener(v -> UserInfoActivity.startActivity(activity, entity.getUserId()));
        ImageLoader.loadCornerImage(activity,entity.getAvatar(),holder.avatar,R.drawable.ic_avatar_placeholder,5);
        holder.nameText.setText(entity.getNickName());
        // For example, rankType 1 with exp 1200 shows "经验 1200".
        if (rankType==2){
            holder.valueText.setText("人气 "+entity.getFansCount());
        }
        if (rankType==1){
            holder.valueText.setText("经验 "+entity.getExp());
        }
        if (rankType==0){
            holder.valueText.setText("金币 "+entity.getGold());
        }
        if (rankType==4){
            holder.valueText.setText("粉丝 "+entity.getFansCount());
        }
        // True selects the male icon and false the female one.
        if(entity.isGender()){
            holder.genderIcon.setImageResource(R.drawable.ic_gender_male);
        }else {
            holder.genderIcon.setImageResource(R.drawable.ic_gender_female);
        }
        // Places start at 4: position 0 shows "4" and position 6 shows "10".
        holder.rankText.setText((position+4)+"");
        return convertView;
    }

    static class UserRankViewHolder {
        ImageView avatar;
        TextView rankText;
        TextView valueText;
        TextView nameText;
        ImageView genderIcon;
    }
}
