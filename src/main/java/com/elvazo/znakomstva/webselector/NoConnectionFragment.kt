package com.elvazo.znakomstva.webselector

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.fenraren.hotornot.R

@SuppressLint("ValidFragment")
class NoConnectionFragment(private val listener: RefreshListener? = null) : Fragment(), View.OnClickListener {
    private var refreshBtn: ImageView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is not attached to the container here; the fragment manager adds the returned
        // view.
        val view = layoutInflater.inflate(R.layout.fragment_no_connection, container, false)
        refreshBtn = view.findViewById(R.id.refresh_btn)
        refreshBtn!!.setOnClickListener(this)
        return view
    }

    override fun onClick(v: View) {
        // One that the system recreates has no listener; its host activity takes that part.
        (listener ?: activity as RefreshListener).onRefresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d("tag","OnDestroy NoConnectionFragment")
        if (fragment === this) fragment = null
    }

    interface RefreshListener {
        fun onRefresh()
    }
    companion object {
        var fragment: NoConnectionFragment? = null

        /**
         * Returns one shared instance until it is destroyed. The listener passed while it lives is
         * ignored, so refresh clicks reach the listener of the caller that created it.
         */
        fun getInstance(listener: RefreshListener): NoConnectionFragment {
            if (fragment == null) {
                fragment = NoConnectionFragment(listener)
            }
            return fragment as NoConnectionFragment
        }
    }
}
