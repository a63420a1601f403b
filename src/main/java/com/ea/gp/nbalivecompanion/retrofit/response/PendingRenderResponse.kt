/*
 * Gson model with the same fields as FinalRenderResponse, except that the render list is read from
 * the "preview" key instead of "data".
 */
package com.ea.gp.nbalivecompanion.retrofit.response

import com.google.gson.annotations.SerializedName

/**
 * Timestamps stay unparsed strings, and ResponseParser's date parsing accepts only
 * FinalRenderResponse.
 */
data class PendingRenderResponse(@SerializedName("created") val renderCreatedDate: String,
                                 @SerializedName("preview") val renderData: List<RenderData>,
                                 @SerializedName("iteration") val iteration: Int,
                                 @SerializedName("lastModified") val lastModifiedDate: String,
                                 @SerializedName("sku") val sku: String,
                                 @SerializedName("slot") val slot: Int,
                                 @SerializedName("requested") val renderRequestDate: String,
                                 @SerializedName("userId") val userId: String)
