/*
 * One asset entry: a type key, matched by ResponseParser, and its URL.
 */
package com.ea.gp.nbalivecompanion.retrofit.response

import com.google.gson.annotations.SerializedName

data class RenderData(
        @SerializedName("type")
        val renderType: String,
        @SerializedName("url")
        val url: String)
