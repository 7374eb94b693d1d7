/*
 * Shows a screen of collapsible question-and-answer entries, choosing one of three fixed sets by
 * an int intent extra: usage help, reward and penalty rules, or a table of user levels. onCreate
 * builds a list of HelpGroup items, each holding a question and its Answer children, then hands
 * the list to HelpAdapter and attaches the adapter to an AnimatedExpandableListView. The adapter
 * only reads the list it is given and builds group rows and child rows with the view holder
 * pattern. Group taps are intercepted so that expanding and collapsing always go through the
 * animated calls instead of the list's default toggle.
 */
package com.norvinor.website.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.widget.AnimatedExpandableListView;
import com.norvinor.website.ui.widget.CustomView.ColorPressChangeTextView;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.leto.game.fcm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮助
 *
 */
public class HelpActivity extends BaseActivity {
    /**
     * id=1为官方使用帮助，id=2为赏罚规则，id=3为等级说明
     */
    public static final String EXTRA_TYPE ="extra_type";
    // 用户等级
    public static final String EXTRA_USERLEVEL ="extra_userlevel";
    /** 需求经验值 */
    public static final String EXTRA_NEEDEXP ="extra_needexp";
    /**
     * Kept as a field so the group click listener can query and toggle expansion on the same list.
     */
    private AnimatedExpandableListView expandableListView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        registerBroadcastReceiver();
        // The key has the same value as EXTRA_TYPE. Any value other than 1, 2 or 3, including the
        // default 0 when the extra is missing, leaves data empty, so the list shows no rows and
        // the title keeps its layout text.
        int id = getIntent().getIntExtra("extra_type",0);
        ColorPressChangeTextView mTextView = findViewById(R.id.btn_back);
        // backClickListener is a field initializer, so it is already assigned when onCreate runs.
        mTextView.setOnClickListener(backClickListener);
        List<HelpGroup> data = new ArrayList<>();
        // Each entry here is one HelpGroup with exactly one Answer. The display order comes from
        // the data.add calls further down, not from the order the groups are built.
        if(id==1){
        mTextView.setText("帮助");
        //group 0
        HelpGroup groupItem1 = new HelpGroup();
            groupItem1.question="1.在乐游下载游戏收费吗？";
            Answer answer1 = new Answer();
            answer1.answer="乐游是免费的游戏网站，下载游戏不收取任何费用，但是运营商会收取一定的流量费，具体流量资费请咨询相应运营商。";
            groupItem1.answers.add(answer1);
        //group 1
        HelpGroup groupItem2 = new HelpGroup();
            groupItem2.question="2.怎么防止被误扣费？";
            Answer answer2 = new Answer();
            answer2.answer="仔细阅读游戏下载页面的文件说明，游戏中购买商品时尽量开启飞行模式。";
            groupItem2.answers.add(answer2);
        //group 2
        HelpGroup groupItem3 = new HelpGroup();
            groupItem3.question="3.什么是安卓破解游戏? ";
            Answer answer3 = new Answer();
            answer3.answer="部分安卓游戏里面带有收费商城，提供各种付费业务，如购买虚拟币或解锁关卡等。\n 内购破解游戏就是把里面的那些收费的增值业务免费化，让玩家免费体验到付费内容。 ";
            groupItem3.answers.add(answer3);
        //group 3
        HelpGroup groupItem4 = new HelpGroup();
            groupItem4.question="4.为什么有些游戏下载下来是zip格式的? ";
            Answer answer4 = new Answer();
            answer4.answer="zip格式的为带数据包的游戏，可以直接使用乐游游戏助手中的本地安装功能，或者使用乐游游戏安装器进行一键安装。";
            groupItem4.answers.add(answer4);
        //group 4
        HelpGroup groupItem5 = new HelpGroup();
            groupItem5.question="5.什么是挂vpn?什么是翻墙? ";
            Answer answer5 = new Answer();
            answer5.answer="国内网络屏蔽了很多国外网站，如谷歌，facebook等。想在国内访问被屏蔽的网站就必须翻墙，使用vpn就是翻墙的一种形式。 具体什么是vpn请自行百度，下面推荐几个免费的手机vpn软件,请自行百度搜索下载。\n" +
                    "Lantern，crossvpn，翻墙路由器，赛风(按推荐度排序)。";
            groupItem5.answers.add(answer5);
        //group 5
        HelpGroup groupItem6 = new HelpGroup();
            groupItem6.question="6.如何支持乐游发展? ";
            Answer answer6 = new Answer();
            answer6.answer="1.增加乐游的收入\n" +
                    " 由于乐游提供的游戏大部分都是免费游戏，免费游戏无法给乐游带来任何的收入，希望大家多多支持乐游与游戏厂商合作的网游。\n" +
                    "2.提高乐游访问量\n" +
                    " 把乐游的游戏分享到微博，论坛。\n" +
                    " 把乐游的网址放到自己的博客，空间。 ";
            groupItem6.answers.add(answer6);
        //group 6
        HelpGroup groupItem7 = new HelpGroup();
            groupItem7.question="7.如何忽略提醒不想更新的游戏？";
            Answer answer7 = new Answer();
            answer7.answer="进入应用管理->可更新->点击相应游戏->忽略\n" +
                    " 如果后来又改变注意可以点击右上角的清空忽略。";
            groupItem7.answers.add(answer7);
        //group 7
        HelpGroup groupItem8 = new HelpGroup();
            groupItem8.question="8.使用本地下载提示文件不存在怎么办？ ";
            Answer answer8 = new Answer();
            answer8.answer="如果是最新发布的游戏提示文件不存在可能是相应文件还没被同步到这个下载服务器，建议过段时间再重试。\n" +
                    " 如果游戏已经发布很久还是提示文件不存在请马上联系管理员，我们会尽快修复错误。";
            groupItem8.answers.add(answer8);
        //group 8
        HelpGroup groupItem9 = new HelpGroup();
            groupItem9.question="9.为什么有些游戏打开直接报错，或者闪退？ ";
            Answer answer9 = new Answer();
            answer9.answer="由于安卓系统版本众多，硬件也千差万别，所有厂商都不能保证自己的应用能在所有手机上运行。\n" +
                    " 以下情况可能会造成游戏闪退：\n" +
                    "1.部分游戏需要谷歌套件，如果您没安装谷歌套件可能会造成闪退，如大部分GameLoft的游戏。\n" +
                    "2.游戏所需内存如果超过您的手机的剩余内存的话可能会闪退，建议清下缓存或者重启手机。\n" +
                    "3.需要特定CPU才能运行的游戏，如Tegra专用游戏，其他CPU就会闪退。\n" +
                    "4.硬件或系统不支持。";
            groupItem9.answers.add(answer9);
        //group 9
        HelpGroup groupItem10 = new HelpGroup();
            groupItem10.question="10.网上购买手游帐号有风险吗？ ";
            Answer answer10 = new Answer();
            answer10.answer="乐游不推荐在网上购买手游帐号，一切购买帐号造成的纠纷由玩家自行承担。\n" +
                    "因为我们没办法辨别谁是谁非。\n" +
                    "如果买家付了钱后卖家可能会找回密码。\n" +
                    "目前大部分厂商只要提供充值记录截图可以直接找回密码。\n" +
                    "游戏厂商是没办法辨别用户是否卖掉帐号的。\n" +
                    "所以在网上购买帐号存在很大的风险，请慎重购买。\n";
            groupItem10.answers.add(answer10);










        // Added in question-number order, so row position 0 is question 1.
        data.add(groupItem1);
        data.add(groupItem2);
        data.add(groupItem3);
        data.add(groupItem4);
        data.add(groupItem5);
        data.add(groupItem6);
        data.add(groupItem7);
        data.add(groupItem8);
        data.add(groupItem9);
        data.add(groupItem10);


        }
        // A fixed set of three rule groups, again one Answer each.
        if(id==2){
            mTextView.setText("赏罚规则");
            //group 1
            HelpGroup groupItem1 = new HelpGroup();
            groupItem1.question="1.金币赏罚规则";
            Answer answer1 = new Answer();
            answer1.answer="评论超过10个字的可以获得1金币。\n同一个游戏最多只能获得1金币奖励。\n评论被精选可以获得5-20金币。\n恶意刷评论被管理员删除扣除2金币。";
            groupItem1.answers.add(answer1);
            //group 2
            HelpGroup groupItem2 = new HelpGroup();
            groupItem2.question="2.经验赏罚规则";
            Answer answer2 = new Answer();
            answer2.answer="评论超过10个字的可以获得1点经验。\n同一个游戏最多只能获得1点经验奖励。\n评论被精选可以获得5-20点经验。\n恶意刷评论被管理员删除扣除2点经验";
            groupItem2.answers.add(answer2);
            //group 3
            HelpGroup groupItem3 = new HelpGroup();
            groupItem3.question="3.封号规则";
            Answer answer3 = new Answer();
            answer3.answer="在站内发广告无条件永久封号。\n恶意刷评论情节严重者永久封号\n辱骂他人，情节严重者永久封号\n违反国家相关法律法规无条件封号";
            groupItem3.answers.add(answer3);


            data.add(groupItem1);
            data.add(groupItem2);
            data.add(groupItem3);

        }
        if(id==3){
            // The keys match EXTRA_USERLEVEL and EXTRA_NEEDEXP. Both default to 0 when absent,
            // which highlights Lv1 and shows 0 as the remaining experience.
            int level = getIntent().getIntExtra("extra_userlevel",0);
            long needexp = getIntent().getLongExtra("extra_needexp",0);
            mTextView.setText("等级说明");
            // The pipe is escaped because split takes a regular expression. There are 33 names, so
            // the loop below builds 33 rows, and level1[a-1] is the name for level a.
            String level1[] = "平民|小混混|雇佣兵|殿堂官|见习剑士|剑士|骑兵|骑士|朱雀骑士|玄武骑士|白虎骑士|青龙骑士|元素精灵|晶舞精灵|云影精灵|星岚精灵|暗月精灵|幻夜精灵|六翼精灵|精灵领主|精灵使|精灵王者|精灵圣者|天使|大天使|权天使|能天使|力天使|主天使|座天使|智天使|炽天使|神秘人".split("\\|");
            // The figures stay strings and are shown verbatim. level3[a-2] is the figure shown for
            // level a, so Lv2 shows 4 and Lv3 shows 8.
            String level3[] = "4|8|15|30|60|100|150|200|300|500|700|1000|1500|2000|3000|5000|7000|10000|14000|19000|25000|32000|40000|49000|59000|70000|82000|95000|109000|124000|140000|160000".split("\\|");
            // a is the 1-based level number and runs from 1 to 33.
            for (int a = 1;a<=level1.length;a++){
                HelpGroup groupItem = new HelpGroup();
                groupItem.question="Lv"+a+" "+level1[a-1];
                // The stored level is offset by one against the row number. For example, level 4
                // highlights the Lv5 row and appends needexp to its title. A level outside 0..32
                // matches no row, so nothing is highlighted.
                if(level+1==a){
                    groupItem.highlighted =true;
                    groupItem.question += " (升级还需"+needexp+"点经验)";
                }else{
                    groupItem.highlighted=false;
                }
                Answer answer = new Answer();
                // The three conditions split a into 1, 2..32 and 33, so every row gets exactly one
                // answer text.
                if(a==1){
                    answer.answer="初始等级";
                }
                if(a>1&&a<=level1.length-1){
                    answer.answer = "升级需要"+level3[a-2]+"经验";
                }
                // Only the final row reaches this branch. It gets fixed text instead of a
                // threshold.
                if(a>level1.length-1){
                    answer.answer="大神";
                }
                groupItem.answers.add(answer);
                data.add(groupItem);
            }
        }
        // The adapter keeps a reference to data, and data is not changed after this point.
        HelpAdapter adapter = new HelpAdapter(this);
        adapter.setGroups(data);
        expandableListView = findViewById(R.id.listView);
        expandableListView.setAdapter(adapter);
        // Removing the built-in indicator leaves only the arrow drawable that getGroupView sets,
        // so no second arrow appears.
        expandableListView.setGroupIndicator(null);
        expandableListView.setDivider(null);
        expandableListView.setVerticalScrollBarEnabled(false);
        expandableListView.setScrollbarFadingEnabled(false);
        expandableListView.setFastScrollEnabled(false);
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (expandableListView.isGroupExpanded(groupPosition)) {
                    expandableListView.collapseGroupWithAnimation(groupPosition);
                } else {
                    // we call collapseGroupWithAnimation(int) and expandGroupWithAnimation(int) to toggle groups
                    expandableListView.expandGroupWithAnimation(groupPosition);
                }
                // Returning true consumes the click, so the list's default expand or collapse does
                // not also run on top of the animated toggle above.
                return true;
            }

        });

    }

    private final View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only the back button gets this listener here. The id check keeps finish from running
            // if the listener is attached to other views.
            if (v.getId() == R.id.btn_back) {

                finish();
            }
        }
    };


    /**
     * One collapsible row. question is the group title, and answers holds the child rows shown
     * under it when expanded.
     */
    private static class HelpGroup {
        String question;
        /**
         * Set to true only in the level table, for the row the user is about to reach.
         */
        boolean highlighted = false;
        final List<Answer> answers;

        HelpGroup() {
            this.answers = new ArrayList<>();
        }
    }

    private static class Answer {
        String answer;

        Answer() {

        }
    }
    private static class ChildHolder {
        TextView textView;
    }
    private static class GroupHolder {
        TextView titleView;
    }
    /**
     * Serves the HelpGroup list to the animated list. Child rows are supplied through the
     * inner-children methods that the base adapter declares.
     */
    private class HelpAdapter extends AnimatedExpandableListView.ExpandableBaseAdapter {
        private List<HelpGroup> groups;
        private final LayoutInflater inflater;

        HelpAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }
        /**
         * Must be called before the adapter is attached. Until then groups is null and
         * getGroupCount would throw.
         */
        void setGroups(List<HelpGroup> groups) {
            this.groups = groups;
        }

        @Override
        public int getGroupCount() {

            return groups.size();
        }

        @Override
        public int getInnerChildrenCount(int groupPosition) {
            return groups.get(groupPosition).answers.size();
        }

        @Override
        public HelpGroup getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public Answer getChild(int groupPosition, int childPosition) {
            return groups.get(groupPosition).answers.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Positions serve as ids. This matches hasStableIds only because the list is fixed
            // once onCreate finishes.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder holder;
            HelpGroup item = getGroup(groupPosition);
            // A new row is inflated only when no recycled view is offered. Its holder is stored in
            // the tag so later calls can skip findViewById.
            if (convertView == null) {
                holder = new GroupHolder();
                convertView = inflater.inflate(R.layout.item_help_group, parent, false);
                holder.titleView = convertView.findViewById(R.id.textView);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }

            holder.titleView.setText(item.question);
            // Both branches set a colour because a recycled row may still carry the highlight
            // colour of the group it showed before.
            if(item.highlighted){
                holder.titleView.setTextColor(AppPreferences.getSkinColorValue());
            }else {
                holder.titleView.setTextColor(Color.BLACK);
            }
            // The up arrow marks an open group and the down arrow a closed one. The list calls
            // this again with the new isExpanded after each toggle.
            if(isExpanded){

                holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_arrow_up_gray,0);

            }else{
                holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_arrow_down_gray,0);

            }
            return convertView;
        }

        @Override
        public View getInnerChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder holder;
            Answer item = getChild(groupPosition, childPosition);
            // Same holder reuse as the group rows, using the child layout.
            if (convertView == null) {
                holder = new ChildHolder();
                convertView = inflater.inflate(R.layout.item_help_child, parent, false);
                holder.textView = convertView.findViewById(R.id.textView);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }
            holder.textView.setText(item.answer);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returning true lets answer rows take touch and selection.
            return true;
        }
    };
}
