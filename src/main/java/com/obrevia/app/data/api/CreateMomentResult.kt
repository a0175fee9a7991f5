/*
 * Moment creation reply; momentId is a non-null Int with no default.
 */
package com.obrevia.app.data.api

data class CreateMomentResult(val momentId: Int)
