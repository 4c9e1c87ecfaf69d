package com.fenraren.hotornot.webgeo

import retrofit2.Call
import retrofit2.http.GET

interface ApiService {
    // The geo API answers for the caller's own address.
    @GET("json")
    fun getIPLocation(): Call<IPGeo>
}
