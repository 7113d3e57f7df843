/*
 * Maps the SOAP Body of a ticket-creation reply, which holds the Create_OperationResponse that
 * carries the incident number. Because strict is false and the element is optional, a Body with
 * other children or no children still parses, leaving the field null.
 */
package com.torvirel.quickticketbooking.utils.data.network.response

import org.simpleframework.xml.Element
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.NamespaceList
import org.simpleframework.xml.Root

@Root(name = "Body", strict = false)
data class CreateTicketResponseBody(
    @field:Element(name = "Create_OperationResponse", required = false)
    @NamespaceList(
        Namespace(
            reference = "urn:M_M_EngineerPortalCreateIncidentTicket",
            prefix = "ns0"
        ),
        Namespace(
            reference = "http://www.w3.org/2001/XMLSchema",
            prefix = "xsd"
        ),
        Namespace(
            reference = "http://www.w3.org/2001/XMLSchema-instance",
            prefix = "xsi"
        )
    )
    var createOperationResponse: CreateOperationResponse? = null
)
