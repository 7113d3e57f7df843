/*
 * Top-level SOAP envelope of the customer list reply, where Simple XML reads the optional Header
 * and Body into nullable fields, so callers must null-check body before reading the response.
 */
package com.torvirel.quickticketbooking.utils.data.network.response

import org.simpleframework.xml.Element
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.Root

@Namespace(prefix = "soapenv", reference = "http://schemas.xmlsoap.org/soap/envelope/")
@Root(name = "soapenv:Envelope")
data class GetUserDetailsResponseEnvelope(

    @field:Element(name = "Header", required = false)
    var header: Header?=null,

    @field:Element(name = "Body", required = false)
    var body: GetUserDetailsResponseBody?=null
) {
}
