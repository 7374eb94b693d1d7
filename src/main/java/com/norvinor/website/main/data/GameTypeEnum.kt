/*
 * Lists game categories, each with a numeric code, a display name and the id and name of its
 * class, and finds an entry by its code.
 */
package com.norvinor.website.main.data

/**
 * 游戏类型
 */
enum class GameTypeEnum(
    //游戏类型编码
    var gameTypeCode: Int,
    //游戏类型名称
    var gameTypeName: String,
    //游戏类型分类id
    var classId: Int,
    //游戏类型分类名称
    var className: String){
    /**
     * 单机游戏
     */
    PC_GAME(1, "单机游戏",2, "单机"),
    /**
     * 网络游戏
     */
    ONLINE_GAME(2, "网络游戏", 5,"网游"),
    /**
     * BT游戏
     */
    BT_GAME(3, "BT游戏", 3, "MOD"),
    /**
     * H5游戏
     */
    H5_GAME(4,"H5游戏", 4, "H5"),
    /**
     * 移植游戏
     */
    SIMULATION_GAME(91, "移植游戏", -1,""),
    /**
     * 小游戏
     */
    MINI_GAME(92, "小游戏", -1,"");

    companion object {
        /**
         * 根据游戏类型编码获取游戏类型，找不到时返回null
         * @param gameTypeCode 游戏类型编码
         */
        fun fromGameTypeCode(gameTypeCode: Int): GameTypeEnum?{
            // Codes jump from 4 to 91, so entries are found by scanning rather than by index; for
            // example, 91 gives SIMULATION_GAME and 5 gives null.
            GameTypeEnum.values().forEach {
                if(it.gameTypeCode == gameTypeCode)return it
            }
            return null
        }
    }
}
