/*
 * Declares the users router's two Retrofit endpoints: reading one user by serialized input, and
 * updating the profile with UpdateProfileInput.
 */
package com.obrevia.app.data.api

import com.obrevia.app.data.model.User
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** Router "users". */
interface UserApi {
    @GET("api/trpc/users.getById")
    suspend fun getById(@Query("input") input: String): TrpcResponse<User>

    @POST("api/trpc/users.updateProfile")
    suspend fun updateProfile(@Body body: TrpcInput<UpdateProfileInput>): TrpcResponse<EmptyResult>
}
