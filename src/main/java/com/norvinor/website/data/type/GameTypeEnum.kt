/*
 * Mirrors the four game types from the main data package under GAME_TYPE_ names, copying each
 * one's code and name, and maps an integer code back to its constant.
 */
package com.norvinor.website.data.type

import com.norvinor.website.main.data.GameTypeEnum.BT_GAME
import com.norvinor.website.main.data.GameTypeEnum.H5_GAME
import com.norvinor.website.main.data.GameTypeEnum.ONLINE_GAME
import com.norvinor.website.main.data.GameTypeEnum.PC_GAME

enum class GameTypeEnum(var gameTypeCode: Int, var gameTypeName: String) {
    GAME_TYPE_PC(PC_GAME.gameTypeCode, PC_GAME.gameTypeName),
    GAME_TYPE_ONLINE(ONLINE_GAME.gameTypeCode, ONLINE_GAME.gameTypeName),
    GAME_TYPE_BT(BT_GAME.gameTypeCode, BT_GAME.gameTypeName),
    GAME_TYPE_H5(H5_GAME.gameTypeCode, H5_GAME.gameTypeName);

    companion object {

        /**
         * 通过code获取游戏类型
         *
         * @param gameTypeCode 游戏类型code
         * @return 游戏类型
         */
        fun fromCode(gameTypeCode: Int): GameTypeEnum? {
            // The scan follows declaration order, so a code shared by two constants returns the
            // earlier one, and a code matching no constant returns null.
            for (gameType in values()) {
                if (gameType.gameTypeCode == gameTypeCode) {
                    return gameType
                }
            }
            return null
        }
    }

}
