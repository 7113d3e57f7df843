package com.torvirel.quickticketbooking.databinding

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.torvirel.quickticketbooking.R

/**
 * View binding of fragment_home, as Android's view binding would generate it.
 */
class FragmentHomeBinding private constructor(
    val root: View,
    val greetingMsg: TextView,
    val logoutBtn: Button,
    val reportedByIDInput: TextInputLayout,
    val reportedByIDEditText: TextInputEditText,
    val ticketDetails: TextInputLayout,
    val ticketDetailEditText: TextInputEditText,
    val micBtn: Button,
    val submitBtn: Button,
    val progressBarCard: MaterialCardView
) {
    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentHomeBinding(
            view,
            view.findViewById(R.id.greetingMsg),
            view.findViewById(R.id.logoutBtn),
            view.findViewById(R.id.reportedByIDInput),
            view.findViewById(R.id.reportedByIDEditText),
            view.findViewById(R.id.ticketDetails),
            view.findViewById(R.id.ticketDetailEditText),
            view.findViewById(R.id.micBtn),
            view.findViewById(R.id.submitBtn),
            view.findViewById(R.id.progressBarCard)
        )
    }
}
