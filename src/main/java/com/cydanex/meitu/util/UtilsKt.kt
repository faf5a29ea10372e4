/*
 * Reads a whole input stream into one string.
 */
package com.cydanex.meitu.util

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

//将输入流转化为字符串
fun inputStreamToString(inputStream: InputStream): String? {
    var reslut: String? = null
    try {
        val inReader = InputStreamReader(inputStream)
        val bufferedReader = BufferedReader(inReader)
        val sBuffer = StringBuffer("")
        // Lines are joined with no separator, so "a\nb" comes back as "ab".
        val lines = bufferedReader.readLines()
        for (line in lines) {
            sBuffer.append(line)
        }

        reslut = sBuffer.toString()
    } catch (e: IOException) {
    }

    // This is null if reading threw an IOException, otherwise the joined text.
    return reslut
}
