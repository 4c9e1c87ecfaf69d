/*
 * Plain AppCompatActivity with no members; tests expect it after listed-country lookups.
 */
package com.fenraren.hotornot.activities

import android.support.v7.app.AppCompatActivity

class WebActivity : AppCompatActivity()
