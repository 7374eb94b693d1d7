/*
 * Maps integer display codes to the standard, review or video display type.
 */
package com.norvinor.website.main.data

enum class DisplayTypeEnum(var code: Int) {
    DISPLAY_TYPE_STANDARD(0),
    DISPLAY_TYPE_REVIEW(1),
    DISPLAY_TYPE_VIDEO(2);

    companion object {
        /**
         * 根据编码获取显示类型，找不到时返回标准类型
         * @param code 显示类型编码
         */
        fun fromCode(code: Int): DisplayTypeEnum{
            DisplayTypeEnum.values().forEach {
                // Linear scan over distinct codes; for example, code 2 gives DISPLAY_TYPE_VIDEO,
                // while code 7 matches nothing and falls through.
                if(it.code == code)return it
            }
            return DISPLAY_TYPE_STANDARD
        }
    }
}
