/*
 * Callback pair reporting whether a request succeeded or failed, carrying no data.
 */
package com.fenraren.hotornot.webgeo

interface ApiListener {
    fun onSuccess()
    fun onError()
}
