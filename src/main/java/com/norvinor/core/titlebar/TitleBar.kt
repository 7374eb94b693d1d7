/*
 * Holds the settings for an included title bar layout and writes them onto its views, which are
 * found by their includeTitleBar ids in an Activity or under a root View. The constructor fills
 * every field from resources through applyDefaults, and the setters change those fields. Nothing
 * reaches the screen until refresh(), which looks up each view again and runs the matching apply
 * method. The two notice badges are the exception: their text updaters redraw at once through the
 * notice views that the last refresh() stored. Configure first, then call refresh() again after
 * each later change.
 */
package com.norvinor.core.titlebar

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.support.annotation.ColorInt
import android.support.annotation.DrawableRes
import android.support.annotation.FloatRange
import android.support.annotation.Px
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.content.res.ResourcesCompat
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.norvinor.core.R
import com.norvinor.core.graphics2.LogUtil
import com.norvinor.website.util.screen.ScreenUtil

class TitleBar {

    //========================================partial================================
    private var rootView: View? = null
    /**
     * Set only by the Activity constructor. When it is set, refresh() binds through bindActivity,
     * where the back view also calls onBackPressed.
     */
    private var activity: Activity? = null
    private var fragment: Fragment? = null

    //========================================left===================================
    @ColorInt
    private var toolBarColor: Int = 0
    private var title: CharSequence? = null

    /**
     * Used as the left padding of the back view, with rightMargin as its right padding, rather
     * than as layout margins.
     */
    private var leftMargin: Int = 0
    private var rightMargin: Int = 0
    /**
     * Glyph text drawn at the start of the back view. An empty value leaves the back view with no
     * text at all, because the title is only appended after the glyph.
     */
    private var leftIcon: String = ""

    @Px
    private var leftIconSize: Int = 0

    @ColorInt
    private var leftIconColor: Int = 0
    /**
     * When false, applyLeftText sets the back view to GONE and skips styling it.
     */
    private var leftVisible: Boolean = true
    /**
     * Called before the Activity's onBackPressed in the Activity binding, and on its own in the
     * View binding. Null only skips the callback.
     */
    private var leftClickListener: View.OnClickListener? = null
    /**
     * The search field found by the last bind. It is replaced on each refresh() and is null before
     * the first one.
     */
    private var searchEdit: EditText? = null

    //中部
    private var titleGravity: Int = Gravity.START
    /**
     * Any value other than 0 hides the center text view, whatever the title gravity is.
     */
    private var centerTextMode: Int = 0

    /**
     * Pixel size, applied with COMPLEX_UNIT_PX. It sizes the back view's text and the centered
     * title.
     */
    private var titleTextSize: Float = 0.toFloat()

    @ColorInt
    private var titleTextColor: Int = Color.WHITE
    /**
     * Kept in 0..255 by setTextAlpha. It replaces the alpha of titleTextColor on the back and
     * center views only.
     */
    private var textAlpha: Int = 255


    //右部
    private var rightText1ClickListener: View.OnClickListener? = null
    private var rightText2ClickListener: View.OnClickListener? = null

    private var searchIcon: String = ""

    @Px
    private var searchIconSize: Int = 0
    private var searchIconColor: Int = 0
    private var searchHint: CharSequence? = null
    private var searchHintColor: Int = 0
    @ColorInt
    private var searchTextColor: Int = 0
    @Px
    private var searchTextSize: Float = 0.toFloat()
    private var clearIcon: String = ""

    @Px
    private var clearIconSize: Int = 0
    private var searchClearColor: Int = 0
    private var searchActionListener: View.OnClickListener? = null
    /**
     * Picks between showing the search field with its icon overlays or hiding all three views. It
     * also hides the centered title.
     */
    private var searchMode: Boolean = false
    private var searchClearListener: View.OnClickListener? = null
    /**
     * Despite its type, it fires on ACTION_DOWN from the search field's touch listener, not on a
     * click.
     */
    private var searchTouchListener: View.OnClickListener? = null

    private var rightText1Text: CharSequence? = null
    @ColorInt
    private var rightText1TextColor: Int = 0
    private var rightText1TextSize: Float = 0.toFloat()

    @Px
    private var rightText1SecondaryTextSize: Int = 0
    private var rightText1SecondaryText: String? = ""
    /**
     * When true, the main text comes before the secondary text in the right view. Otherwise the
     * secondary text leads.
     */
    private var rightText1TextFirst: Boolean = false

    private var rightText2Text: CharSequence? = null
    @ColorInt
    private var rightText2TextColor: Int = 0
    private var rightText2TextSize: Float = 0.toFloat()

    @Px
    private var rightText2SecondaryTextSize: Int = 0
    private var rightText2SecondaryText: String? = ""
    private var rightText2TextFirst: Boolean = false

    private var notice2Visible: Boolean = false
    /**
     * Only values above 0 are ever applied as a background, so this initial -2 and the default -1
     * both mean no resource.
     */
    @DrawableRes
    private var notice2BackgroundRes: Int = -2
    private var notice2Background: Drawable? = null
    private var notice2Text: CharSequence? = null
    private var notice2TextSize: Int = 0
    @ColorInt
    private var notice2TextColor: Int = 0
    private var notice2Width: Int = 0
    private var notice2Height: Int = 0
    /**
     * Constraint bias between the notice's anchors. 0.5 centers it horizontally and 0.2 puts it
     * near the top.
     */
    @FloatRange(from = 0.0, to = 1.0)
    private var notice2VerticalBias: Float = 0.2f
    @FloatRange(from = 0.0, to = 1.0)
    private var notice2HorizontalBias: Float = 0.5f

    /**
     * The notice views are stored at bind time so that the text updaters can redraw them later
     * without a new lookup.
     */
    private var notice1View: TextView? = null
    private var notice2View: TextView? = null

    private var notice1BackgroundRes: Int = -1
    private var notice1Background: Drawable? = null
    private var notice1Visible: Boolean = false
    private var notice1Text: CharSequence? = null
    private var notice1TextSize: Int = 0
    @ColorInt
    private var notice1TextColor: Int = 0
    private var notice1Width: Int = 0
    private var notice1Height: Int = 0
    @FloatRange(from = 0.0, to = 1.0)
    private var notice1HorizontalBias: Float = 0.5f
    @FloatRange(from = 0.0, to = 1.0)
    private var notice1VerticalBias: Float = 0.2f


    /**
     * With a null activity no defaults are loaded, so fields keep their initializers (for example
     * a white title color), and refresh() does nothing.
     */
    constructor(activity: Activity?) {
        if (activity != null) {
            this.activity = activity
            this.applyDefaults(activity)
        }
    }

    /**
     * Defaults load only if the view has a context. A null view leaves both binding targets null,
     * so refresh() does nothing.
     */
    constructor(rootView: View?) {
        if (rootView != null) {
            this.rootView = rootView
            if (rootView.context != null) {
                this.applyDefaults(rootView.context)
            }
        }
    }

    // <editor-fold desc="defaultMethod">
    private fun applyDefaults(context: Context) {
        // Sizes come in whole pixels from getDimensionPixelSize, except the title size, which
        // keeps the fractional getDimension value.
        val secondaryTextSize = context.resources.getDimensionPixelSize(R.dimen.sp_22)
        val iconSize = context.resources.getDimensionPixelSize(R.dimen.sp_18)
        val titleTextSize = context.resources.getDimension(R.dimen.default_title_bar_title_size)
        val primaryTextSize = context.resources.getDimensionPixelSize(R.dimen.sp_14)
        val primaryTextColor = ContextCompat.getColor(context, R.color.black_3)
        // toolBar
        this.toolBarColor = Color.WHITE
        //left
        leftMargin = context.resources.getDimensionPixelOffset(R.dimen.default_horizontal_primary_margin)
        rightMargin = context.resources.getDimensionPixelOffset(R.dimen.default_horizontal_secondary_margin)
        this.title = ""
        this.titleGravity = Gravity.START
        this.titleTextSize = titleTextSize
        this.titleTextColor = Color.BLACK
        this.centerTextMode = 0
        this.textAlpha = 255
        //leftOperation
        this.leftIcon = context.resources.getString(R.string.icon_fanhui_arrow_e633)
        this.leftIconSize = secondaryTextSize
        this.leftIconColor = Color.BLACK
        this.leftVisible = true
        this.leftClickListener = null
        //searchOperation
        this.searchIcon = context.resources.getString(R.string.icon_sousuo_e819)
        this.searchIconSize = iconSize
        this.searchIconColor = ContextCompat.getColor(context, R.color.gray_9)
        // Copies the icon color as it is at this point, so the hint starts out matching the icon.
        this.searchHintColor = searchIconColor
        this.searchHint = ""
        this.searchTextColor = ContextCompat.getColor(context, R.color.gray_6)
        this.searchTextSize = primaryTextSize.toFloat()
        this.clearIcon = context.resources.getString(R.string.icon_qingkongshanchu_e788)
        this.clearIconSize = iconSize
        this.searchClearColor = ContextCompat.getColor(context, R.color.silver_c2)

        this.searchClearListener = null
        this.searchActionListener = null
        this.searchTouchListener = null
        this.searchMode = false

        //rightOperation
        this.rightText1Text = ""
        this.rightText1TextColor = primaryTextColor
        this.rightText1TextSize = primaryTextSize.toFloat()

        this.rightText1SecondaryText = ""
        this.rightText1SecondaryTextSize = secondaryTextSize
        this.rightText1TextFirst = false
        this.rightText1ClickListener = null

        this.rightText2Text = ""
        this.rightText2TextColor = primaryTextColor
        this.rightText2TextSize = primaryTextSize.toFloat()

        this.rightText2SecondaryText = ""
        this.rightText2SecondaryTextSize = secondaryTextSize
        this.rightText2TextFirst = false
        this.rightText2ClickListener = null
        //rightNotice (use constraintLayout)
        this.notice1Background = null
        this.notice1BackgroundRes = -1
        // With null text, both notices start hidden until an update supplies visible text.
        this.notice1Text = null
        this.notice1TextColor = Color.WHITE
        this.notice1TextSize = context.resources.getDimensionPixelSize(R.dimen.sp_10)
        this.notice1Width = ViewGroup.LayoutParams.WRAP_CONTENT
        this.notice1Height = ViewGroup.LayoutParams.WRAP_CONTENT
        this.notice1Visible = false
        this.notice1HorizontalBias = 0.5f
        this.notice1VerticalBias = 0.2f

        this.notice2Background = null
        this.notice2BackgroundRes = -1
        this.notice2Text = null
        this.notice2TextColor = Color.WHITE
        this.notice2TextSize = context.resources.getDimensionPixelSize(R.dimen.sp_10)
        this.notice2Width = ViewGroup.LayoutParams.WRAP_CONTENT
        this.notice2Height = ViewGroup.LayoutParams.WRAP_CONTENT
        this.notice2Visible = false
        this.notice2HorizontalBias = 0.5f
        this.notice2VerticalBias = 0.2f
    }

    /**
     * Like the other plain setters, this only stores the value, which reaches the view on the next
     * refresh().
     */
    fun setToolBarColor(@ColorInt toolBarColor: Int) {
        this.toolBarColor = toolBarColor
    }

    fun setTitleTextColor(@ColorInt titleTextColor: Int) {
        this.titleTextColor = titleTextColor
    }

    fun setSearchHint(text: CharSequence?) {
        searchHint = text
    }

    fun setRightText1SecondaryText(icon: String) {
        rightText1SecondaryText = icon
    }

    fun setRightText1ClickListener(clickListener: View.OnClickListener) {
        rightText1ClickListener = clickListener
    }

    fun setRightText2ClickListener(clickListener: View.OnClickListener) {
        rightText2ClickListener = clickListener
    }

    fun setSearchMode(searchMode: Boolean) {
        this.searchMode = searchMode
    }

    fun setSearchClearListener(clickListener: View.OnClickListener) {
        searchClearListener = clickListener
    }

    fun setSearchTouchListener(clickListener: View.OnClickListener) {
        searchTouchListener = clickListener
    }

    fun setSearchActionListener(clickListener: View.OnClickListener) {
        searchActionListener = clickListener
    }

    fun setNotice1BackgroundRes(@DrawableRes resId: Int) {
        notice1BackgroundRes = resId
    }

    fun setNotice2BackgroundRes(@DrawableRes resId: Int) {
        notice2BackgroundRes = resId
    }

    /**
     * Width and height get the same value, so the badge's minimum size is square. WRAP_CONTENT (a
     * negative constant) leaves minWidth untouched in refreshNotice1.
     */
    fun setNotice1Size(size: Int) {
        notice1Width = size
        notice1Height = size
    }

    fun setNotice2Size(size: Int) {
        notice2Width = size
        notice2Height = size
    }

    fun setNotice2HorizontalBias(@FloatRange(from = 0.0, to = 1.0) notice2HorizontalBias: Float) {
        this.notice2HorizontalBias = notice2HorizontalBias
    }

    fun setNotice2VerticalBias(@FloatRange(from = 0.0, to = 1.0) notice2VerticalBias: Float) {
        this.notice2VerticalBias = notice2VerticalBias
    }

    // </editor-fold>
    // <editor-fold desc="bindView">

    fun refresh() {
        // The Activity and root View paths are independent: each one whose target is set rebinds
        // every view and listener from the current fields.
        if (activity != null) {
            bindActivity(activity!!)
        }
        if (fragment != null) {
            if (fragment!!.view != null) {
                bindView(fragment!!.view!!)
            }
        }
        if (rootView != null) {
            bindView(rootView!!)
        }
    }

    /**
     * Each lookup is optional, so a layout may omit any part of the bar and that part is simply
     * skipped. The search field is the exception: its icon and clear views must sit beside it.
     */
    private fun bindActivity(mActivity: Activity) {
        val toolBar = mActivity.findViewById<View>(R.id.includeTitleBarToolBar)
        if (toolBar != null) {
            this.applyToolBarColor(toolBar)
        }
        val statusView = mActivity.findViewById<View>(R.id.includeTitleBarStatusPlaceView)
        if (statusView != null) {
            this.applyStatusBarHeight(statusView)
        }
        val leftTextView: TextView? =
            mActivity.findViewById<View>(R.id.includeTitleBarLeftTextView) as TextView?
        if (leftTextView != null) {
            this.applyLeftText(leftTextView)
            // The listener is set again on each refresh, so only the latest one is attached.
            leftTextView.setOnClickListener { v ->
                if (leftClickListener != null) {
                    leftClickListener!!.onClick(v)
                }
                // Back navigation always runs after the optional callback, so a listener cannot
                // stop it here.
                mActivity.onBackPressed()
            }
        }
        val centerTextView: TextView? =
            mActivity.findViewById<View>(R.id.includeTitleBarCenterTextView) as TextView?
        if (centerTextView != null) {
            this.applyCenterText(centerTextView)
        }
        val searchEdit: EditText? =
            mActivity.findViewById<View>(R.id.includeTitleBarSearchEditView) as EditText?
        this.searchEdit = searchEdit
        if (searchEdit != null) {
            // The non-null casts throw if the search field exists but either overlay view is
            // missing from the layout.
            val searchIconView: TextView? =
                mActivity.findViewById<View>(R.id.includeTitleBarSearchIconView) as TextView
            val searchClearView: TextView? =
                mActivity.findViewById<View>(R.id.includeTitleBarSearchClearView) as TextView
            applySearch(searchEdit, searchIconView!!, searchClearView!!)
        }
        val rightText1TextView: TextView? =
            mActivity.findViewById<View>(R.id.includeTitleBarRightTextView1) as TextView?
        if (rightText1TextView != null) {
            this.applyRightText1(rightText1TextView)
        }
        val rightText2TextView: TextView? =
            mActivity.findViewById<View>(R.id.includeTitleBarRightTextView2) as TextView?
        if (rightText2TextView != null) {
            this.applyRightText2(rightText2TextView)
        }
        // The notice fields are overwritten even when the lookup returns null. After that, the
        // notice updaters act on nothing until a layout with notices is bound.
        notice1View =
            mActivity.findViewById<View>(R.id.includeTitleBarRightNoticeView1) as TextView?
        notice2View =
            mActivity.findViewById<View>(R.id.includeTitleBarRightNoticeView2) as TextView?
        refreshNotice1()
        refreshNotice2()

    }

    /**
     * Same flow as bindActivity, but the root is an arbitrary view and the back view does not
     * navigate by itself.
     */
    private fun bindView(parent: View) {
        val toolBar = parent.findViewById<View>(R.id.includeTitleBarToolBar)
        if (toolBar != null) {
            this.applyToolBarColor(toolBar)
        }
        val statusView = parent.findViewById<View>(R.id.includeTitleBarStatusPlaceView)
        if (statusView != null) {
            this.applyStatusBarHeight(statusView)
        }
        val leftTextView: TextView? =
            parent.findViewById<View>(R.id.includeTitleBarLeftTextView) as TextView?
        if (leftTextView != null) {
            this.applyLeftText(leftTextView)
            // Without a leftClickListener, a tap on the back view does nothing in this binding.
            leftTextView.setOnClickListener { v ->
                leftClickListener?.onClick(v)
            }
        }
        val centerTextView: TextView? =
            parent.findViewById<View>(R.id.includeTitleBarCenterTextView) as TextView?
        if (centerTextView != null) {
            this.applyCenterText(centerTextView)
        }
        val searchEdit: EditText? =
            parent.findViewById<View>(R.id.includeTitleBarSearchEditView) as EditText?
        this.searchEdit = searchEdit
        if (searchEdit != null) {
            val searchIconView: TextView? =
                parent.findViewById<View>(R.id.includeTitleBarSearchIconView) as TextView
            val searchClearView: TextView? =
                parent.findViewById<View>(R.id.includeTitleBarSearchClearView) as TextView
            this.applySearch(searchEdit, searchIconView!!, searchClearView!!)
        }
        val rightText1TextView: TextView? =
            parent.findViewById<View>(R.id.includeTitleBarRightTextView1) as TextView?
        if (rightText1TextView != null) {
            this.applyRightText1(rightText1TextView)
        }
        val rightText2TextView: TextView? =
            parent.findViewById<View>(R.id.includeTitleBarRightTextView2) as TextView?
        if (rightText2TextView != null) {
            this.applyRightText2(rightText2TextView)
        }

        notice1View =
            parent.findViewById<View>(R.id.includeTitleBarRightNoticeView1) as TextView?
        notice2View =
            parent.findViewById<View>(R.id.includeTitleBarRightNoticeView2) as TextView?
        refreshNotice1()
        refreshNotice2()
    }

    // </editor-fold>
    // <editor-fold desc="applyMethod">
    private fun applyToolBarColor(mToolBar: View) {
        // Paints the whole toolbar view, including the area behind the status placeholder if the
        // layout nests it there.
        mToolBar.setBackgroundColor(toolBarColor)
    }

    /**
     * Resizes the placeholder to the system status bar height so the bar content sits below it.
     * The view must already have layout params. Assigning them back makes the view lay out again.
     */
    private fun applyStatusBarHeight(mStatusView: View) {
        val statusBarHeight = ScreenUtil.getStatusBarHeight(mStatusView.context)
        val layoutParams = mStatusView.layoutParams
        layoutParams.height = statusBarHeight
        mStatusView.layoutParams = layoutParams
    }

    /**
     * Builds the back view's text as a span string: the glyph is sized and colored on its own, and
     * a start-aligned title follows it after a space.
     */
    private fun applyLeftText(mLeftTextView: TextView) {
        if (leftVisible) {
            // Left padding is leftMargin and right padding is rightMargin, so the tap area grows
            // beyond the glyph.
            mLeftTextView.setPadding(leftMargin, 0, rightMargin, 0)
            mLeftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize)
            // Keeps the RGB of titleTextColor and swaps in textAlpha. For example, black with
            // textAlpha 128 gives 0x80000000.
            mLeftTextView.setTextColor(
                Color.argb(
                    textAlpha,
                    Color.red(titleTextColor),
                    Color.green(titleTextColor),
                    Color.blue(titleTextColor)
                )
            )
            val spannable = SpannableStringBuilder()
            // The glyph spans are exclusive at both ends, so text appended after the glyph does
            // not take its size or color.
            if (leftIcon.isNotEmpty()) {
                spannable.append(leftIcon)
                spannable.setSpan(
                    AbsoluteSizeSpan(leftIconSize),
                    0,
                    spannable.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannable.setSpan(
                    ForegroundColorSpan(leftIconColor),
                    0,
                    spannable.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            // The title joins the back view only when it is start-aligned; a centered title goes
            // to the center view instead.
            val startTitle = if (titleGravity == Gravity.START && title != null) {
                title!!.toString()
            } else ""
            // For a 1-char glyph and the title "Home", the text is glyph + " " + "Home" (length
            // 6). The title span covers 2..6, and the space keeps the view's base size and color.
            if (startTitle.isNotEmpty() && spannable.isNotEmpty()) {
                spannable.append(" ")
                spannable.append(startTitle)
                spannable.setSpan(
                    AbsoluteSizeSpan(titleTextSize.toInt()),
                    spannable.length - startTitle.length,
                    spannable.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            mLeftTextView.text = spannable
            mLeftTextView.visibility = View.VISIBLE
        } else {
            mLeftTextView.visibility = View.GONE
        }

    }

    /**
     * Shows the title in the middle only for a centered title outside search mode and with
     * centerTextMode 0. Otherwise the view is GONE.
     */
    private fun applyCenterText(mCenterTextView: TextView) {
        if (centerTextMode != 0 || titleGravity == Gravity.START || searchMode) {
            mCenterTextView.visibility = View.GONE
        } else {
            mCenterTextView.visibility = View.VISIBLE
            mCenterTextView.text = if (title != null) title!!.toString() else ""
            mCenterTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize)
            mCenterTextView.setTextColor(
                Color.argb(
                    textAlpha,
                    Color.red(titleTextColor),
                    Color.green(titleTextColor),
                    Color.blue(titleTextColor)
                )
            )
            // The center title uses the iconfont typeface, so icon glyphs placed in the title
            // render as well.
            mCenterTextView.typeface = ResourcesCompat.getFont(mCenterTextView.context, R.font.iconfont)
        }
    }

    /**
     * In search mode, the icon and clear views are drawn as glyph text over the field's padding.
     * The clear view appears only while there is text.
     */
    private fun applySearch(mSearchEdit: EditText, mSearchIconView: TextView, mSearchClearView: TextView) {
        if (this.searchMode) {
            mSearchEdit.visibility = View.VISIBLE
            mSearchIconView.visibility = View.VISIBLE
            mSearchClearView.visibility = View.GONE
            mSearchIconView.text = searchIcon
            mSearchIconView.setTextSize(TypedValue.COMPLEX_UNIT_PX, searchIconSize.toFloat())
            mSearchIconView.setTextColor(searchIconColor)
            mSearchClearView.text = clearIcon
            mSearchClearView.setTextSize(TypedValue.COMPLEX_UNIT_PX, clearIconSize.toFloat())
            mSearchClearView.setTextColor(searchClearColor)
            // The padding reserves room for the overlays. For example, if dp_20 resolves to 40 px
            // and the icon size is 36 px, the left padding is 76 px.
            val padding = mSearchEdit.context.resources.getDimensionPixelOffset(R.dimen.dp_20)
            mSearchEdit.setPadding(padding + searchIconSize, 0, padding + clearIconSize, 0)
            mSearchEdit.hint = if (this.searchHint == null) "" else this.searchHint
            mSearchEdit.setTextColor(searchTextColor)
            mSearchEdit.setHintTextColor(searchHintColor)
            mSearchEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, searchTextSize)
            // Returning true on ACTION_DOWN consumes the touch, so the field's own touch handling
            // does not run for it. With no listener it returns false and editing works normally.
            mSearchEdit.setOnTouchListener { v, event ->
                if (searchTouchListener == null) {
                    false
                } else if (event != null && event.actionMasked == MotionEvent.ACTION_DOWN) {
                    searchTouchListener!!.onClick(v)
                    true
                } else false
            }
            // Only the search IME action triggers the listener, with the field passed as the view.
            // Returning false lets the default editor action handling go on.
            mSearchEdit.setOnEditorActionListener { v, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (searchActionListener != null) {
                        searchActionListener!!.onClick(mSearchEdit)
                    }
                }
                false
            }
            // The focus value is not used: on any focus change the clear view is simply synced to
            // whether the field holds text.
            mSearchEdit.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                val length = mSearchEdit.text.length
                if (length > 0) {
                    mSearchClearView.visibility = View.VISIBLE
                } else {
                    mSearchClearView.visibility = View.GONE
                }
            }
            mSearchEdit.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    // The elvis binds tighter than the comparison, so a null Editable counts as
                    // length 0 and hides the clear view.
                    if (s?.length ?: 0 > 0) {
                        mSearchClearView.visibility = View.VISIBLE
                    } else {
                        mSearchClearView.visibility = View.GONE
                    }
                }
            })
            // The clear view only forwards to searchClearListener; clearing the field's text is up
            // to that listener.
            mSearchClearView.setOnClickListener { v -> searchClearListener?.onClick(v) }
        } else {
            mSearchEdit.visibility = View.GONE
            mSearchIconView.visibility = View.GONE
            mSearchClearView.visibility = View.GONE
        }
    }

    /**
     * Puts the main and secondary texts into one span string with separate sizes, in the order set
     * by rightText1TextFirst. The view is hidden when both are empty.
     */
    private fun applyRightText1(mRightText1TextView: TextView) {
        mRightText1TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightText1TextSize)
        mRightText1TextView.setTextColor(rightText1TextColor)
        val spannable = SpannableStringBuilder()
        // Every span is set on the range just appended, so each part keeps its own size, whatever
        // order the parts come in.
        if (rightText1TextFirst) {
            if (!rightText1Text.isNullOrEmpty()) {
                spannable.append(rightText1Text)
                spannable.setSpan(
                    AbsoluteSizeSpan(rightText1TextSize.toInt()),
                    0,
                    spannable.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            if (!rightText1SecondaryText.isNullOrEmpty()) {
                // The secondary span starts where the main text ended. For "Save" and "ab", main
                // covers 0..4 and secondary covers 4..6.
                val start: Int = spannable.length
                spannable.append(rightText1SecondaryText)
                spannable.setSpan(
                    AbsoluteSizeSpan(rightText1SecondaryTextSize),
                    start,
                    spannable.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        } else {
            if (!rightText1SecondaryText.isNullOrEmpty()) {
                spannable.append(rightText1SecondaryText)
                spannable.setSpan(
                    AbsoluteSizeSpan(rightText1SecondaryTextSize),
                    0,
                    spannable.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            // Here the secondary text leads. For "ab" then "Save", the main span runs from 6 - 4 =
            // 2 to 6. A float size such as 28.7 is truncated to 28 for the span.
            if (!rightText1Text.isNullOrEmpty()) {
                spannable.append(rightText1Text)
                spannable.setSpan(
                    AbsoluteSizeSpan(rightText1TextSize.toInt()),
                    spannable.length - rightText1Text!!.length,
                    spannable.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        mRightText1TextView.text = spannable
        // An empty result hides the view, so neither text set means no right item.
        mRightText1TextView.visibility = if (spannable.isEmpty()) View.GONE else View.VISIBLE
        // The click is always wired, and it forwards only when a listener exists; the view itself
        // is passed, not the clicked argument.
        mRightText1TextView.setOnClickListener { rightText1ClickListener?.onClick(mRightText1TextView) }
    }

    /**
     * Same layout rules as applyRightText1, using the second set of right text fields.
     */
    private fun applyRightText2(mRightText2TextView: TextView) {
        mRightText2TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightText2TextSize)
        mRightText2TextView.setTextColor(rightText2TextColor)
        val spannable = SpannableStringBuilder()
        if (rightText2TextFirst) {
            if (!rightText2Text.isNullOrEmpty()) {
                spannable.append(rightText2Text)
                spannable.setSpan(
                    AbsoluteSizeSpan(rightText2TextSize.toInt()),
                    0,
                    spannable.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            if (!rightText2SecondaryText.isNullOrEmpty()) {
                val start: Int = spannable.length
                spannable.append(rightText2SecondaryText)
                spannable.setSpan(
                    AbsoluteSizeSpan(rightText2SecondaryTextSize),
                    start,
                    spannable.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        } else {
            if (!rightText2SecondaryText.isNullOrEmpty()) {
                spannable.append(rightText2SecondaryText)
                spannable.setSpan(
                    AbsoluteSizeSpan(rightText2SecondaryTextSize),
                    0,
                    spannable.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            if (!rightText2Text.isNullOrEmpty()) {
                spannable.append(rightText2Text)
                spannable.setSpan(
                    AbsoluteSizeSpan(rightText2TextSize.toInt()),
                    spannable.length - rightText2Text!!.length,
                    spannable.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        mRightText2TextView.text = spannable
        mRightText2TextView.visibility = if (spannable.isEmpty()) View.GONE else View.VISIBLE
        mRightText2TextView.setOnClickListener { rightText2ClickListener?.onClick(mRightText2TextView) }
    }

    // </editor-fold>
    // <editor-fold desc="notice ">

    private fun refreshNotice2() {
        // Draws notice 2 from its fields onto the stored view. It does nothing when no notice view
        // was bound.
        LogUtil.log("mNoticeView=$notice2View;mRightNoticeVisible=$notice2Visible")
        if (notice2View != null) {
            // Hidden notices skip every style step below, so those values are applied only while
            // the notice is visible.
            if (!notice2Visible) {
                notice2View!!.visibility = View.GONE
            } else {
                notice2View!!.visibility = View.VISIBLE
                // Null layout params skip the sizing step but still allow the text and background
                // to update.
                val layoutParams = notice2View!!.layoutParams
                if (layoutParams != null) {
                    // Width stays WRAP_CONTENT, and notice2Width acts only as a minimum, so longer
                    // text can widen the badge.
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                    layoutParams.height = notice2Height
                    // The cast requires the notice to sit directly in a ConstraintLayout and
                    // throws otherwise.
                    val params = layoutParams as ConstraintLayout.LayoutParams
                    params.matchConstraintMinHeight = notice2Height
                    params.matchConstraintMinWidth = notice2Width
                    // The default WRAP_CONTENT width is negative, so minWidth is set only for a
                    // real pixel size.
                    if (notice2Width > 0) {
                        notice2View!!.minWidth = notice2Width
                    }
                    // The bias fields are changed directly on these params objects.
                    params.verticalBias = notice2VerticalBias
                    params.horizontalBias = notice2HorizontalBias
                }

                // Null or blank text (e.g. "  ") takes this branch: only the padding is reset, and
                // the text, color and size are not written.
                if (notice2Text?.trim()?.isEmpty() != false) {
                    this.notice2View!!.setPadding(0, 0, 0, 0)
                } else {
                    val padding = notice2View!!.resources.getDimensionPixelOffset(R.dimen.dp_2)
                    this.notice2View!!.setPadding(padding, 0, padding, 0)
                    notice2View!!.setTextColor(notice2TextColor)
                    notice2View!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, notice2TextSize.toFloat())
                    notice2View!!.text = notice2Text
                }
                // A Drawable takes precedence over a resource id. If neither is set, the existing
                // background is left unchanged.
                if (notice2Background != null) {
                    this.notice2View!!.background = notice2Background
                } else if (notice2BackgroundRes > 0) {
                    notice2View!!.setBackgroundResource(notice2BackgroundRes)
                }
            }
        }
    }

    /**
     * Returns early when the string equals the stored text, so repeating a count such as "5"
     * causes no redraw.
     */
    fun setNotice2Text(text: String?) {
        if (text == notice2Text) {
            return
        }
        updateNotice2Text(text)
        refreshNotice2()
    }

    /**
     * Stores the text, works out visibility from it, and redraws straight away. For example, "3"
     * shows the badge, and null, "" or "0" hide it. Before any bind, only the state is kept for
     * the next refresh().
     */
    fun updateNotice2Text(text: String?) {
        notice2Text = text
        // an empty text or "0" hides the notice
        setNotice2Visible(text?.isNotEmpty() == true && text != "0")
        refreshNotice2()
    }

    /**
     * Only stores the flag. The badge changes on the next refresh() or text update.
     */
    fun setNotice2Visible(visible: Boolean) {
        this.notice2Visible = visible
    }


    /**
     * Same drawing rules as refreshNotice2, applied to the first notice's fields and view.
     */
    private fun refreshNotice1() {
        LogUtil.log("mNoticeView=$notice1View;mRightNoticeVisible=$notice1Visible")
        if (notice1View != null) {
            if (!notice1Visible) {
                notice1View!!.visibility = View.GONE
            } else {
                notice1View!!.visibility = View.VISIBLE
                val layoutParams = notice1View!!.layoutParams
                if (layoutParams != null) {
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                    layoutParams.height = notice1Height
                    val params = layoutParams as ConstraintLayout.LayoutParams
                    params.matchConstraintMinHeight = notice1Height
                    params.matchConstraintMinWidth = notice1Width
                    if (notice1Width > 0) {
                        notice1View!!.minWidth = notice1Width
                    }
                    params.verticalBias = notice1VerticalBias
                    params.horizontalBias = notice1HorizontalBias
                }

                // Null or whitespace-only text leaves zero padding and keeps the view's current
                // text, color and size.
                if (notice1Text?.trim()?.isEmpty() != false) {
                    this.notice1View!!.setPadding(0, 0, 0, 0)
                } else {
                    val padding = notice1View!!.resources.getDimensionPixelOffset(R.dimen.dp_2)
                    this.notice1View!!.setPadding(padding, 0, padding, 0)
                    notice1View!!.setTextColor(notice1TextColor)
                    notice1View!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, notice1TextSize.toFloat())
                    notice1View!!.text = notice1Text
                }
                if (notice1Background != null) {
                    this.notice1View!!.background = notice1Background
                } else if (notice1BackgroundRes > 0) {
                    notice1View!!.setBackgroundResource(notice1BackgroundRes)
                }
            }
        }
    }

    /**
     * Same equality guard as setNotice2Text, so unchanged text does not redraw notice 1.
     */
    fun setNotice1Text(text: String?) {
        if (text == notice1Text) {
            return
        }
        updateNotice1Text(text)
        refreshNotice1()
    }

    /**
     * Visibility follows the same rule as notice 2: null, empty or "0" hide it, and any other
     * string shows it.
     */
    fun updateNotice1Text(text: String?) {
        notice1Text = text
        // an empty text or "0" hides the notice
        setNotice1Visible(text?.isNotEmpty() == true && text != "0")
        refreshNotice1()
    }

    /**
     * Stored only; refreshNotice1 reads it on the next refresh or text update.
     */
    fun setNotice1Visible(visible: Boolean) {
        this.notice1Visible = visible
    }

    /**
     * The bias takes effect only while the notice is visible, because refreshNotice1 writes it in
     * the visible branch.
     */
    fun setNotice1HorizontalBias(@FloatRange(from = 0.0, to = 1.0) notice1HorizontalBias: Float) {
        this.notice1HorizontalBias = notice1HorizontalBias
    }

    fun setNotice1VerticalBias(@FloatRange(from = 0.0, to = 1.0) notice1VerticalBias: Float) {
        this.notice1VerticalBias = notice1VerticalBias
    }

    // </editor-fold>
    // <editor-fold desc="setter and getter">
    fun setTitle(title: CharSequence?, isCenter: Boolean) {
        // Null is kept as is. The apply methods treat it as an empty title.
        this.title = title
        // true sends the title to the center view, and false places it after the back glyph, so it
        // is never shown in both places.
        this.titleGravity = if (isCenter) Gravity.CENTER else Gravity.START
    }


    fun setLeftVisible(leftVisible: Boolean) {
        this.leftVisible = leftVisible
    }

    fun setLeftIconColor(@ColorInt leftIconColor: Int) {
        this.leftIconColor = leftIconColor
    }

    fun setLeftClickListener(leftClickListener: View.OnClickListener) {
        this.leftClickListener = leftClickListener
    }


    fun setRightText2Text(rightText2Text: CharSequence) {
        this.rightText2Text = rightText2Text
    }

    fun setRightText2TextColor(@ColorInt rightText2TextColor: Int) {
        this.rightText2TextColor = rightText2TextColor
    }


    fun setRightText1TextColor(@ColorInt rightText1TextColor: Int) {
        this.rightText1TextColor = rightText1TextColor
    }

    /**
     * Clamps to the 0..255 color channel range, so -5 becomes 0 and 300 becomes 255.
     */
    fun setTextAlpha(textAlpha: Int) {
        var textAlpha = textAlpha
        if (textAlpha < 0) {
            textAlpha = 0
        } else if (textAlpha > 255) {
            textAlpha = 255
        }
        this.textAlpha = textAlpha
    }

    fun setRightText2TextSize(rightText2TextSize: Float) {
        this.rightText2TextSize = rightText2TextSize
    }

    fun setRightText1TextSize(rightText1TextSize: Float) {
        this.rightText1TextSize = rightText1TextSize
    }

    fun setRightText1Text(rightText1Text: CharSequence) {
        this.rightText1Text = rightText1Text
    }

    /**
     * Returns the field found by the most recent bind, or null if refresh() has not run or the
     * layout has none.
     */
    fun getSearchEdit(): EditText? {
        return searchEdit
    }

    // </editor-fold>


}
