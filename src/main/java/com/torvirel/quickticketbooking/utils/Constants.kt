package com.torvirel.quickticketbooking.utils

object Constants {
    // Incident number of the last ticket raised, shown by the submit screen.
    var INCIDENT_ID: String = ""
}
