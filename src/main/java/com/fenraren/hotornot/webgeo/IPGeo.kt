/*
 * Holds the country read from the geo lookup's JSON, which may be null.
 */
package com.fenraren.hotornot.webgeo

class IPGeo(val country: String?)
