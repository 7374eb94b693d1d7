/*
 * Shows two CheckOverSizeTextViews filled with sample text so UBB parsing can be checked by eye.
 * One sample is plain prose, and the other mixes align, storey, Topic and url tags with runs of
 * emoji.
 */
package com.norvinor.website.test

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.norvinor.website.R
import com.norvinor.website.util.ui.widget.CheckOverSizeTextView

class UBBParseTestActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_second)
    }

    /**
     * The text is set in onResume rather than onCreate, so it is parsed again every time the
     * screen returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        findViewById<CheckOverSizeTextView>(R.id.textView1).setUbbText(
            "我是冲着积分来的有人说我水经验，我上去就是一巴掌，你特么的不是废话吗，" +
                    "不水怎么升级以前不懂，看帖总是不回。一直没升级和增加经验，现在我明白了。" +
                    "反正回帖15字就可以升级，还可以赚经验。升级又需要经验，于是我把这句话复制下来。遇贴就发？" +
                    "试试能加经验不")

        // The sample nests a storey tag inside align and puts several tag blocks back to back, so
        // both nesting and sequencing are exercised.
        findViewById<CheckOverSizeTextView>(R.id.textView2).setUbbText(
            "[align=left]" +
                    "shark一下😀😀😀😀😁😁😁😂😂😃😃😊😊😇😆😆😅😎😍😍😘😗😗😗" +
                    "超级玛丽亚凯啦啦队伍佰看看吧台湾人们的人们的人们的人[storey number='2']" +
                    "哈哈哈哈哈哈哈哈哈哈哈哈哈哈哈哈哈哈哈哈哈哈哈哈哈哈哈哈哈哈[/storey]" +
                    "[/align]" +
                    "[align=left][Topic id='19536' emotion='']版主招募进行中！有团队的不能做版主 ！[/Topic][/align]" +
                    "[align=left]😇😇😇😇😇😇😇😇😀😀😀😀😀😀😀[/align]" +
                    "[align=left][Topic id='21662' emotion='']闲聊版块 现行版规[/Topic]" +
                    "[/align]" +
                    "[align=left][url=http://fftt]链接[/url]" +
                    "[/align]")
    }
}
