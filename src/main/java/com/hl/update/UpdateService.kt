package com.hl.update

import io.reactivex.Observable

/**
 * Fetches the newest version info and downloads that version.
 */
interface UpdateService {
    /**
     * 获取最新版本信息
     * @return 返回新版本的信息
     */
    fun getNewVersion(): Observable<AppVersion>

    /**
     * 下载最新版本
     * @param backgroundDownload 是否需要后台下载，true的时候就是后台下载模式
     */
    fun downloadNewVersion(backgroundDownload: Boolean)
}
