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
class NoConnectionFragment(private val listener: RefreshListener) : Fragment(), View.OnClickListener {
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
        listener.onRefresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d("tag","OnDestroy NoConnectionFragment")
    }

    interface RefreshListener {
        fun onRefresh()
    }
    companion object {
        var fragment: NoConnectionFragment? = null

        /**
         * Returns one shared instance for the whole process. The listener passed on later calls is
         * ignored, so refresh clicks always reach the first caller's listener.
         */
        fun getInstance(listener: RefreshListener): NoConnectionFragment {
            if (fragment == null) {
                fragment = NoConnectionFragment(listener)
            }
            return fragment as NoConnectionFragment
        }
    }
}
