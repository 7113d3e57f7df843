/*
 * Top-level SOAP envelope for the login reply, pairing the empty Header with a LoginResponseBody;
 * either element may be absent and then stays null.
 */
package com.torvirel.quickticketbooking.utils.data.network.response

import org.simpleframework.xml.Element
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.Root

@Namespace(prefix = "soapenv", reference = "http://schemas.xmlsoap.org/soap/envelope/")
@Root(name = "soapenv:Envelope")
data class LoginResponseEnvelope(

    @field:Element(name = "Header", required = false)
    var header: Header?=null,

    @field:Element(name = "Body", required = false)
    var body: LoginResponseBody?=null
) {
}
