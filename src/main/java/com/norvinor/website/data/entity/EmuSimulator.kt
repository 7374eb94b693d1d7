/*
 * Holds one emulator package record that fastjson fills from the keys named in the annotations;
 * any key left unset keeps its false, zero or empty default.
 */
package com.norvinor.website.data.entity

import com.alibaba.fastjson.annotation.JSONField

import java.io.Serializable

class EmuSimulator : Serializable {
    @JSONField(name = "isDefault")
    var isDefault = false

    @JSONField(name = "VersionCode")
    var versionCode = 0

    @JSONField(name = "FileLink")
    var fileLink = ""

    @JSONField(name = "MD5")
    var md5 = ""

    @JSONField(name = "PackageName")
    var packageName = ""
}
