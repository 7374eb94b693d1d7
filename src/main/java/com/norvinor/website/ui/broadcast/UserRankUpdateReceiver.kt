/*
 * Abstract receiver base whose companion holds the action string for the rank-update broadcast.
 */
package com.norvinor.website.ui.broadcast

import android.content.BroadcastReceiver

/**
 * 用户积分更新的广播
 */
abstract class UserRankUpdateReceiver : BroadcastReceiver(){

    companion object{
        val action = "com.norvinor.market.ui.broadcast..rank.update"
            get() = field
    }
}
