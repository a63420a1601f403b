/*
 * Gson model of a finished render that maps JSON keys onto Kotlin names, reads the asset list from
 * "data", and keeps timestamps as raw strings.
 */
package com.ea.gp.nbalivecompanion.retrofit.response

import com.google.gson.annotations.SerializedName

/**
 * ResponseParser reads only renderData and lastModifiedDate.
 */
data class FinalRenderResponse(@SerializedName("created") val renderCreatedDate: String,
                               @SerializedName("data") val renderData: List<RenderData>,
                               @SerializedName("iteration") val iteration: Int,
                               @SerializedName("lastModified") val lastModifiedDate: String,
                               @SerializedName("sku") val sku: String,
                               @SerializedName("slot") val slot: Int,
                               @SerializedName("requested") val renderRequestDate: String,
                               @SerializedName("userId") val userId: String)
