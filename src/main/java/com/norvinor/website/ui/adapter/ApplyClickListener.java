/*
 * Handles a tap on a comment's apply-for-featured button by showing a dialog that lists the rules
 * for featured comments and says applying costs one gold coin. Only the confirm button gets a
 * listener, an ApplyConfirmListener that reads the adapter, entity and holder stored here.
 */
package com.norvinor.website.ui.adapter;

import android.view.View;

import com.norvinor.website.data.entity.CommentEntity;
import com.norvinor.website.util.dialog.UiHelper;
import com.chad.library.adapter.base.BaseViewHolder;

class ApplyClickListener implements View.OnClickListener {

    final MyCommentAdapter adapter;
    final CommentEntity entity;
    final BaseViewHolder holder;

    ApplyClickListener(MyCommentAdapter adapter,
                       CommentEntity entity, BaseViewHolder holder) {
        this.adapter = adapter;
        this.entity = entity;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {

        // The row position is not read here but when the dialog is confirmed, so a row that moved
        // while the dialog was open is reported at its current layout position.
        UiHelper.showDialog(adapter.activity, "申请说明",
                "什么样的评论会被精选？\n" +
                        "1.详细的游戏评测\n" +
                        "2.完整的游戏攻略\n精选奖励:5-10个金币和经验值\n*包含以下内容无法通过审核\n" +
                        "1.多条评论请整合到一条\n" +
                        "2.包含群号，QQ号或微信号\n" +
                        "3.包含其他应用商店或网站\n" +
                        "4.内容与游戏无关\n" +
                        "5.辱骂或含违法内容\n" +
                        "注意:转载评论请注明原作者,未经允许私自转载如被举报将删除评论并收回奖励\n\n" +
                        "申请精选需要1金币，确定申请吗？", "确定", new ApplyConfirmListener(this), "取消", null);

    }
}
