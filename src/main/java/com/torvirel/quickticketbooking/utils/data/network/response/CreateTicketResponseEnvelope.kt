/*
 * Root of the ticket-creation reply; its Body leads to the incident number.
 */
package com.torvirel.quickticketbooking.utils.data.network.response

import org.simpleframework.xml.Element
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.Root

/**
 * The root is strict by default, so an Envelope child other than Header or Body fails parsing;
 * either of those may be absent and then stays null.
 */
@Root(name = "soapenv:Envelope")
@Namespace(
    reference = "http://schemas.xmlsoap.org/soap/envelope/",
    prefix = "soapenv"
)
data class CreateTicketResponseEnvelope(
    @field:Element(name = "Header", required = false)
    var header: Header? = null,

    @field:Element(name = "Body", required = false)
    var body: CreateTicketResponseBody? = null
)
