package com.torvirel.quickticketbooking

import android.view.View
import com.sun.net.httpserver.HttpServer
import com.torvirel.quickticketbooking.ui.login.fragments.LoginFragment
import com.torvirel.quickticketbooking.utils.data.SharedPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.InetAddress
import java.net.InetSocketAddress

class LoginTest : AppTest() {

    @Test
    fun startShowsLoginScreen() {
        assertTrue(find<View>(R.id.loginBtn)!!.isShown)
        assertTrue(find<View>(R.id.userNameEditText)!!.isShown)
        assertTrue(find<View>(R.id.passwordEditText)!!.isShown)
    }

    @Test
    fun emptyFieldsShowErrorsAndSendNothing() {
        click(R.id.loginBtn)
        assertEquals("Please enter Username", error(R.id.userNameInput))
        assertEquals("Please enter Password", error(R.id.passwordInput))
        assertEquals(View.GONE, find<View>(R.id.progressBarCard)!!.visibility)
        assertNull(fragment<LoginFragment>().viewModel.loginResponse.value)
    }

    @Test
    fun wrongPasswordMarksBothFields() {
        type(R.id.userNameEditText, "jsmith")
        type(R.id.passwordEditText, "Pa&ss<2>")
        click(R.id.loginBtn)
        waitUntil { error(R.id.passwordInput) != null }
        assertEquals("Please enter correct Username", error(R.id.userNameInput))
        assertEquals("Please enter correct Password", error(R.id.passwordInput))
        assertEquals(View.GONE, find<View>(R.id.progressBarCard)!!.visibility)
    }

    @Test
    fun unreachableServerIsReportedAsNetworkFailure() {
        server.stop()
        type(R.id.userNameEditText, "jsmith")
        type(R.id.passwordEditText, "Pa&ss<1>")
        click(R.id.loginBtn)
        waitUntil { snackbar() != null }
        assertEquals("Please check your internet connection", snackbar())
        assertNull(error(R.id.passwordInput))
    }

    @Test
    fun answerWithoutSupportGroupIsReported() {
        // A server that accepts the login but lists no support group for it.
        val empty = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        empty.createContext("/") { exchange ->
            val body = """<soapenv:Envelope xmlns:soapenv="http://schemas.xmlsoap.org/soap/envelope/"><soapenv:Body><ns0:GetList_Operation_PeopleResponse xmlns:ns0="urn:M_M_SupportStaffGetList"/></soapenv:Body></soapenv:Envelope>""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        empty.start()
        System.setProperty("arservice.baseUrl", "http://127.0.0.1:${empty.address.port}/")
        launch()
        type(R.id.userNameEditText, "jsmith")
        type(R.id.passwordEditText, "Pa&ss<1>")
        click(R.id.loginBtn)
        waitUntil { snackbar() != null }
        empty.stop(0)
        assertEquals("No support group was found for this user", snackbar())
        assertNull(find<View>(R.id.greetingMsg))
    }

    @Test
    fun loginStoresDefaultGroupAndShowsHome() {
        login()
        assertEquals("Hi John Smith,", text(R.id.greetingMsg))
        assertEquals("SGP000000000002", SharedPreference.getString("SupportGroupID"))
        assertEquals("IT Services <EMEA>", SharedPreference.getString("SupportOrganization"))
        assertEquals("Torvirel & Co", SharedPreference.getString("SupportCompany"))
    }

    @Test
    fun rememberedLoginOpensHome() {
        login()
        launch()
        waitUntil { find<View>(R.id.greetingMsg) != null }
        assertNull(find<View>(R.id.loginBtn))
    }

    @Test
    fun logoutShowsLoginOnNextStartToo() {
        login()
        click(R.id.logoutBtn)
        waitUntil { find<View>(R.id.loginBtn) != null }
        launch()
        waitUntil { true }
        assertTrue(find<View>(R.id.loginBtn)!!.isShown)
        assertNull(find<View>(R.id.greetingMsg))
    }
}
