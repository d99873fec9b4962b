/*
 * Carries a release's version data as decoded by Gson, each annotated field reading the JSON key
 * named in its annotation; localFile has no annotation, so Gson would match it by field name.
 */
package com.hl.update

import com.google.gson.annotations.SerializedName
import com.hl.http.entity.BaseResponse
import java.io.File

class AppVersion(@field:SerializedName("VersionCode") val versionCode: Int, @field:SerializedName("VersionName") val versionName: String, @field:SerializedName("UpdateMsg") val versionDes: String, @field:SerializedName("apkUrl") val appUrl: String, @field:SerializedName("ForceUpdate") val force: Boolean, @field:SerializedName("PromptUpdate") val prompt: Boolean, @field:SerializedName("MD5") val md5: String, // 新版本下载好后的本地路径
    val localFile: File) : BaseResponse()
