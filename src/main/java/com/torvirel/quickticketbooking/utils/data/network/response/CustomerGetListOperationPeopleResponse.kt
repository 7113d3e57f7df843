package com.torvirel.quickticketbooking.utils.data.network.response

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * The customer lookup's response: the same root as GetListOperationPeopleResponse, but reads one
 * getListValues element, not a list.
 */
@Root(name = "GetList_Operation_PeopleResponse", strict = false)
data class CustomerGetListOperationPeopleResponse(
    @field:Element(name = "getListValues", required = false)
    var getListValues: CustomerGetListValues? = null
)
