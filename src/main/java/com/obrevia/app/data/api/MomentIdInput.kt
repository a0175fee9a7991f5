/*
 * Body naming one moment, shared by moments.like and moments.unlike.
 */
package com.obrevia.app.data.api

data class MomentIdInput(val momentId: Int)
