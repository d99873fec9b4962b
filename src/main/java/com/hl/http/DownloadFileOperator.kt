/*
 * Streams an HTTP response body into the destination file given at construction and returns that
 * file, so it can serve as an RxJava map step after a download request.
 */
package com.hl.http

import com.blankj.utilcode.util.CloseUtils
import io.reactivex.functions.Function
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import okhttp3.ResponseBody

class DownloadFileOperator(private val dst: File) : Function<ResponseBody, File> {
    @Throws(Exception::class)
    override fun apply(responseBody: ResponseBody): File {
        // Missing parent directories are created first so FileOutputStream can open dst; an
        // existing file there is overwritten.
        dst.parentFile?.mkdirs()
        var input: InputStream? = null
        var output: OutputStream? = null
        try {
            input = responseBody.byteStream()
            output = FileOutputStream(dst)
            val buffer = ByteArray(1024 * 1024)
            var len = input.read(buffer)
            while (len > 0) {
                output.write(buffer, 0, len)
                len = input.read(buffer)
            }
        } finally {
            CloseUtils.closeIOQuietly(input, output)
        }
        return dst
    }

}
