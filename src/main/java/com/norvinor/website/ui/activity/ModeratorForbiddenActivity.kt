/*
 * Lets a moderator ban a user from posting and/or commenting in one section for a chosen number of
 * days. A caller passes the user and section details to start(), which packs them into Intent
 * extras; the lazy fields read them back on first use. onCreate builds the user panel, the content
 * card, the two ban-type checkboxes, a grid of duration toggles and the submit button. The toggle
 * listeners write _selectedIndex, and submitLockUser later reads it together with both checkboxes
 * and the remark field to build the request. A loading view is shown on every submit that passes
 * the debounce, and each validation failure and each response path dismisses it.
 */
package com.norvinor.website.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.support.v7.widget.AppCompatEditText
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ToggleButton
import com.norvinor.core.graphics2.DrawableUtil
import com.norvinor.website.R
import com.norvinor.website.data.entity.BaseJsonEntity
import com.norvinor.website.http.JsonCallback
import com.norvinor.website.http.RequestFactory
import com.norvinor.website.settings.AppPreferences
import com.norvinor.website.settings.DensityUtils
import com.norvinor.website.ui.widget.CustomView.BorderDrawer
import com.norvinor.website.ui.widget.CustomView.BorderTextView
import com.norvinor.website.ui.widget.smooth.SmoothCircleCheckBox
import com.norvinor.website.util.ColorUtils
import com.norvinor.website.util.ImageLoader
import com.norvinor.website.util.screen.ScreenUtil
import com.norvinor.website.util.dialog.UiHelper as ToastUtils
import com.norvinor.website.util.ui.activity.BaseActivity
import com.google.android.flexbox.FlexboxLayout
import com.lzy.okgo.model.Response

class ModeratorForbiddenActivity : BaseActivity() {
    companion object {

        /**
         * 启动 [ModeratorForbiddenActivity] 的辅助方法。
         *
         * @param context 用于启动 Activity 的上下文。
         * @param userId 用户的唯一标识。
         * @param nickName 用户的昵称。
         * @param avatarPath 用户的头像路径。
         * @param levelName 用户等级名称。
         * @param levelNumber 用户等级数字。
         * @param honor 用户荣誉信息。
         * @param sessionId 版块的唯一标识。
         * @param sessionIconPath 版块的图标路径。
         * @param sessionName 版块的名称。
         * @param content 用户发表的内容。
         * @param contentType 内容类型 (0=帖子, 1=评论, 2=回复)。
         */
        fun start(
            context: Context,
            userId: String,
            nickName: String?,
            avatarPath: String?,
            levelName: String?,
            levelNumber: String?,
            honor: String?,
            sessionId: String,
            sessionIconPath: String?,
            sessionName: String,
            content: String,
            contentType: Int
        ) {
            // Every extra is written as a non-null String, since nullable inputs fall back to "",
            // so the lazy fields below get a value for all nine keys when the activity is opened
            // this way.
            val intent = Intent(context, ModeratorForbiddenActivity::class.java)
            intent.putExtra("sessionId", sessionId)
            intent.putExtra("userId", userId)
            intent.putExtra("nickName", nickName ?: "")
            intent.putExtra("avatarPath", avatarPath ?: "")
            // Name and level number are joined with no separator. For example, levelName "Elder"
            // and levelNumber "5" give "ElderLv.5", a null or empty levelNumber gives just
            // "Elder", and both null give "".
            intent.putExtra(
                "level",
                (levelName ?: "") + if (levelNumber.isNullOrEmpty()) "" else "Lv.${levelNumber}"
            )
            intent.putExtra(
                "honor",
                if (honor.isNullOrEmpty()) "" else honor
            )
            intent.putExtra("sessionIconPath", sessionIconPath ?: "")
            intent.putExtra("sessionName", sessionName)
            // A type word and a full-width colon go before the text. For example, contentType 1
            // with content "hi" gives "发表了评论：hi", and any value other than 0, 1 or 2 uses the
            // generic word "内容".
            intent.putExtra(
                "content",
                "发表了" + (if (contentType == 0) {
                    "帖子"
                } else if (contentType == 1) {
                    "评论"
                } else if (contentType == 2) {
                    "回复"
                } else {
                    "内容"
                }) + "：" + content
            )
            context.startActivity(intent)
        }
    }

    /**
     * Each lazy field reads its extra on first access, so it must not be touched before the
     * activity has its intent. getStringExtra returns null if the extra is absent, as happens when
     * the activity is launched without start().
     */
    private val userId by lazy { intent.getStringExtra("userId") }
    private val nickName by lazy { intent.getStringExtra("nickName") }
    private val avatarPath by lazy { intent.getStringExtra("avatarPath") }
    private val level by lazy { intent.getStringExtra("level") }
    private val honor by lazy { intent.getStringExtra("honor") }
    private val sessionId by lazy { intent.getStringExtra("sessionId") }
    private val sessionIconPath by lazy { intent.getStringExtra("sessionIconPath") }
    private val sessionName by lazy { intent.getStringExtra("sessionName") }
    private val content by lazy { intent.getStringExtra("content") }

    /** 封禁时长选项（天），0 表示永久。 */
    private val _dayOptions = listOf(1, 3, 7, 30, 90, 365, 0)

    /** 当前选中的选项的索引。 */
    private var _selectedIndex = 0

    /** 当前皮肤主色。 */
    private val _skinColor: Int by lazy { AppPreferences.getSkinColorValue() }

    /** 浅色皮肤渐变色。 */
    private val _lightSkinColor: Int by lazy {
        // Derived from the user's skin colour, so the whole screen follows the current skin. Like
        // the other lazy colours, it is computed once per activity instance.
        ColorUtils.blendThreeColors(
            _skinColor,
            93,
            51,
            156,
            173,
            236,
            255
        )
    }

    /** 深色皮肤渐变色。 */
    private val _darkSkinColor: Int by lazy {
        ColorUtils.blendThreeColors(
            _skinColor,
            93,
            41,
            156,
            116,
            236,
            212
        )
    }

    /** 阴影基础色。 */
    private val _shadowColor: Int by lazy { ContextCompat.getColor(this, R.color.colorShadow) }

    /** 主标题文字颜色。 */
    private val _textTitleColor: Int by lazy {
        ContextCompat.getColor(
            this,
            R.color.colorTextPrimary
        )
    }

    /** 用于背景填充的淡彩色（浅皮肤色 + 白色 85%）。 */
    private val _brightColor: Int by lazy {
        // Used as the fill of the selected duration toggle and as the shadow colour of the submit
        // button.
        ColorUtils.interpolateColor(
            _lightSkinColor,
            Color.WHITE,
            0.85f
        )
    }

    /** 未选中状态下的按钮背景绘制器。 */
    private val _offShadowDrawable: BorderDrawer by lazy {
        // A single instance is set as the background of every unselected toggle, rather than one
        // per button.
        BorderDrawer.ShadowDrawableBuilder().let { builder ->
            builder.setFillColor(Color.WHITE)
            builder.setCornerRadius(_cornerRadius5)
            builder.setShadowColorAlpha(_shadowColor, 55)
            builder.setPadding(_shadowSize)
            builder.setCornerMode(_shadowY, true)
            builder.build()
        }
    }

    /** 选中状态下的按钮背景绘制器。 */
    private val _onShadowDrawable: BorderDrawer by lazy {
        // Differs from the unselected drawer only by its tinted fill and a stroke in the light
        // skin colour. This instance is likewise shared by whichever toggle is currently selected.
        BorderDrawer.ShadowDrawableBuilder().let { builder ->
            builder.setFillColor(_brightColor)
            builder.setCornerRadius(_cornerRadius5)
            builder.setShadowColorAlpha(_shadowColor, 55)
            builder.setPadding(_shadowSize)
            builder.setCornerMode(_shadowY, true)
            builder.setStrokeColor(_lightSkinColor)
            builder.setStrokeWidth(resources.getDimensionPixelOffset(R.dimen.stroke_size2))
            builder.build()
        }
    }

    /** 较小的圆角像素值（用于按钮和间距）。 */
    private val _cornerRadius5 by lazy { resources.getDimensionPixelOffset(R.dimen.corner_radius5) }

    /** 较大的圆角像素值（用于卡片容器）。 */
    private val _cornerRadius10 by lazy { resources.getDimensionPixelOffset(R.dimen.corner_radius10) }

    /** 阴影大小。 */
    private val _shadowSize by lazy { resources.getDimensionPixelSize(R.dimen.shadow_size) }

    /** 阴影 Y 偏移量。 */
    private val _shadowY by lazy { resources.getDimensionPixelOffset(R.dimen.corner_radius5) }

    /** 上次提交时间戳，用于防抖。 */
    private var _lastSubmitTime = 0L

    /**
     * Activity 的主入口点，负责初始化布局、数据绑定和事件处理。
     *
     * @param savedInstanceState 如果非空，这个参数包含之前保存的 Activity 状态。
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aiwu_activity_moderator_forbidden)
        showToast("封禁用户", true)

        // === 初始化用户信息面板 ===
        val userLayout = findViewById<ConstraintLayout>(R.id.userLayout)
        // The user panel gets a gradient from the light to the dark skin colour, with the larger
        // corner radius.
        userLayout.background = DrawableUtil.createGradientDrawable(
            this,
            _lightSkinColor,
            _darkSkinColor,
            _cornerRadius10
        )

        ImageLoader.loadPlaceholderCroppedImage(
            this,
            avatarPath,
            findViewById(R.id.avatarView),
            R.drawable.aiwu_avatar_placeholder
        )

        findViewById<TextView>(R.id.nameView).text = nickName
        // start() turns a null honor into "", so the honor view is hidden in both cases.
        if (TextUtils.isEmpty(honor)) {
            findViewById<TextView>(R.id.honorView).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.honorView).visibility = View.VISIBLE
            findViewById<TextView>(R.id.honorView).text = honor
        }
        findViewById<BorderTextView>(R.id.userIdView).text = "ID:$userId"
        findViewById<TextView>(R.id.levelView).apply {
            text = level
            setTextColor(_darkSkinColor)
            background = DrawableUtil.createRoundedDrawable(
                this@ModeratorForbiddenActivity,
                Color.WHITE,
                resources.getDimension(R.dimen.level_background_radius)
            )
        }

        // 用户面板下方的阴影视图
        with(findViewById<View>(R.id.userShadowView)) {
            // Posted so that the view has been laid out and its height is known. Example: height
            // 40 gives offset 40/2 - 5 = 15 and topMargin 15 - 40 = -25, pulling the view up by 25
            // px under the user panel.
            post {
                val divider = findViewById<View>(R.id.userShadowView)
                val offset = divider.height / 2 - 5

                val params = divider.layoutParams as ViewGroup.MarginLayoutParams
                params.topMargin = offset - divider.measuredHeight
                divider.layoutParams = params

                BorderDrawer.apply(
                    divider,
                    _lightSkinColor,
                    Color.TRANSPARENT,
                    _lightSkinColor,
                    offset,
                    0,
                    0
                )
            }
        }


        // === 初始化内容卡片 ===
        findViewById<ConstraintLayout>(R.id.contentLayout).apply {
            // Runs after layout. The padding grows by the shadow size on three sides (by _shadowY
            // at the bottom) so the content does not sit under the drawn shadow. The side margins
            // shrink by the same amount so the card's visible edge stays where the layout put it.
            // The values are added to the current ones, so each run of this block shifts them
            // again.
            post {
                setPadding(
                    paddingLeft + _shadowSize,
                    paddingTop + _shadowSize,
                    paddingRight + _shadowSize,
                    paddingBottom + _shadowY
                )

                val layoutParams = layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.leftMargin -= _shadowSize
                layoutParams.rightMargin -= _shadowSize
                this.layoutParams = layoutParams

                val fullShadowDrawable = BorderDrawer.ShadowDrawableBuilder().let { builder ->
                    builder.setFillColor(Color.TRANSPARENT)
                    builder.setCornerRadius(_cornerRadius10)
                    builder.setShadowColorAlpha(_shadowColor, 55)
                    builder.setPadding(_shadowSize)
                    builder.setCornerMode(_shadowY, true)
                    builder
                }
                // apply is called on the builder itself, which draws the shadow border onto this
                // layout.
                fullShadowDrawable.apply(this)
            }
        }

        // 版块信息
        ImageLoader.loadRoundedImage(
            currentActivity,
            sessionIconPath,
            findViewById(R.id.sessionIconView),
            R.drawable.aiwu_bg_default,
            DensityUtils.dpToPx(currentActivity, 1f * _cornerRadius5)
        )
        findViewById<TextView>(R.id.sessionNameView).text = "发布版块：${sessionName}"
        findViewById<TextView>(R.id.contentView).text = content

        // === 设置操作卡片的阴影边框 ===
        findViewById<ConstraintLayout>(R.id.handleLayout).apply {
            // Same padding, margin and shadow treatment as the content card, applied to the
            // ban-options card.
            post {
                setPadding(
                    paddingLeft + _shadowSize,
                    paddingTop + _shadowSize,
                    paddingRight + _shadowSize,
                    paddingBottom + _shadowY
                )

                val layoutParams = layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.leftMargin -= _shadowSize
                layoutParams.rightMargin -= _shadowSize
                this.layoutParams = layoutParams

                val fullShadowDrawable = BorderDrawer.ShadowDrawableBuilder().let { builder ->
                    builder.setFillColor(Color.TRANSPARENT)
                    builder.setCornerRadius(_cornerRadius10)
                    builder.setShadowColorAlpha(_shadowColor, 55)
                    builder.setPadding(_shadowSize)
                    builder.setCornerMode(_shadowY, true)
                    builder
                }
                fullShadowDrawable.apply(this)
            }
        }

        // === 初始化复选框颜色 ===
        with(ContextCompat.getColor(this, R.color.colorDisable)) {
            // Inside this block, this@with is the disabled colour, used as each checkbox's second
            // colour next to the skin colour.
            findViewById<TextView>(R.id.forbiddenPostView).setTextColor(_textTitleColor)
            findViewById<TextView>(R.id.forbiddenCommentView).setTextColor(_textTitleColor)
            findViewById<SmoothCircleCheckBox>(R.id.forbiddenPostCheckBox).apply {
                setColors(
                    _skinColor,
                    this@with
                )
            }
            // The checkboxes themselves ignore taps; each is toggled only through the click
            // listener on its label text.
            findViewById<SmoothCircleCheckBox>(R.id.forbiddenPostCheckBox).isClickable = false
            findViewById<SmoothCircleCheckBox>(R.id.forbiddenCommentCheckBox).apply {
                setColors(
                    _skinColor,
                    this@with
                )
            }
            findViewById<SmoothCircleCheckBox>(R.id.forbiddenCommentCheckBox).isClickable = false
            findViewById<TextView>(R.id.forbiddenPostView).setOnClickListener {
                val checkBox = findViewById<SmoothCircleCheckBox>(R.id.forbiddenPostCheckBox)
                checkBox.isChecked = !checkBox.isChecked
            }
            findViewById<TextView>(R.id.forbiddenCommentView).setOnClickListener {
                val checkBox = findViewById<SmoothCircleCheckBox>(R.id.forbiddenCommentCheckBox)
                checkBox.isChecked = !checkBox.isChecked
            }
        }

        // === 设置备注卡片的阴影边框 ===
        findViewById<ConstraintLayout>(R.id.remarkLayout).apply {
            // Same padding, margin and shadow treatment as the other cards, applied to the remark
            // card.
            post {
                setPadding(
                    paddingLeft + _shadowSize,
                    paddingTop + _shadowSize,
                    paddingRight + _shadowSize,
                    paddingBottom + _shadowY
                )

                val layoutParams = layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.leftMargin -= _shadowSize
                layoutParams.rightMargin -= _shadowSize
                this.layoutParams = layoutParams

                val fullShadowDrawable = BorderDrawer.ShadowDrawableBuilder().let { builder ->
                    builder.setFillColor(Color.TRANSPARENT)
                    builder.setCornerRadius(_cornerRadius10)
                    builder.setShadowColorAlpha(_shadowColor, 55)
                    builder.setPadding(_shadowSize)
                    builder.setCornerMode(_shadowY, true)
                    builder
                }
                fullShadowDrawable.apply(this)
            }
        }

        // === 初始化封禁时长选择按钮 ===
        val horizontalMargin =
            resources.getDimensionPixelSize(R.dimen.padding20) - _shadowSize
        val secondMargin = horizontalMargin - _shadowSize
        // Screen width minus two outer and two inner margins, split into three columns. Example:
        // width 1080, padding20 60 and shadow 10 give horizontalMargin 50, secondMargin 40,
        // widthSize (1080 - 100 - 80) / 3 = 300 and heightSize 132 + _shadowY.
        val widthSize =
            ((ScreenUtil.getScreenWidth(currentActivity) - horizontalMargin - horizontalMargin - secondMargin - secondMargin) / 3)
        val heightSize = (widthSize * 0.44f).toInt() + _shadowY

        val flexBoxLayout = findViewById<FlexboxLayout>(R.id.flexBoxLayout)
        _dayOptions.forEachIndexed { index, option ->
            flexBoxLayout.addView(ToggleButton(this).apply {
                setPadding(_shadowSize, _shadowSize, _shadowSize, _shadowY)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, this.resources.getDimension(R.dimen.sp16))
                layoutParams = FlexboxLayout.LayoutParams(widthSize, heightSize).apply {
                    // With three per row, index 0, 3 and 6 start a row and get the outer margin.
                    // The seven options fill rows of 3, 3 and 1.
                    leftMargin = if ((index % 3) == 0) horizontalMargin else secondMargin
                    topMargin = _cornerRadius5
                    bottomMargin = _cornerRadius5
                }
                // textOn and textOff are set to the same label so checking a button does not swap
                // its text.
                text = if (option == 0) "永久" else "${option}天"
                textOn = text
                textOff = text
                // Returning early when index equals _selectedIndex stops refreshToggleStates,
                // which sets isChecked on the selected button, from triggering another refresh. An
                // uncheck event changes nothing; only a newly checked button moves the selection.
                setOnCheckedChangeListener { _, isChecked ->
                    if (_selectedIndex == index) {
                        return@setOnCheckedChangeListener
                    }
                    if (isChecked) {
                        _selectedIndex = index

                        refreshToggleStates()
                    }
                }
                // The listener is already attached here, but a new ToggleButton starts unchecked,
                // so this assignment does not change its state. updateToggleStyle then applies the
                // unselected look.
                isChecked = false
                updateToggleStyle(this)
            })
        }
        (flexBoxLayout.getChildAt(_selectedIndex) as ToggleButton).apply {
            isChecked = true
            updateToggleStyle(this)
        }

        // === 设置底部提交按钮的阴影效果 ===
        with(findViewById<TextView>(R.id.submitView)) {
            // The submit button is drawn with a large-radius pill fill in the light skin colour
            // and a faint shadow in the bright colour.
            val cardBgDrawable = BorderDrawer.ShadowDrawableBuilder().let {
                it.setFillColor(_lightSkinColor)
                it.setCornerRadius(resources.getDimensionPixelOffset(R.dimen.corner_radius30))
                it.setPadding(_shadowSize)
                it.setShadowColorAlpha(_brightColor, 25)
                it.setCornerMode(_shadowY)
                it
            }
            cardBgDrawable.apply(this)

            // Posted so layoutParams are final. The height grows by _shadowY and the bottom
            // padding matches, which keeps the label clear of the bottom shadow. The side margins
            // shrink by the shadow size.
            post {
                layoutParams = (layoutParams as ViewGroup.MarginLayoutParams).apply {
                    this.height += _shadowY
                    leftMargin -= _shadowSize
                    rightMargin -= _shadowSize
                }

                setPadding(0, 0, 0, _shadowY)
            }

            // 点击事件：防抖 + 参数校验 + 网络请求
            setOnClickListener {
                // 提交间隔验证
                if ((System.currentTimeMillis() - _lastSubmitTime) < 500) return@setOnClickListener
                _lastSubmitTime = System.currentTimeMillis()

                // The loading view appears before validation, so each failing check below
                // dismisses it before returning.
                showLoadingView("提交中……", false)

                // 操作范围验证
                val forbiddenPostCheckBox =
                    this@ModeratorForbiddenActivity.findViewById<SmoothCircleCheckBox>(R.id.forbiddenPostCheckBox)
                if (!(forbiddenPostCheckBox.isChecked) &&
                    !(this@ModeratorForbiddenActivity.findViewById<SmoothCircleCheckBox>(R.id.forbiddenCommentCheckBox).isChecked)
                ) {
                    dismissLoadingView()
                    ToastUtils.showStyledToast(
                        this@ModeratorForbiddenActivity,
                        "请至少选择一项您要封禁的操作"
                    )
                    return@setOnClickListener
                }

                // 备注内容验证
                val remarkEditText =
                    this@ModeratorForbiddenActivity.findViewById<AppCompatEditText>(R.id.remarkEditText)
                // Trimming rejects a remark made only of whitespace. submitLockUser still sends
                // the untrimmed text.
                if (remarkEditText?.text?.trim().isNullOrEmpty()) {
                    dismissLoadingView()
                    ToastUtils.showStyledToast(
                        this@ModeratorForbiddenActivity,
                        "请先填写封禁操作的理由"
                    )
                    return@setOnClickListener
                }

                // 验证通过，提交封禁请求
                submitLockUser()
            }
        }
    }

    /**
     * 提交封禁请求到服务器。
     *
     * 根据当前选择的封禁时长、备注信息以及封禁类型（发帖/评论），
     * 向服务器发起 HTTP POST 请求。
     */
    private fun submitLockUser() {
        // Reads the duration chosen through the toggles. _selectedIndex always holds a valid
        // index, because it is only ever set from forEachIndexed over _dayOptions.
        val dayOption = _dayOptions[_selectedIndex]
        val request = RequestFactory.postRequest<BaseJsonEntity>(
            "https://api.example/v99/Method/Post.aspx",
            this
        )
        request.params("Act", "LockUser")
        // The UserId parameter carries the locally stored device identifier, while LockUserId
        // carries the id of the user being banned.
        request.params("UserId", AppPreferences.getDeviceIdentifier())
        request.params("SessionId", sessionId)
        request.params("LockUserId", userId)
        request.params("Remarks", findViewById<AppCompatEditText>(R.id.remarkEditText)?.text?.toString() ?: "")
        // The permanent option (0) is sent as 36500 days, and any other option is sent as its day
        // count.
        request.params("LockDays", if (dayOption == 0) 36500 else dayOption)
        // Topic and Speak are sent as 1 or 0 from the post and comment checkboxes. Validation
        // before this call ensures at least one of them is 1.
        request.params("Topic", if (findViewById<SmoothCircleCheckBox>(R.id.forbiddenPostCheckBox).isChecked) 1 else 0)
        request.params("Speak", if (findViewById<SmoothCircleCheckBox>(R.id.forbiddenCommentCheckBox).isChecked) 1 else 0)
        request.execute(object : JsonCallback<BaseJsonEntity>(
            this@ModeratorForbiddenActivity,
            BaseJsonEntity::class.java
        ) {
            // Shows the server's message if the error response carries a parsed body, and the
            // generic failure text otherwise.
            override fun onError(response: Response<BaseJsonEntity>?) {
                ToastUtils.showStyledToast(
                    this@ModeratorForbiddenActivity,
                    response?.body()?.message ?: "提交失败"
                )
                dismissLoadingView()
            }

            // Only a body whose code is 0 counts as success, which finishes the activity. A null
            // body or any other code falls through to the failure toast below, again preferring
            // the server's message.
            override fun onSuccess(response: Response<BaseJsonEntity>?) {
                response?.body()?.let { entity ->
                    if (entity.code == 0) {
                        ToastUtils.showStyledToast(
                            this@ModeratorForbiddenActivity,
                            entity.message ?: "提交成功"
                        )
                        finish()
                        dismissLoadingView()
                        return
                    }
                }
                ToastUtils.showStyledToast(
                    this@ModeratorForbiddenActivity,
                    response?.body()?.message ?: "提交失败"
                )
                dismissLoadingView()
            }
        })
    }

    /**
     * 更新指定按钮的视觉样式，根据选中状态应用不同的背景和文字颜色。
     *
     * @param toggleButton 要更新样式的开关按钮。
     */
    private fun updateToggleStyle(toggleButton: ToggleButton?) {
        if (toggleButton == null) return
        // The selected button is made non-clickable, so tapping it again cannot uncheck it and
        // leave no option selected. All other buttons stay clickable.
        toggleButton.isClickable = !toggleButton.isChecked
        toggleButton.setTextColor(if (toggleButton.isChecked) _lightSkinColor else _textTitleColor)
        toggleButton.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        ViewCompat.setBackground(
            toggleButton,
            if (toggleButton.isChecked) _onShadowDrawable else _offShadowDrawable
        )
    }

    /**
     * 刷新并同步所有封禁时长按钮的选中状态。
     */
    private fun refreshToggleStates() {
        // Sets isChecked on every toggle, true only at _selectedIndex, then restyles it. The
        // listeners this fires change nothing: unchecked buttons report false, and the selected
        // one hits the index guard.
        val flexBoxLayout = findViewById<FlexboxLayout>(R.id.flexBoxLayout)
        if (flexBoxLayout.childCount > 0) {
            for (index in 0 until flexBoxLayout.childCount) {
                flexBoxLayout.getChildAt(index)?.let { view ->
                    if (view is ToggleButton) {
                        view.isChecked = (index == _selectedIndex)
                        updateToggleStyle(view)
                    }
                }
            }
        }
    }
}
