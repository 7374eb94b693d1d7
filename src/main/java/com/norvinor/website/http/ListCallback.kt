package com.norvinor.website.http

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.lzy.okgo.callback.AbsCallback
import com.lzy.okgo.model.Response
import com.norvinor.website.AppApplication
import com.norvinor.website.R
import com.norvinor.website.data.entity.BaseBodyEntity
import com.norvinor.website.util.dialog.UiHelper

/**
 * Callback for paged list answers: the envelope (Code/Message/PageIndex/PageSize/RowCount) is read
 * here, the "Data" value is handed to [parseData] (off the main thread) and its result becomes
 * [BaseBodyEntity.body]. Code 0 reaches [onSuccess]; any other code, an unreadable answer or a
 * failed request reaches [onError].
 */
abstract class ListCallback<T> : AbsCallback<BaseBodyEntity<List<T>>>() {

    /**
     * Parses the "Data" value (null when the answer has none) with the whole answer object at hand.
     */
    abstract fun parseData(data: JSON?, body: JSONObject): List<T>?

    abstract fun onSuccess(bodyEntity: BaseBodyEntity<List<T>>)

    /**
     * A server code other than 0 (with its message and envelope) or a failed request (HTTP code,
     * -1 when there was no connection, and no envelope). Shows the matching toast.
     */
    open fun onError(code: Int, msg: String?, bodyEntity: BaseBodyEntity<List<T>>?) {
        val context = AppApplication.getmApplicationContext() ?: return
        if (bodyEntity != null) {
            UiHelper.showToast(context, msg ?: context.getString(R.string.connect_error))
        } else if (code == -1) {
            UiHelper.showToast(context, context.getString(R.string.connect_not_error))
        } else {
            UiHelper.showToast(context, context.getString(R.string.connect_error))
        }
    }

    @Throws(Throwable::class)
    override fun convertResponse(response: okhttp3.Response): BaseBodyEntity<List<T>>? {
        val text = response.body()?.string() ?: return null
        val jsonObject = JSON.parseObject(text) ?: return null
        val entity = BaseBodyEntity<List<T>>()
        entity.codeString = jsonObject.getString("Code")
        entity.message = jsonObject.getString("Message")
        entity.pageIndexString = jsonObject.getString("PageIndex")
        entity.pageSizeString = jsonObject.getString("PageSize")
        entity.rowCountString = jsonObject.getString("RowCount")
        if (entity.code == 0) {
            entity.body = parseData(jsonObject.get("Data") as? JSON, jsonObject)
        }
        return entity
    }

    override fun onSuccess(response: Response<BaseBodyEntity<List<T>>>) {
        val bodyEntity = response.body()
        if (bodyEntity == null) {
            onError(response.code(), null, null)
        } else if (bodyEntity.code == 0) {
            onSuccess(bodyEntity)
        } else {
            onError(bodyEntity.code, bodyEntity.message, bodyEntity)
        }
    }

    override fun onError(response: Response<BaseBodyEntity<List<T>>>) {
        super.onError(response)
        onError(response.code(), response.message(), null)
    }
}
