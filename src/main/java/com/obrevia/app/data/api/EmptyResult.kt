/*
 * Reply with no payload except an optional success flag, which defaults to null.
 */
package com.obrevia.app.data.api

data class EmptyResult(val success: Boolean? = null)
