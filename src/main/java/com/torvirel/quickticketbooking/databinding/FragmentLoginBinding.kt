package com.torvirel.quickticketbooking.databinding

import android.view.View
import android.widget.Button
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.torvirel.quickticketbooking.R

/**
 * View binding of fragment_login, as Android's view binding would generate it.
 */
class FragmentLoginBinding private constructor(
    val root: View,
    val userNameInput: TextInputLayout,
    val userNameEditText: TextInputEditText,
    val passwordInput: TextInputLayout,
    val passwordEditText: TextInputEditText,
    val loginBtn: Button,
    val progressBarCard: MaterialCardView
) {
    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentLoginBinding(
            view,
            view.findViewById(R.id.userNameInput),
            view.findViewById(R.id.userNameEditText),
            view.findViewById(R.id.passwordInput),
            view.findViewById(R.id.passwordEditText),
            view.findViewById(R.id.loginBtn),
            view.findViewById(R.id.progressBarCard)
        )
    }
}
