/*
 * Turns a FinalRenderResponse into a PlayerRender by picking asset URLs out of its render data by
 * type and parsing its last-modified timestamp. The five URLs start empty and are filled as
 * matching entries are found. They are then passed, together with the parsed date, to the
 * PlayerRender builder.
 */
package com.ea.gp.nbalivecompanion.retrofit

import com.ea.gp.nbalivecompanion.models.PlayerRender
import com.ea.gp.nbalivecompanion.retrofit.response.FinalRenderResponse

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ResponseParser {
    companion object {
        private const val DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS"
        private const val KEY_HEAD_TEXTURE = "TEXTURE"
        private const val KEY_EYE_TEXTURE = "EYE_TEXTURE"
        private const val KEY_HEAD_GEOMETRY = "HEAD_GEO"
        private const val KEY_LEFT_EYE_GEOMETRY = "LEFT_EYE_GEO"
        private const val KEY_RIGHT_EYE_GEOMETRY = "RIGHT_EYE_GEO"

        fun getPlayerRender(response: FinalRenderResponse): PlayerRender {
            // Any type absent from the response leaves its URL as an empty string.
            var headTextureUrl: String = ""
            var eyeTextureUrl: String = ""
            var headGeometryUrl: String = ""
            var leftEyeGeometryUrl: String = ""
            var rightEyeGeometryUrl: String = ""

            response.renderData.forEach {
                // Unknown types are ignored, and if a type repeats, the last entry's URL wins.
                when (it.renderType) {
                    KEY_HEAD_TEXTURE -> headTextureUrl = it.url
                    KEY_EYE_TEXTURE -> eyeTextureUrl = it.url
                    KEY_HEAD_GEOMETRY -> headGeometryUrl = it.url
                    KEY_LEFT_EYE_GEOMETRY -> leftEyeGeometryUrl = it.url
                    KEY_RIGHT_EYE_GEOMETRY -> rightEyeGeometryUrl = it.url
                    else -> {
                    }
                }
            }

            val lastModifiedDate = parseDate(response.lastModifiedDate)

            return PlayerRender.Builder(lastModifiedDate)
                    .setEyeTextureUrl(eyeTextureUrl)
                    .setHeadGeometryUrl(headGeometryUrl)
                    .setHeadTextureUrl(headTextureUrl)
                    .setLeftEyeGeometryUrl(leftEyeGeometryUrl)
                    .setRightEyeGeometryUrl(rightEyeGeometryUrl)
                    .build()
        }

        private fun parseDate(dateString: String): Date {
            // A string that does not match the pattern makes parse throw ParseException; since the
            // pattern has no zone, the time is read in the device's default time zone.
            return SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).parse(dateString)
        }
    }
}
