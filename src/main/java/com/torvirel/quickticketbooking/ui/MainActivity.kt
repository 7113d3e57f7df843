package com.torvirel.quickticketbooking.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.torvirel.quickticketbooking.R
import com.torvirel.quickticketbooking.ui.home.fragments.HomeFragment
import com.torvirel.quickticketbooking.ui.login.fragments.LoginFragment
import com.torvirel.quickticketbooking.ui.submit.fragments.SubmitFragment
import com.torvirel.quickticketbooking.utils.data.SharedPreference

/**
 * Hosts the screens: login, home (raising a ticket) and submit (the new incident number).
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SharedPreference.init(this)
        setContentView(R.layout.activity_main)
        if (savedInstanceState == null)
            show(LoginFragment())
    }

    fun navigate(destination: String) {
        when (destination) {
            "login" -> show(HomeFragment())
            // Back returns from the submit screen to the home screen.
            "submit" -> supportFragmentManager.beginTransaction()
                .replace(R.id.container, SubmitFragment())
                .addToBackStack(null)
                .commit()
        }
    }

    fun performLogout() {
        SharedPreference.clear()
        show(LoginFragment())
    }

    private fun show(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }
}
