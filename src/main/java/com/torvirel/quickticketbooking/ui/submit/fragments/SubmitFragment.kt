package com.torvirel.quickticketbooking.ui.submit.fragments

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.torvirel.quickticketbooking.R
import com.torvirel.quickticketbooking.utils.Constants

/**
 * Shows the incident number of the ticket that HomeFragment has just raised.
 */
class SubmitFragment : Fragment(R.layout.fragment_submit) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.incidentNumber).text = Constants.INCIDENT_ID
    }
}
