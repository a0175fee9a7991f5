package com.obrevia.app.data.api

/** tRPC response envelope {"result":{"data":{"json": ...}}}, read as result?.data?.json. */
data class TrpcResponse<T>(val result: TrpcResult<T>? = null)

data class TrpcResult<T>(val data: TrpcData<T>? = null)

data class TrpcData<T>(val json: T? = null)
