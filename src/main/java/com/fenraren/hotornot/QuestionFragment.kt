/*
 * Shows an age confirmation screen with a checkbox and a continue button, and passes a click on
 * only when the box is checked, otherwise showing a short warning toast. The host creates it
 * through getInstance, which stores the NextListener, and onCreateView must run before any click
 * because the checkbox and button are lateinit fields assigned there.
 */
package com.fenraren.hotornot

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.Toast

class QuestionFragment : Fragment(), View.OnClickListener {

    private lateinit var checkBox: CheckBox
    private lateinit var goOnButton: Button
    /**
     * Left uninitialized when the fragment is not built by getInstance, so reading it directly
     * would throw UninitializedPropertyAccessException.
     */
    private lateinit var next: NextListener

    companion object {
        /**
         * The listener is set only through this factory. A fragment created any other way,
         * including one the system recreates, uses its host activity as the listener.
         */
        fun getInstance(next: NextListener): QuestionFragment {
            val fragment = QuestionFragment()
            fragment.next = next
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_question, container, false)
        checkBox = view.findViewById<CheckBox>(R.id.is_18)
        goOnButton = view.findViewById<Button>(R.id.confirm)
        goOnButton.setOnClickListener(this)

        return view
    }

    interface NextListener {
        fun onNext()
    }

    override fun onClick(v: View?) {
        // The state of the box is read at click time, not saved, so a fragment recreated by the
        // system starts unchecked unless the view restores it.
        if (checkBox.isChecked) {
            (if (::next.isInitialized) next else activity as NextListener).onNext()
        } else {
            Toast.makeText(context, "Только для совершеннолетних", Toast.LENGTH_SHORT).show()
        }
    }
}
