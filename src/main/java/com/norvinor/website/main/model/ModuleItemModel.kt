package com.norvinor.website.main.model

import com.norvinor.website.main.data.ModuleViewTypeEnum

/**
 * 首页模块中的组件模型
 */
class ModuleItemModel {

    /**
     * 组件类型
     */
    var moduleViewTypeEnum: ModuleViewTypeEnum? = null

    /**
     * 排序号
     */
    var sort = 0

    /**
     * 组件实体类内容
     */
    var viewData: Any? = null

}
