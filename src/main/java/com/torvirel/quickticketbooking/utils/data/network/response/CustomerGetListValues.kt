/*
 * Holds one customer list entry read by Simple XML; since strict and required default to true, all
 * three tags must appear and no other child element is accepted.
 */
package com.torvirel.quickticketbooking.utils.data.network.response

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "getListValues")
data class CustomerGetListValues(

        @field:Element(name = "FullName")
        var fullName: String = "",


        @field:Element(name = "ProfileStatus")
        var profileStatus: String = "",

        @field:Element(name = "Job_Tittle")
        var jobTittle: String = ""
) {
}
