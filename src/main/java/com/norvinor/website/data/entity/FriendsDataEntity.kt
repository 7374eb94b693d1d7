/*
 * Wraps the Friends key of a response as an untyped fastjson JSON value on top of the base
 * entity's fields, and leaves it null when the key is absent.
 */
package com.norvinor.website.data.entity

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.annotation.JSONField

import java.io.Serializable

class FriendsDataEntity : BaseDataEntity(), Serializable {
    @JSONField(name = "Friends")
    var friendsData: JSON? = null

    override fun toString(): String {
        // The base class's text comes directly before friendsData, with no separator between them.
        return "FriendsResponseEntity(friendsData=${super.toString()}${friendsData})"
    }

}
