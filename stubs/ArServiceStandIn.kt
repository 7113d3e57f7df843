// Stand-in for the ARService SOAP server (see README): HTTP on 127.0.0.1, path
// /arsys/services/ARService, the operation in the webService query parameter. Its accounts, support
// staff and reporters come from a data file (stubs/arservice-data.txt holds the format).
package com.torvirel.quickticketbooking.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.torvirel.quickticketbooking.utils.sanitiseInput
import org.w3c.dom.Document
import org.w3c.dom.Element
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import javax.xml.parsers.DocumentBuilderFactory

class ArServiceStandIn(dataFile: File, port: Int = 0) {
    /** userName to password. */
    val accounts = mutableMapOf<String, String>()
    /** LoginID to one record of STAFF_FIELDS a support group. */
    val staff = mutableMapOf<String, MutableList<List<String>>>()
    /** LoginID to a record of CUSTOMER_FIELDS. */
    val customers = mutableMapOf<String, List<String>>()
    /** The incidents created so far, each the Create_Operation fields by name. */
    val incidents: MutableList<Map<String, String>> = java.util.Collections.synchronizedList(mutableListOf())

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    val baseUrl get() = "http://127.0.0.1:${server.address.port}/arsys/services/"

    init {
        dataFile.readLines().filter { it.isNotBlank() && !it.startsWith("#") }.map { it.split("|") }.forEach {
            when (it[0]) {
                "account" -> accounts[it[1]] = it[2]
                "staff" -> staff.getOrPut(it[1]) { mutableListOf() }.add(it.drop(2))
                "customer" -> customers[it[1]] = it.drop(2)
            }
        }
        server.createContext("/arsys/services/ARService", ::handle)
        server.start()
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val (code, body) = try {
            answer(webService(exchange), parse(exchange))
        } catch (e: Exception) {
            500 to fault("Bad request: ${e.message}")
        }
        val bytes = envelope(body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "text/xml; charset=utf-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun webService(exchange: HttpExchange) = exchange.requestURI.rawQuery.orEmpty().split("&")
        .map { it.split("=", limit = 2) }
        .firstOrNull { it[0] == "webService" }
        ?.let { URLDecoder.decode(it.getOrElse(1) { "" }, "UTF-8") }

    private fun parse(exchange: HttpExchange): Document =
        DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }
            .newDocumentBuilder().parse(exchange.requestBody)

    private fun answer(operation: String?, request: Document): Pair<Int, String> {
        fun text(name: String) = request.getElementsByTagNameNS("*", name).item(0)?.textContent
        val userName = text("userName")
        if (userName == null || accounts[userName] != text("password"))
            return 500 to fault("Authentication failed for user ${userName.orEmpty()}")
        // As a SOAP server does, the request's elements must be in the web service's namespace.
        if (request.getElementsByTagNameNS("urn:$operation", "*").length == 0)
            return 500 to fault("No request for web service $operation")
        val loginId = text("LoginID").orEmpty()
        return when (operation) {
            "M_M_SupportStaffGetList" -> staff[loginId]?.let { groups ->
                200 to peopleResponse(operation, groups.map { STAFF_FIELDS.zip(it) })
            }
            "M_M_CustomerGetList" -> customers[loginId]?.let { person ->
                200 to peopleResponse(operation, listOf(CUSTOMER_FIELDS.zip(person)))
            }
            "M_M_EngineerPortalCreateIncidentTicket" -> {
                val fields = (request.getElementsByTagNameNS("*", "Create_Operation").item(0) as Element).childNodes
                val incident = (0 until fields.length).map { fields.item(it) }.filterIsInstance<Element>()
                    .associate { it.localName to it.textContent }
                val number = synchronized(incidents) {
                    "INC%012d".format(incidents.size + 1).also { incidents.add(incident + ("Incident_Number" to it)) }
                }
                200 to """<ns0:Create_OperationResponse xmlns:ns0="urn:$operation"><ns0:Incident_Number>$number</ns0:Incident_Number></ns0:Create_OperationResponse>"""
            }
            else -> 500 to fault("No such web service: $operation")
        } ?: (500 to fault("No entry for LoginID $loginId"))
    }

    private fun peopleResponse(operation: String, records: List<List<Pair<String, String>>>) =
        """<ns0:GetList_Operation_PeopleResponse xmlns:ns0="urn:$operation">""" +
            records.joinToString("") { record ->
                "<ns0:getListValues>" +
                    record.joinToString("") { (name, value) -> "<ns0:$name>${sanitiseInput(value)}</ns0:$name>" } +
                    "</ns0:getListValues>"
            } +
            "</ns0:GetList_Operation_PeopleResponse>"

    private fun fault(message: String) =
        "<soapenv:Fault><faultcode>soapenv:Server.userException</faultcode><faultstring>${sanitiseInput(message)}</faultstring></soapenv:Fault>"

    private fun envelope(body: String) =
        """<soapenv:Envelope xmlns:soapenv="http://schemas.xmlsoap.org/soap/envelope/" xmlns:xsd="http://www.w3.org/2001/XMLSchema" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"><soapenv:Body>$body</soapenv:Body></soapenv:Envelope>"""

    companion object {
        val STAFF_FIELDS = listOf(
            "FullName", "ProfileStatus", "SupportCompany", "SupportStaff", "SupportOrganization",
            "SupportGroupName", "Default", "SupportGroupID"
        )
        val CUSTOMER_FIELDS = listOf("FullName", "ProfileStatus", "Job_Tittle")
    }
}
