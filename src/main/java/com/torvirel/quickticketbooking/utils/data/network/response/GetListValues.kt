/*
 * Holds one people-lookup row of support details, read as an entry of
 * GetListOperationPeopleResponse.
 */
package com.torvirel.quickticketbooking.utils.data.network.response

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Unlike the other response types, this root is strict and every element is required, so a missing
 * or extra child makes parsing fail instead of defaulting to an empty string.
 */
@Root(name = "getListValues")
data class GetListValues(
    @field:Element(name = "FullName")
    var fullName: String = "",
    @field:Element(name = "ProfileStatus")
    var profileStatus: String = "",
    @field:Element(name = "SupportCompany")
    var supportCompany: String = "",
    @field:Element(name = "SupportStaff")
    var supportStaff: String = "",
    @field:Element(name = "SupportOrganization")
    var supportOrganization: String = "",
    @field:Element(name = "SupportGroupName")
    var supportGroupName: String = "",
    @field:Element(name = "Default")
    var default: String = "",
    @field:Element(name = "SupportGroupID")
    var supportGroupID: String = "",
)
