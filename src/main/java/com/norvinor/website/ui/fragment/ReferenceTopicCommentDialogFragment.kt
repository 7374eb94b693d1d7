/*
 * Dialog that asks for a floor number and a short description, then passes both to a
 * caller-supplied listener. onCreateDialog inflates and binds the views and then calls initViews,
 * which relies on those bindings. The two text watchers keep floorNumber and referenceContent in
 * step with the inputs and recolour the confirm button after each edit. Back-key release and
 * outside touches do not close it, so it closes only through backView or a confirm that passes
 * validation.
 */
package com.norvinor.website.ui.fragment

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatDialog
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import com.norvinor.core.graphics.ShadowDrawable
import com.norvinor.website.util.dialog.UiHelper as ToastUtils
import com.gyf.immersionbar.ImmersionBar
import com.leto.game.fcm.R

class ReferenceTopicCommentDialogFragment : DialogFragment() {

    private lateinit var contentLayout: View
    private lateinit var backView: View
    private lateinit var titleView: TextView
    private lateinit var numberEditText: EditText
    private lateinit var titleEditText: EditText
    private lateinit var confirmButton: TextView
    private var enabledDrawable: Drawable? = null
    private var disabledDrawable: Drawable? = null
    /**
     * Zero means no usable number has been entered.
     */
    private var floorNumber = 0
    /**
     * Null until the description field is first edited.
     */
    private var referenceContent: String? = null

    /**
     * Null means confirm only dismisses the dialog.
     */
    var listener: OnReferenceSelectedListener? = null

    interface OnReferenceSelectedListener {
        fun onReferenceSelected(number: Int, content: String)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Without an activity the default dialog is returned and no views are bound.
        val context: Context = activity ?: return super.onCreateDialog(savedInstanceState)
        val view = LayoutInflater.from(context)
            .inflate(R.layout.fragment_reference_topic_comment_dialog, null, false)
        val dialog = AppCompatDialog(context, R.style.TransparentDialog)
        contentLayout = view.findViewById(R.id.contentLayout)
        backView = view.findViewById(R.id.backView)
        titleView = view.findViewById(R.id.titleView)
        numberEditText = view.findViewById(R.id.numberEditText)
        titleEditText = view.findViewById(R.id.TitleEditText)
        confirmButton = view.findViewById(R.id.confirmButton)
        initViews(view.context)
        dialog.setContentView(view)
        // The empty handlers make the root and the content panel clickable, so they absorb taps
        // rather than letting them pass through.
        view.setOnClickListener(ConsumeClickListener)
        contentLayout.setOnClickListener(ContentClickListener)
        dialog.setOnKeyListener(BackKeyListener())
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        if (window != null) {
            window.decorView.setPadding(0, 0, 0, 0)
            val attributes = window.attributes
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height fitted to content.
            attributes.width = -1
            attributes.height = -2
            attributes.dimAmount = 0.5f
            attributes.alpha = 1.0f
            attributes.gravity = Gravity.CENTER
            window.attributes = attributes
            // Colour 0 is fully transparent, so only contentLayout's rounded white shape shows.
            window.setBackgroundDrawable(ColorDrawable(0))
            window.setWindowAnimations(R.style.Animation_Design_BottomSheetDialog)
            // Resizes the window when the keyboard opens so the inputs stay visible.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
        ImmersionBar.with(this)
            .transparentStatusBar()
            .statusBarDarkFont(false)
            .navigationBarEnable(false)
            .fullScreen(false)
            .init()
    }

    private fun initViews(context: Context) {
        ShadowDrawable.Builder(context).apply {
            setShapeColor(Color.WHITE)
            setShapeRadius(resources.getDimension(R.dimen.padding_xxl))
            into(contentLayout)
        }
        val b2 = ShadowDrawable.Builder(context)
        b2.setBorderColor(ContextCompat.getColor(context, R.color.dialog_input_border))
        // Draws the border at half the dimension's width.
        b2.setBorderWidth(resources.getDimension(R.dimen.dialog_border_width) / 2)
        b2.setShapeRadius(resources.getDimension(R.dimen.float_content_radius))
        val borderDrawable = b2.build()
        if (borderDrawable != null) {
            // Both inputs receive the same drawable instance.
            ShadowDrawable.applyBackground(numberEditText, borderDrawable)
            ShadowDrawable.applyBackground(titleEditText, borderDrawable)
        }
        val b3 = ShadowDrawable.Builder(context)
        b3.setShapeColor(ContextCompat.getColor(context, R.color.float_tip_background))
        b3.setShapeRadius(resources.getDimension(R.dimen.float_content_radius))
        enabledDrawable = b3.build()

        val disabledBuilder = ShadowDrawable.Builder(context)
        disabledBuilder.setShapeColor(ContextCompat.getColor(context, R.color.button_disabled_color))
        disabledBuilder.setShapeRadius(resources.getDimension(R.dimen.float_content_radius))
        disabledDrawable = disabledBuilder.build()
        // The confirm button starts with the disabled look because both fields are still empty.
        disabledDrawable?.let { ShadowDrawable.applyBackground(confirmButton, it) }

        titleView.text = "引用楼层"
        numberEditText.hint = "请输入引用的楼层号码"
        titleEditText.hint = "请输入引用的内容说明"

        backView.setOnClickListener { dismiss() }
        numberEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                var number = 0
                if (s != null) {
                    try {
                        // toIntOrNull gives null for non-digits or for values outside Int, so "12"
                        // becomes 12, while "abc" or "99999999999" becomes 0.
                        number = s.toString().toIntOrNull() ?: 0
                    } catch (e: Exception) {
                        number = 0
                    }
                }
                floorNumber = number
                updateConfirmButton()
            }
        })
        titleEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                referenceContent = s?.toString()
                updateConfirmButton()
            }
        })
        confirmButton.setOnClickListener {
            if (floorNumber < 1) {
                // Any value below 1, including the 0 stored for bad input, stops the confirm here.
                ToastUtils.showStyledToast(context, "请先输入要引用楼层")
                return@setOnClickListener
            }
            // This check does not trim, so a description made only of spaces passes here even
            // though updateConfirmButton treats it as empty.
            if (referenceContent.isNullOrEmpty()) {
                ToastUtils.showStyledToast(context, "请简要说明引用的内容")
                return@setOnClickListener
            }
            // The listener is called before the dialog is dismissed.
            listener?.onReferenceSelected(floorNumber, referenceContent!!)
            dismiss()
        }
    }

    /**
     * Changes only the background, not the enabled state, so taps still reach the validation in
     * the confirm handler. For example, floor 3 with the text "  " shows the disabled look, and
     * floor 3 with "see above" shows the enabled one.
     */
    private fun updateConfirmButton() {
        val shadow = ShadowDrawable
        val target = confirmButton
        val drawable = if (floorNumber <= 0 || referenceContent?.trim()?.isNotEmpty() != true) {
            disabledDrawable
        } else {
            enabledDrawable
        }
        drawable?.let { shadow.applyBackground(target, it) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Creates the fragment without arguments, so the caller must set listener afterwards.
         */
        fun newInstance(): ReferenceTopicCommentDialogFragment {
            return ReferenceTopicCommentDialogFragment()
        }
    }
}
