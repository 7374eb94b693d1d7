/*
 * Turns a raw HTTP response into a ModuleListModel and passes it either to the subclass through
 * onModuleListLoaded or to an error toast. convertResponse runs first: it parses the JSON into a
 * style entity and builds one item per data element. Returning null there leaves the response body
 * empty, and onSuccess treats that as an error. The context is held weakly, so once it is
 * collected, conversion yields null and no toast is shown.
 */
package com.norvinor.website.module.request

import android.content.Context
import com.lzy.okgo.callback.AbsCallback
import com.norvinor.website.R
import com.norvinor.website.main.data.DisplayTypeEnum
import com.norvinor.website.main.data.ModuleViewTypeEnum
import com.norvinor.website.main.entity.ModuleStyleEntity
import com.norvinor.website.main.entity.ModuleStyleItemEntity
import com.norvinor.website.main.model.ModuleItemGameModel
import com.norvinor.website.main.model.ModuleItemModel
import com.norvinor.website.main.model.ModuleListModel
import com.norvinor.website.util.JsonUtil
import com.norvinor.website.util.dialog.UiHelper
import okhttp3.Response
import java.lang.ref.WeakReference

abstract class ModuleListCallback(context: Context) : AbsCallback<ModuleListModel>() {

    private var contextRef: WeakReference<Context> = WeakReference(context)

    override fun onSuccess(response: com.lzy.okgo.model.Response<ModuleListModel>?) {
        // A collected context or a missing response goes to onError, so subclasses receive a model
        // only while the context still exists.
        if (contextRef.get() == null || response == null) {
            onError(response)
            return
        }
        val model = response.body()
        // convertResponse already returns null for non-zero codes, so a null body and a failed
        // code both end up here.
        if (model == null || model.code != 0) {
            onError(response)
            return
        }
        onModuleListLoaded(model)
    }

    override fun onError(response: com.lzy.okgo.model.Response<ModuleListModel>?) {
        super.onError(response)
        val context = contextRef.get()
        if (context == null) {
            return
        }
        val responseModel = response?.body()
        // The body's code and message take priority over the HTTP status and reason. When both are
        // absent, the code becomes 0 and the message empty, which selects the server-error toast.
        val code = responseModel?.code ?: response?.code() ?: 0
        val message = responseModel?.msg ?: response?.message()
        showErrorToast(code, message ?: "")
    }

    open fun showErrorToast(
        code: Int,
        message: String
    ) {
        val context = contextRef.get()
        if (context == null) {
            return
        }
        // Only -1 picks the connection-failure text; any other code, including 0 and HTTP
        // statuses, shows the server-error text, and subclasses may override this.
        if (code == -1) {
            UiHelper.showToast(context, context.getString(R.string.toast_connect_fail))
        } else {
            UiHelper.showToast(context, context.getString(R.string.toast_connect_to_server_error))
        }
    }

    abstract fun onModuleListLoaded(model: ModuleListModel)

    override fun convertResponse(response: Response?): ModuleListModel? {
        val context = contextRef.get()
        if (context == null) {
            return null
        }
        val resultJSONObject = response?.body()?.string()
        val resultEntity =
            JsonUtil.parseObject(resultJSONObject, ModuleStyleEntity::class.java) ?: return null

        val result = ModuleListModel()
        result.code = resultEntity.code
        result.msg = resultEntity.message
        result.pageIndex = resultEntity.pageIndex
        result.pageColumn = resultEntity.pageSize
        val data = ArrayList<ModuleItemModel>()
        result.data = data
        // The partly filled result is discarded here, so a non-zero code produces a null body.
        if (result.code != 0) {
            return null
        }
        val jsonData = resultEntity.dataJsonObject
        val items = JsonUtil.parseList(jsonData?.toJSONString(), ModuleStyleItemEntity::class.java)
            ?: return null
        for (it in items) {
            data.add(ModuleItemModel().apply {
                // The view type comes from the response-level style, so every item in one response
                // shares it. For example, a review style code makes every item a reviews view, and
                // any unmatched style gives the standard view.
                this.moduleViewTypeEnum = when (resultEntity.style) {
                    DisplayTypeEnum.DISPLAY_TYPE_REVIEW.code -> ModuleViewTypeEnum.MODULE_REVIEWS_VIEW_TYPE
                    DisplayTypeEnum.DISPLAY_TYPE_VIDEO.code -> ModuleViewTypeEnum.MODULE_VIDEO_VIEW_TYPE
                    else -> ModuleViewTypeEnum.MODULE_STANDARD_VIEW_TYPE
                }
                sort = resultEntity.sort
                viewData = ModuleItemGameModel().apply {
                    convertFromStyleItemEntity(it)
                }
            })
        }

        return result
    }

}
