/*
 * Shows a full-screen transparent dialog in which the user picks an emulator type, chooses a game
 * file for it through FileExplorerActivity and edits its name, while EmuGameImportHelper drives
 * the import through the bound progress button. onCreateDialog inflates and wires the views, and
 * setupViews styles them and starts a handler loop that re-checks the import once a second.
 * Choosing a type in the popup clears any chosen file and the text fields. The explorer's result
 * arrives in onActivityResult, which builds a MimeTypeFile and passes it to the helper. While the
 * button reports an import in progress, the loop sets importing, so outside taps and the back key
 * cannot close the dialog; once it reads 启动, the loop launches the emulator for any pending entity
 * and dismisses.
 */
package com.norvinor.website.ui.fragment

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatDialog
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import com.norvinor.core.graphics.ShadowDrawable
import com.norvinor.core.graphics2.DrawableUtil
import com.norvinor.website.R
import com.norvinor.website.data.entity.MimeTypeFile
import com.norvinor.website.settings.LocalEmuGameStore
import com.norvinor.website.ui.activity.FileExplorerActivity
import com.norvinor.website.ui.emulator.EmuGameImportHelper
import com.norvinor.website.ui.widget.ActionPopupWindow
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor
import com.norvinor.website.util.EmulatorUtil
import com.norvinor.website.util.EmulatorUtil.EmuType
import com.norvinor.website.util.StringUtils
import com.norvinor.website.util.dialog.UiHelper as ToastUtils
import com.gyf.immersionbar.ImmersionBar
import java.io.File
import java.lang.ref.WeakReference

class ImportEmuGameDialogFragment : DialogFragment() {

    /**
     * Called from onDismiss after the base class has handled the dismissal; null means nobody is
     * told.
     */
    private var dismissListener: DialogInterface.OnDismissListener? = null

    /**
     * Created on first use and bound to progressButton in onCreateDialog, so the helper's state is
     * what the handler reads back through the button's state and text.
     */
    private val importViewHelper by lazy { EmuGameImportHelper.newInstance() }
    private lateinit var contentLayout: View
    private lateinit var titleView: TextView
    private lateinit var storageView: TextView
    private lateinit var lookButton: TextView
    private lateinit var nameEditText: TextView
    private lateinit var optionArrowView: TextView
    private lateinit var optionView: TextView
    private lateinit var progressButton: ProgressButtonColor

    private val backgroundRadius: Float by lazy { resources.getDimension(R.dimen.radian8) }
    /**
     * Written only by ImportHandler and read by the outside-tap and back-key handlers, which
     * refuse to close the dialog while it is true.
     */
    private var importing: Boolean = false
    private val backgroundBorderWidth: Int by lazy { resources.getDimensionPixelOffset(R.dimen.border1) }
    /**
     * Resolved through lookButton's context, so this and grayColor may only be read after
     * lookButton is assigned in onCreateDialog; updateButtonStates and the popup meet that because
     * both run after it.
     */
    private val primaryColor: Int by lazy { ContextCompat.getColor(lookButton.context, R.color.colorPrimary) }
    private val grayColor: Int by lazy { ContextCompat.getColor(lookButton.context, R.color.white_alpha75) }
    /**
     * Created on first use in setupViews; the message it posts to itself keeps the refresh loop
     * going.
     */
    private val handler: ImportHandler by lazy { ImportHandler(this) }

    companion object {

        /**
         * The only message code ImportHandler acts on; other codes are ignored.
         */
        private const val WHAT_REFRESH_VIEW = 0x6701

        fun newInstance(): ImportEmuGameDialogFragment = ImportEmuGameDialogFragment()
    }

    /**
     * Shown as the popup's items; each entry is an exact EmuType name because the click handler
     * turns the chosen text back into a type with EmuType.valueOf.
     */
    private var emuTypeNames = arrayListOf(
        EmuType.JAVA.name,
        EmuType.MAME.name,
        EmuType.PSP.name,
        EmuType.GBA.name,
        EmuType.GBC.name,
        EmuType.NDS.name
    )

    /**
     * Set on the content card so taps inside it are consumed there and never reach the root view's
     * listener, which would dismiss the dialog.
     */
    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            // Do nothing
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Without an attached activity the default dialog is returned and none of the views below
        // are inflated or wired.
        val activity = activity ?: return super.onCreateDialog(savedInstanceState)

        // 创建视图
        val rootView = LayoutInflater.from(context)
            .inflate(R.layout.dialog_import_emu_game, null, false)
        // The window is made full-screen in onStart, so rootView covers the whole screen and a tap
        // anywhere outside contentLayout lands on rootView.
        val dialog = AppCompatDialog(activity, R.style.AppDialog)

        // 初始化视图
        contentLayout = rootView.findViewById(R.id.contentLayout)
        titleView = rootView.findViewById(R.id.titleView)

        storageView = rootView.findViewById(R.id.storageView)
        lookButton = rootView.findViewById(R.id.lookButton)

        nameEditText = rootView.findViewById(R.id.nameEditText)

        optionView = rootView.findViewById(R.id.optionView)
        optionArrowView = rootView.findViewById(R.id.optionArrowView)
        progressButton = rootView.findViewById(R.id.progressButton)
        // Progress runs from 0 to 100 on the button the helper reports into.
        progressButton.setMaxProgress(100)
        progressButton.setMinProgress(0)
        progressButton.setButtonRadius(backgroundRadius)
        // Binding must happen after progressButton is found and before setupViews, whose first
        // refresh message reads the button's state.
        importViewHelper.bind(this, progressButton)

        Log.d("ImportEmuGameDiaFrag", "mImportViewHelper = $importViewHelper")
        Log.d("ImportEmuGameDiaFrag", "mProgressButton = $progressButton")

        setupViews(rootView)

        dialog.setContentView(rootView)

        // 设置点击监听
        rootView.setOnClickListener(object : View.OnClickListener {
            // An outside tap closes the dialog unless an import is running, in which case a toast
            // is shown and the dialog stays.
            override fun onClick(view: View?) {
                if (importing) {
                    ToastUtils.showStyledToast(context, "")
                    return
                }
                dismiss()
            }
        })
        contentLayout.setOnClickListener(NoOpClickListener)
        dialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(
                dialogInterface: DialogInterface,
                keyCode: Int,
                event: KeyEvent?
            ): Boolean {
                // Only the key-up of BACK is checked, so the key-down still passes through;
                // returning true while importing consumes the release and keeps the dialog open,
                // and false leaves the default back handling in place.
                if (event != null && event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (importing) {
                        ToastUtils.showStyledToast(context, "")
                        return true
                    }
                }
                return false
            }
        })
        return dialog
    }

    fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        dismissListener = listener
    }

    /**
     * The base dismissal runs first, then the optional listener hears about it with the same
     * dialog.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.onDismiss(dialog)
    }

    override fun onStart() {
        super.onStart()
        // Window changes run in onStart because the dialog's window exists only after
        // onCreateDialog has returned.
        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            if (window != null) {
                // 去除 Dialog 默认样式
                window.decorView.setPadding(0, 0, 0, 0)
                val windowAttributes = window.attributes
                // Full width and height plus zero dim and a transparent background make the window
                // an invisible overlay; the visible card is contentLayout with its shadow.
                windowAttributes.width = ViewGroup.LayoutParams.MATCH_PARENT
                windowAttributes.height = ViewGroup.LayoutParams.MATCH_PARENT
                windowAttributes.dimAmount = 0f
                windowAttributes.gravity = Gravity.CENTER
                window.attributes = windowAttributes
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window.setWindowAnimations(R.style.Animation_Design_BottomSheetDialog)
                // Resizing for the keyboard keeps the name field above it.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            }
        }
        // Sets a transparent status bar with light icons and leaves the navigation bar unchanged,
        // without full-screen mode.
        ImmersionBar.with(this).apply {
            transparentStatusBar()
            statusBarDarkFont(false)
            navigationBarEnable(false)
            fullScreen(false)
            init()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Uses the same request code the lookButton passes to FileExplorerActivity; any other code
        // is ignored.
        if (requestCode == 0x6601) {
            if (resultCode == Activity.RESULT_OK) {
                val path = data?.getStringExtra("path")
                // A missing or empty path extra toasts and stops before any view or helper state
                // changes.
                if (path.isNullOrEmpty()) {
                    ToastUtils.showStyledToast(context, "文件路径获取失败")
                    return
                }
                val file = File(path)
                if (!file.exists()) {
                    ToastUtils.showStyledToast(context, "读取文件失败")
                    return
                }
                val mimeTypeFile = MimeTypeFile()
                mimeTypeFile.file = file
                mimeTypeFile.path = file.absolutePath
                mimeTypeFile.size = file.length()
                val name = file.name
                mimeTypeFile.extension = StringUtils.getFileNameExtension(name)
                if (mimeTypeFile.extension.isNullOrEmpty()) {
                    mimeTypeFile.title = name
                    mimeTypeFile.displayName = name
                } else {
                    // Cuts the extension's length off the end of the name; with a three-character
                    // extension, "pac.zip" (7 chars) becomes "pac." (4 chars).
                    mimeTypeFile.title = name.substring(0, name.length - mimeTypeFile.extension!!.length)
                    if (mimeTypeFile.title?.endsWith("") == true) {
                        mimeTypeFile.title =
                            mimeTypeFile.title?.substring(0, mimeTypeFile.title!!.length - 1)
                    }
                    mimeTypeFile.displayName = mimeTypeFile.title
                }

                // The current time in milliseconds serves as the id of each newly picked file.
                mimeTypeFile.id = System.currentTimeMillis()

                Log.d("ImportEmuGameDiaFrag", "mimeTypeFile = $mimeTypeFile")

                storageView.text = mimeTypeFile.displayName ?: ""
                // Setting this text fires the TextWatcher, so the helper receives the display name
                // before setGameFile runs on the next line.
                nameEditText.text = storageView.text

                importViewHelper.setGameFile(mimeTypeFile)
            } else {
                ToastUtils.showStyledToast(context, "已取消选择文件")
            }
        }
    }

    private fun setupViews(view: View) {
        val shadowColor = ContextCompat.getColor(view.context, R.color.gray_alpha10)
        // radius rounds the card's shape, while shadowRadius both sizes the shadow and pads the
        // card so its content clears the shadow.
        val radius = resources.getDimensionPixelOffset(R.dimen.radian16)
        val shadowRadius = resources.getDimensionPixelOffset(R.dimen.shadow6)
        ShadowDrawable.Builder(view.context).apply {
            setShadowRadius(shadowRadius.toFloat())
            setShapeRadius(radius.toFloat())
            setShapeColor(Color.WHITE)
            setShadowColor(shadowColor)
            into(contentLayout)
        }
        contentLayout.setPadding(shadowRadius, shadowRadius, shadowRadius, shadowRadius)
        titleView.text = "导入本地游戏包"
        storageView.hint = ""
        nameEditText.hint = ""
        lookButton.text = ""
        optionView.text = ""
        // Runs with no type chosen yet, so the browse button and name field start disabled and
        // grey.
        updateButtonStates()
        optionView.background = DrawableUtil.createBackground(
            context,
            Color.WHITE,
            backgroundRadius,
            backgroundBorderWidth,
            ContextCompat.getColor(view.context, R.color.gray_alpha20)
        )
        nameEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // Every edit, including text set in code by updateButtonStates or
                // onActivityResult, is passed on as the helper's display name.
                importViewHelper.setDisplayName(editable)
            }

            override fun beforeTextChanged(
                text: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
                // do nothing
            }

            override fun onTextChanged(
                text: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // do nothing
            }

        })
        lookButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val selectedEmuType = importViewHelper.getSelectedEmuType()
                // Does nothing until a type is chosen; the explorer is limited to that type's
                // extensions and answers in onActivityResult.
                if (selectedEmuType != null) {
                    FileExplorerActivity.startActivityForResult(
                        this@ImportEmuGameDialogFragment,
                        0x6601,
                        selectedEmuType.extensions
                    )
                }
            }
        })
        optionView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val activity = activity ?: return
                // An open keyboard is toggled before the popup shows; under ADJUST_RESIZE it would
                // otherwise shrink the window the popup anchors in.
                if (ToastUtils.isKeyboardShown(activity)) {
                    ToastUtils.toggleKeyboard(context)
                }
                ActionPopupWindow.Builder(context, v).apply {
                    setDimAmount(0)
                    setBackgroundColor(Color.WHITE)
                    // The popup is as wide as the anchor plus one shadowRadius.
                    setWidth(v.measuredWidth + shadowRadius)
                    setPadding(R.dimen.divider1)
                    setItemTextColor(grayColor)
                    setSelectedTextColor(primaryColor)
                    setMaxHeight(v.context.resources.getDimensionPixelOffset(R.dimen.radian190))
                    setGravity(
                        ActionPopupWindow.GravityType.CENTER_ALIGN_ANCHOR,
                        ActionPopupWindow.GravityType.BOTTOM_ALIGN_ANCHOR,
                    )
                    setItems(emuTypeNames)
                    setItemClickListener(object : ActionPopupWindow.ItemAdapter.OnItemClickListener {
                        override fun onItemClick(
                            window: PopupWindow?,
                            position: Int,
                            name: String?
                        ) {
                            val emuType = EmuType.valueOf(name.toString())
                            // Re-picking the current type only closes the popup; a new type
                            // replaces the helper's type, drops the chosen file and records the
                            // position in optionView.tag.
                            if (emuType != null && importViewHelper.getSelectedEmuType() != emuType) {
                                importViewHelper.setEmuType(emuType)
                                importViewHelper.setGameFile(null)
                                optionView.text = name
                                optionView.tag = position
                                // Re-enables or greys out the controls and clears both text
                                // fields, so a file chosen for the old type never stays on screen.
                                updateButtonStates()
                            }

                            window?.dismiss()
                        }
                    })
                    // With no earlier pick the popup opens plain; otherwise it opens with the
                    // stored position marked.
                    if (optionView.tag == null) {
                        showPopup()
                    } else {
                        showWithSelection(optionView.tag as Int)
                    }
                }
            }
        })
        // Starts the once-a-second loop in ImportHandler; it continues until the fragment is
        // dismissed by the launch branch or garbage-collected.
        handler.sendEmptyMessage(WHAT_REFRESH_VIEW)
    }

    private fun updateButtonStates() {
        val context = this.context ?: return
        val defaultBorderColor = ContextCompat.getColor(context, R.color.gray_alpha20)
        // Both branches clear the storage and name text and give them the same bordered
        // background; they differ only in whether the controls are enabled and whether the browse
        // button is primary-coloured or grey.
        if (importViewHelper.getSelectedEmuType() == null) {
            lookButton.setEnabled(false)
            lookButton.isClickable = false
            nameEditText.isEnabled = false
            nameEditText.isClickable = false
            nameEditText.isFocusable = false
            nameEditText.isFocusableInTouchMode = false
            // Clearing the name fires the TextWatcher, which resets the helper's display name to
            // empty.
            nameEditText.text = ""
            storageView.text = ""
            lookButton.background =
                DrawableUtil.createBackground(context, grayColor, backgroundRadius)
            storageView.background = DrawableUtil.createBackground(
                context,
                R.drawable.transparent,
                Color.WHITE,
                backgroundRadius,
                backgroundBorderWidth,
                defaultBorderColor
            )
            nameEditText.background = DrawableUtil.createBackground(
                context,
                R.drawable.transparent,
                Color.WHITE,
                backgroundRadius,
                backgroundBorderWidth,
                defaultBorderColor
            )
        } else {
            lookButton.setEnabled(true)
            lookButton.isClickable = true
            nameEditText.isEnabled = true
            nameEditText.isClickable = true
            nameEditText.isFocusable = true
            nameEditText.isFocusableInTouchMode = true
            nameEditText.text = ""
            storageView.text = ""
            lookButton.background =
                DrawableUtil.createBackground(context, primaryColor, backgroundRadius)
            storageView.background = DrawableUtil.createBackground(
                context,
                R.drawable.transparent,
                Color.WHITE,
                backgroundRadius,
                backgroundBorderWidth,
                defaultBorderColor
            )
            nameEditText.background = DrawableUtil.createBackground(
                context,
                R.drawable.transparent,
                Color.WHITE,
                backgroundRadius,
                backgroundBorderWidth,
                defaultBorderColor
            )
        }
    }

    /**
     * Holds the fragment through a WeakReference, so the posted messages do not keep it in memory;
     * once it is collected, handleMessage returns without posting the next one and the loop ends.
     */
    class ImportHandler(importEmuGameDialogFragment: ImportEmuGameDialogFragment) :
        Handler() {

        private val fragmentRef = WeakReference(importEmuGameDialogFragment)
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val fragment = fragmentRef.get() ?: return
            when (msg.what) {
                WHAT_REFRESH_VIEW -> {
                    val context = fragment.progressButton.context
                    // Read on every tick before the helper refreshes, so entity may be null when
                    // nothing is pending.
                    val entity = LocalEmuGameStore.takePendingImport(context)
                    fragment.importViewHelper.refreshState()
                    val progressButtonState = fragment.progressButton.state
                    // state 1: import in progress
                    if (progressButtonState != 1) {
                        val text = fragment.progressButton.currentText
                        // the helper shows "启动" once the game file is complete
                        if ("启动".contentEquals(text)) {
                            if (entity != null) {
                                EmulatorUtil.instance
                                    .launchEmulator(
                                        fragment.progressButton.context,
                                        entity.targetPath ?: "",
                                        entity.romName ?: "",
                                        0L,
                                        "",
                                        entity.emuSimulator!!
                                    )

                                LocalEmuGameStore.saveImport(
                                    fragment.progressButton.context,
                                    entity
                                )
                            }
                            LocalEmuGameStore.clearPendingImport(fragment.progressButton.context)
                            fragment.dismiss()
                        } else {
                            // An idle button unlocks the name field, browse button and type
                            // selector and lets outside taps and back close the dialog again; the
                            // check repeats after 1000 ms.
                            fragment.importing = false
                            fragment.nameEditText.isEnabled = true
                            fragment.lookButton.isClickable = true
                            fragment.optionView.isClickable = true
                            sendEmptyMessageDelayed(WHAT_REFRESH_VIEW, 1000)
                        }
                    } else {
                        // While importing, the name field, browse button and type selector are
                        // locked and outside taps and back are refused; the check repeats after
                        // 1000 ms.
                        fragment.importing = true
                        fragment.nameEditText.isEnabled = false
                        fragment.lookButton.isClickable = false
                        fragment.optionView.isClickable = false
                        sendEmptyMessageDelayed(WHAT_REFRESH_VIEW, 1000)
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
