/*
 * Models the SOAP Body of the customer list reply, holding one optional people-response element.
 * The root is non-strict, so unknown Body children are skipped, and a missing response element
 * leaves the field null; JvmOverloads adds a no-argument constructor.
 */
package com.torvirel.quickticketbooking.utils.data.network.response

import org.simpleframework.xml.Element
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.NamespaceList
import org.simpleframework.xml.Root

@Root(name = "Body",strict = false)
data class GetUserDetailsResponseBody @JvmOverloads constructor(

    @NamespaceList(
        Namespace(prefix = "ns0", reference = "urn:M_M_CustomerGetList"),
        Namespace(prefix = "xsd", reference = "http://www.w3.org/2001/XMLSchema"),
        Namespace(prefix = "xsi", reference = "http://www.w3.org/2001/XMLSchema-instance")
    )
    @field:Element(name = "GetList_Operation_PeopleResponse", required = false)
    var getListOperationPeopleResponse: CustomerGetListOperationPeopleResponse? = null

) {

}
