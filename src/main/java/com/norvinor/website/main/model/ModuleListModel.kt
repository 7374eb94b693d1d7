/*
 * A serializable page of home-page modules as returned by a request, holding a result code and
 * message, the page index and column count, and the list of module items.
 */
package com.norvinor.website.main.model

import java.io.Serializable

/**
 * 首页模块列表模型
 */
class ModuleListModel : Serializable {

    /**
     * 请求返回代码
     */
    var code = 0

    /**
     * 信息描述
     */
    var msg: String? = null

    /**
     * 页码
     */
    var pageIndex = 0

    /**
     * 页面列数
     */
    var pageColumn = 0

    /**
     *数据列表
     */
    var data: List<ModuleItemModel>? = null

    /**
     * 转字符串
     *
     * @return 字符串
     */
    override fun toString(): String {
        // Each item in data prints in ModuleItemModel's default object form, because that class
        // does not override toString.
        return "ModuleListModel(code=" + code + ", msg=" + msg + ", pageIndex=" + pageIndex + ", pageColumn=" + pageColumn + ", data=" + data + ")";
    }
}
