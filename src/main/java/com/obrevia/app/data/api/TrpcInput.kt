package com.obrevia.app.data.api

/** tRPC request envelope: serialized as {"json": ...}. */
data class TrpcInput<T>(val json: T)
