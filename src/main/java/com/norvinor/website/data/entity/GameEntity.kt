/*
 * Plain serializable game summary with an id, name, icon, version and star count; nothing here
 * parses JSON, so callers set every field directly.
 */
package com.norvinor.website.data.entity

import java.io.Serializable

class GameEntity : Serializable {
    var gameId: Long = 0
    var gameName: String = ""
    var gameIcon: String = ""
    var versionName: String = ""
    var stars = 0

    override fun toString(): String {
        return "GameEntity(gameId=$gameId, gameName=$gameName, gameIcon=$gameIcon, versionName=$versionName, stars=$stars)"
    }
}
