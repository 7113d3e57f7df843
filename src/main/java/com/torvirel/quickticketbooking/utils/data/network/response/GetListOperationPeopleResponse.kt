/*
 * Reads every getListValues entry of a people lookup reply into a list; the entries appear inline
 * as repeated elements with no wrapper, and if there are none the list stays null.
 */
package com.torvirel.quickticketbooking.utils.data.network.response

import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "GetList_Operation_PeopleResponse", strict = false)
data class GetListOperationPeopleResponse(
    @field:ElementList(inline = true, name = "getListValues", required = false)
    var getListValues: List<GetListValues>? = null
)
